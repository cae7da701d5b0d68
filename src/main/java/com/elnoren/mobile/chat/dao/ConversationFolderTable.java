/*
 * Schema of the ConversationFolder table, which holds a folder's id, name, timestamps, a parent
 * id, a level and an ignored flag. BaseTable receives the column names and types through these
 * overrides, matched by array position.
 */
package com.elnoren.mobile.chat.dao;

import com.elnoren.core.dao.BaseTable;

/**
 * folder 表的创建
 */
public class ConversationFolderTable extends BaseTable {
    public static final String TABLE_NAME = "ConversationFolder";
    public static final String ID_COLUMN="id";
    public static final String NAME_COLUMN="name";
    /**
     * Both time columns are stored as integers, as COLUMN_TYPES shows.
     */
    public static final String CREATE_TIME_COLUMN="create_time";
    public static final String UPDATE_TIME_COLUMN="update_time";
    /**
     * A text reference to another folder id, which with level lets folders be nested.
     */
    public static final String PID_COLUMN="pid";
    public static final String LEVEL_COLUMN="level";
    public static final String IGNORED_COLUMN="ignored";

    public static final String COLUMNS[] = new String[]{
            ID_COLUMN,
            NAME_COLUMN,
            CREATE_TIME_COLUMN,
            UPDATE_TIME_COLUMN,
            PID_COLUMN,
            LEVEL_COLUMN,
            IGNORED_COLUMN
    };

    /**
     * Seven types for seven columns, in the same order: id, name and pid are text, and the others
     * are integer.
     */
    public static final String COLUMN_TYPES[] = new String[]{
            " text",
            " text",
            " integer",
            " integer",
            " text",
            " integer",
            " integer",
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

    /**
     * No indexes are declared.
     */
    @Override
    public String[] getIndexes() {
        return null;
    }
}
