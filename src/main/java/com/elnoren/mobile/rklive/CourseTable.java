/*
 * Describes the SQLite table of course summaries: nine columns, with SQL types at matching
 * indexes, in the same shape as the chapter table and read through the same BaseTable getters. The
 * course list matches a course's id against the chapter table's course_id to count its downloaded
 * chapters.
 */
package com.elnoren.mobile.rklive;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.db.BaseTable;
import com.elnoren.core.db.DbTableManager;

public class CourseTable extends BaseTable {

    public static final String TABLE_NAME = "tb_cc_course";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLASSIFY = "classify";
    public static final String COLUMN_COURSE_NAME = "course_name";
    public static final String COLUMN_COVER_IMG = "cover_img";
    public static final String COLUMN_EXPIRY_TIME = "expiry_time";


    public static final String COLUMN_CHAPTER_COUNT = "chapter_count";
    public static final String COLUMN_TIME_STAMP = "time_stamp";
    public static final String COLUMN_SHARE = "share";
    public static final String COLUMN_PUID = "puid";


    public static String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_CLASSIFY,
            COLUMN_COURSE_NAME,
            COLUMN_COVER_IMG,
            COLUMN_EXPIRY_TIME,
            COLUMN_CHAPTER_COUNT,
            COLUMN_TIME_STAMP,
            COLUMN_SHARE,
            COLUMN_PUID
    };

    /**
     * Index-aligned with COLUMNS. Only id and chapter_count are integer, so expiry_time and
     * time_stamp are stored as text.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " text",
            " text",
            " text",
            " integer",
            " text",
            " text",
            " text"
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
        // No primary key is declared.
        return null;
    }

    @Override
    public boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below schema 51 the course table is dropped and recreated empty. From 51 on this returns
        // false and changes nothing.
        if (oldVersion < 51) {
            DbTableManager.dropTable(db, TABLE_NAME);
            DbTableManager.createTable(db, this, TABLE_NAME);
            return true;
        }
        return false;
    }

}
