/*
 * Declares the file_relation schema for BaseTable: five text columns and no extra statements.
 */
package com.elnoren.mobile.note.data;

import com.elnoren.core.dao.BaseTable;

/**
 * URL文件对应
 */
public class FileRelationTable extends BaseTable {

    public static final String TABLE_NAME = "file_relation";// 表名
    public static final String COLUMN_URL = "url";// url
    public static final String COLUMN_LOCAL_PATH = "local_path";// URL对应本地文件路径
    public static final String COLUMN_OBJECT_ID = "object_id";// URL对应文件ID
    public static final String COLUMN_OBJECT_ID2 = "object_id2";// URL对应文件ID2
    public static final String COLUMN_FILE_TYPE = "file_type";// 文件类型

    /**
     * This order pairs by index with COLUMN_TYPES. Unlike edit_record there is no id column, so
     * rows are found only by these values.
     */
    public static final String[] COLUMNS = new String[]{// 列名
            COLUMN_URL,
            COLUMN_LOCAL_PATH,
            COLUMN_OBJECT_ID,
            COLUMN_OBJECT_ID2,
            COLUMN_FILE_TYPE
    };

    /**
     * All five columns are text, including the object ids, so FileRelationDao binds and reads them
     * as strings.
     */
    public static final String[] COLUMN_TYPES = new String[]{// 列类型
            " text",
            " text",
            " text",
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
}
