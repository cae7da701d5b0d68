/*
 * Declares the edit_record schema for BaseTable: column names, their SQL types, no extra
 * statements, and an upgrade that returns false.
 */
package com.elnoren.mobile.note.data;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.BaseTable;

public class EditRecordTable extends BaseTable {

    public static final String TABLE_NAME = "edit_record";// 表名
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LOCAL_CID = "local_id";
    public static final String COLUMN_TYPE = "TYPE";
    public static final String COLUMN_USER_PUID = "user_puid";// 用户puid
    public static final String COLUMN_CREATE_TIME = "create_time";// 创建时间

    public static final String[] COLUMNS = new String[]{// 列名
            COLUMN_ID,
            COLUMN_LOCAL_CID,
            COLUMN_TYPE,
            COLUMN_USER_PUID,
            COLUMN_CREATE_TIME
    };

    /**
     * Parallel to COLUMNS by index, so both arrays must change together: id integer, local_id
     * text, TYPE integer, user_puid text, create_time integer.
     */
    public static final String[] COLUMN_TYPES = new String[]{// 列类型
            " integer",
            " text",
            " integer",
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

    /**
     * Returns false for every version pair and runs no statement on db.
     */
    @Override
    public boolean upgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        return false;
    }
}
