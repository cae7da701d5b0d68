package com.elnoren.mobile.note.model;

/**
 * Posted on EventBus when a person's notes are shown again in the feed (uid and puid name the
 * person), so lists that hold that person, such as the block list, drop them and reload.
 */
public class NoteRefreshEvent {
    private String uid;
    private String puid;

    public NoteRefreshEvent(String uid, String puid) {
        this.uid = uid;
        this.puid = puid;
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }
}
