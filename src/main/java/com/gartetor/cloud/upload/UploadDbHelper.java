/*
 * Owns the single SQLiteOpenHelper for the cloud database and hands readable or writable
 * connections to the DAOs. getInstance creates one instance with the first context it is given.
 * The constructor opens a writable database at once, so the file is created or upgraded during
 * that first call. The inner OpenHelper builds the three contract tables on creation and runs the
 * table upgrade for all three on a version change in either direction.
 */
package com.gartetor.cloud.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.db.DbTableManager;

import java.sql.SQLException;

/**
 * 上传文件数据库管理类
 *
 */
public class UploadDbHelper {

    /**
     * volatile so a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile UploadDbHelper instance;

    private OpenHelper helper = null;
    /**
     * Kept from the first getInstance call; contexts passed on later calls are ignored.
     */
    private Context context = null;

    private UploadDbHelper(Context context) {
        this.context = context;
        // Opening here makes the first getInstance call do any creation or upgrade work before any
        // DAO query runs.
        openWritableDatabase();
    }

    public static UploadDbHelper getInstance(Context context)
    {
        // The null check is repeated inside the lock, so threads racing here build only one
        // instance.
        if (instance == null)
            synchronized (UploadDbHelper.class) {
                if (instance == null)
                    instance = new UploadDbHelper(context);
            }
        return instance;
    }
    
    /**
     * Same steps as openWritableDatabase, but the signature declares the checked
     * java.sql.SQLException, so callers must handle it.
     */
    public SQLiteDatabase openWritable() throws SQLException
    {
        // The OpenHelper is built by whichever open method runs first, and every later call shares
        // it.
        if (helper == null) {
            helper = new OpenHelper(context, CloudDbContract.DB_NAME);
        }
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase openWritableDatabase()
    {
        if (helper == null) {
            helper = new OpenHelper(context, CloudDbContract.DB_NAME);
        }
        return helper.getWritableDatabase();
    }

    public SQLiteDatabase openReadable()
    {
        if (helper == null) {
            helper = new OpenHelper(context, CloudDbContract.DB_NAME);
        }
        return helper.getReadableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return openReadable();
    }

    public SQLiteDatabase getWritableDb() {
        return openWritableDatabase();
    }

    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
        }

        public OpenHelper(Context context, String name) {
            this(context, name, CloudDbContract.DB_VERSION);
        }

        public OpenHelper(Context context, String name, int version) {
            this(context, name, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DbTableManager.createTable(db, new CloudDbContract.UploadTable(), null);
            DbTableManager.createTable(db, new CloudDbContract.SettingsTable(), null);
            DbTableManager.createTable(db, new CloudDbContract.SearchHistoryTable(), null);
        }

        /**
         * Runs for any version change without looking at oldVersion or newVersion, and passes each
         * of the three tables to DbTableManager.upgradeTable.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DbTableManager.upgradeTable(db, new CloudDbContract.UploadTable(), null);
            DbTableManager.upgradeTable(db, new CloudDbContract.SettingsTable(), null);
            DbTableManager.upgradeTable(db, new CloudDbContract.SearchHistoryTable(), null);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Sends a downgrade through the upgrade path instead of SQLiteOpenHelper's default,
            // which throws when the stored version is higher.
            onUpgrade(db, oldVersion, newVersion);
        }
    }
}
