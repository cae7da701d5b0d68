/*
 * An immutable event posted by GroupTitleBar on EventBus, pairing the tapped tab's view id with
 * the note group selected at click time.
 */
package com.elnoren.mobile.group.module;

import com.elnoren.mobile.note.NoteGroup;

public class NoteGroupEvent {
    private int viewId;
    private NoteGroup noteGroup;

    public NoteGroupEvent(int viewId, NoteGroup noteGroup) {
        this.viewId = viewId;
        this.noteGroup = noteGroup;
    }

    public int getViewId() {
        return viewId;
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }
}
