/*
 * Stores search history rows in the search_history table (keyword, count, searchTime, type)
 * through one shared instance built on the application context. Reads use the readable database
 * and turn each cursor row into a SearchRecord with readRecord. Writes use the writable database
 * and report success as a boolean. Lookups, updates and deletes match on the pair of keyword and
 * type, and saveRecord uses existsKeyword to choose between update and insert. Every method first
 * checks that the database is open and returns null or false when it is not.
 */
package com.elnoren.mobile.search.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.search.SearchRecord;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class HistoryDatabase extends BaseDao {
	
	/**
	 * Lazily created by getInstance and then reused by every caller.
	 */
	private static HistoryDatabase instance;

	private HistoryDatabase(Context context) {
		super(context);
	}

	/**
	 * Synchronized so concurrent first calls build a single instance. The application context is
	 * kept, so the singleton does not hold on to the calling activity.
	 */
	public synchronized static HistoryDatabase getInstance(Context context) {
		if (instance == null) {
			instance = new HistoryDatabase(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns all rows of one type, newest searchTime first. With no matching rows it returns an
	 * empty list; it returns null only when the database is not open, and callers must handle that
	 * case.
	 */
	public List<SearchRecord> queryByType(int type) {
		List<SearchRecord> records = new ArrayList<SearchRecord>();

		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}
		
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(type);
		Cursor cursor = null;
		if(!(db instanceof SQLiteDatabase)){
			cursor = db.query("search_history", null,
					"type = ?", selectionArgs,
					null, null, "searchTime desc");
		}else {
		cursor = NBSSQLiteInstrumentation.query(
				db, "search_history",null,
				"type = ?", selectionArgs,
				null, null, "searchTime desc");
		}
		if (cursor != null) {
			while (cursor.moveToNext()) {
				records.add(readRecord(cursor));
			}

			cursor.close();
		}
		return records;
	}
	
	/**
	 * Returns the first row matching both type and keyword, or null when there is none, when the
	 * cursor is null or when the database is closed.
	 */
	public SearchRecord findByKeyword(int searchType, String keyword) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return null;
		}
		
		String[] selectionArgs = new String[2];
		selectionArgs[0] = String.valueOf(searchType);
		selectionArgs[1] = keyword;
		Cursor cursor = null;
		if(!(db instanceof SQLiteDatabase)){
			cursor = db.query("search_history", null,
					"type = ? AND keyword = ? ", selectionArgs,
					null, null, null);
		}else {
		cursor = NBSSQLiteInstrumentation.query(
				db, "search_history",null,
				"type = ? AND keyword = ? ", selectionArgs,
				null, null, null);
		}
		if (cursor == null) {
			return null;
		}
		
		List<SearchRecord> records = new ArrayList<SearchRecord>();
		if (cursor.moveToNext()) {
			SearchRecord r = readRecord(cursor);
			cursor.close();
			return r;
		}
		
		cursor.close();

		return null;
	}
	
	/**
	 * Reads columns by name, so the cursor must already be positioned on a row of search_history.
	 */
	public SearchRecord readRecord(Cursor cursor) {
		SearchRecord record = new SearchRecord();
		record.setKeyword(cursor.getString(cursor.getColumnIndex("keyword")));
		record.setCount(cursor.getInt(cursor.getColumnIndex("count")));
		record.setSearchTime(cursor.getLong(cursor.getColumnIndex("searchTime")));
		record.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return record;
	}
	
	/**
	 * True only when at least one row has this keyword and type. The cursor is closed before
	 * returning.
	 */
	public boolean existsKeyword(int type, String keyword) {
		SQLiteDatabase db = dbHelper.getReadableDb();
		if (!db.isOpen()) {
			return false;
		}
		
		String[] selectionArgs = new String[2];
		selectionArgs[0] = keyword;
		selectionArgs[1] = String.valueOf(type);
		Cursor cursor = null;
		if(!(db instanceof SQLiteDatabase)){
			cursor = db.query("search_history", null,
					"keyword = ? and type = ?", selectionArgs,
					null, null, null);
		}else {
		cursor = NBSSQLiteInstrumentation.query(
				db, "search_history",null,
				"keyword = ? and type = ?", selectionArgs,
				null, null, null);
		}
		if (cursor == null) {
			return false;
		}
		
		int count = cursor.getCount();
		cursor.close();

		if (count <= 0) {
			return false;
		}

		return true;
	}

	/**
	 * Upsert keyed on keyword and type. Because the method is synchronized, the existence check
	 * and the write that follows it cannot interleave with the other synchronized writers on this
	 * instance.
	 */
	public synchronized boolean saveRecord(SearchRecord record) {
		
		boolean existsKeyword = existsKeyword(record.getType(), record.getKeyword());
		if(existsKeyword){
			return updateRecord(record);
		}else {
			return insertRecord(record);
		}
		
	}
	
	/**
	 * SQLite insert returns the new row id, or -1 on failure, so "> 0" turns that result into
	 * success or failure.
	 */
	public synchronized boolean insertRecord(SearchRecord record) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("keyword", record.getKeyword());
		values.put("count", record.getCount());
		values.put("searchTime", record.getSearchTime());
		values.put("type", record.getType());
	if(!(db instanceof SQLiteDatabase)){
		return db.insert("search_history", null, values) > 0;
	}
		return NBSSQLiteInstrumentation.insert(
				db, "search_history",null, values) > 0;
	}
	
	/**
	 * Every stored column is overwritten with the record's values on rows that match its keyword
	 * and type. The result is false when no row matches, for example when the record was never
	 * inserted.
	 */
	public synchronized boolean updateRecord(SearchRecord record) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		ContentValues values = new ContentValues();
		values.put("keyword", record.getKeyword());
		values.put("count", record.getCount());
		values.put("searchTime", record.getSearchTime());
		values.put("type", record.getType());

		String whereClause = "keyword = ? and type = ?";
		String[] whereArgs = new String[2];
		whereArgs[0] = record.getKeyword();
		whereArgs[1] = String.valueOf(record.getType());
	if(!(db instanceof SQLiteDatabase)){
		return db.update("search_history", values, whereClause, whereArgs) > 0;
	}
		return NBSSQLiteInstrumentation.update(
				db, "search_history", values, whereClause, whereArgs) > 0;
	}
	
	/**
	 * Removes the whole history of one type. The result is also false when that type had no rows
	 * to delete.
	 */
	public synchronized boolean deleteByType(int type) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		String whereClause = "type = ?";
		String[] whereArgs = new String[1];
		whereArgs[0] = String.valueOf(type);
	if(!(db instanceof SQLiteDatabase)){
		return db.delete("search_history", whereClause, whereArgs) > 0;
	}
		return NBSSQLiteInstrumentation.delete(
				db, "search_history", whereClause, whereArgs) > 0;
	}
	
	public synchronized boolean deleteByKeyword(int type, String keyword) {
		SQLiteDatabase db = dbHelper.getWritableDb();
		if (!db.isOpen()) {
			return false;
		}

		String whereClause = "keyword = ? and type = ?";
		String[] whereArgs = new String[2];
		whereArgs[0] = keyword;
		whereArgs[1] = String.valueOf(type);
		
	if(!(db instanceof SQLiteDatabase)){
		return db.delete("search_history", whereClause, whereArgs) > 0;
	}
		return NBSSQLiteInstrumentation.delete(
				db, "search_history",
				whereClause, whereArgs) > 0;
	}
	
}
