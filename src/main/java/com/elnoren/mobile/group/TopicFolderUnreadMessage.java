package com.elnoren.mobile.group;

/**
 * One row of the per-user topic-folder unread table: a folder of a group, the last update time
 * seen for it and whether the user turned off its unread reminder.
 */
public class TopicFolderUnreadMessage {
    private String folderId;
    private String groupId;
    private String uid;
    private long lastUpdateTime;
    private boolean cancelUnreadMsgRemind;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public boolean isCancelUnreadMsgRemind() {
        return cancelUnreadMsgRemind;
    }

    public void setCancelUnreadMsgRemind(boolean cancelUnreadMsgRemind) {
        this.cancelUnreadMsgRemind = cancelUnreadMsgRemind;
    }
}
