/*
 * Opens the single rss.db database of the process and creates its tables. getInstance hands out
 * one shared helper; onCreate builds the subscription and usersetting tables when the file is new,
 * and onUpgrade reruns the same statements. The per-suffix tables are made on demand by
 * createTable and createScannedRecordsTable, with every table name passed through quote, and
 * getTableNames finds the app tables again by their name prefix.
 */
package com.elnoren.mobile.rss.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.app.db.AppTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The subscription database (rss.db), one per process. It creates the fixed tables (subscription,
 * usersetting) when the file is new; the per-suffix tables ("site" + suffix, "scannedRecords" +
 * suffix, the app tables "app" + catalogue id, favourites) are created by their stores on first use.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "rss.db";
    /**
     * onUpgrade runs only when this number is higher than the version stored in the file, so a
     * schema change needs it raised.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_SUBSCRIPTION = "subscription";
    private static final String TABLE_USER_SETTING = "usersetting";
    private static final String TABLE_SITE = "site";
    private static final String TABLE_SCANNED_RECORDS = "scannedRecords";

    /**
     * Created once and then shared by every caller; only getInstance sets it.
     */
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized so that two threads calling at once cannot build two helpers; the application
     * context is kept so that the helper holds no activity alive.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every statement uses IF NOT EXISTS, so running it again on an existing file leaves the
        // tables and their rows as they are.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(TABLE_SUBSCRIPTION) + " ("
                + "_id integer primary key autoincrement, siteId text, siteName text, cateId text,"
                + " cateName text, logoUrl text, cover text, owner text, unitId text,"
                + " siteOrder integer, lastUpdate integer, abstract text, readOffline integer,"
                + " resourceType integer, audioepisode integer)");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(TABLE_USER_SETTING) + " ("
                + "username text primary key, wifi_only integer, rss_font_level integer,"
                + " rss_updated integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because of IF NOT EXISTS, rerunning onCreate only adds missing tables and changes no
        // column of an existing one.
        onCreate(db);
    }

    public SQLiteDatabase getWritableDb() {
        // On a new file, the first open runs onCreate before returning.
        return getWritableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return getReadableDatabase();
    }

    /**
     * Creates the news table of one site, "site" + tableSuffix, unless it exists.
     */
    public void createTable(SQLiteDatabase db, String tableSuffix) {
        // A suffix such as "123" gives the table site123, passed to SQL quoted as "site123";
        // newsID is the primary key, so a plain insert of a second row with the same id is
        // rejected.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(TABLE_SITE + tableSuffix) + " ("
                + "newsID text primary key, title text, cover text, pubData text, article text,"
                + " articleLink text, resourceType integer, alreadyreadedusers text, abstract text,"
                + " insertTime integer, source text, sourceUrl text, version integer, reversion text)");
    }

    /**
     * Creates one user's scan history, "scannedRecords" + tableSuffix, unless it exists.
     */
    public void createScannedRecordsTable(SQLiteDatabase db, String tableSuffix) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + quote(TABLE_SCANNED_RECORDS + tableSuffix) + " ("
                + "ssnum text, author text, coverUrl text, dxid text, introduce text, isbn text,"
                + " publisher text, title text, year text, insertTime integer)");
    }

    /**
     * The suffixes (catalogue ids) of the app tables that exist, each usable with
     * AppDao.getInstance(context, suffix).
     */
    public List<String> getTableNames() {
        List<String> names = new ArrayList<String>();
        SQLiteDatabase db = getReadableDb();
        if (db == null) {
            return names;
        }
        // Keeps the table names whose first n characters equal the app table prefix, where n is
        // the prefix length; with a prefix of "app", a table named app42 matches.
        Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table' and substr(name, 1, ?) = ?",
                new String[]{String.valueOf(AppTable.TABLE_NAME.length()), AppTable.TABLE_NAME});
        try {
            while (cursor.moveToNext()) {
                // Strips the prefix, so app42 gives the suffix "42".
                names.add(cursor.getString(0).substring(AppTable.TABLE_NAME.length()));
            }
        } finally {
            // Closed in finally so the cursor is released even if reading a row throws.
            cursor.close();
        }
        return names;
    }

    private static String quote(String name) {
        // Wraps the name in double quotes and doubles any double quote inside it, so a name x"y
        // becomes "x""y" in SQL.
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }
}
