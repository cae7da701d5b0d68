/*
 * Opens the local SQLite file db_book_shelf, at version 1 by default, and builds its schema on
 * first creation by delegating to BookSyncTable.createTable.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BookShelfDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "a";
    private Context mContext;

    public static final String DATABASE_NAME = "db_book_shelf";
    public static final int DATABASE_VERSION = 1;

    public BookShelfDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * These constructors let a caller choose a different file name, version or cursor factory;
     * each one keeps the passed Context in mContext.
     */
    public BookShelfDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.mContext = context;
    }

    public BookShelfDbHelper(Context context, String name,
                             SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so the sync table is created once
        // per file.
        BookSyncTable.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
