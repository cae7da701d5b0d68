/*
 * Pairs a NoteInfo with a boolean; the constructor sets both, and either can be replaced later
 * through its setter.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoFlag {
    private NoteInfo noteInfo;
    /**
     * Has no default of its own; the constructor argument sets it.
     */
    private boolean flag;

    public NoteInfoFlag(NoteInfo noteInfo, boolean flag) {
        this.noteInfo = noteInfo;
        this.flag = flag;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
