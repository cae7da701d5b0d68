/*
 * Declares the database file name and version and the downloading table's schema as parallel
 * column-name and column-type arrays, which DownloadDbHelper joins into CREATE TABLE and ALTER
 * TABLE statements.
 */
package com.elnoren.download.db;

import android.provider.BaseColumns;

public class DownloadDbContract {

	private DownloadDbContract() {}

	public abstract static class TableContract implements BaseColumns {
		private TableContract() {}

		public abstract String getTableName();

		public abstract String[] getColumns();
		
		public abstract String[] getColumnTypes();
	}

	public static final class DownloadingTable extends TableContract {

		public static final String TABLE_NAME = "downloading";
		public static final String COLUMN_ID = "id";
		public static final String COLUMN_URL = "url";
		public static final String COLUMN_EXIST_LEN= "existLen";//已下载长度
		public static final String COLUMN_TOTAL_LEN= "totalLen";//文件总长度

		public static final String[] COLUMNS = {
			COLUMN_ID,
			COLUMN_URL,
			COLUMN_EXIST_LEN,
			COLUMN_TOTAL_LEN
		};

		/**
		 * Each type starts with a space because it is appended directly after its column name;
		 * entries match COLUMNS by index, so both arrays must keep the same length and order.
		 */
		public static final String[] COLUMN_TYPES = {
			" text",
			" text",
			" integer",
			" integer"
		};
		
		public DownloadingTable(){
			super();
		}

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

	public static final String DATABASE_NAME = "chaoxingdownload.sqlite3";
	public static final int DATABASE_VERSION = 1;

}
