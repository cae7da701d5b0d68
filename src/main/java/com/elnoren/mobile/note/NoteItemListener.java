package com.elnoren.mobile.note;

/**
 * What a host asks of the note home list: open a notebook in it, and (in choice mode) hand back
 * the notes the user has checked.
 */
public interface NoteItemListener {

    void openNoteBook(NoteBook noteBook);

    void onConfirmSelection();
}
