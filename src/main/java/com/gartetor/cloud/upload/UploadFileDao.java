/*
 * Stores and reads upload records in the "upload" table, reached through UploadDbHelper and keyed
 * by the uid column. getInstance creates one shared instance lazily from the application context.
 * Each read or write first asks the helper for a readable or writable database, and returns null,
 * false or an empty result when that database is not open. Records become table rows through
 * toContentValues and come back out through fromCursor. save picks insert or update by calling
 * hasUpload first.
 */
package com.gartetor.cloud.upload;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.entity.UploadFileInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class UploadFileDao {
    /**
     * Set once in the constructor; every method opens its database through this helper.
     */
    private UploadDbHelper    dbHelper;
    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static UploadFileDao instance;

    private UploadFileDao(Context context) {
        this.dbHelper = UploadDbHelper.getInstance(context);
    }


    public static synchronized UploadFileDao getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's context, so an Activity
            // passed in is not held by the singleton. Being static synchronized stops two threads
            // from each creating an instance.
            instance = new UploadFileDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns every row whose uid matches, each converted by fromCursor. It returns null when the
     * database is closed and an empty list when the query throws or matches nothing.
     * String.valueOf turns a null uid into the text "null", so the query still runs.
     */
    public List<UploadFileInfo> queryByUid(String uid) {
        SQLiteDatabase readDb = dbHelper.getReadableDb();
        if (!readDb.isOpen()) {
            return null;
        }
        List<UploadFileInfo> uploadFiles = new ArrayList<UploadFileInfo>();
        Cursor cursor = null;

        try {
            String sql = "uid = ?";
            cursor = NBSSQLiteInstrumentation.query(readDb, "upload", null, sql, new String[]{String.valueOf(uid)
            }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return uploadFiles;
        }
        // An empty cursor still has to be closed before the early return.
        if (cursor.getCount() == 0) {
            cursor.close();
            return uploadFiles;
        }
        // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
        while (cursor.moveToNext()) {
            UploadFileInfo uploadFileInfo = fromCursor(cursor);
            uploadFiles.add(uploadFileInfo);
        }
        cursor.close();
        return uploadFiles;
    }

    /**
     * Does the same conversion as queryByUid but filters on the integer type column, bound as
     * text: type 2 binds "2". No exception is caught here, so a failing query reaches the caller.
     */
    public List<UploadFileInfo> queryByType(int type) {
        UploadFileInfo uploadFileInfo;
        List<UploadFileInfo> uploadFiles = new ArrayList<UploadFileInfo>();
        SQLiteDatabase readDb = dbHelper.getReadableDb();
        if (!readDb.isOpen()) {
            return null;
        }

        String sql = "type = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(readDb, "upload", null, sql, new
                        String[]{String.valueOf(type)}, null, null,
                null);
        while (cursor.moveToNext()) {
            uploadFileInfo = fromCursor(cursor);
            uploadFiles.add(uploadFileInfo);
        }
        cursor.close();
        return uploadFiles;
    }

    /**
     * Reads the row the cursor is already on, without moving it, into a new UploadFileInfo; the
     * caller must position the cursor first. Columns are found by name, so the query must return
     * uid, title, localpath, autor, type, complete, owner and uploadTime, as a query with null
     * columns does. A null cursor gives null.
     */
    public UploadFileInfo fromCursor(Cursor cursor) {
        UploadFileInfo uploadFileInfo = null;
        if (cursor != null) {
            uploadFileInfo = new UploadFileInfo();
            uploadFileInfo.setUpid(cursor.getString(cursor.getColumnIndex("uid")));
            uploadFileInfo.setTitle(cursor.getString(
                    cursor.getColumnIndex("title")));
            uploadFileInfo.setLocalPath(
                    cursor.getString(cursor.getColumnIndex("localpath")));
            uploadFileInfo.setAutor(
                    cursor.getString(cursor.getColumnIndex("autor")));
            uploadFileInfo.setFileType(
                    cursor.getInt(cursor.getColumnIndex("type")));
            uploadFileInfo.setCompleted(cursor.getInt(cursor.getColumnIndex(
                    "complete")));
            uploadFileInfo.setOwner(
                    cursor.getString(cursor.getColumnIndex("owner")));
            uploadFileInfo.setUploadTime(
                    cursor.getLong(cursor.getColumnIndex("uploadTime")));
        }
        return uploadFileInfo;
    }

    /**
     * True when at least one row has this uid. False when the database is closed or the query
     * throws.
     */
    public synchronized boolean hasUpload(String uid) {
        SQLiteDatabase readDb = dbHelper.getReadableDb();
        if (!readDb.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "uid = ?";
            cursor = NBSSQLiteInstrumentation.query(readDb, "upload", null, sql, new String[]{String.valueOf(uid)
            }, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        // The count is read before close because a closed cursor can no longer be used.
        int count = cursor.getCount();
        cursor.close();
        return count > 0;

    }

    /**
     * Inserts a new row built by toContentValues. A row id of -1, or a caught exception that
     * leaves num at 0, makes the result false.
     */
    public synchronized boolean insert(UploadFileInfo uploadFileInfo) {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = 0;
        ContentValues values = toContentValues(uploadFileInfo);
        try {
            num = NBSSQLiteInstrumentation.insert(writeDb, "upload", null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return num > 0;
    }

    /**
     * A column whose value is null is left out, so an update keeps whatever that column already
     * stores.
     */
    public ContentValues toContentValues(UploadFileInfo uploadFileInfo) {
        ContentValues values = new ContentValues();
        if (uploadFileInfo.getUpid() != null) {
            values.put("uid", uploadFileInfo.getUpid());
        }
        if (uploadFileInfo.getTitle() != null) {
            values.put("title", uploadFileInfo.getTitle());
        }
        if (uploadFileInfo.getLocalPath() != null) {
            values.put("localpath", uploadFileInfo.getLocalPath());
        }
        if (uploadFileInfo.getLocalPath() != null) {
            values.put("type", uploadFileInfo.getFileType());
        }
        if (uploadFileInfo.getOwner() != null) {
            values.put("owner", uploadFileInfo.getOwner());
        }
        // These two are put with no null check, so every insert or update writes them.
        values.put("complete", uploadFileInfo.getCompleted());
        values.put("uploadTime", uploadFileInfo.getUploadTime());
        return values;
    }

    /**
     * Returns only the first matching row, or null when none matches or the database is closed.
     * Unlike queryByUid, the uid is bound exactly as given.
     */
    public synchronized UploadFileInfo findByUid(String uid) {
        SQLiteDatabase readDb = dbHelper.getReadableDb();
        if (!readDb.isOpen()) {
            return null;
        }
        String sql = "uid = ?";
        Cursor cursor = NBSSQLiteInstrumentation.query(readDb, "upload", null, sql, new String[]{uid},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        UploadFileInfo result = null;
        // On a fresh cursor, moveToNext lands on the first row if there is one.
        if (cursor.moveToNext()) {
            result = fromCursor(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Updates the row when one with this upid exists and inserts it otherwise; the result is
     * whatever that call returns.
     */
    public boolean save(UploadFileInfo uploadFileInfo) {
        if (!hasUpload(uploadFileInfo.getUpid())) {
            return insert(uploadFileInfo);
        } else {
            return update(uploadFileInfo);
        }
    }

    /**
     * Rewrites every row whose uid equals the record's upid, using toContentValues. True when at
     * least one row changed.
     */
    public boolean update(UploadFileInfo uploadFileInfo) {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = 0;
        ContentValues values = toContentValues(uploadFileInfo);
        try {
            String sql = "uid = ?";
            num = NBSSQLiteInstrumentation.update(writeDb, "upload", values, sql, new String[]{
                    uploadFileInfo.getUpid()});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * Changes only the complete column of the matching rows and leaves the rest as they are. An
     * unknown uid matches no row and gives false.
     */
    public boolean updateCompleted(String uid, int completed) {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = 0;
        ContentValues values = new ContentValues();
        values.put("complete", completed);
        try {
            String sql = "uid = ?";
            num = NBSSQLiteInstrumentation.update(writeDb, "upload", values, sql, new String[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * Like updateCompleted, but sets only uploadTime.
     */
    public boolean updateUploadTime(String uid, long time) {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = 0;
        ContentValues values = new ContentValues();
        values.put("uploadTime", time);
        try {
            String sql = "uid = ?";
            num = NBSSQLiteInstrumentation.update(writeDb, "upload", values, sql, new String[]{uid});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return num > 0;
    }

    /**
     * A null where clause deletes every row. An already empty table gives false, since zero rows
     * were removed.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = NBSSQLiteInstrumentation.delete(writeDb, "upload", null, null);
        return num > 0;
    }


    /**
     * True only when at least one row with this uid was removed.
     */
    public synchronized boolean deleteByUid(String uid) {
        SQLiteDatabase writeDb = dbHelper.getWritableDb();
        if (!writeDb.isOpen()) {
            return false;
        }
        long num = NBSSQLiteInstrumentation.delete(writeDb, "upload", "uid = ?", new String[]{uid});
        return num > 0;
    }

    /**
     * Reads only the complete column of the first matching row. It returns true when that value is
     * anything other than 1: 0 gives true and 1 gives false. A closed database or a failed query
     * gives false.
     */
    public boolean isCompleted(String uid) {
        SQLiteDatabase readDb = dbHelper.getReadableDb();
        if (!readDb.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            String sql = "uid = ?";
            cursor = NBSSQLiteInstrumentation.query(readDb, "upload", new String[]{
                    "complete"}, sql, new String[]{uid}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        // a missing row counts as complete == 1
        int completed = 1;
        // With no matching row moveToFirst fails, so completed stays 1.
        if (cursor.moveToFirst()) {
            completed = cursor.getInt(0);
        }
        cursor.close();
        return completed != 1;

    }
}
