/*
 * Stores log entries with id, msg, puid and create_time in the threadlog table, reached through
 * one shared instance from getInstance. Single rows are addressed by the string id in
 * getIdWhereClause. queryAll returns every row newest first, and insertAll writes a batch inside
 * one transaction that commits only when each insert succeeds.
 */
package com.elnoren.mobile.note.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseNoteThreadDao;
import com.elnoren.mobile.note.bean.ThreadLog;

import java.util.List;

/**
 * 线程日志数据库操作
 */
public class ThreadLogDao extends BaseNoteThreadDao {

    // 实例变量
    private static ThreadLogDao sInstance;


    private ThreadLogDao(Context context) {
        super(context);
    }

    public synchronized static ThreadLogDao getInstance(Context context) {
        if (null == sInstance) {
            sInstance = new ThreadLogDao(context.getApplicationContext());
        }
        return sInstance;
    }

    public List<ThreadLog> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Sorted by create_time descending; rows with equal times come back in no fixed order.
        Cursor cursor = db.query("threadlog", null, null, null, null, null, "create_time desc");
        return query(cursor, THREAD_LOG_MAPPER);
    }


    /**
     * 根据id查询
     */
    public ThreadLog queryById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("threadlog", null, getIdWhereClause(),
                new String[]{id}, null, null, null);
        return get(cursor, THREAD_LOG_MAPPER);
    }

    /**
     * 根据id删除
     */
    public synchronized boolean deleteById(String id) {
        // Synchronized like insert, but update, clearAll and insertAll are not, so those calls are
        // not serialized with it.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db.delete("threadlog", getIdWhereClause(), new String[]{id}) > 0;
    }


    /**
     * 删除所有日志
     */
    public boolean clearAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("threadlog", null, null);
        return true;
    }



    /**
     * 根据id更新
     */
    public boolean update(ThreadLog threadLog) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(threadLog);
        return db.update("threadlog", values, getIdWhereClause(), new String[]{threadLog.getId()}) > 0;
    }

    /**
     * 插入
     */
    public synchronized boolean insert(ThreadLog threadLog) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = toContentValues(threadLog);
        return db.insert("threadlog", null, values) > 0;
    }


    /**
     * 批量插入，任一条失败则整批不提交
     */
    public boolean insertAll(List<ThreadLog> stars) {
        boolean result = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (ThreadLog star : stars) {
            ContentValues values = toContentValues(star);
            // SQLiteDatabase.insert reports a failure as -1 rather than throwing, so checking the
            // return value is how a failed row is caught.
            if (db.insert("threadlog", null, values) <= 0) {
                result = false;
                break;
            }
        }
        // Example: with three logs, a second insert that returns -1 stops the loop. The
        // transaction is never marked successful, so endTransaction rolls back the first row and
        // false is returned. An empty list skips the loop and returns true.
        if (result) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
        return result;
    }


    /**
     * id is among the written values, so update rewrites it with the same value it matched on.
     */
    private ContentValues toContentValues(ThreadLog threadLog) {
        ContentValues values = new ContentValues();
        values.put("id", threadLog.getId());
        values.put("msg", threadLog.getMsg());
        values.put("puid", threadLog.getPuid());
        values.put("create_time", threadLog.getCreateTime());
        return values;
    }

    /**
     * 是否存在
     */
    public boolean exists(String id) {
        // A null or empty id returns false without a query; binding a null argument would throw
        // IllegalArgumentException.
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(getTableName(), null, getIdWhereClause(), new String[]{id}, null, null, null);
        return exist(cursor);
    }

    private String getTableName() {
        return "threadlog";
    }

    private String getIdWhereClause() {
        return "id = ?";
    }


    public static final RowMapper<ThreadLog> THREAD_LOG_MAPPER = new AbstractRowMapper() {

        public ThreadLog toThreadLog(Cursor cursor) throws SQLiteException {
            ThreadLog log = new ThreadLog();
            // Columns are read by name, in the same set that toContentValues writes.
            log.setId(getString(cursor, "id"));
            log.setMsg(getString(cursor, "msg"));
            log.setPuid(getString(cursor, "puid"));
            log.setCreateTime(getLong(cursor, "create_time"));
            return log;
        }

        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toThreadLog(cursor);
        }
    };
}
