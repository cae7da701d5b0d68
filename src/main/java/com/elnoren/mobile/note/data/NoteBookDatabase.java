package com.elnoren.mobile.note.data;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.dao.NoteDbManager;

/**
 * The note database (NoteDbManager's elnoren_note.db) that NoteDao and NoteBookDao read and write.
 * The DAOs open the manager for their context when they are created, so it is there by the time
 * they ask for a database.
 */
class NoteBookDatabase {

    private NoteBookDatabase() {
    }

    static SQLiteDatabase getReadableDb() {
        return manager().getReadableDb();
    }

    static SQLiteDatabase getWritableDb() {
        return manager().getWritableDb();
    }

    private static NoteDbManager manager() {
        return NoteDbManager.getNoteDbManager(AppContextHolder.getContext());
    }
}
