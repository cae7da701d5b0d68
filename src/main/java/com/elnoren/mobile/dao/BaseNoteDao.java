package com.elnoren.mobile.dao;

import android.content.Context;

public class BaseNoteDao extends com.elnoren.core.dao.BaseDao {
	protected DbManager manager;

	/** The same manager, under the name the DAOs use. */
	protected DbManager dbHelper;

	public BaseNoteDao(Context context) {
		super();
		// This uses the note manager, which initDatabases opens as elnoren_note.db.
		manager = NoteDbManager.getNoteDbManager(context);
		dbHelper = manager;
	}
}
