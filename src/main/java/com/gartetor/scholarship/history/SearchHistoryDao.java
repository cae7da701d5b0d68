/*
 * Reads and writes search records in the search_history table, turning each row into a
 * SearchRecord through cursorToRecord. Its one instance is built from the application context, and
 * construction makes sure the table exists through ScholarshipDatabase.createTable. Reads return
 * rows newest first by searchTime. They return null when the database is not open or no cursor
 * comes back. Writes are synchronized on the instance and report success as a boolean. Channel and
 * keyword together select rows in queries, updates and deletes, but insert never checks for an
 * existing pair.
 */
package com.gartetor.scholarship.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.scholarship.document.SearchRecord;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class SearchHistoryDao {
	private static SearchHistoryDao instance;
	private ScholarshipDatabase database;
	
	/**
	 * Calling createTable again creates the table when an existing file lacks it, since onCreate
	 * runs only for a new file. Any exception is printed and swallowed, so construction never
	 * fails on a schema error.
	 */
	private SearchHistoryDao(Context context) {
		database = ScholarshipDatabase.getInstance(context);
		SQLiteDatabase db = database.getWritableDatabase();
		try {
			database.createTable(db);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized SearchHistoryDao getInstance(Context context) {
		if (instance == null) {
			instance = new SearchHistoryDao(context.getApplicationContext());
		}
		
		return instance;
	}
	
	/**
	 * Null columns select every column, which cursorToRecord needs. An empty table gives an empty
	 * list, not null.
	 */
	public List<SearchRecord> getAllRecords() {
		Cursor c = null;
		SQLiteDatabase db = database.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, null, null, null, null, ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		} else {
			c = NBSSQLiteInstrumentation.query(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, null, null, null, null, ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		}
		if (c == null) {
			return null;
		}
		
		List<SearchRecord> records = new ArrayList<SearchRecord>();
		while (c.moveToNext()) {
			records.add(cursorToRecord(c));
		}
		c.close();
		return records;
	}
	
	public List<SearchRecord> getRecordsByChannel(int channel) {
		Cursor c = null;
		SQLiteDatabase db = database.getReadableDatabase();
		if (!db.isOpen()) {
			return null;
		}
		// The channel is bound as a string parameter; for example, channel 3 becomes the argument
		// "3" for "channel = ?".
		String channelStr = String.valueOf(channel);
		String[] params = new String[] {channelStr};
		
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(ScholarshipContract.SearchHistoryTable.TABLE_NAME, 
					 		 null, 
					 		 ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?", 
					 		 params, 
					 		 null, 
					 		 null, 
					 		 ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		} else {
			c = NBSSQLiteInstrumentation.query(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, 
					 		 null, 
					 		 ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?", 
					 		 params, 
					 		 null, 
					 		 null, 
					 		 ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME + " desc");
		}
		if (c == null) {
			return null;
		}
		
		List<SearchRecord> records = new ArrayList<SearchRecord>();
		while (c.moveToNext()) {
			records.add(cursorToRecord(c));
		}
		c.close();
		return records;
	}
	
	/**
	 * Reads the row the cursor is on, looking up each column by name. The cursor must sit on a row
	 * and include all four columns. This method neither moves nor closes the cursor.
	 */
	public SearchRecord cursorToRecord(Cursor c) {
		SearchRecord r = new SearchRecord();
		r.setKeyword(c.getString(c.getColumnIndex(ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD)));
		r.setChannel(c.getInt(c.getColumnIndex(ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL)));
		r.setCount(c.getInt(c.getColumnIndex(ScholarshipContract.SearchHistoryTable.COLUMN_COUNT)));
		r.setSearchTime(c.getLong(c.getColumnIndex(ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME)));
		return r;
	}
	
	/**
	 * True when at least one row matches both this record's channel and its keyword, so duplicate
	 * rows also give true.
	 */
	public boolean hasRecord(SearchRecord r) {
		Cursor c = null;
		SQLiteDatabase db = database.getReadableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		
		String channelStr = String.valueOf(r.getChannel());
		String[] params = new String[] {channelStr, r.getKeyword()};
		if (!(db instanceof SQLiteDatabase)) {
			c = db.query(ScholarshipContract.SearchHistoryTable.TABLE_NAME, 
					 		 null, 
					 		 ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?", 
					 		 params, 
					 		 null, 
					 		 null, 
					 		 null);
		} else {
			c = NBSSQLiteInstrumentation.query(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, 
			 		 null, 
			 		 ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?", 
			 		 params, 
			 		 null, 
			 		 null, 
			 		 null);
		}
		
		if (c == null) {
			return false;
		}
		
		int num = c.getCount();
		c.close();
		
		return num > 0;
	}

	/**
	 * Adds a new row every time, even when hasRecord would find the same channel and keyword.
	 * SQLiteDatabase.insert returns -1 on failure and row ids start at 1, so any positive id means
	 * the row was written.
	 */
	public synchronized boolean insert(SearchRecord r) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues row = new ContentValues();
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD, r.getKeyword());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL, r.getChannel());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_COUNT, r.getCount());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME, r.getSearchTime());
		
		long rId;
		if (!(db instanceof SQLiteDatabase)) {
			rId = db.insert(ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, row);
		} else {
			rId = NBSSQLiteInstrumentation.insert(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, row);
		}
		return rId > 0;
	}
	
	/**
	 * Matches on channel and keyword, so only the row for this keyword in this channel gets
	 * overwritten with this record's count and time.
	 */
	public synchronized boolean update(SearchRecord r) {
		// Keyword and channel are written back unchanged because they also form the where clause.
		// Every matching row is updated. True means at least one row matched, so an absent pair
		// returns false and nothing is inserted.
		SQLiteDatabase db = database.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		ContentValues row = new ContentValues();
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD, r.getKeyword());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL, r.getChannel());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_COUNT, r.getCount());
		row.put(ScholarshipContract.SearchHistoryTable.COLUMN_SEARCH_TIME, r.getSearchTime());
		
		String[] params = new String[] {String.valueOf(r.getChannel()), r.getKeyword()};
		int rId;
		if (!(db instanceof SQLiteDatabase)) {
			rId = db.update(ScholarshipContract.SearchHistoryTable.TABLE_NAME, row, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?", params);
		} else {
			rId = NBSSQLiteInstrumentation.update(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, row, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and " + ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD + " = ?", params);
		}
		return rId > 0;
	}
	
	/**
	 * Returns false for a table that is already empty as well as for a closed database, since only
	 * a positive count of deleted rows counts as success.
	 */
	public synchronized boolean deleteAll() {
		SQLiteDatabase db = database.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, null);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, null, null);
		}
		return rows > 0;
	}
	
	/**
	 * Takes a long where getRecordsByChannel takes an int; both become the same decimal string, so
	 * channel 3 matches either way.
	 */
	public synchronized boolean deleteByChannel(long channel) {
		SQLiteDatabase db = database.getWritableDatabase();
		if (!db.isOpen()) {
			return false;
		}
		
		String channelStr = String.valueOf(channel);
		String[] params = new String[] {channelStr};
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(ScholarshipContract.SearchHistoryTable.TABLE_NAME, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?", params);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ?", params);
		}
		return rows > 0;
	}
	
	/**
	 * Removes only rows matching both values; for channel 2 and keyword "math" the arguments are
	 * "2" and "math". Returns false when nothing matched.
	 */
	public synchronized boolean deleteByChannelAndKeyword(long channel, String keyword){
		SQLiteDatabase db = database.getWritableDatabase();
		if(!db.isOpen()){
			return false;
		}
		
		String channelStr = String.valueOf(channel);
		String[] params = new String[] {channelStr, keyword};
		int rows;
		if (!(db instanceof SQLiteDatabase)) {
			rows = db.delete(ScholarshipContract.SearchHistoryTable.TABLE_NAME, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
					+ ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD
					+"=?",params);
		} else {
			rows = NBSSQLiteInstrumentation.delete(db, ScholarshipContract.SearchHistoryTable.TABLE_NAME, ScholarshipContract.SearchHistoryTable.COLUMN_CHANNEL + " = ? and "
					+ ScholarshipContract.SearchHistoryTable.COLUMN_KEYWORD
					+"=?",params);
		}
		return rows>0;
	}
}
