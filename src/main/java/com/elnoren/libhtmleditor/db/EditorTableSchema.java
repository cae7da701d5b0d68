/*
 * Describes the EditorData SQLite table to BaseTable: its name, eight columns and their types,
 * with no index columns. EditorDataStore reads and writes rows using these column names.
 */
package com.elnoren.libhtmleditor.db;

import com.elnoren.core.db.BaseTable;

public class EditorTableSchema extends BaseTable {

    public static final String TABLE_NAME = "EditorData";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_DESCRIBE = "describe";
    public static final String COLUMN_IMG_LIST = "img_list";
    public static final String COLUMN_ATTACHMENT_LIST = "attachment_list";
    public static final String COLUMN_CREATE_TIME = "create_time";
    public static final String COLUMN_UPDATE_TIME = "update_time";

    public static final String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_TITLE,
            COLUMN_CONTENT,
            COLUMN_DESCRIBE,
            COLUMN_IMG_LIST,
            COLUMN_ATTACHMENT_LIST,
            COLUMN_CREATE_TIME,
            COLUMN_UPDATE_TIME
    };

    /**
     * COLUMN_TYPES matches COLUMNS by position, so create_time, the seventh entry, is an integer.
     * EditorDataStore fills both time columns with millisecond timestamps, and the other six
     * columns are text.
     */
    public static final String[] COLUMN_TYPES = new String[]{
            " text",
            " text",
            " text",
            " text",
            " text",
            " text",
            " integer",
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
    public String[] getIndexColumns() {
        // Null here means the table declares no index columns.
        return null;
    }
}
