/*
 * Treats the zipdata table as a set of known file paths: queryFilePath checks whether a path is
 * stored, addFilePath adds one and removeFilePath deletes it. All three work on the database from
 * the shared ZipDataHelper singleton, so close shuts that helper for every ZipDataDao using it.
 */
package com.elnoren.mobile.downloadspecial.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ZipDataDao {

    private ZipDataHelper helper;

    public ZipDataDao(Context context) {
        helper = ZipDataHelper.getInstance(context);
    }


    /**
     * Returns the path itself when a row matches, otherwise null; if several rows match, the last
     * one read is returned, and its text is the same.
     */
    public String queryFilePath(String filepath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "select filepath from zipdata where filepath=?";
        String[] args = new String[]{filepath};
        Cursor cursor = !(db instanceof SQLiteDatabase) ? db.rawQuery(sql, args) : NBSSQLiteInstrumentation.rawQuery(db, sql, args);
        String result = null;
        while (cursor.moveToNext()) {
            result = cursor.getString(cursor.getColumnIndex("filepath"));
        }
        cursor.close();
        return result;
    }

    /**
     * No existence check is made, so each call adds a new row with its own id, even for a path
     * that is already stored.
     */
    public void addFilePath(String filepath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String sql = "insert into zipdata(filepath) values(?)";
        Object[] args = new Object[]{filepath};
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql, args);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql, args);
        }
    }

    public int removeFilePath(String filepath) {
        SQLiteDatabase db = helper.getReadableDatabase();
        String selection = "filepath=?";
        String[] selectionArgs = new String[]{filepath};
        // Deletes every row holding this path and returns how many were removed.
        return !(db instanceof SQLiteDatabase) ? db.delete("zipdata", selection, selectionArgs) : NBSSQLiteInstrumentation.delete(db, "zipdata", selection, selectionArgs);
    }

    /**
     * The helper is a process-wide singleton, so this closes the database that other ZipDataDao
     * objects share too.
     */
    public void close() {
        if (helper != null) {
            helper.close();
        }
    }
}
