/*
 * A callback that receives one NoteBook.
 */
package com.elnoren.mobile.note;

public interface NoteBookListener {
    void onNoteBook(NoteBook noteBook);
}
