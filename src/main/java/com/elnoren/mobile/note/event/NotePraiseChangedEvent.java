package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.NoteInfo;

/**
 * Posted on EventBus after the user praised or unpraised a note; carries the note as it now is.
 */
public class NotePraiseChangedEvent {
    private NoteInfo noteInfo;

    public NotePraiseChangedEvent(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }
}
