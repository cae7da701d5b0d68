/*
 * Pairs a NoteInfo with a boolean, both fixed at construction since neither has a setter.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.note.NoteInfo;

public class NoteInfoStatus {
    private NoteInfo noteInfo;
    /**
     * The false default is always replaced by the constructor argument.
     */
    private boolean flag = false;

    public NoteInfoStatus(NoteInfo noteInfo, boolean flag) {
        this.noteInfo = noteInfo;
        this.flag = flag;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public boolean getFlag() {
        return flag;
    }
}
