/*
 * Keeps settings rows keyed by owner in the settings table and maps them to and from CloudFile. A
 * single instance built from the application context takes its database from UploadDbHelper. Reads
 * open a readable database and writes a writable one, with the writes synchronized on the
 * instance. Every lookup and update is keyed by the owner column. Query and write exceptions are
 * printed and turned into false or null results instead of being thrown.
 */
package com.gartetor.cloud.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetor.cloud.CloudFile;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 设置操作
 *
 */
@NBSInstrumented
public class SettingsDao {

    private static SettingsDao instance;
    private UploadDbHelper helper;

    private SettingsDao(Context context) {
        this.helper = UploadDbHelper.getInstance(context);
    }

    public static synchronized SettingsDao getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * True when at least one row has this owner. A failed query leaves cursor null and so returns
     * false, the same answer as a missing owner.
     */
    public boolean hasSettings(String owner) {
        SQLiteDatabase database = helper.openReadable();
        if (!database.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            String selection = CloudDbContract.SettingsTable.COLUMN_OWNER + " = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = owner;
            if (!(database instanceof SQLiteDatabase))
                cursor = database.query(CloudDbContract.SettingsTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            else
                cursor = NBSSQLiteInstrumentation.query(database, CloudDbContract.SettingsTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Maps only the first row for the owner through readFile. Returns null when the database is
     * closed, the query fails or no row matches.
     */
    public CloudFile getSettings(String owner) {
        SQLiteDatabase database = helper.openReadable();
        if (!database.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            String selection = CloudDbContract.SettingsTable.COLUMN_OWNER + " = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = owner;
            if (!(database instanceof SQLiteDatabase))
                cursor = database.query(CloudDbContract.SettingsTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);
            else
                cursor = NBSSQLiteInstrumentation.query(database, CloudDbContract.SettingsTable.TABLE_NAME, null, selection, selectionArgs, null, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        CloudFile file = null;
        if (cursor.moveToFirst()) {
            file = readFile(cursor);
        }
        cursor.close();
        return file;
    }

    /**
     * The open column is read as an integer, so any non-zero value reads as true; a stored 1 gives
     * setOpen(true).
     */
    private CloudFile readFile(Cursor cursor) {
        CloudFile cloudFile = new CloudFile();
        cloudFile.setId(cursor.getString(cursor.getColumnIndex(CloudDbContract.SettingsTable.COLUMN_ID)));
        cloudFile.setName(cursor.getString(cursor.getColumnIndex(CloudDbContract.SettingsTable.COLUMN_NAME)));
        cloudFile.setOwner(cursor.getString(cursor.getColumnIndex(CloudDbContract.SettingsTable.COLUMN_OWNER)));
        cloudFile.setOpen(cursor.getInt(cursor.getColumnIndex(CloudDbContract.SettingsTable.COLUMN_OPEN)) != 0);
        return cloudFile;
    }

    /**
     * Adds a row without looking for an existing one for this owner. A second insert therefore
     * gives two rows, and getSettings maps whichever one the cursor returns first. Fields that are
     * null in file are left out of the values, so those columns stay NULL.
     */
    public synchronized boolean insertSettings(CloudFile file) {
        boolean inserted = false;
        SQLiteDatabase database = helper.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = toContentValues(file);
        try {
            // 插入数据
            long rowId;
            if (!(database instanceof SQLiteDatabase))
                rowId = database.insert(CloudDbContract.SettingsTable.TABLE_NAME, null, values);
            else rowId = NBSSQLiteInstrumentation.insert(database, CloudDbContract.SettingsTable.TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 when the row cannot be added, so only a positive id
            // means success.
            if (rowId > 0L)
                inserted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inserted;
    }

    /**
     * Matches rows by file.getOwner() and rewrites them. Because toContentValues skips null
     * fields, a file whose name is null keeps the stored name, while open is always overwritten.
     * Returns false when no row has that owner.
     */
    public synchronized boolean updateSettings(CloudFile file) {
        boolean updated = false;
        SQLiteDatabase database = helper.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = toContentValues(file);
        try {
            String selection = CloudDbContract.SettingsTable.COLUMN_OWNER + " = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = file.getOwner();
            int rows;
            if (!(database instanceof SQLiteDatabase))
                rows = database.update(CloudDbContract.SettingsTable.TABLE_NAME, values, selection, selectionArgs);
            else
                rows = NBSSQLiteInstrumentation.update(database, CloudDbContract.SettingsTable.TABLE_NAME, values, selection, selectionArgs);
            if (rows > 0) {
                updated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Leaves out id, name and owner when they are null but always writes open as 1 or 0. This
     * means updateSettings can never leave open unchanged.
     */
    private ContentValues toContentValues(CloudFile file) {
        ContentValues values = new ContentValues();
        if (file.getId() != null) {
            values.put(CloudDbContract.SettingsTable.COLUMN_ID, file.getId());
        }
        if (file.getName() != null) {
            values.put(CloudDbContract.SettingsTable.COLUMN_NAME, file.getName());
        }
        if (file.getOwner() != null) {
            values.put(CloudDbContract.SettingsTable.COLUMN_OWNER, file.getOwner());
        }
        values.put(CloudDbContract.SettingsTable.COLUMN_OPEN, file.isOpen() ? 1 : 0);
        return values;
    }

    /**
     * Changes only the open column for the owner's rows and leaves id and name as they are.
     * Returns false when the owner has no row or the update throws.
     */
    public synchronized boolean updateOpen(String owner, boolean open) {
        boolean updated = false;
        SQLiteDatabase database = helper.openWritableDatabase();
        if (!database.isOpen()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(CloudDbContract.SettingsTable.COLUMN_OPEN, Boolean.valueOf(open));
        try {
            String selection = CloudDbContract.SettingsTable.COLUMN_OWNER + " = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = owner;
            int rows;
            if (!(database instanceof SQLiteDatabase))
                rows = database.update(CloudDbContract.SettingsTable.TABLE_NAME, values, selection, selectionArgs);
            else
                rows = NBSSQLiteInstrumentation.update(database, CloudDbContract.SettingsTable.TABLE_NAME, values, selection, selectionArgs);
            if (rows > 0) {
                updated = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updated;
    }

    /**
     * Reads just the open column for the owner. The projection holds only that one column, which
     * is why getInt(0) reads it.
     */
    public boolean isOpenByOwner(String owner) {
        SQLiteDatabase database = helper.openReadable();
        if (!database.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            String[] columns = new String[1];
            columns[0] = CloudDbContract.SettingsTable.COLUMN_OPEN;
            String selection = CloudDbContract.SettingsTable.COLUMN_OWNER + " = ?";
            String[] selectionArgs = new String[1];
            selectionArgs[0] = owner;
            if (!(database instanceof SQLiteDatabase))
                cursor = database.query(CloudDbContract.SettingsTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            else {
                cursor = NBSSQLiteInstrumentation.query(database, CloudDbContract.SettingsTable.TABLE_NAME, columns, selection, selectionArgs, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return false;
        }
        // Only the first matching row counts: a stored 0 gives false and any other integer gives
        // true.
        boolean open = cursor.moveToFirst() && cursor.getInt(0) != 0;
        cursor.close();
        return open;
    }

}
