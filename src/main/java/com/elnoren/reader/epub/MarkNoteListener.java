/*
 * Callbacks for a chosen note and for a loaded list of notes.
 */
package com.elnoren.reader.epub;

import java.util.List;

public interface MarkNoteListener {
    void onNoteSelected(MarkNote note);
    void onNotesLoaded(List<MarkNote> note);
}
