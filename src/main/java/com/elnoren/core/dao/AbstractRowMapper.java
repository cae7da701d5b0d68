package com.elnoren.core.dao;

import android.database.Cursor;

/**
 * RowMapper with readers of the current row's columns by name. A column the cursor lacks reads as
 * null or 0.
 */
public abstract class AbstractRowMapper<T> implements RowMapper<T> {

    public String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? null : cursor.getString(index);
    }

    public int getInt(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    public long getLong(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        return index < 0 ? 0L : cursor.getLong(index);
    }
}
