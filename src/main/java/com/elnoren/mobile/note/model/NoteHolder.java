/*
 * Holds one Note, set at construction and replaceable through setNote; null is stored as given.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.note.Note;

public class NoteHolder {
    private Note note;

    public NoteHolder(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
