package com.elnoren.core.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads cursors through RowMappers. get, query(cursor, mapper) and exist close the cursor;
 * query(list, cursor, mapper) leaves it open for its owner.
 */
public class BaseDao {

    public BaseDao() {
    }

    /** The first row, or null when there is none. */
    public <T> T get(Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? mapper.mapRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public <T> List<T> query(Cursor cursor, RowMapper<T> mapper) {
        List<T> list = new ArrayList<>();
        if (cursor == null) {
            return list;
        }
        try {
            query(list, cursor, mapper);
        } finally {
            cursor.close();
        }
        return list;
    }

    /** Adds every row, from the first, to list. */
    public <T> void query(List<T> list, Cursor cursor, RowMapper<T> mapper) {
        if (cursor == null) {
            return;
        }
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            list.add(mapper.mapRow(cursor));
        }
    }

    /** Whether the cursor holds any row. */
    public boolean exist(Cursor cursor) {
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the cursor's first row as a string, or null when it has no row. */
    public String queryForString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
