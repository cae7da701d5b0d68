/*
 * Defines the database file name, the schema version and six tables. Each table is a
 * TableDefinition subclass that exposes its table name and two parallel arrays: the column names
 * and the SQL type text for each column. VideoDatabaseManager joins those arrays into CREATE TABLE
 * statements, and on a version change it compares them with the live tables to add missing
 * columns. VideoCategoryDao reads the category table's column constants directly. The arrays are
 * public static final, so every instance of a definition returns the same shared arrays.
 */
package com.elnoren.video.database;

import android.provider.BaseColumns;

/**
 * 数据库表相关定义
 */
public class VideoDbContract {

	/**
	 * File name handed to SQLiteOpenHelper; changing it makes the app open a different, new
	 * database.
	 */
	public static final String DATABASE_NAME = "ssvideo.db";

	/**
	 * SQLiteOpenHelper compares this with the version stored in the file, and any difference, up
	 * or down, starts the column sync. To add a column, append its name and its type at the same
	 * index in a definition's arrays and change this number; otherwise existing installs never
	 * receive the column.
	 */
	public static final int DATABASE_VERSION = 6;

	/**
	 * Holds only constants and nested types and is never instantiated.
	 */
	private VideoDbContract() {}

	/**
	 * 表定义
	 */
	public static abstract class TableDefinition implements BaseColumns {

		/**
		 * Private, so only classes nested in VideoDbContract can extend it. BaseColumns adds the
		 * _ID and _COUNT name constants, but no columnNames array includes them, so the builder
		 * creates no _id column.
		 */
		private TableDefinition() {}

		public abstract String getTableName();
		/**
		 * The returned array must be non-null and as long as getColumnTypes(), matched by index.
		 */
		public abstract String[] getColumnNames();
		/**
		 * Each entry starts with a space because the builder appends it directly after the column
		 * name.
		 */
		public abstract String[] getColumnTypes();
		
	}
	
	/* Inner class that defines the table contents */
	public static final class PlayRecordTable extends TableDefinition {

		/**
		 * Five columns and no primary key. Only last_update is NOT NULL, with a default of 0. Its
		 * LONG type gets NUMERIC affinity under SQLite's rules, while the VARCHAR columns,
		 * including both lengths, store text.
		 */
		public static final String tableName = "play_record";
		
		// columns
		public static final String seriesIdColumn = "series_id";
		
		public static final String videoEpisodeColumn = "video_episode";
		
		// 播放时长
		public static final String playLengthColumn = "play_length";

		// 影片时长
		public static final String totalLengthColumn = "total_length";

		// 最后播放时间
		public static final String lastUpdateColumn = "last_update";

		// column字段名数组
		public static final String[] columnNames = { seriesIdColumn, videoEpisodeColumn, playLengthColumn, totalLengthColumn, lastUpdateColumn };
		// column 字段类型
		public static final String[] columnTypes = { " VARCHAR"
			, " VARCHAR"
			, " VARCHAR"
			, " VARCHAR"
			, " LONG NOT NULL  DEFAULT 0" };
		
		@Override
		public String getTableName(){
			return tableName;
		}
		
		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			return columnTypes;
		}

	}
	
	/* Inner class that defines the table contents */
	public static final class VideoSeriesTable extends TableDefinition {

		/**
		 * Unlike PlayRecordTable, this class's name fields are static but not final. columnNames
		 * copies their values when the class initializes, so reassigning a column field later
		 * changes the constant but not the array the schema is built from. Reassigning tableName
		 * changes what getTableName returns.
		 */
		public static String tableName = "video_series";
		
        // 课程分类id
        public static String cateIdColumn = "cateId";
        
        // 课程id
        public static String idColumn = "id"; 
        
        // 系列视频名称
        public static String titleColumn = "title";
        
        // 关键词
        public static String keywordsColumn = "keywords";
        
        // 搜索标签
        public static String searchTagColumn = "searchTag";
        
        // 出品机构
        public static String institutionColumn = "institution";
        
        // 讲师
        public static String lecturerColumn = "lecturer";
        
        // 讲师职位
        public static String lecturerPosColumn = "lecturerPos";
        
        // 讲师头像 
        public static String lecturerImgColumn = "lecturerImg";
        
        // 讲师简介
        public static String lecturerIntroColumn = "lecturerIntro";
        
        // 出品来源
        public static String sourceColumn = "source";
        
        // 摘要
        public static String summaryColumn = "summary";
        
        // 封面
        public static String coverColumn = "cover";
        
        // 封面大图
        public static String coverLargeColumn = "coverLarge";		
        
        
        // column字段名数组
        public static final String[] columnNames = { 
        	cateIdColumn, 
        	idColumn, 
        	titleColumn,
        	keywordsColumn,
        	searchTagColumn,
        	institutionColumn,
        	lecturerColumn,
        	lecturerPosColumn,
        	lecturerImgColumn,
        	lecturerIntroColumn,
        	sourceColumn,
        	summaryColumn,
        	coverColumn,
        	coverLargeColumn
        };

        // column 字段类型
        public static final String[] columnTypes = { " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text"
            , " text" };
		
		@Override
		public String getTableName(){
			return tableName;
		}
		
		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			// All fourteen types are plain text, with no key and no NOT NULL, so any column may be
			// null and duplicate rows are allowed.
			return columnTypes;
		}

	}
	
	
	/**
	 * Fifteen columns and no primary key, so nothing in the schema stops two rows from sharing a
	 * video_id.
	 */
	public static final class LocalVideoTable extends TableDefinition {

		public static String tableName = "local_video";
        
		// 课程id
		public static String seriesIdColumn = "series_id";
		
		// 视频id
        public static String videoIdColumn = "video_id"; 
        
        // 视频标题
		public static String videoNameColumn = "video_name";
		
		// 文件总长度
		public static String videoFileLengthColumn = "video_file_length";
		
		// 发言人
		public static String speakerColumn = "speaker";
		
		// 分类ID
		public static String categoryIdColumn = "category_id";
		
		// 视频封面
		public static String coverNameColumn = "cover_name";
		
		// 视频文件名称
		public static String videoFileNameColumn = "video_file_name";
		
		// 视频本地地址
		public static String videoLocalPathColumn = "video_local_path";
		
		// 视频下载状态
		public static String videoDownloadStatusColumn = "video_download_status";
		
		// 下载进度
		public static String videoDownloadProgressColumn = "video_download_progress" ;
		
		// 远程文件完整地址
		public static String videoDownloadRemoteFileUrlColumn = "video_download_remote_file_url";
		
		// 远程封面完整地址
		public static String videoDownloadRemoteCoverUrlColumn = "video_download_remote_cover_url";
		
		// 视频摘要
		public static String videoAbstractColumn = "video_abstract";
		
		// 模块id
		public static String moduleIdColumn = "module_id";

        // column字段名数组
        public static final String[] columnNames = { seriesIdColumn,
				videoIdColumn,
				videoNameColumn,
				videoFileLengthColumn,
				speakerColumn,
				categoryIdColumn,
				coverNameColumn,
				videoFileNameColumn,
				videoLocalPathColumn,
				videoDownloadStatusColumn,
				videoDownloadProgressColumn,
				videoDownloadRemoteFileUrlColumn,
				videoDownloadRemoteCoverUrlColumn,
				videoAbstractColumn,
				moduleIdColumn
            };

        // column 字段类型
        public static final String[] columnTypes = { " VARCHAR "
            , " VARCHAR "
            , " VARCHAR"
			, " INTEGER"
            , " VARCHAR"
            , " VARCHAR"
            , " VARCHAR"
			, " VARCHAR"
            , " VARCHAR"
			, " INTEGER NOT NULL  DEFAULT 0"
			, " INTEGER NOT NULL  DEFAULT 0"
			, " VARCHAR DEFAULT 0"
			, " VARCHAR DEFAULT 0"
			, " VARCHAR"
            , " INTEGER" };
		
		/**
		 * The only definition here with an explicit constructor, and it adds nothing to the
		 * default one.
		 */
		public LocalVideoTable() {
			super();
		}

		@Override
		public String getTableName(){
			return tableName;
		}
		
		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			// Download status and progress are NOT NULL with default 0, so an insert may omit
			// them. The two remote URL columns also default to 0, so a row inserted without them
			// holds 0, not NULL.
			return columnTypes;
		}

	}
	
	/**
	 * 播放列表类
	 */
	public static final class PlayListTable extends TableDefinition {

		/**
		 * video_id is the primary key, so each video id appears at most once, and a plain insert
		 * with an existing id is rejected.
		 */
		public static final String tableName = "play_list";

		// columns
		public static final String videoIdColumn = "video_id";
		public static final String videoNameColumn = "video_name";
		public static final String speakerColumn = "speaker";
		public static final String categoryIdColumn = "category_id";
		public static final String coverNameColumn = "cover_name";
		public static final String videoFileNameColumn = "video_file_name";
		/**
		 * Typed INTEGER NOT NULL DEFAULT 0, like video_type and current_play.
		 */
		public static final String currentPlayTimeColumn = "current_play_time";
		public static final String videoTypeColumn = "video_type";
		//视频封面远程地址
		public static final String remoteCoverUrlColumn = "remote_cover_url";
		public static final String videoLocalPathColumn = "video_local_path";		
		public static final String m3u8UrlColumn = "m3u8_url";
		/**
		 * Like remote_cover_url and m3u8_url, this is VARCHAR NOT NULL DEFAULT 0, so a missing
		 * value becomes 0, not NULL.
		 */
		public static final String seriesIdColumn = "series_id";
		public static final String currentPlayColumn = "current_play";
		public static final String playtimesColumn = "playtimes";
		public static final String dateColumn = "date";
		public static final String scoreColumn = "score";
		public static final String scoreCountColumn = "scoreCount";
		public static final String videoAbstractColumn = "video_abstract";
		//是否是最后一次播放
		public static final String lastPlayColumn = "last_play";
		
		/**
		 * last_play, last_progress, total_count and module_id are all nullable INTEGER columns.
		 */
		public static final String lastProgressColumn = "last_progress";
		
		public static final String totalCountColumn = "total_count";
		
		//模块id
		public static final String moduleIdColumn = "module_id";
		
		// column字段名数组
		public static final String[] columnNames = { videoIdColumn,
				videoNameColumn,
				speakerColumn, 
				categoryIdColumn,
				coverNameColumn,
				videoFileNameColumn,
				currentPlayTimeColumn, 
				videoTypeColumn,
				remoteCoverUrlColumn,
				videoLocalPathColumn,
				m3u8UrlColumn,
				seriesIdColumn,
				currentPlayColumn,
				playtimesColumn,
				dateColumn,
				scoreColumn,
				scoreCountColumn,
				videoAbstractColumn,
				lastPlayColumn,
				lastProgressColumn,
				totalCountColumn,
				moduleIdColumn
			};
		// column 字段类型
		public static final String[] columnTypes = { " VARCHAR PRIMARY KEY"
				, " VARCHAR"
				, " VARCHAR"
				, " VARCHAR"
				, " VARCHAR"
				, " VARCHAR"
				, " INTEGER NOT NULL  DEFAULT 0"
				, " INTEGER NOT NULL  DEFAULT 0"
				, " VARCHAR NOT NULL  DEFAULT 0"
				, " VARCHAR"
				, " VARCHAR NOT NULL  DEFAULT 0"
				, " VARCHAR NOT NULL  DEFAULT 0"
				, " INTEGER NOT NULL  DEFAULT 0"
				, " VARCHAR"
				, " VARCHAR"
				, " VARCHAR DEFAULT 0"
				, " VARCHAR DEFAULT 0"
				, " VARCHAR"
				, " INTEGER"
				, " INTEGER"
				, " INTEGER"
				, " INTEGER"};
		
		@Override
		public String getTableName(){
			return tableName;
		}
		
		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			// Twenty-two entries, one for each name in getColumnNames; only the first carries
			// PRIMARY KEY.
			return columnTypes;
		}

	}

	/**
	 * 视频分类表
	 */
	public static final class VideoCategoryTable extends TableDefinition {

		/**
		 * category_id is the primary key. findByCategoryId in VideoCategoryDao reads only the
		 * first match, and inserting an existing id there fails.
		 */
		public static final String tableName = "video_category";

		// columns
		public static final String categoryIdColumn = "category_id";
		public static final String categoryNameColumn = "category_name";
		
		// column字段名数组
		public static final String[] columnNames = { categoryIdColumn,
				categoryNameColumn };
		// column 字段类型
		public static final String[] columnTypes = { " VARCHAR PRIMARY KEY"
				, " VARCHAR" };
		
		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			return columnTypes;
		}

		@Override
		public String getTableName() {
			return tableName;
		}
	}
	
	
	/* Inner class that defines the table contents */
	public static final class DownloadDataTable extends TableDefinition {

		/**
		 * Four columns, all NOT NULL with no default, so every insert must supply each one. With
		 * no key, several rows may share a video_id. The trailing comma in the names array adds no
		 * element, which leaves four names for four types.
		 */
		public static String tableName = "download_data";

		// 视频id
		public static String videoIdColumn = "video_id";

		// 线程id,一般指每一个线程要下载数据长度位置
		public static String threadIdColumn = "thread_id";

		// 下载的起始位置
		public static String threadPosColumn = "thread_pos";

		// 总长度
		public static String threadTotalColumn = "thread_total";

		// Column字段名数组
		public static final String[] columnNames = { videoIdColumn,
				threadIdColumn, threadPosColumn, threadTotalColumn, };

		// Column字段类型
		public static final String[] columnTypes = { " INTEGER NOT NULL"
				, " TEXT NOT NULL"
				, " INTEGER NOT NULL"
				, " INTEGER NOT NULL"
				};

		@Override
		public String getTableName() {
			return tableName;
		}

		@Override
		public String[] getColumnNames() {
			return columnNames;
		}

		@Override
		public String[] getColumnTypes() {
			return columnTypes;
		}

	}
    
}
