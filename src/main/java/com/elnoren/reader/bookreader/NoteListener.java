package com.elnoren.reader.bookreader;

/**
 * Told by the legacy note store (NoteXmlParser.saveAsyncThenNotify) when a save asked for with a
 * code has run (saved true) or was refused because another save was running (saved false).
 */
public interface NoteListener {

    void onSaveNoteComplete(boolean saved, int code);
}
