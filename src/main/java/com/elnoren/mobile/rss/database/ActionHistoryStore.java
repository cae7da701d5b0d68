/*
 * Persists RSS action history rows in the rss_action_history table through one process-wide
 * singleton that works through the shared DatabaseHelper. The constructor makes sure the table
 * exists before any query runs. Readers build RssActionHistory objects through fromCursor, and add
 * writes them back under the same column names. The writing methods are synchronized on the
 * singleton, and every method that opens the database returns null or false when it is not open.
 */
package com.elnoren.mobile.rss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.DbTableManager;
import com.elnoren.mobile.rss.RssActionHistory;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ActionHistoryStore {
	private DatabaseHelper dbHelper;

	private static ActionHistoryStore instance;

	/**
	 * Table creation errors are printed and swallowed, so the singleton is still built even if the
	 * table could not be created.
	 */
	private ActionHistoryStore(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			DbTableManager.createTable(db, new ActionHistoryTable(), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so that concurrent first callers share one instance; only the application
	 * context is handed on, never ctx itself.
	 */
	public static synchronized ActionHistoryStore getInstance(Context ctx) {
		if (instance == null) {
			instance = new ActionHistoryStore(ctx.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns null when the database is closed or no cursor comes back, otherwise a list that is
	 * empty when the owner has no rows.
	 */
	public List<RssActionHistory> findByOwner(String owner) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		String from = "rss_action_history";
		String where = "owner = ?";
		String[] args = new String[] { owner };
		// db is declared as SQLiteDatabase, so the instanceof test holds for any non-null db and
		// the query goes through NBSSQLiteInstrumentation; the other branch takes the same
		// arguments.
		Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, from, null, where, args, null, null, null) : db.query(from, null, where, args, null, null, null);
		if (cursor == null) {
			return null;
		}
		List<RssActionHistory> actionHistories = new ArrayList<RssActionHistory>();
		while (cursor.moveToNext()) {
			actionHistories.add(fromCursor(cursor));
		}
		cursor.close();
		return actionHistories;
	}

	/**
	 * Columns are looked up by name, so their order in the table does not matter; the resourceType
	 * column feeds setType.
	 */
	public RssActionHistory fromCursor(Cursor cursor) {
		RssActionHistory actionHistory = new RssActionHistory();
		actionHistory.setId(cursor.getLong(cursor.getColumnIndex("id")));
		actionHistory.setAction(cursor.getInt(cursor.getColumnIndex("action")));
		actionHistory.setOwner(cursor.getString(cursor.getColumnIndex("owner")));
		actionHistory.setType(cursor.getInt(cursor.getColumnIndex("resourceType")));
		actionHistory.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
		return actionHistory;
	}

	public synchronized boolean add(RssActionHistory actionHistory) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues cv = new ContentValues();
		cv.put("id", actionHistory.getId());
		cv.put("action", actionHistory.getAction());
		cv.put("owner", actionHistory.getOwner());
		cv.put("resourceType", actionHistory.getType());
		cv.put("uuid", actionHistory.getUuid());
		// insert yields the new row id, or -1 on error, and the > 0 test turns that into a
		// boolean.
		return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.insert(db, "rss_action_history", null, cv) : db.insert("rss_action_history", null, cv)) > 0;
	}

	/**
	 * Matches all three fields; the int action is passed as its decimal string, e.g. 3 becomes
	 * "3", because selection arguments are strings.
	 */
	public boolean exists(String uuid, String owner, int action) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String from = "rss_action_history";
		String where = "uuid = ? and owner = ? and action = ?";
		String[] args = new String[] { uuid, owner, String.valueOf(action) };
		Cursor cursor = db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.query(db, from, null, where, args, null, null, null) : db.query(from, null, where, args, null, null, null);
		if (cursor == null) {
			return false;
		}
		int count = cursor.getCount();
		cursor.close();
		return count > 0;

	}

	/**
	 * Deletes every row; delete with a null where clause returns the number of rows removed, so an
	 * already empty table gives false rather than an error.
	 */
	public synchronized boolean clear() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, "rss_action_history", null, null) : db.delete("rss_action_history", null, null)) > 0;
	}

	public synchronized boolean removeById(long id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String where = "id = ?";
		// For id 42 the argument is "42".
		String[] args = new String[] { "" + id + "" };
		return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, "rss_action_history", where, args) : db.delete("rss_action_history", where, args)) > 0;
	}

	/**
	 * Uses the same filter as exists, so a row that exists reports is the row removed here; true
	 * means at least one row was deleted.
	 */
	public synchronized boolean remove(String uuid, String owner, int action) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String where = "uuid = ? and owner = ? and action = ?";
		String[] args = new String[] { uuid, owner, action + "" };
		return (db instanceof SQLiteDatabase ? NBSSQLiteInstrumentation.delete(db, "rss_action_history", where, args) : db.delete("rss_action_history", where, args)) > 0;
	}
}
