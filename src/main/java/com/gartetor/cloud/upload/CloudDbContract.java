/*
 * Defines the schema of the cloud database: its file name and version, plus three table classes
 * for uploads, settings and search history. Each table class gives BaseTable its table name, its
 * column names and a column-type array that lines up with the names by index, and returns null for
 * constraints. UploadDbHelper passes instances of these classes to DbTableManager when the
 * database is created or upgraded. The DAOs use the name constants to build their queries.
 */
package com.gartetor.cloud.upload;

import com.elnoren.core.db.BaseTable;

/**
 * 云盘数据库表定义
 *
 */
public class CloudDbContract {

    public static final String DB_NAME = "cloud.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version. A change to a table definition only
     * reaches an existing database file through onUpgrade, which SQLiteOpenHelper runs when this
     * number is higher than the one stored in the file.
     */
    public static final int DB_VERSION = 2;

    // 防止生成类的对象
    private CloudDbContract() {
    }

    /**
     * 上传文件表定义
     */
    public static final class UploadTable extends BaseTable {

        public static final String TABLE_NAME = "upload";

        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TITLE = "title";
        public static final String COLUMN_AUTHOR = "autor";
        public static final String COLUMN_LOCAL_PATH = "localpath";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_COMPLETE = "complete";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_UPLOAD_TIME = "uploadTime";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * Order matters: entry i here pairs with entry i of COLUMN_TYPES. A column added to one
         * array must be added at the same index in the other.
         */
        public static final String[] COLUMNS = {COLUMN_UID, COLUMN_TITLE, COLUMN_AUTHOR,
                COLUMN_LOCAL_PATH, COLUMN_TYPE, COLUMN_COMPLETE, COLUMN_OWNER, COLUMN_UPLOAD_TIME
        };

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * Types by index: type defaults to 1 and complete to 0 when an insert leaves them out, and
         * uploadTime is an integer.
         */
        public static final String[] COLUMN_TYPES = {" text", " text", " text", " text",
                " integer default 1 ", " integer default 0 ", " text", " integer"
        };

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getConstraints() {
            return null;
        }
    }

    /**
     * 设置表定义
     */
    public static final class SettingsTable extends BaseTable {

        public static final String TABLE_NAME = "settings";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_OPEN = "open";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        /**
         * No column is declared unique or primary, and SettingsDao looks rows up by owner alone.
         */
        public static final String[] COLUMNS = {COLUMN_ID, COLUMN_NAME, COLUMN_OWNER, COLUMN_OPEN
        };

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer"
        };

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getConstraints() {
            return null;
        }
    }

    /**
     * 搜索历史
     */ 
    public static final class SearchHistoryTable extends BaseTable {

        public static final String TABLE_NAME = "search_history";

        public static final String COLUMN_KEYWORD = "keyword";
        public static final String COLUMN_CHANNEL = "channel";
        public static final String COLUMN_COUNT = "count";
        public static final String COLUMN_SEARCH_TIME = "searchTime";

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        public static final String[] COLUMNS = {COLUMN_KEYWORD, COLUMN_CHANNEL, COLUMN_COUNT, COLUMN_SEARCH_TIME
        };

        @Override
        public String[] getColumns() {
            return COLUMNS;
        }

        /**
         * channel, count and searchTime are integers. SearchHistoryDao sorts on searchTime
         * descending and matches rows on channel plus keyword, though no constraint keeps that
         * pair unique.
         */
        public static final String[] COLUMN_TYPES = {" text", " integer", " integer", " integer"
        };

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String[] getConstraints() {
            return null;
        }
    }

}
