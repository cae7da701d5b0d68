/*
 * Opens the reszipdata.db database at schema version 1 and creates its zipdata table on first
 * open. The table holds one file path per row with an autoincrement id. One helper is shared
 * through getInstance.
 */
package com.elnoren.mobile.downloadspecial.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ZipDataHelper extends SQLiteOpenHelper {

    public static ZipDataHelper instance;

    private static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS zipdata (" +
            "id integer primary key autoincrement, " +
            "filepath varchar(100))";

    private ZipDataHelper(Context context) {
        super(context, "reszipdata.db", null, 1);
    }

    /**
     * The lock is taken on every call. The first caller's context is the one kept; contexts passed
     * later are ignored.
     */
    public static ZipDataHelper getInstance(Context context) {
        synchronized (ZipDataHelper.class) {
            if (instance == null) {
                instance = new ZipDataHelper(context);
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // db is typed SQLiteDatabase, so any non-null db takes the instrumented path.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(CREATE_TABLE_SQL);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, CREATE_TABLE_SQL);
        }
    }

    /**
     * With the version fixed at 1 this is not called; raising the version would leave the existing
     * table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
