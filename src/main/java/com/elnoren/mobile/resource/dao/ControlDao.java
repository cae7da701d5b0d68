/*
 * Keeps one SQLite table of ResControl rows behind a single shared instance. getInstance builds
 * the DAO once and ensures the table exists. saveControls wipes and refills the table in one
 * transaction. getControl reads the first row for a cataid back into a ResControl, using cursor
 * indexes that depend on the order of ControlTable.COLUMNS.
 */
package com.elnoren.mobile.resource.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableManager;
import com.elnoren.core.db.BaseTable;
import com.elnoren.mobile.dao.DbManager;
import com.elnoren.mobile.resource.ResControl;

import java.util.List;

/**
 * The per-catalogue controls (login needed, login id, availability) that ResourceManager fetches
 * from the control list and ResourceOpener checks before it opens a resource. A save replaces
 * the whole set.
 */
public class ControlDao {

    /**
     * Created lazily under the class lock in getInstance and then reused for every later call.
     */
    private static ControlDao instance;

    private final DbManager manager;

    public static synchronized ControlDao getInstance(Context context) {
        if (instance == null) {
            // The application context is stored instead of the caller's, so an Activity passed in
            // is not held by the singleton.
            instance = new ControlDao(context.getApplicationContext());
        }
        return instance;
    }

    private ControlDao(Context context) {
        manager = DbManager.getInstance(context);
        // Ensuring the table here lets every later call assume res_control exists.
        DbTableManager.ensureTable(manager.getWritableDatabase(), new ControlTable(), null);
    }

    /**
     * The method is synchronized so that two saves cannot interleave their deletes and inserts. If
     * anything throws before setTransactionSuccessful, endTransaction rolls back the delete and
     * the inserts together, and the old rows remain.
     */
    public synchronized void saveControls(List<ResControl> controls) {
        SQLiteDatabase db = manager.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where-clause deletes every row, so the stored set is replaced rather than
            // merged.
            db.delete(ControlTable.TABLE_NAME, null, null);
            // A null list or an empty list both leave the table empty once the transaction
            // commits.
            if (controls != null) {
                for (ResControl control : controls) {
                    ContentValues values = new ContentValues();
                    values.put("cataid", control.getCataid());
                    values.put("cataName", control.getCataName());
                    values.put("accountKey", control.getAccountKey());
                    values.put("available", control.getAvailable());
                    values.put("loginId", control.getLoginId());
                    values.put("loginUrl", control.getLoginUrl());
                    values.put("needLogin", control.getNeedLogin());
                    values.put("otherConfig", control.getOtherConfig());
                    values.put("usable", control.getUsable());
                    db.insert(ControlTable.TABLE_NAME, null, values);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The control of a catalogue, or null when none is stored. */
    public ResControl getControl(String cataid) {
        // Limit "1" means that if several rows share a cataid, only the first one the query yields
        // is returned.
        Cursor cursor = manager.getReadableDatabase().query(ControlTable.TABLE_NAME, ControlTable.COLUMNS,
                "cataid = ?", new String[]{cataid}, null, null, null, "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ResControl control = new ResControl();
            // Indexes 0 to 8 follow ControlTable.COLUMNS, which is also the projection passed to
            // query. Reordering that array means these reads must change with it.
            control.setCataid(cursor.getString(0));
            control.setCataName(cursor.getString(1));
            control.setAccountKey(cursor.getString(2));
            control.setAvailable(cursor.getInt(3));
            control.setLoginId(cursor.getInt(4));
            control.setLoginUrl(cursor.getString(5));
            control.setNeedLogin(cursor.getInt(6));
            control.setOtherConfig(cursor.getString(7));
            control.setUsable(cursor.getString(8));
            return control;
        } finally {
            // Closing in finally releases the cursor both on the early null return and when a read
            // throws.
            cursor.close();
        }
    }

    /** Schema of the stored controls, one row per catalogue. */
    public static class ControlTable extends BaseTable {

        public static final String TABLE_NAME = "res_control";

        public static final String[] COLUMNS = {"cataid", "cataName", "accountKey", "available", "loginId",
                "loginUrl", "needLogin", "otherConfig", "usable"};

        public static final String[] COLUMN_TYPES = {" text", " text", " text", " integer", " integer",
                " text", " integer", " text", " text"};

        @Override
        public String[] getColumnNames() {
            return COLUMNS;
        }

        @Override
        public String[] getColumnTypes() {
            return COLUMN_TYPES;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }
    }
}
