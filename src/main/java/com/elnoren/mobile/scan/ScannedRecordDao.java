/*
 * Stores each user's scan history in an SQLite table of its own, named scannedRecords plus the
 * URL-encoded user id, which the constructor asks the shared database helper to create.
 * getInstance keeps one DAO per user id, so all callers for that user share one table suffix.
 * Reads map rows to SearchResultInfo through cursorToInfo and fall back to an empty or neutral
 * value when the database is closed or the query throws. Writes run in synchronized methods; save
 * is an upsert keyed on ssnum that chooses update or insert after a lookup, and each insert or
 * update stamps insertTime with the current time.
 */
package com.elnoren.mobile.scan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.database.DatabaseHelper;
import com.gartetor.document.SearchResultInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//扫码记录
@NBSInstrumented
public class ScannedRecordDao {
    /**
     * Cache of DAOs keyed by the raw user id, created lazily inside the synchronized getInstance,
     * so it is only touched under the class lock.
     */
    private static Map<String, ScannedRecordDao> instances;
    private DatabaseHelper dbHelper;
    private String tableSuffix;
    private ScannedRecordDao(Context context, String puid) {
        dbHelper = DatabaseHelper.getInstance(context);
        // The user id is URL-encoded before it joins the table name, so a space becomes a plus
        // sign and "a b" gives scannedRecordsa+b; every query wraps the name in double quotes so
        // such characters stay part of one identifier.
        tableSuffix = URLEncoder.encode(puid);
        SQLiteDatabase db = dbHelper.getWritableDb();
        try {
            // A creation failure is only logged, so the DAO still exists; later queries then fail
            // inside their own try blocks and return their fallback values.
            dbHelper.createScannedRecordsTable(db, tableSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the class so two threads asking for the same user never build two DAOs; the
     * application context is passed on so the cached DAO does not hold an activity.
     */
    public synchronized static ScannedRecordDao getInstance(Context context, String puid) {
        if (instances == null) {
            instances = new HashMap<String, ScannedRecordDao>();
        }
        ScannedRecordDao instance = instances.get(puid);
        if (instance == null) {
            instance = new ScannedRecordDao(context.getApplicationContext(), puid);
            instances.put(puid, instance);
        }
        return instance;
    }

    /**
     * 查询当前用户下扫码记录总数
     */
    public int count() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        // A closed database and a failed query both give 0, so callers cannot tell an empty
        // history from a failure.
        if (!db.isOpen()) {
            return 0;
        }
        String sql = "select count(*) from " + "\"" + "scannedRecords" + tableSuffix + "\"";
        Cursor cursor = null;
        try {
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cursor = db.rawQuery(sql, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return 0;
        }
        int count = 0;
        // count(*) without grouping yields exactly one row, so this reads the single total.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 查询当前用户的所有扫码记录
     */
    public ArrayList<Map<String, Object>> getAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            // Unlike the other reads, a closed database gives null here rather than an empty list,
            // so callers must check for null.
            return null;
        }
        ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        Cursor cursor = null;
        try {
            // The ordering clause rides in the table string, which query places right after FROM,
            // so rows come back with the newest insertTime first.
            String table = "\"" + "scannedRecords" + tableSuffix + "\" order by insertTime desc";
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, table, null, null, null, null, null, null);
            } else {
                cursor = db.query(table, null, null, null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return records;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }
        while (cursor.moveToNext()) {
            SearchResultInfo resultInfo = cursorToInfo(cursor);
            Map<String, Object> map = new HashMap<>();
            map.put("resultInfo", resultInfo);
            records.add(map);
        }
        cursor.close();
        return records;
    }
    /**
     * Same row mapping as getAll but one page at a time; a closed database or failed query gives
     * an empty list, never null.
     */
    public ArrayList<Map<String, Object>> getPage(int curPage,int pageSize) {
        ArrayList<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return records;
        }
        // curPage is zero-based: curPage 2 with pageSize 10 gives limit 10 offset 20, which is
        // rows 21 to 30 of the newest-first order.
        String strLimit = " limit " + pageSize + " offset " + pageSize * curPage;
        String sql = "select * from " + "\"" + "scannedRecords" + tableSuffix + "\" order by insertTime desc" + strLimit;
        Cursor cursor = null;
        try {
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sql, null);
            } else {
                cursor = db.rawQuery(sql, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return records;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return records;
        }
        while (cursor.moveToNext()) {
            SearchResultInfo resultInfo = cursorToInfo(cursor);
            Map<String, Object> map = new HashMap<>();
            map.put("resultInfo", resultInfo);
            records.add(map);
        }
        cursor.close();
        return records;
    }

    public SearchResultInfo findBySsnum(String ssnum) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }
        Cursor cursor = null;
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            String selection = "ssnum = ?";
            // The ssnum is passed as a bound argument rather than spliced into the SQL text.
            String[] selectionArgs = {String.valueOf(ssnum)};
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
            } else {
                cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            }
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
        SearchResultInfo resultInfo = null;
        // If several rows share the ssnum, the last one read is returned; save keeps ssnum unique
        // by updating an existing row instead of inserting another.
        while (cursor.moveToNext()) {
            resultInfo = cursorToInfo(cursor);
        }
        cursor.close();
        return resultInfo;
    }

    /**
     * Only the number of matching rows matters here, so no row is mapped.
     */
    public boolean exists(String ssnum) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return false;
        }
        Cursor cursor = null;
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            String selection = "ssnum = ?";
            String[] selectionArgs = {String.valueOf(ssnum)};
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
            } else {
                cursor = db.query(table, null, selection, selectionArgs, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor == null) {
            return false;
        }
        int count = cursor.getCount();
        cursor.close();
        return count > 0;
    }

    /**
     * 保存一条扫码记录
     */
    public synchronized boolean save(SearchResultInfo info) {
        // A record without ssnum is rejected because ssnum is the key that the lookup, update and
        // delete all match on.
        if (info == null) {
            return false;
        }
        if (info.getSsnum() == null) {
            return false;
        }
        // Picks update or insert by whether a row with this ssnum already exists, so scanning the
        // same item again keeps a single row.
        SearchResultInfo record = findBySsnum(info.getSsnum());
        if (record != null) {// 已存在对应资源，更新
            return update(record, info);
        } else {// 不存在记录，保存
            return insert(info);
        }
    }

    /**
     * The old record is not read; the whole row is overwritten with newInfo, including a fresh
     * insertTime, which moves a rescanned item to the top of getAll and getPage.
     */
    private synchronized boolean update(SearchResultInfo oldInfo, SearchResultInfo newInfo) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean success = false;
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            ContentValues cv = toContentValues(newInfo);
            String whereClause = "ssnum = ?";
            String[] whereArgs = {newInfo.getSsnum()};
            int rowNum = 0;
            if (db instanceof SQLiteDatabase) {
                rowNum = NBSSQLiteInstrumentation.update(db, table, cv,
                        whereClause, whereArgs);
            } else {
                rowNum = db.update(table, cv, whereClause, whereArgs);
            }
            // True only when at least one row matched the ssnum.
            success = rowNum > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private synchronized boolean insert(SearchResultInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }
        boolean success = false;
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            ContentValues cv = toContentValues(info);
            long rowId = -1;
            if (db instanceof SQLiteDatabase) {
                rowId = NBSSQLiteInstrumentation.insert(db, table, null, cv);
            } else {
                rowId = db.insert(table, null, cv);
            }
            // SQLite insert returns the new rowid or -1 on error, and rowids start at 1, so any
            // positive id means the row was written.
            success = rowId > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    /**
     * 根据ssnum删除一条扫码记录
     */
    public synchronized boolean deleteBySsnum(String ssnum) {
        // Returns false both when no row matched the ssnum and when the delete failed.
        boolean success = false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return success;
        }
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            String whereClause = "ssnum = ?";
            String whereArgs[] = {ssnum};
            int rowNum = 0;
            if (db instanceof SQLiteDatabase) {
                rowNum = NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
            } else {
                rowNum = db.delete(table, whereClause, whereArgs);
            }
            success = rowNum > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    /**
     * 清除当前用户的所有扫码记录
     */
    public synchronized boolean clear() {
        boolean success = false;
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return success;
        }
        try {
            String table = "\"" + "scannedRecords" + tableSuffix + "\"";
            int rowNum = 0;
            if (db instanceof SQLiteDatabase) {
                // A null where clause deletes every row; the result is false when the table was
                // already empty, even though nothing went wrong.
                rowNum = NBSSQLiteInstrumentation.delete(db, table, null, null);
            } else {
                rowNum = db.delete(table, null, null);
            }
            success = rowNum > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    private ContentValues toContentValues(SearchResultInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("author", info.getAuthor());
        cv.put("coverUrl", info.getCoverUrl());
        cv.put("dxid", info.getDxid());
        cv.put("introduce", info.getIntroduce());
        cv.put("isbn", info.getIsbn());
        cv.put("publisher", info.getPublisher());
        cv.put("ssnum", info.getSsnum());
        cv.put("title", info.getTitle());
        cv.put("year", info.getYear());
        // Written in milliseconds on each insert and update; this is the sort key for the history
        // lists.
        cv.put("insertTime", System.currentTimeMillis());
        return cv;
    }

    private SearchResultInfo cursorToInfo(Cursor cursor) {
        SearchResultInfo resultInfo = new SearchResultInfo();
        // Columns are looked up by name, so their order in the table does not matter, but each one
        // must exist, since getColumnIndex returns -1 for a missing column and reading index -1
        // fails.
        resultInfo.setAuthor(cursor.getString(cursor.getColumnIndex("author")));
        resultInfo.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
        resultInfo.setIsbn(cursor.getString(cursor.getColumnIndex("isbn")));
        resultInfo.setPublisher(cursor.getString(cursor.getColumnIndex("publisher")));
        resultInfo.setSsnum(cursor.getString(cursor.getColumnIndex("ssnum")));
        resultInfo.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        resultInfo.setYear(cursor.getString(cursor.getColumnIndex("year")));
        resultInfo.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
        resultInfo.setDxid(cursor.getString(cursor.getColumnIndex("dxid")));
        // Read back with getLong since it is stored as a millisecond long.
        resultInfo.setInsertTime(cursor.getLong(cursor.getColumnIndex("insertTime")));
        return resultInfo;
    }
}
