/*
 * Opens the notification-history SQLite database and keeps its one table in step with
 * NotifyHistoryContract. A fresh file gets the full eight-column table from createTable. A file at
 * version 1 or 2 is brought to the same columns by onUpgrade, which adds what those versions lack.
 */
package com.elnoren.mobile.notify.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class HistoryDbHelper extends SQLiteOpenHelper {
    private final static String TAG = "a";

    /**
     * Takes name and version from the contract, so opening runs onUpgrade whenever DB_VERSION
     * exceeds the stored version.
     */
    public HistoryDbHelper(Context context) {
        super(context, NotifyHistoryContract.DB_NAME, null, NotifyHistoryContract.DB_VERSION);
    }

    /**
     * Lets a caller pick another file name and version; the same create and upgrade steps apply.
     */
    public HistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    public HistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * _id is an AUTOINCREMENT key; nothing in this schema makes user_id, id and target_type unique
     * together.
     */
    private void createTable(SQLiteDatabase db) {
        String sql = "CREATE TABLE " + NotifyHistoryContract.TABLE_NAME
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NotifyHistoryContract.Columns.USER_ID + " TEXT, "
                + NotifyHistoryContract.Columns.TARGET_TYPE + " INTEGER, "
                + NotifyHistoryContract.Columns.ID + " TEXT, "
                + NotifyHistoryContract.Columns.JSON + " TEXT, "
                + NotifyHistoryContract.Columns.UPDATE_TIME + " INTEGER, "
                + NotifyHistoryContract.Columns.USE_TYPE + " INTEGER, "
                + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER );";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /**
     * Example: a version-1 file opened with DB_VERSION 3 arrives with oldVersion 1 and gets both
     * ALTERs, and a version-2 file gets only notify_type; any other oldVersion changes nothing.
     * Added columns hold NULL in existing rows, and the DAO filters accept notify_type IS NULL.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 从版本 1 升级：增加 use_type 与 notify_type 列
        if (oldVersion == 1) {
            String sql = "ALTER TABLE " + NotifyHistoryContract.Columns.TABLE_NAME + " ADD " + NotifyHistoryContract.Columns.USE_TYPE + " INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }

            sql = "ALTER TABLE " + NotifyHistoryContract.Columns.TABLE_NAME + " ADD " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }

            // 从版本 2 升级：增加 notify_type 列
        } else if (oldVersion == 2) {
            String sql = "ALTER TABLE " + NotifyHistoryContract.Columns.TABLE_NAME + " ADD " + NotifyHistoryContract.Columns.NOTIFY_TYPE + " INTEGER";
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sql);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sql);
            }
        }
    }
}
