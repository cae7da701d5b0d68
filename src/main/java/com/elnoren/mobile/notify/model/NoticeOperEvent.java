package com.elnoren.mobile.notify.model;

import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;

/**
 * A change to one notice that the notice lists follow: type 1 deleted, 2 read state changed,
 * 3 moved to the list's end, 4 moved from folder fromFolderId into folder (with the moved notice
 * and unread counts).
 */
public class NoticeOperEvent {
    private NoticeInfo notice;
    private int type;
    private Folders folder;
    private int noticeCount;
    private int noReadCount;
    private int fromFolderId;

    public NoticeOperEvent(NoticeInfo notice, int type) {
        this.notice = notice;
        this.type = type;
    }

    public NoticeInfo getNotice() {
        return notice;
    }

    public int getType() {
        return type;
    }

    public Folders getFolder() {
        return folder;
    }

    public void setFolder(Folders folder) {
        this.folder = folder;
    }

    public int getNoticeCount() {
        return noticeCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public int getNoReadCount() {
        return noReadCount;
    }

    public void setNoReadCount(int noReadCount) {
        this.noReadCount = noReadCount;
    }

    public int getFromFolderId() {
        return fromFolderId;
    }

    public void setFromFolderId(int fromFolderId) {
        this.fromFolderId = fromFolderId;
    }
}
