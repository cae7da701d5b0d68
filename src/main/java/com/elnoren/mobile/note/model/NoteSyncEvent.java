package com.elnoren.mobile.note.model;

/**
 * Sync state of one note, posted on EventBus: status 0 syncing, 1 synced, 2 not synced.
 */
public class NoteSyncEvent {
    public static final int STATUS_SYNCING = 0;
    public static final int STATUS_SYNCED = 1;
    public static final int STATUS_FAILED = 2;

    private String cid;
    private int status;

    public NoteSyncEvent(String cid, int status) {
        this.cid = cid;
        this.status = status;
    }

    public String getCid() {
        return cid;
    }

    public int getStatus() {
        return status;
    }
}
