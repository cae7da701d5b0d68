package com.elnoren.mobile.notify;

/**
 * Process-wide state of the notice screens: the id of the notice whose detail is open, so pushes
 * and lists can tell that notice is being read.
 */
public class NoticeSession {
    private static final NoticeSession instance = new NoticeSession();
    private String currentNoticeId;

    private NoticeSession() {
    }

    public static NoticeSession getInstance() {
        return instance;
    }

    public String getCurrentNoticeId() {
        return currentNoticeId;
    }

    public void setCurrentNoticeId(String currentNoticeId) {
        this.currentNoticeId = currentNoticeId;
    }
}
