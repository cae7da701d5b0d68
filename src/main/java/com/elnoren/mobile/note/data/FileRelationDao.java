/*
 * Keeps the link between a URL, a local file path and two object ids in the file_relation table.
 * Each of the four key columns has its own lookup, and update forms exist for url, local_path,
 * object_id and object_id2. Every update rewrites all five columns from the bean, on rows whose
 * key column equals the bean's own value. toContentValues and FILE_RELATION_MAPPER mirror each
 * other: object_id holds getCrc, object_id2 holds getObjectid and file_type holds getSuffix.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseNoteFileDao;
import com.elnoren.mobile.note.bean.FileRelation;

/**
 * URL文件对应数据库操作
 */
public class FileRelationDao extends BaseNoteFileDao {

    // 实例变量
    private static FileRelationDao sInstance;


    /**
     * Unlike the other DAOs here, no context is kept; getInstance passes the application context
     * to the base class.
     */
    private FileRelationDao(Context context) {
        super(context);
    }

    public synchronized static FileRelationDao getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new FileRelationDao(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * 根据URL查询
     */
    public FileRelation queryByUrl(String url) {
        // No unique constraint is declared on url, so several rows may match. The result is
        // whatever the inherited get makes of the cursor with FILE_RELATION_MAPPER.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.COLUMN_URL + "=?",
                new String[]{url}, null, null, null);
        return get(cursor, FILE_RELATION_MAPPER);
    }

    /**
     * 根据本地路径查询
     */
    public FileRelation queryByLocalPath(String localUrl) {
        // Android throws IllegalArgumentException when a null selection argument is bound, so a
        // null path here fails instead of matching NULL columns.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.COLUMN_LOCAL_PATH + "=?",
                new String[]{localUrl}, null, null, null);
        return get(cursor, FILE_RELATION_MAPPER);
    }

    /**
     * 根据ID1查询
     */
    public FileRelation queryByObjectId(String objectId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.COLUMN_OBJECT_ID + "=?",
                new String[]{objectId}, null, null, null);
        return get(cursor, FILE_RELATION_MAPPER);
    }

    /**
     * 根据ID2查询
     */
    public FileRelation queryByObjectId2(String objectId2) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(FileRelationTable.TABLE_NAME, null, FileRelationTable.COLUMN_OBJECT_ID2 + "=?",
                new String[]{objectId2}, null, null, null);
        return get(cursor, FILE_RELATION_MAPPER);
    }


    /**
     * 根据本地路径删除
     */
    public boolean deleteByLocalPath(String path) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Returns true when at least one row was removed.
        return db.delete(FileRelationTable.TABLE_NAME, FileRelationTable.COLUMN_LOCAL_PATH + "=?", new String[]{path}) > 0;
    }

    /**
     * 插入
     */
    public boolean insert(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        // SQLiteDatabase.insert returns -1 on failure, which the > 0 check turns into false.
        return db.insert(FileRelationTable.TABLE_NAME, null, values) > 0;
    }


    /**
     * 根据本地路径更新
     */
    public boolean updateByLocalPath(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        // The bean's local path is both the key and one of the written values, so it stays
        // unchanged. To move a row to a new path, update it through another key, such as
        // updateByUrl.
        return db.update(FileRelationTable.TABLE_NAME, values, FileRelationTable.COLUMN_LOCAL_PATH + "=?", new
                String[]{fileRelation.getLocalPath()}) > 0;
    }

    /**
     * 根据ID1更新
     */
    public boolean updateByObjectId(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        // object_id is keyed by getCrc because toContentValues stores the crc in that column.
        return db.update(FileRelationTable.TABLE_NAME, values, FileRelationTable.COLUMN_OBJECT_ID + "=?", new
                String[]{fileRelation.getCrc()}) > 0;
    }

    /**
     * 根据ID2更新
     */
    public boolean updateByObjectId2(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        // object_id2 holds getObjectid, so this matches on the bean's object id.
        return db.update(FileRelationTable.TABLE_NAME, values, FileRelationTable.COLUMN_OBJECT_ID2 + "=?", new
                String[]{fileRelation.getObjectid()}) > 0;
    }

    /**
     * 根据URL更新
     */
    public boolean updateByUrl(FileRelation fileRelation) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(fileRelation);
        return db.update(FileRelationTable.TABLE_NAME, values, FileRelationTable.COLUMN_URL + "=?", new
                String[]{fileRelation.getUrl()}) > 0;
    }


    private ContentValues toContentValues(FileRelation fileRelation) {
        ContentValues values = new ContentValues();
        values.put(FileRelationTable.COLUMN_URL, fileRelation.getUrl());
        values.put(FileRelationTable.COLUMN_LOCAL_PATH, fileRelation.getLocalPath());
        values.put(FileRelationTable.COLUMN_OBJECT_ID, fileRelation.getCrc());
        values.put(FileRelationTable.COLUMN_OBJECT_ID2, fileRelation.getObjectid());
        // file_type stores the suffix, and null bean fields are written as SQL NULL.
        values.put(FileRelationTable.COLUMN_FILE_TYPE, fileRelation.getSuffix());
        return values;
    }


    /**
     * Reads the five columns by name, so each must be present in the cursor; the queries here
     * select all columns.
     */
    public static final RowMapper<FileRelation> FILE_RELATION_MAPPER = new AbstractRowMapper() {

        public FileRelation toFileRelation(Cursor cursor) throws SQLiteException {
            FileRelation fileRelation = new FileRelation();
            fileRelation.setUrl(getString(cursor, FileRelationTable.COLUMN_URL));
            fileRelation.setLocalPath(getString(cursor, FileRelationTable.COLUMN_LOCAL_PATH));
            fileRelation.setCrc(getString(cursor, FileRelationTable.COLUMN_OBJECT_ID));
            fileRelation.setObjectid(getString(cursor, FileRelationTable.COLUMN_OBJECT_ID2));
            fileRelation.setSuffix(getString(cursor, FileRelationTable.COLUMN_FILE_TYPE));
            return fileRelation;
        }

        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toFileRelation(cursor);
        }
    };
}
