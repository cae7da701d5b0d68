package com.elnoren.mobile.note.model;

/**
 * Posted on EventBus when a note sync run ends; success says whether it completed.
 */
public class SyncFinishEvent {
    private boolean success;

    public SyncFinishEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
