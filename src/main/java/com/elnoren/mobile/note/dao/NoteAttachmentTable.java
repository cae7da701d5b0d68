package com.elnoren.mobile.note.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.BaseTable;

/**
 * The note database's cache of feed pages (dynamic_cache), which DynamicCacheDao reads and writes: one row per feed type, group, puids and page, holding the server's raw JSON. DbConfig registers it among the note tables.
 */
public class NoteAttachmentTable extends BaseTable {

    public static final String TABLE_NAME = "dynamic_cache";

    public static final String[] COLUMNS = new String[]{
            "dynamic_type",
            "group_id",
            "page",
            "puids",
            "cache_content",
    };

    public static final String[] COLUMN_TYPES = new String[]{
            " integer",
            " text",
            " integer",
            " text",
            " text",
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
