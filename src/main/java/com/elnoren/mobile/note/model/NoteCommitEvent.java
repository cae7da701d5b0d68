package com.elnoren.mobile.note.model;

/**
 * Posted on EventBus when a committed notebook or note has been sent: success says whether the
 * server took it.
 */
public class NoteCommitEvent {
    private boolean success;

    public NoteCommitEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
