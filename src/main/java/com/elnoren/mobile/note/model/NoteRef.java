/*
 * Holds one Note, fixed at construction since there is no setter.
 */
package com.elnoren.mobile.note.model;

import com.elnoren.mobile.note.Note;

public class NoteRef {
    private Note note;

    public NoteRef(Note note) {
        this.note = note;
    }

    public Note getNote() {
        return note;
    }
}
