/*
 * Binds one search type to the shared history database, so that callers read, add, clear and
 * remove keywords for that type only. addRecord forces the record's type to the manager's type;
 * updateRecord does not, so the update matches on the type already stored in the record.
 */
package com.elnoren.mobile.search.history;

import android.content.Context;
import android.database.Cursor;

import com.elnoren.mobile.search.SearchRecord;

import java.util.List;

public class HistoryManager {

	private HistoryDatabase database;
	private int searchType;

	public HistoryManager(Context context, int searchType) {
		database = HistoryDatabase.getInstance(context);
		this.searchType = searchType;
	}

	public HistoryDatabase getDatabase() {
		return database;
	}

	public int getSearchType() {
		return searchType;
	}

	public List<SearchRecord> getHistory() {
		return database.queryByType(searchType);
	}

	public SearchRecord toRecord(Cursor cursor) {
		return database.readRecord(cursor);
	}
	
	public boolean containsKeyword(String keyword) {
		return database.existsKeyword(searchType, keyword);
	}

	/**
	 * The type is overwritten before the insert, so any type the caller set is replaced by this
	 * manager's type.
	 */
	public synchronized boolean addRecord(SearchRecord record) {
		record.setType(searchType);
		return database.insertRecord(record);
	}
	
	public synchronized boolean updateRecord(SearchRecord record) {
		return database.updateRecord(record);
	}

	public synchronized boolean clearAll() {
		return database.deleteByType(searchType);
	}
	
	public synchronized boolean removeKeyword(String keyword) {
		return database.deleteByKeyword(searchType, keyword);
	}
}
