package com.elnoren.mobile.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.AppContextHolder;

/**
 * Static access to the note database (elnoren_note.db) for DAOs that hold no manager of their
 * own; it uses the application context that AppContextHolder keeps.
 */
public class DatabaseManager {

	private static DbManager getManager() {
		return NoteDbManager.getNoteDbManager(AppContextHolder.getContext());
	}

	public static SQLiteDatabase getReadDatabase() {
		return getManager().getReadableDatabase();
	}

	public static SQLiteDatabase getWriteDatabase() {
		return getManager().getWritableDatabase();
	}
}
