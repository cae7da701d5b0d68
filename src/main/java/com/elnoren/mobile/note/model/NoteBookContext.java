/*
 * Pairs a Context with a NoteBook, both fixed at construction with no setters, and exposes them as
 * a FolderFragment through two getters.
 */
package com.elnoren.mobile.note.model;

import android.content.Context;

import com.elnoren.mobile.note.NoteBook;

public class NoteBookContext implements FolderFragment {
    private Context context;
    private NoteBook noteBook;

    public NoteBookContext(Context context, NoteBook noteBook) {
        this.context = context;
        this.noteBook = noteBook;
    }

    public Context getContext() {
        return context;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }
}
