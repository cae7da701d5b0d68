package com.elnoren.mobile.note.event;

/**
 * Posted on EventBus when a person's notes are to be hidden from the feed (uid and puid name the
 * person).
 */
public class HideNoteListEvent {
    private String uid;
    private String puid;

    public HideNoteListEvent(String uid, String puid) {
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
