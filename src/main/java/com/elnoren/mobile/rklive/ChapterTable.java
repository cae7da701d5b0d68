/*
 * Describes the SQLite table of downloadable chapters: a table name, twenty-two column names and a
 * parallel array of their SQL types, which the BaseTable getters hand to DbTableManager to build
 * the table. COLUMNS and COLUMN_TYPES are matched by index. Adding, removing or moving a column
 * therefore means editing both arrays at the same position. When upgrading from any schema older
 * than 51, the table is dropped and rebuilt, so stored chapter rows do not survive that step.
 */
package com.elnoren.mobile.rklive;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;

public class ChapterTable extends BaseTable {

    public static final String TABLE_NAME = "tb_cc_chapter";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COURSE_ID = "course_id";
    public static final String COLUMN_LIVE_ID = "live_id";
    public static final String COLUMN_RECORD_ID = "record_id";
    public static final String COLUMN_ROOM_ID = "room_id";
    public static final String COLUMN_CHAPTER_NAME = "chapter_name";
    public static final String COLUMN_TEACHER = "teacher";
    public static final String COLUMN_CLASSIFY = "classify";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_CHAPTER_INDEX = "chapter_index";
    public static final String COLUMN_CURRENT_SIZE = "current_size";
    public static final String COLUMN_TOTAL_SIZE = "total_size";
    public static final String COLUMN_FILE_PATH = "file_path";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_EXPIRY_TIME = "expiry_time";
    public static final String COLUMN_IS_START_DOWNLOAD = "is_start_download";
    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_PUID = "puid";
    public static final String COLUMN_SUB_ROOM_ID = "sub_room_id";
    public static final String COLUMN_UNZIP_STATUS = "unzip_status";


    /**
     * Column order here is the order DbTableManager receives. Each name's SQL type sits at the
     * same index in COLUMN_TYPES; for example, index 2 (live_id) is text and index 21
     * (unzip_status) is integer.
     */
    public static String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_COURSE_ID,
            COLUMN_LIVE_ID,
            COLUMN_RECORD_ID,
            COLUMN_ROOM_ID,
            COLUMN_CHAPTER_NAME,
            COLUMN_TEACHER,
            COLUMN_CLASSIFY,
            COLUMN_TIME_STAMP,
            COLUMN_DOWNLOAD_STATUS,
            COLUMN_CHAPTER_INDEX,
            COLUMN_CURRENT_SIZE,
            COLUMN_TOTAL_SIZE,
            COLUMN_FILE_PATH,
            COLUMN_COURSE_NAME,
            COLUMN_SHARE,
            COLUMN_EXPIRY_TIME,
            COLUMN_IS_START_DOWNLOAD,
            COLUMN_DOWNLOAD_URL,
            COLUMN_PUID,
            COLUMN_SUB_ROOM_ID,
            COLUMN_UNZIP_STATUS
    };

    /**
     * Twenty-two entries, one per column, each starting with a space. id, course_id,
     * download_status, chapter_index, both size columns, is_start_download and unzip_status are
     * integer; all others are text.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " integer",
            " integer",
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text",
            " integer"
    };

    @Override
    public String getTableName() {
        return TABLE_NAME;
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
    public String[] getPrimaryKeys() {
        // Null declares no primary key for this table.
        return null;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database older than version 51, for example one upgrading from 50, loses every chapter
        // row here and gets an empty table with the current columns. True tells the caller this
        // table was handled; from version 51 on, false leaves it untouched.
        if (oldVersion < 51) {
            DbTableManager.dropTable(db, TABLE_NAME);
            DbTableManager.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

}
