/*
 * Declares ten more table schemas: notes, bookmarks, fonts, comments, the schema version record,
 * reading settings, share records, two cloud sync logs and cloud sync switches. Each class extends
 * DbTable in the same way as the tables in DbConstants. It exposes its name plus parallel COLUMNS
 * and COLUMN_TYPES arrays, where the type at index i describes the column at index i. Each class
 * returns null for its index statements. CommentTable also carries a complete CREATE statement of
 * its own, next to its column arrays.
 */
package com.elnoren.reader.pdz.bookdata;

import com.elnoren.reader.pdz.database.DbTable;

/**
 * 
 * 笔记和书签数据库表
 * <br>包含:  note 笔记, bookmark 书签, 
 *  字体表, 分享记录表, 数据库版本信息表, 阅读设置表, 笔记云端记录表,
 * 书签云端记录表,自动同步配置表
 *   
 */
public class ExtraTables {

    /* 笔记表 */
	public static class BookNoteTable extends DbTable {
		/**
		 * A note row links to a book through bookID (TEXT) and to a file through fileID (INTEGER).
		 * The begin and end offsets and the begin and end content ids are all stored as TEXT.
		 */
		public static final String TABLE_NAME = "bookNote";
		public static final String COLUMN_BOOK_ID = "bookID";
		public static final String COLUMN_FILE_ID = "fileID";
		public static final String COLUMN_BOFFSET = "boffset";
		public static final String COLUMN_EOFFSET = "eoffset";
		public static final String COLUMN_NOTE = "note";
		public static final String COLUMN_BCONTENT_ID = "bcontentID";
		public static final String COLUMN_ECONTENT_ID = "econtentID";
		public static final String COLUMN_TYPE = "type";
		public static final String COLUMN_COLOR = "color";
		public static final String COLUMN_TIME = "time";
		public static final String COLUMN_DATE = "date";

		/**
		 * The order here differs from the declarations above, because note comes after econtentID.
		 * COLUMN_TYPES follows this array, so note is TEXT at index 6 and type is INTEGER at index
		 * 7.
		 */
		public static String[] COLUMNS = { COLUMN_BOOK_ID, COLUMN_FILE_ID,
				COLUMN_BOFFSET, COLUMN_EOFFSET, COLUMN_BCONTENT_ID,
				COLUMN_ECONTENT_ID, COLUMN_NOTE, COLUMN_TYPE, COLUMN_COLOR,
				COLUMN_TIME, COLUMN_DATE };
		/**
		 * LONG is not a built-in SQLite type, and its name contains no INT. SQLite therefore gives
		 * time and date numeric affinity, and whole-number millisecond values are still stored as
		 * integers.
		 */
		public static String[] COLUMN_TYPES = { " TEXT", " INTEGER", " TEXT",
				" TEXT", " TEXT", " TEXT", " TEXT", " INTEGER", " INTEGER",
				" LONG", " LONG" };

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}

	/*书签表*/
	public static class BookMarkTable extends DbTable {
		/**
		 * A bookmark refers to a book by ssid, which must not be null. It refers to a place by
		 * pageType, which defaults to 0, and pageNo, which defaults to 1.
		 */
		public static final String TABLE_NAME = "bookMark";

		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_PAGE_TYPE = "pageType";
		public static final String COLUMN_PAGE_NO = "pageNo";
		public static final String COLUMN_REMARK = "remark";
		public static final String COLUMN_BM_TYPE = "bmType";
		public static final String COLUMN_INSERT_TIME = "insertTime";
		public static final String COLUMN_UPDATE_TIME = "updateTime";
		public static final String COLUMN_IS_DEFAULT = "isDefault";
		public static final String COLUMN_FONT_TYPE = "fontType";
		public static final String COLUMN_FONT_NO = "fontNo";
		public static final String COLUMN_READ_RECORD = "readRecord";
		public static final String COLUMN_FONT_TITLE = "fontTitle";
		public static final String COLUMN_FONT_NAME = "fontName";

		/**
		 * Eleven names pair with eleven type clauses. insertTime and updateTime are LONG, fontType
		 * is TEXT, fontNo is an integer defaulting to 0, and readRecord is TEXT.
		 */
		public static String[] COLUMNS = { COLUMN_SSID, COLUMN_TITLE,
				COLUMN_PAGE_TYPE, COLUMN_PAGE_NO, COLUMN_REMARK,
				COLUMN_BM_TYPE, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME,
				COLUMN_FONT_TYPE, COLUMN_FONT_NO, COLUMN_READ_RECORD};
		public static String[] COLUMN_TYPES = { " TEXT NOT NULL",
				" TEXT",
				" INTEGER NOT NULL DEFAULT 0",
				" INTEGER NOT NULL DEFAULT 1", " TEXT",
				" INTEGER NOT NULL DEFAULT 0", " LONG", " LONG",
				" TEXT"
				, " INTEGER NOT NULL DEFAULT 0" 
				, " TEXT" };
		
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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}

	/* 存储字体表 */
	public static class BookFontTable extends DbTable {
		/**
		 * Each font row keeps a title and a name as TEXT, a fontDefault flag that defaults to 0,
		 * and LONG insert and update times.
		 */
		public static final String TABLE_NAME = "bookFont";

		public static final String COLUMN_FONT_TITLE = "fontTitle";
		public static final String COLUMN_FONT_NAME = "fontName";
		public static final String COLUMN_FONT_DEFAULT = "fontDefault";
		public static final String COLUMN_INSERT_TIME = "insertTime";
		public static final String COLUMN_UPDATE_TIME = "updateTime";

		public static String[] COLUMNS = { COLUMN_FONT_TITLE, COLUMN_FONT_NAME,
				COLUMN_FONT_DEFAULT, COLUMN_INSERT_TIME, COLUMN_UPDATE_TIME };
		public static String[] COLUMN_TYPES = { " TEXT", " TEXT",
				" INTEGER NOT NULL DEFAULT 0", " LONG", " LONG" };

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

	/* 评论表 */
	public static class CommentTable extends DbTable {
		/**
		 * There are two name constants. getTableName returns the lowercase commentTable, while
		 * CREATE_SQL creates CommentTable. SQLite matches table names regardless of case, so both
		 * refer to the same table.
		 */
		public static final String COMMENT_TABLE_DEFAULT_NAME = "commentTable";
		public static final String COMMENT_TABLE_NAME = "CommentTable";
		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_TITLE = "title";
		public static final String COLUMN_TIMER = "timer";
		public static final String COLUMN_PUBLISHER = "publisher";
		/**
		 * The statement is built from the constants and begins CREATE TABLE CommentTable(ssid int
		 * , title TEXT ,. It declares its own column types, separate from COLUMN_TYPES.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + COMMENT_TABLE_NAME + "(ssid"
				+ " int , " + COLUMN_TITLE + " TEXT ," + COLUMN_TIMER
				+ " TEXT ," + COLUMN_PUBLISHER + " TEXT);";
		public static String[] COLUMNS = { COLUMN_SSID, COLUMN_TITLE,
				COLUMN_TIMER, COLUMN_PUBLISHER };
		public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " TEXT",
				" TEXT" };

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
			return COMMENT_TABLE_DEFAULT_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
	
	
	/*数据库版本*/
	public static class DbVersionTable extends DbTable {
		/**
		 * Records a schema version as int, a TEXT remark and an INTEGER update_time. Like the
		 * tables below it, this table uses underscore column names such as update_time, not the
		 * camelCase names of the earlier tables.
		 */
		public static final String TABLE_NAME = "db_version";
		public static final String COLUMN_VERSION = "version";
		public static final String COLUMN_REMARK = "remark";
		public static final String COLUMN_UPDATE_TIME = "update_time";

		public static String[] COLUMNS = { COLUMN_VERSION,COLUMN_REMARK,COLUMN_UPDATE_TIME };
		public static String[] COLUMN_TYPES = { " int", " TEXT", " INTEGER" };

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
	
	
	/* 阅读设置表 */
	public static class ReadSettingsTable extends DbTable {
		/**
		 * One settings row holds the font choice as TEXT (font, font_name, font_path), the sizes
		 * and spacings as int, the two colors as int and the background as TEXT.
		 */
		public static final String TABLE_NAME = "read_settings";
		public static final String COLUMN_FONT = "font";
		public static final String COLUMN_FONT_NAME = "font_name";
		public static final String COLUMN_FONT_PATH = "font_path";
		public static final String COLUMN_FONT_DEFAULT = "font_default";
		public static final String COLUMN_FONT_SIZE = "font_size";
		public static final String COLUMN_LINE_SPACE = "line_space";
		public static final String COLUMN_WORD_SPACE = "word_space";
		public static final String COLUMN_PAGE_LEFT_SPACE = "page_left_space";
		public static final String COLUMN_PAGE_RIGHT_SPACE = "page_right_space";
		public static final String COLUMN_PAGE_TOP_SPACE = "page_top_space";
		public static final String COLUMN_PAGE_BOTTOM_SPACE = "page_bottom_space";
		public static final String COLUMN_FOREGROUND_COLOR = "foreground_color";
		public static final String COLUMN_BACKGROUND_COLOR = "background_color";
		public static final String COLUMN_BACKGROUND = "background";
		public static final String COLUMN_PAGE_TURN_MODE = "page_turn_mode";
		public static final String COLUMN_UPDATE_TIME = "update_time";
		

		public static String[] COLUMNS = { COLUMN_FONT,COLUMN_FONT_NAME,COLUMN_FONT_PATH, COLUMN_FONT_DEFAULT, COLUMN_FONT_SIZE,COLUMN_LINE_SPACE,
				COLUMN_WORD_SPACE, COLUMN_PAGE_LEFT_SPACE, COLUMN_PAGE_RIGHT_SPACE, COLUMN_PAGE_TOP_SPACE, COLUMN_PAGE_BOTTOM_SPACE ,
				COLUMN_FOREGROUND_COLOR,COLUMN_BACKGROUND_COLOR,COLUMN_BACKGROUND,COLUMN_PAGE_TURN_MODE,COLUMN_UPDATE_TIME};
		/**
		 * Sixteen type clauses match sixteen columns. Indices 3 to 12, from font_default to
		 * background_color, are int. background is TEXT at 13, page_turn_mode is int at 14, and
		 * update_time is INTEGER at 15.
		 */
		public static String[] COLUMN_TYPES = { " TEXT", " TEXT", " TEXT", " int", " int", " int", " int", " int", " int", " int", " int", " int", " int", " TEXT", " int", " INTEGER" };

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
		
	}
	
	
	
	/*分享记录表*/
	public static class ShareRecordsTable extends DbTable {
		/**
		 * A share record pairs a book ssid with a user_name. share and data_type are int, and
		 * update_time is INTEGER.
		 */
		public static final String TABLE_NAME = "share_records";
		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_USER_NAME = "user_name";
		public static final String COLUMN_SHARE = "share";
		public static final String COLUMN_DATA_TYPE = "data_type";
		public static final String COLUMN_UPDATE_TIME = "update_time";

		/**
		 * Java allows the trailing comma in this initializer and it adds no element, so COLUMNS
		 * still has five entries to match the five types.
		 */
		public static String[] COLUMNS = { COLUMN_SSID,COLUMN_USER_NAME, COLUMN_SHARE,
				 COLUMN_DATA_TYPE, COLUMN_UPDATE_TIME,
				};
		public static String[] COLUMN_TYPES = { " TEXT",
				" TEXT",
				" int",
				" int", " INTEGER" };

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
	
	
	/*笔记云端操作记录表*/
	public static class NoteCloudLogTable extends DbTable {
		/**
		 * For each book ssid and user_name, keeps an int revision, the last_update_md5 text and an
		 * INTEGER update_time.
		 */
		public static final String TABLE_NAME = "note_cloud_log";
		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_USER_NAME = "user_name";
		public static final String COLUMN_REVISION = "revision";
		public static final String COLUMN_LAST_UPDATE_MD5 = "last_update_md5";
		public static final String COLUMN_UPDATE_TIME = "update_time";

		public static String[] COLUMNS = { COLUMN_SSID,COLUMN_USER_NAME, COLUMN_REVISION,
			COLUMN_LAST_UPDATE_MD5, COLUMN_UPDATE_TIME};
		public static String[] COLUMN_TYPES = { " TEXT",
				" TEXT",
				" int",
				" TEXT", " INTEGER" };
	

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
	
	/*书签云端操作记录表*/
	public static class BookMarkCloudLogTable extends DbTable {
		/**
		 * Uses the same five columns and types as NoteCloudLogTable but a separate table name, so
		 * bookmark sync records and note sync records are stored apart.
		 */
		public static final String TABLE_NAME = "book_mark_cloud_log";
		public static final String COLUMN_SSID = "ssid";
		public static final String COLUMN_USER_NAME = "user_name";
		public static final String COLUMN_REVISION = "revision";
		public static final String COLUMN_LAST_UPDATE_MD5 = "last_update_md5";
		public static final String COLUMN_UPDATE_TIME = "update_time";

		public static String[] COLUMNS = { COLUMN_SSID,COLUMN_USER_NAME, COLUMN_REVISION,
			COLUMN_LAST_UPDATE_MD5, COLUMN_UPDATE_TIME};
		public static String[] COLUMN_TYPES = { " TEXT",
				" TEXT",
				" int",
				" TEXT", " INTEGER" };
	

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
		public String getTableName()
		{
			return TABLE_NAME;
		}
		
		@Override
		public String[] getIndexSql()
		{
			return null;
		}
	}
	
	
	
	/*书籍自动同步云端配置表*/
		public static class CloudSettingsTable extends DbTable {
			/**
			 * Holds five int columns with no default, no NOT NULL constraint and no primary key.
			 */
			public static final String TABLE_NAME = "cloud_settings";
			public static final String COLUMN_AUTO_CLOUD = "auto_cloud";
			public static final String COLUMN_CLOUD_NOTE = "cloud_note";
			public static final String COLUMN_CLOUD_BOOKMARK = "cloud_bookmark";
			public static final String COLUMN_CLOUD_CLASSIFY = "cloud_classify";
			public static final String COLUMN_CLOUD_BOOKS = "cloud_books";

			public static String[] COLUMNS = { COLUMN_AUTO_CLOUD,COLUMN_CLOUD_NOTE, COLUMN_CLOUD_BOOKMARK,
				COLUMN_CLOUD_CLASSIFY, COLUMN_CLOUD_BOOKS};
			public static String[] COLUMN_TYPES = { " int",
					" int",
					" int",
					" int",
					" int"};
		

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
			public String getTableName()
			{
				return TABLE_NAME;
			}
			
			@Override
			public String[] getIndexSql()
			{
				return null;
			}
		}
		
		
}
