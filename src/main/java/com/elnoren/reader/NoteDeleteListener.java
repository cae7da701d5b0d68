/*
 * Receives the outcome of a note deletion: the note and user keys, a status code and a message.
 */
package com.elnoren.reader;

public interface NoteDeleteListener {

    void onNoteDelete(String key,String puid,String noteId,int status,String msg);
}
