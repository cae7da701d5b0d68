/*
 * Keeps one lazily opened SQLite connection to the note database in static state. getDatabase
 * opens or reopens it and runs every CREATE TABLE IF NOT EXISTS statement on each open.
 * closeDatabase drops it, so the next getDatabase call opens it afresh. Both methods lock on the
 * class.
 */
package com.elnoren.util;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * The reader's database of book notes, bookmarks and cloud-sync records, kept in the app's home
 * folder and shared by the note daos and the cloud services. Tables are created when missing.
 */
public class CloudDbSession {

    private static final String TAG = "CloudDbSession";

    public static final String DB_NAME = "cloud_note.db";

    /**
     * Each statement uses IF NOT EXISTS, so running all five on every open leaves existing tables
     * and their rows untouched.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS bookNote (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookID TEXT, fileID INTEGER,"
                    + " bcontentID INTEGER, econtentID INTEGER, boffset INTEGER, eoffset INTEGER, type INTEGER,"
                    + " color INTEGER, time INTEGER, date INTEGER, note TEXT)",
            "CREATE TABLE IF NOT EXISTS book_mark (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, bmtype INTEGER,"
                    + " title TEXT, page_type INTEGER, page_no INTEGER, remark TEXT, font_type TEXT, font_no INTEGER,"
                    + " extra TEXT)",
            "CREATE TABLE IF NOT EXISTS note_cloud_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, user_name TEXT,"
                    + " revision INTEGER, last_update_md5 TEXT, update_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS book_mark_cloud_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,"
                    + " user_name TEXT, revision INTEGER, last_update_md5 TEXT, update_time INTEGER)",
            "CREATE TABLE IF NOT EXISTS share_records (_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, user_name TEXT,"
                    + " share INTEGER, data_type INTEGER, update_time INTEGER)"};

    private static SQLiteDatabase database;

    /** The open database, opening (and creating) it first; null when it cannot be opened. */
    public static synchronized SQLiteDatabase getDatabase() {
        // A connection that is no longer open is not returned; it is replaced by a fresh open
        // below.
        if (database != null && database.isOpen()) {
            return database;
        }
        try {
            File folder = AppConfig.homeFolder;
            if (!folder.exists()) {
                // The folder has to exist for SQLite to create the file in it; the mkdirs result
                // is not checked.
                folder.mkdirs();
            }
            database = SQLiteDatabase.openOrCreateDatabase(new File(folder, DB_NAME), null);
            for (String sql : CREATE_TABLES) {
                database.execSQL(sql);
            }
        } catch (Exception e) {
            Log.e(TAG, "cannot open " + DB_NAME, e);
            // Resetting to null means callers get null, and the next call retries the whole open,
            // including the table creation.
            database = null;
        }
        return database;
    }

    public static synchronized void closeDatabase() {
        if (database != null) {
            database.close();
            database = null;
        }
    }
}
