/*
 * Holds the SQLite file name, the schema version numbers and five table schemas for the reader's
 * main database. Each nested table class extends DbTable and returns its table name, its column
 * names, its column types and its index statements. COLUMNS and COLUMN_TYPES are parallel arrays,
 * so the type at index i belongs to the column at index i. Both arrays must be edited together.
 * Other code uses the column constants to build ContentValues, selections and cursor lookups, as
 * RecentRecordStore does.
 */
package com.elnoren.reader.pdz.bookdata;

import com.elnoren.reader.pdz.database.DbTable;

/**
 * 数据库相关常量<br>
 * 
 */
public final class DbConstants {
	
	/**
	 * The private constructor keeps this holder of constants from being instantiated.
	 */
	private DbConstants() {}
	
	// ssreader数据库对应的sqlite文件的名字
	public static final String DATABASE_NAME = "ssreader_db_sqlite.sqlite";

	// 数据库版本号
	public static final int VERSION_1 = 1;
	
	public static final int VERSION_2 = 2;
	
	public static final int VERSION_3 = 3;
	
	public static final int VERSION_4 = 4;
	
	public static final int VERSION_5 = 5;
	
	public static final int VERSION_6 = 6;
	
	public static final int VERSION_10 = 10;
	
	public static final int VERSION_11 = 11;
	
	/**
	 * VERSION_LATEST below is defined as this value, so adding a newer version also means pointing
	 * VERSION_LATEST at it. The numbering here goes from 6 straight to 10.
	 */
	public static final int VERSION_12 = 12;
	
	/**
	 * 数据库最新版本<br>
	 */
	public static final int VERSION_LATEST = VERSION_12;

	/**
	 * 书籍表<br>
	 * 包含ssid, pdf本地路径/pkg文件的 本地 路径, pdf文件的页码(片段式pdf)，pkg的类型 等书籍相关的信息<br>
	 */
	public static final class BooksTable extends DbTable {

		/**
		 * Book rows are keyed by _id as TEXT. RecentRecordStore reads this column back into the
		 * book's ssId, so _id carries the ssid string.
		 */
		public static final String TABLE_NAME = "t_books";
		
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_AUTHOR = "author";
		public static final String COLUMN_PUBLISHER = "publisher";
		public static final String COLUMN_PUBLISH_DATE = "publishdate";
		public static final String COLUMN_SUBJECT = "subject";
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_START_PAGE = "startPage";
		public static final String COLUMN_PAGE_NUM = "pageNum";
		public static final String COLUMN_BOOK_TYPE = "bookType";
		public static final String COLUMN_BOOK_PATH = "bookPath";
		public static final String COLUMN_COVER = "cover";
		public static final String COLUMN_BOOK_SOURCE = "bookSource";
		public static final String COLUMN_MD5 = "md5";
		public static final String COLUMN_PAGE_URL = "pageUrl";

		/**
		 * The order of this array fixes the order of COLUMN_TYPES. For example, _id at index 0
		 * pairs with TEXT PRIMARY KEY, bookType at index 1 pairs with the first integer default 0,
		 * and so on through pageUrl at index 13.
		 */
		public static final String[] COLUMNS = { COLUMN_ID, COLUMN_BOOK_TYPE, COLUMN_BOOK_PATH, COLUMN_TITLE,
				COLUMN_AUTHOR, COLUMN_SUBJECT, COLUMN_PUBLISHER, COLUMN_PUBLISH_DATE, COLUMN_PAGE_NUM,
				COLUMN_START_PAGE,
				COLUMN_BOOK_SOURCE,
				COLUMN_COVER,
				COLUMN_MD5,
				COLUMN_PAGE_URL};

		/**
		 * Each type clause starts with a space so it can follow its column name directly. The
		 * integer columns bookType, pageNum, startPage and bookSource can't be null and default to
		 * 0. The remaining columns are unconstrained TEXT.
		 */
		public static final String[] COLUMN_TYPES = { " TEXT PRIMARY KEY",
				" INTEGER NOT NULL DEFAULT 0",
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT",
				" TEXT" ,
				" TEXT",
				" INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 0",
				" TEXT" ,
				" TEXT",
				" TEXT"
				};

		@Override
		public String[] getColumnNames()
		{
			return COLUMNS;
		}

		@Override
		public String[] getColumnTypes()
		{
			return COLUMN_TYPES;
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getIndexSql()
		{
			// Returning null declares no extra index statements for this table. All five tables in
			// this file return null here.
			return null;
		}
	}
	
	public static final class ClassifyTable extends DbTable{
		/**
		 * Categories are keyed by uuid, not by _id. Here _id is a plain integer that defaults to
		 * 0, uuid is the TEXT primary key, and name must be present.
		 */
		public static final String TABLE_NAME = "t_classifys";
		
		public static final String COLUMN_UUID = "uuid";
		public static final String COLUMN_NAME = "name";
		public static final String COLUMN_ORDER_BY = "orderBy";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_INSERT_TIME = "insertTime";
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		
		/**
		 * The alias is the same string as insertTime, so either constant names the same column.
		 */
		public static final String COLUMN_INSERT_TIME_ALIAS = COLUMN_INSERT_TIME;
		
		public static final String[] COLUMNS = {
			"_id", COLUMN_UUID, COLUMN_NAME, COLUMN_ORDER_BY, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME
		};
		
		public static final String[] COLUMN_TYPES = {
			" INTEGER NOT NULL DEFAULT 0", " TEXT PRIMARY KEY", " TEXT NOT NULL", 
			" INTEGER NOT NULL DEFAULT 0", " INTEGER NOT NULL", " INTEGER NOT NULL"
		};
		
		@Override
		public String[] getColumnNames() {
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

		@Override
		public String[] getIndexSql()
		{
			return null;
		}

	}
	
	public static final class ShelfTable extends DbTable {
		
		/**
		 * Shelf rows use a TEXT _id primary key. The completed and orderBy columns default to 0,
		 * and both timestamps are required integers with no default.
		 */
		public static final String TABLE_NAME = "t_shelf";
		
		public static final String COLUMN_ID = "_id";
		public static final String COLUMN_COMPLETED = "completed";
		public static final String COLUMN_CLASSIFY = "classify";
		public static final String COLUMN_BOOK_PROTOCOL = "bookProtocol";
		//int: order by
		public static final String COLUMN_ORDER_BY = "orderBy";
		//long: the time when inserted
		public static final String COLUMN_INSERT_TIME = "insertTime";
		//long: the time when updated
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		
		/**
		 * These are ready-made sort arguments. ORDER_BY_DESC is the text orderBy desc, so higher
		 * orderBy values come first. UPDATE_TIME_DESC puts the most recently updated row first.
		 */
		public static final String ORDER_BY_DESC = COLUMN_ORDER_BY + " desc";
		public static final String UPDATE_TIME_DESC = COLUMN_UPDATE_TIME + " desc";
		
		public static final String[] COLUMNS = {COLUMN_ID, COLUMN_COMPLETED, COLUMN_BOOK_PROTOCOL,
			COLUMN_CLASSIFY, COLUMN_ORDER_BY, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME};
		
		public static final String[] COLUMN_TYPES = {" TEXT PRIMARY KEY" , " INTEGER NOT NULL DEFAULT 0" 
			," TEXT" , " TEXT" , " INTEGER NOT NULL DEFAULT 0" , " INTEGER NOT NULL" , " INTEGER NOT NULL"};
				
		@Override
		public String[] getColumnNames()
		{
			return COLUMNS;
		}
		
		@Override
		public String[] getColumnTypes()
		{
			return COLUMN_TYPES;
		}
		
		@Override
		public String getTableName() {
			return TABLE_NAME;
		}

		@Override
		public String[] getIndexSql()
		{
			return null;
		}
		
	}
	
	/**
	 * 打开书籍记录表<br>
	 * 用于记录最近打开的书籍，阅读的页码(片段式pdf),阅读的类型(书架点击，分类点击)等相关数据<br>
	 * 
	 */
	public static final class RecentTable extends DbTable {

		/**
		 * ssid is the primary key, so the table holds at most one recent record per book.
		 * RecentRecordStore relies on this when it updates a record in place.
		 */
		public static final String TABLE_NAME = "t_recent";
		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_PAGE_TYPE = "pageType";
		public static final String COLUMN_PAGE_NO = "pageNo";
		public static final String COLUMN_FROM_TYPE = "fromType";
		public static final String COLUMN_EXT_INFO = "extInfo";
		public static final String COLUMN_INSERT_TIME = "insertTime";
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		public static final String[] COLUMNS = { COLUMN_SSID, COLUMN_PAGE_TYPE,
				COLUMN_PAGE_NO, COLUMN_FROM_TYPE, COLUMN_EXT_INFO,
				COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME };
				
		/**
		 * pageType, pageNo and fromType default to 0. insertTime and updateTime are NOT NULL with
		 * no default, so any insert must supply both, which saveRecent does.
		 */
		public static final String[] COLUMN_TYPES = { " TEXT PRIMARY KEY" , " INTEGER NOT NULL DEFAULT 0" 
			," INTEGER NOT NULL DEFAULT 0" , " INTEGER NOT NULL DEFAULT 0" ," TEXT" , " INTEGER NOT NULL" ," INTEGER NOT NULL" };

		@Override
		public String[] getColumnNames() {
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

		@Override
		public String[] getIndexSql()
		{
			return null;
		}

	}
	
	/**
	 * 同步到云端表<br>
	 * 用于记录 需要同步到云端的相关数据(笔记的增删改，书籍的增删改)
	 * 
	 */
	public static final class BookSyncTable extends DbTable {
		
		// 表名
		public static final String TABLE_NAME = "tb_book_sync";
		
		public static final String COLUMN_UID = "uid";
		public static final String COLUMN_OPERATE = "operate";
		public static final String COLUMN_KEY = "key";
		public static final String COLUMN_SOURCE = "source";
		public static final String COLUMN_CONTENT = "content";
		
		public static final String[] COLUMNS = { 
				"_id", 
				COLUMN_UID, 
				COLUMN_OPERATE, 
				COLUMN_KEY,
				COLUMN_SOURCE, 
				COLUMN_CONTENT};
		
		/**
		 * _id is an INTEGER PRIMARY KEY, which SQLite treats as the rowid, so a row inserted
		 * without _id gets the next id. operate defaults to 0, and source may be null.
		 */
		public static final String[] COLUMN_TYPES = { 
				" INTEGER PRIMARY KEY", 
				" TEXT", 
				" INTEGER NOT NULL DEFAULT 0", 
				" TEXT",
				" INTEGER", 
				" TEXT"};

		@Override
		public String[] getColumnNames() {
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
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
}
