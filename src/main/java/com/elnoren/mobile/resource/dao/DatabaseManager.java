package com.elnoren.mobile.resource.dao;

import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.dao.DbManager;

/**
 * Static access to the main database (elnoren.db, where DbConfig.mainTables live) for the
 * resource DAOs; it uses the application context that AppContextHolder keeps.
 */
public class DatabaseManager {

    private static DbManager getManager() {
        return DbManager.getInstance(AppContextHolder.getContext());
    }

    public static SQLiteDatabase getReadableDatabase() {
        return getManager().getReadableDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return getManager().getWritableDatabase();
    }

    public static SQLiteDatabase getReadableDb() {
        return getManager().getReadableDb();
    }

    public static SQLiteDatabase getWritableDb() {
        return getManager().getWritableDb();
    }
}
