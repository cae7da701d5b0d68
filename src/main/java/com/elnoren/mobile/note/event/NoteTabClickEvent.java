package com.elnoren.mobile.note.event;

import com.elnoren.mobile.note.NoteGroup;

/**
 * Posted on EventBus when a button of the note list's title bar is clicked: the bar's list type,
 * the clicked view's id and the note group selected at that moment.
 */
public class NoteTabClickEvent {
    private int type;
    private int viewId;
    private NoteGroup noteGroup;

    public NoteTabClickEvent(int type, int viewId, NoteGroup noteGroup) {
        this.type = type;
        this.viewId = viewId;
        this.noteGroup = noteGroup;
    }

    public int getType() {
        return type;
    }

    public int getViewId() {
        return viewId;
    }

    public NoteGroup getNoteGroup() {
        return noteGroup;
    }
}
