/*
 * Reads and writes OPDS library records in the libraries table and maps the uuid, title, summary,
 * main and searchUrl columns onto OpdsLibraryInfo. The constructor opens one SQLiteDatabase
 * through DatabaseHelper, and every method shares it. Each method checks first that the database
 * is open and returns null, 0 or false if it is not. Rows are keyed by uuid, and save calls exists
 * to choose between update and insert.
 */
package com.gartetor.bookstore.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartetor.bookstore.document.OpdsLibraryInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class LibraryDao {

	private final String TAG = LibraryDao.class.getSimpleName();

	private SQLiteDatabase db;
	private DatabaseHelper helper;

	public LibraryDao(Context ctx) {
		helper = new DatabaseHelper(ctx);
		try {
			// A SQLException is only printed, so construction always completes.
			db = helper.openDatabase();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public List<OpdsLibraryInfo> getAllLibraries() {
		// Null comes back only when the database is closed. A null cursor or an empty table gives
		// an empty list, so callers can tell the two cases apart.
		if (!db.isOpen())
			return null;
		List<OpdsLibraryInfo> list = new ArrayList<OpdsLibraryInfo>();
		// Rows come back with the highest morder first, so morder values 3, 1 and 2 are returned
		// in the order 3, 2, 1.
		Cursor cursor = db.query("libraries", null, null, null, null, null, " morder DESC");
		if (cursor == null)
			return list;
		if (cursor.getCount() == 0) {
			cursor.close();
			return list;
		}
		while (cursor.moveToNext()) {
			OpdsLibraryInfo library = new OpdsLibraryInfo();
			library.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			library.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			library.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			library.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
			library.setSearchUrl(cursor.getString(cursor.getColumnIndex("searchUrl")));
			list.add(library);
		}
		cursor.close();
		return list;
	}

	public OpdsLibraryInfo getLibrary(String uuid) {
		if (!db.isOpen())
			return null;
		// Only the first matching row is read. String.valueOf turns a null uuid into the text
		// "null", which matches only a row stored with that exact text.
		Cursor cursor = db.query("libraries", null, "uuid = ?",
				new String[] { String.valueOf(uuid) }, null, null, null);
		if (cursor == null)
			return null;
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		OpdsLibraryInfo library = new OpdsLibraryInfo();
		if (cursor.moveToFirst()) {
			library.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			library.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			library.setSummary(cursor.getString(cursor.getColumnIndex("summary")));
			library.setMainUrl(cursor.getString(cursor.getColumnIndex("main")));
			library.setSearchUrl(cursor.getString(cursor.getColumnIndex("searchUrl")));
		}
		cursor.close();
		return library;
	}

	public int count() {
		if (!db.isOpen())
			return 0;
		Cursor cursor = db.query("libraries", null, null, null, null, null, null);
		if (cursor == null)
			return 0;
		// The count is the row count of a cursor over the whole table.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public boolean exists(String uuid) {
		if (!db.isOpen())
			return false;
		Cursor cursor = db.query("libraries", null, "uuid = ?",
				new String[] { uuid }, null, null, null);
		if (cursor == null)
			return false;
		int count = cursor.getCount();
		cursor.close();
		return count > 0;
	}

	/**
	 * morder is not written here, so saving an existing library keeps its place in
	 * getAllLibraries. This returns false when no row has the uuid.
	 */
	public boolean update(OpdsLibraryInfo library) {
		if (!db.isOpen())
			return false;
		ContentValues values = new ContentValues();
		values.put("title", library.getTitle());
		values.put("summary", library.getSummary());
		values.put("main", library.getMainUrl());
		values.put("searchUrl", library.getSearchUrl());
		int n = db.update("libraries", values, "uuid = ?",
				new String[] { library.getUuid() });
		return n > 0;
	}

	public boolean updateTitle(OpdsLibraryInfo library) {
		if (!db.isOpen())
			return false;
		ContentValues values = new ContentValues();
		values.put("title", library.getTitle());
		int n = db.update("libraries", values, "uuid = ?",
				new String[] { library.getUuid() });
		return n > 0;
	}

	public boolean insert(OpdsLibraryInfo library) {
		if (!db.isOpen())
			return false;
		ContentValues values = new ContentValues();
		values.put("title", library.getTitle());
		values.put("summary", library.getSummary());
		values.put("main", library.getMainUrl());
		values.put("uuid", library.getUuid());
		values.put("searchUrl", library.getSearchUrl());
		values.put("morder", library.getOrder());
		// SQLiteDatabase.insert returns -1 on failure, for example on a constraint conflict. The
		// long is narrowed to int, and only a positive row id counts as success.
		int rowId = (int) db.insert("libraries", null, values);
		Log.i(TAG, "sqlite library insert " + rowId);
		return rowId > 0;
	}

	public boolean deleteAll() {
		if (!db.isOpen())
			return false;
		// Without a where clause every row is removed. An already empty table returns false even
		// though nothing failed.
		int rows = db.delete("libraries", null, null);
		return rows > 0;
	}

	public void close() {
		if (!db.isOpen())
			return;
		helper.closeDatabase();
	}

	// Updates the library if its uuid is already stored, inserts it otherwise
	public boolean save(OpdsLibraryInfo library) {
		// For a new uuid, the order stored is the one from getOrder. For an existing uuid, the
		// stored morder is kept because update does not write it.
		if (exists(library.getUuid()))
			return update(library);
		else
			return insert(library);
	}

	public boolean deleteByUuid(String uuid) {
		if (!db.isOpen())
			return false;
		// The uuid is bound as a query argument, and the log records how many rows matched.
		int rows = db.delete("libraries", "uuid = ?", new String[] { uuid });
		Log.i(TAG, "sqlite library delete " + rows);
		return rows > 0;
	}
}
