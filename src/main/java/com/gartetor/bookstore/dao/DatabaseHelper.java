/*
 * Opens, and creates when missing, the SQLite file bookstore.db with two tables keyed by uuid:
 * libraries and login_info. Callers get the database from openDatabase and release it with
 * closeDatabase, and both methods share the one db field under the helper's lock.
 */
package com.gartetor.bookstore.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * The book store database: the OPDS libraries and the login kept for each of them.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "bookstore.db";
    private static final int DB_VERSION = 1;

    private SQLiteDatabase db;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS libraries (uuid TEXT PRIMARY KEY, title TEXT, summary TEXT,"
                + " main TEXT, searchUrl TEXT, morder INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS login_info (uuid TEXT PRIMARY KEY, username TEXT, password TEXT,"
                + " main TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both CREATE statements use IF NOT EXISTS, so an upgrade adds any missing table and
        // leaves existing tables and their columns as they are.
        onCreate(db);
    }

    /** Opens the database for writing. */
    public synchronized SQLiteDatabase openDatabase() throws SQLException {
        try {
            db = getWritableDatabase();
        } catch (android.database.SQLException e) {
            // Turns the platform's unchecked SQLException into the checked java.sql one this
            // method declares, keeping the cause.
            throw new SQLException(e.getMessage(), e);
        }
        return db;
    }

    public synchronized void closeDatabase() {
        // Does nothing when the handle is already closed or was never opened, so it may be called
        // more than once.
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }
}
