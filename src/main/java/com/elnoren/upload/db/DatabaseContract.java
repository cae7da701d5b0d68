/*
 * Describes the upload cache database: its file name and version, plus the upload table's column
 * names and SQL types as two parallel arrays. DatabaseHelper joins these arrays into a CREATE
 * TABLE definition and compares them with the live table on upgrade.
 */
package com.elnoren.upload.db;

import android.provider.BaseColumns;

/**
 * 上传缓存数据库的表定义
 */
public class DatabaseContract {

    /**
     * Passed to the open helper; raising it makes onUpgrade add every column in COLUMNS that the
     * stored table lacks.
     */
    public static final int DATABASE_VERSION = 1;// 数据库版本
    public static final int SCHEMA_VERSION = 1; // 表的结构版本
    public static final String DATABASE_NAME = "uploadCache.sqlite3";// 数据库名

    private DatabaseContract() {
    }

    public static abstract class TableSchema implements BaseColumns {
        /**
         * Private, so only classes nested in DatabaseContract can extend TableSchema.
         */
        private TableSchema() {
        }

        public abstract String getTableName();

        public abstract String[] getColumns();

        public abstract String[] getColumnTypes();
    }


    /**
     * 上传表
     */
    public static final class UploadTable extends TableSchema {
        // 表名
        public static final String TABLE_NAME = "upload";

        // 表记录
        public static final String COLUMN_UID = "uid";
        public static final String COLUMN_TITLE = "title";// 标题
        public static final String COLUMN_AUTHOR = "autor";// 上传者
        public static final String COLUMN_LOCAL_PATH = "localpath";// 本地路径
        public static final String COLUMN_TYPE = "type";// 文件类型

        public static final String[] COLUMNS = {
                COLUMN_UID,
                COLUMN_TITLE, // 标题
                COLUMN_AUTHOR, // 上传者
                COLUMN_LOCAL_PATH, // 本地路径
                COLUMN_TYPE // 文件类型
        };

        /**
         * Matched to COLUMNS by index and appended right after each name, which is why each one
         * starts with a space; for example, the last pair gives "type integer default 1 ".
         */
        public static final String[] COLUMN_TYPES = {
                " text", // uid
                " text", // 标题
                " text", // 上传者
                " text", // 本地路径
                " integer default 1 "// 文件类型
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
