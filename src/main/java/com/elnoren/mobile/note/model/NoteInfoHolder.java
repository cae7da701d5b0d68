/*
 * Holds one NoteInfo that can be swapped with setNoteInfo.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoHolder {
    private NoteInfo noteInfo;

    /**
     * Leaves noteInfo null until setNoteInfo is called.
     */
    public NoteInfoHolder() {
    }

    public NoteInfoHolder(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }
}
