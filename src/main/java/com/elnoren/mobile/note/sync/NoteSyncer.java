package com.elnoren.mobile.note.sync;

import android.content.Context;

import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.gartetor.task.TaskCallback;

import java.util.List;

/**
 * What the note home asks of sync and search in one place: a sync run (NoteSyncManager, which
 * skips guests), uploading one notebook or note (NoteSearchManager), and searching the local
 * notebooks and notes.
 */
public class NoteSyncer {

    private static NoteSyncer instance;

    private final Context context;

    private NoteSyncer(Context context) {
        this.context = context;
    }

    public static synchronized NoteSyncer getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncer(context.getApplicationContext());
        }
        return instance;
    }

    public void requestSync() {
        NoteSyncManager.getInstance(context).requestSync(true);
    }

    public void uploadNoteBook(String noteBookCid, TaskCallback callback) {
        NoteSearchManager.getInstance(context).syncNoteBook(noteBookCid, callback);
    }

    public void uploadNote(String noteCid, TaskCallback callback) {
        NoteSearchManager.getInstance(context).uploadNote(noteCid, callback);
    }

    public List<NoteBook> searchNoteBooks(String key, NoteBook parent) {
        return NoteSearchManager.getInstance(context).searchBooks(key, parent);
    }

    public List<Note> searchNotes(String key, NoteBook notebook) {
        return NoteSearchManager.getInstance(context).searchNotes(key, notebook);
    }
}
