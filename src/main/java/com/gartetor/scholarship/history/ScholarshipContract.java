/*
 * Describes the one search history table as column names plus SQL type strings that match them by
 * index, so schema code can build and extend the table from these arrays. TableSchema lets that
 * code work with any table through its three getters.
 */
package com.gartetor.scholarship.history;

import android.provider.BaseColumns;

public class ScholarshipContract {
	public static final String DATABASE_NAME = "scholarship.sqlite3";
	public static final int DATABASE_VERSION = 1;

	private ScholarshipContract() {
		
	}
	
	public static abstract class TableSchema implements BaseColumns {
		private TableSchema() {
		}
		
		public abstract String getTableName();
		public abstract String[] getColumns();
		public abstract String[] getColumnTypes();
	}
	
	public static final class SearchHistoryTable extends TableSchema {
		public static final String TABLE_NAME = "search_history";
		public static final String COLUMN_KEYWORD = "keyword";
		public static final String COLUMN_CHANNEL = "channel";
		public static final String COLUMN_COUNT = "count";
		public static final String COLUMN_SEARCH_TIME = "searchTime";
		public static final String[] COLUMNS = new String[] {
			COLUMN_KEYWORD,
			COLUMN_CHANNEL,
			COLUMN_COUNT,
			COLUMN_SEARCH_TIME
		};
		/**
		 * Each type starts with a space and pairs by index with COLUMNS, so appending a name and
		 * then its type gives, for example, "keyword text".
		 */
		public static final String[] COLUMN_TYPES = new String[] {
			" text",
			" integer",
			" integer",
			" integer"
		};
		

		@Override
		public String[] getColumns() {
			return COLUMNS;
		}
		
		@Override
		public String[] getColumnTypes() {
			return COLUMN_TYPES;
		}

		@Override
		public String getTableName() {
			return TABLE_NAME;
		}
	}
 }
