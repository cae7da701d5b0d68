package com.elnoren.mobile.note.ui;

/**
 * Creates a notebook under the one given as pNoteBook: the notebook editor (NoteEditFragment)
 * started without a noteBook, which makes it a new one.
 */
public class CreateNoteBookFragment extends NoteEditFragment {
}
