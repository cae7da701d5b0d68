/*
 * Reads and writes upload records in the upload table through the shared DatabaseHelper, with one
 * UploadDao per process. Queries by uid or file type turn each row into an UploadFileInfo through
 * cursorToInfo. insert writes only the non-null fields, and save inserts a record only when no row
 * has its uid yet. The write, delete, existence and single-row lookup methods are synchronized on
 * the instance; the two list queries are not.
 */
package com.elnoren.upload.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.upload.db.DatabaseContract.UploadTable;
import com.elnoren.upload.entity.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class UploadDao {
    private DatabaseHelper dbHelper;
    private static UploadDao instance;

    private UploadDao(Context context){
        dbHelper = DatabaseHelper.getInstance(context);
    }

    public synchronized static UploadDao getInstance(Context context){
        if (instance == null){
            // Keeps the application context, which is also what DatabaseHelper's singleton
            // receives.
            instance = new UploadDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 通过 uid 获取上传任务列表
     */
    public List<UploadFileInfo> getTasksByUid(String userUid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Returns null when the database is not open, but an empty list when the query throws or
        // matches nothing.
        if(!db.isOpen())
            return null;
        Cursor cursor = null;
        List<UploadFileInfo> items = new ArrayList<UploadFileInfo>();
        try {
            // String.valueOf turns a null uid into the text "null", and that text is what gets
            // bound.
            cursor = db.query(UploadTable.TABLE_NAME, null, UploadTable.COLUMN_UID + " = ?",
                    new String[]{String.valueOf(userUid)}, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) return items;

        if (cursor.getCount() == 0) {
            cursor.close();
            return items;
        }

        while (cursor.moveToNext()) {
            items.add(cursorToInfo(cursor));
        }
        cursor.close();
        return items;
    }



    /**
     * 通过文件类型获取上传任务列表
     * @param type 文件类型
     */
    public List<UploadFileInfo> getTasksByType(int type){
        List<UploadFileInfo> items = new ArrayList<UploadFileInfo>();
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        if(!mDb.isOpen()){
            return null;
        }
        // Not wrapped in try, so a query failure reaches the caller; the type is bound as decimal
        // text, so 2 becomes "2".
        Cursor cursor = mDb.query(UploadTable.TABLE_NAME, null, UploadTable.COLUMN_TYPE + " = ?", new String[]{String.valueOf(type)}, null, null, null);
        while (cursor.moveToNext()) {
            items.add(cursorToInfo(cursor));
        }
        cursor.close();
        return items;
    }


    public UploadFileInfo cursorToInfo(Cursor mCursor) {
        UploadFileInfo info = null;
        if (mCursor != null) {
            // Columns are looked up by name, which works because every caller queries with a null
            // projection and so gets all columns.
            String uid = mCursor.getString(mCursor.getColumnIndex(UploadTable.COLUMN_UID));
            String title = mCursor.getString(mCursor.getColumnIndex(UploadTable.COLUMN_TITLE));
            String localpath = mCursor.getString(mCursor.getColumnIndex(UploadTable.COLUMN_LOCAL_PATH));
            String autor = mCursor.getString(mCursor.getColumnIndex(UploadTable.COLUMN_AUTHOR));
            int type = mCursor.getInt(mCursor.getColumnIndex(UploadTable.COLUMN_TYPE));
            info = new UploadFileInfo();
            info.setUpid(uid);
            info.setTitle(title);
            info.setLocalPath(localpath);
            info.setAutor(autor);
            info.setFileType(type);
        }
        // Null only for a null cursor; otherwise every field comes from the current row.
        return info;
    }

    public synchronized boolean existsByUid(String userId){
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        if(!mDb.isOpen()){
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = mDb.query(UploadTable.TABLE_NAME,null,UploadTable.COLUMN_UID + " = ?",
                    new String[]{String.valueOf(userId)},null,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null)
            return false;

        int count = cursor.getCount();
        cursor.close();
        // True when at least one row has this uid.
        return (count > 0) ? true : false;
    }

    public synchronized boolean insert(UploadFileInfo task) {
        SQLiteDatabase mDb = dbHelper.getWritableDatabase();
        if(!mDb.isOpen()){
            return false;
        }
        boolean result = false;
        ContentValues values = new ContentValues();

        // Null fields are left out of the values, so those columns take their table default.
        if (task.getUpid() != null) {
            values.put(UploadTable.COLUMN_UID, task.getUpid());
        }
        if (task.getTitle() != null) {
            values.put(UploadTable.COLUMN_TITLE, task.getTitle());
        }
        if (task.getAutor() != null) {
            values.put(UploadTable.COLUMN_AUTHOR, task.getAutor());
        }
        if (task.getLocalPath() != null) {
            values.put(UploadTable.COLUMN_LOCAL_PATH, task.getLocalPath());
        }
        if (task.getLocalPath() != null) {
            values.put(UploadTable.COLUMN_TYPE, task.getFileType());
        }
        try {
            long id = mDb.insert(UploadTable.TABLE_NAME, null, values);
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
            // success.
            if (id > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public synchronized UploadFileInfo getTaskByUid(String uid){
        SQLiteDatabase mDb = dbHelper.getReadableDatabase();
        if(!mDb.isOpen()){
            return null;
        }

        Cursor cursor = mDb.query(UploadTable.TABLE_NAME,null, UploadTable.COLUMN_UID + " = ?",
                new String[]{uid},null,null,null);
        if (cursor == null) return null;

        UploadFileInfo result = null;
        // Only the first matching row is used; the result stays null when no row matches.
        if (cursor.moveToNext()) {
            result = cursorToInfo(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * Check and insert run under one lock, so two threads cannot both insert the same uid.
     */
    public synchronized void save(UploadFileInfo task) {
        if (!this.existsByUid(task.getUpid())) {
            this.insert(task);
        }
    }

    public synchronized boolean deleteAll(){
        SQLiteDatabase db= dbHelper.getWritableDatabase();
        if(!db.isOpen()){
            return false;
        }
        boolean result = false;
        int n = db.delete(UploadTable.TABLE_NAME, null,null);
        // Also false when the table was already empty, since then no row was deleted.
        if (n > 0) {
            result = true;
        }
        return result;
    }


    public synchronized boolean deleteByUid(String uid){
        SQLiteDatabase db= dbHelper.getWritableDatabase();
        if(!db.isOpen()){
            return false;
        }
        boolean result = false;
        int n = db.delete(UploadTable.TABLE_NAME, UploadTable.COLUMN_UID + " = ?", new String[]{uid});
        // False when no row had this uid.
        if (n > 0) {
            result = true;
        }
        return result;
    }

    public void release(){

    }

}
