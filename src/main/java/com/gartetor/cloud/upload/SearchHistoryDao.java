/*
 * Reads and writes rows of the search_history table in the shared upload database. A single
 * instance, built from the application context, gets its connection from UploadDbHelper and opens
 * a readable or writable database on every call. Reads return rows newest first by searchTime and
 * map each row through readRecord. Writes are synchronized on the instance and report success as a
 * boolean. Rows are addressed by channel, or by channel together with keyword, which is also what
 * exists and update match on.
 */
package com.gartetor.cloud.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史操作类
 *
 */
@NBSInstrumented
public class SearchHistoryDao {
	
	/**
	 * Created on the first getInstance call and reused by every later call.
	 */
	private static SearchHistoryDao instance;
	private UploadDbHelper helper;

	private SearchHistoryDao(Context context) {
		this.helper = UploadDbHelper.getInstance(context);
	}

	/**
	 * Synchronized so racing first calls build only one instance. The application context is what
	 * gets passed on, so the caller's own context is not kept.
	 */
	public static synchronized SearchHistoryDao getInstance(
			Context context) {
		if (instance == null) {
			instance = new SearchHistoryDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns every row ordered by searchTime descending. Returns null when the database is not
	 * open or no cursor comes back; an empty table yields an empty list, not null.
	 */
	public List<SearchHistory> getAll() {
		SQLiteDatabase database = helper.openReadable();
		if (!database.isOpen()) {
			return null;
		}
		Cursor cursor;
		if (!(database instanceof SQLiteDatabase)) {
			cursor = database.query(CloudDbContract.SearchHistoryTable.TABLE_NAME,
					null, null, null, null, null, "searchTime desc");
		} else {
			// NBSSQLiteInstrumentation.query receives the same table, no selection and the same
			// searchTime desc order as the direct query.
			cursor = NBSSQLiteInstrumentation.query(database,
					CloudDbContract.SearchHistoryTable.TABLE_NAME, null, null, null, null, null, "searchTime desc");
		}
		if (cursor == null) {
			return null;
		}
		List<SearchHistory> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			list.add(readRecord(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Same as getAll but limited to one channel. The int is bound as its decimal string, so
	 * channel 3 becomes the argument "3".
	 */
	public List<SearchHistory> getByChannel(int channel) {
		SQLiteDatabase db = helper.openReadable();
		if (!db.isOpen()) {
			return null;
		}
		String selection = CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL+" = ?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(channel);
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(CloudDbContract.SearchHistoryTable.TABLE_NAME, null,
					selection, selectionArgs, null, null, "searchTime desc");
		} else {
			cursor = NBSSQLiteInstrumentation.query(db, CloudDbContract.SearchHistoryTable.TABLE_NAME,
					null, selection, selectionArgs, null, null, "searchTime desc");
		}
		if (cursor == null) {
			return null;
		}
		List<SearchHistory> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			list.add(readRecord(cursor));
		}
		cursor.close();
		return list;
	}

	/**
	 * Columns are found by name, so the cursor must include keyword, channel, count and
	 * searchTime. The queries in this class pass a null projection, which selects all columns.
	 */
	public SearchHistory readRecord(Cursor cursor) {
		SearchHistory history = new SearchHistory();
		history.setKeyword(cursor
				.getString(cursor
						.getColumnIndex(CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD)));
		history
				.setChannel(cursor.getInt(cursor
						.getColumnIndex(CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL)));
		history
				.setCount(cursor.getInt(cursor
						.getColumnIndex(CloudDbContract.SearchHistoryTable.COLUMN_COUNT)));
		history
				.setSearchTime(cursor.getLong(cursor
						.getColumnIndex(CloudDbContract.SearchHistoryTable.COLUMN_SEARCH_TIME)));
		return history;
	}

	/**
	 * True when at least one row has this history's channel and keyword; count and searchTime play
	 * no part. Returns false when the database is closed or no cursor comes back.
	 */
	public boolean exists(SearchHistory history) {
		SQLiteDatabase db = helper.openReadable();
		if (!db.isOpen()) {
			return false;
		}
		String here = CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
				+ CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = String.valueOf(history.getChannel());
		selectionArgs[1] = history.getKeyword();
		Cursor cursor;
		if (!(db instanceof SQLiteDatabase)) {
			cursor = db.query(CloudDbContract.SearchHistoryTable.TABLE_NAME, null, here,
					selectionArgs, null, null, null);
		} else {
			cursor = NBSSQLiteInstrumentation.query(db, CloudDbContract.SearchHistoryTable.TABLE_NAME,
					null, here, selectionArgs, null, null, null);
		}
		if (cursor == null) {
			return false;
		}
		boolean found = false;
		if (cursor.getCount() > 0) {
			found = true;
		}
		cursor.close();
		return found;
	}

	/**
	 * Adds a new row without looking for an existing one, so calling it twice for the same channel
	 * and keyword leaves two rows. exists and update cover the existing-row case.
	 */
	public synchronized boolean insert(SearchHistory history) {
		SQLiteDatabase db = helper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD,
				history.getKeyword());
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL,
				Integer.valueOf(history.getChannel()));
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_COUNT,
				Integer.valueOf(history.getCount()));
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_SEARCH_TIME,
				Long.valueOf(history.getSearchTime()));
		long rowId;
		if (!(db instanceof SQLiteDatabase)) {
			rowId = db.insert(CloudDbContract.SearchHistoryTable.TABLE_NAME, null,
					values);
		} else {
			rowId = NBSSQLiteInstrumentation.insert(db, CloudDbContract.SearchHistoryTable.TABLE_NAME,
					null, values);
		}
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
		// success.
		if (rowId > 0L) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false when no row has this channel and keyword. In that case the table is unchanged,
	 * because update does not create a missing row.
	 */
	public synchronized boolean update(SearchHistory history) {
		SQLiteDatabase db = helper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD,
				history.getKeyword());
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL,
				Integer.valueOf(history.getChannel()));
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_COUNT,
				Integer.valueOf(history.getCount()));
		values.put(CloudDbContract.SearchHistoryTable.COLUMN_SEARCH_TIME,
				Long.valueOf(history.getSearchTime()));
		// Rows are matched by channel and keyword, so only this channel's row for that keyword is
		// overwritten with this history's count and time.
		String there = CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
				+ CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = String.valueOf(history.getChannel());
		selectionArgs[1] = history.getKeyword();
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.update(
					CloudDbContract.SearchHistoryTable.TABLE_NAME, values, there,
					selectionArgs);
		} else {
			rows = NBSSQLiteInstrumentation.update(db,
					CloudDbContract.SearchHistoryTable.TABLE_NAME, values, there,
					selectionArgs);
		}
		if (rows > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes every row. A table that was already empty reports false, since success is read from
	 * the deleted-row count.
	 */
	public synchronized boolean clear() {
		SQLiteDatabase db = helper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(
					CloudDbContract.SearchHistoryTable.TABLE_NAME, null, null);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db,
					CloudDbContract.SearchHistoryTable.TABLE_NAME, null, null);
		}
		if (rows > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Takes a long although the column holds an int, and binds the value as its decimal string.
	 * Returns false when the channel had no rows.
	 */
	public synchronized boolean deleteByChannel(long channel) {
		SQLiteDatabase db = helper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String there = CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL
				+ " = ?";
		String[] selectionArgs = new String[1];
		selectionArgs[0] = String.valueOf(channel);
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(CloudDbContract.SearchHistoryTable.TABLE_NAME,
					there, selectionArgs);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db, CloudDbContract.SearchHistoryTable.TABLE_NAME,
					there, selectionArgs);
		}
		if (rows > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the rows for one keyword in one channel; false means none matched.
	 */
	public synchronized boolean deleteByChannelAndKeyword(long channel,
			String keyword) {
		SQLiteDatabase db = helper.openWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		String there = CloudDbContract.SearchHistoryTable.COLUMN_CHANNEL
				+ " = ? and " + CloudDbContract.SearchHistoryTable.COLUMN_KEYWORD + "=?";
		String[] selectionArgs = new String[2];
		selectionArgs[0] = String.valueOf(channel);
		selectionArgs[1] = keyword;
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(
					CloudDbContract.SearchHistoryTable.TABLE_NAME, there,
					selectionArgs);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db,
					CloudDbContract.SearchHistoryTable.TABLE_NAME, there,
					selectionArgs);
		}
		return rows > 0;
	}

}
