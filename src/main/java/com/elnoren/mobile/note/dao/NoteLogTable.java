package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.BaseTable;

/**
 * The log database's thread log (threadlog), which ThreadLogDao reads and writes: an id, the message, the user's puid and the time it was written.
 */
public class NoteLogTable extends BaseTable {

    public static final String TABLE_NAME = "threadlog";

    public static final String[] COLUMNS = new String[]{
            "id",
            "msg",
            "puid",
            "create_time",
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " integer",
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
    public String[] getExtraStatements() {
        return null;
    }

    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        return false;
    }
}
