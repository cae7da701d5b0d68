/*
 * Stores per-thread download progress in the download_data table, one row per video and thread
 * holding that thread's position and the task's thread count. insertThreads writes every row for a
 * video in one transaction, updateThreadPos moves one thread's position, and the read methods
 * rebuild from those rows the per-thread map, the summed position or the thread count. All methods
 * share the single SQLiteDatabase opened in the constructor. The insert, update and delete methods
 * lock on the instance, while the read methods take no lock.
 */
package com.elnoren.video.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 下载线程进度数据表操作类
 */
@NBSInstrumented
public class DownloadDataDao {
    /**
     * Process-wide single instance, created lazily by getInstance; getInstance is synchronized, so
     * threads calling it at once share one instance.
     */
    private static DownloadDataDao instance;

    /**
     * Used only in the constructor, to open the database and create the download_data table.
     */
    private VideoDatabaseManager helper;
    /**
     * Shared handle for every method; it stays null if getDatabase throws SQLException in the
     * constructor.
     */
    private SQLiteDatabase database;

    private DownloadDataDao(Context context) {
        helper = new VideoDatabaseManager(context);
        try {
            database = helper.getDatabase();
            // Runs once per process, before getInstance hands out the instance, so the table step
            // comes before any query below.
            helper.createDownloadDataTable(database);
        } catch (SQLException e) {
            // The error is only printed and construction goes on; if getDatabase itself threw,
            // database is left null.
            e.printStackTrace();
        }
    }

    public static synchronized DownloadDataDao getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the long-lived singleton holds that rather
            // than the caller's context.
            instance = new DownloadDataDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据videoId查询所有线程的下载数据
     *
     * @return Map<threadId, threadPosition>
     */
    public Map<Integer, Integer> getThreadPositions(String videoId) {
        SQLiteDatabase db = database;
        String sql = "select thread_id, thread_pos from download_data where video_id=?";
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor =  null;
        // db is declared as SQLiteDatabase, so this test is true for any non-null handle and the
        // query goes through NBSSQLiteInstrumentation; the direct rawQuery branch is reached only
        // when db is null. The same test appears in every method below.
        if (!(db instanceof SQLiteDatabase)) {
            cursor =  db.rawQuery(sql,selectionArgs); 
      	}else {
      	   cursor = NBSSQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
      	}
        Map<Integer, Integer> map = new HashMap<Integer, Integer>();
        // Keyed by thread_id, so if two rows share a thread id the later row's position wins; no
        // rows give an empty map.
        while (cursor.moveToNext()) {
            map.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();
        return map;
    }

    /**
     * 获取当前任务下，所有线程当前已下载的总位置
     */
    public int getTotalPosition(String videoId) {
        SQLiteDatabase db = database;
        String sql = "select thread_pos from download_data where video_id=?";
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor =  null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor =  db.rawQuery(sql,selectionArgs); 
      	}else {
      	   cursor = NBSSQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
      	}
        // No rows give -1; otherwise the sum starts at 0, so rows with positions 100 and 250 give
        // 350.
        int total = -1;
        while (cursor.moveToNext()) {
            if (cursor.isFirst()) total = 0;
            total += cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * 根据videoId获取下载任务总线程数
     */
    public int getThreadTotal(String videoId) {
        SQLiteDatabase db = database;
        String sql = "select thread_total from download_data where video_id=?";
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor =  null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor =  db.rawQuery(sql,selectionArgs); 
      	}else {
      	   cursor = NBSSQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
      	}
        int total = -1;
        // Only the first row is read, since one insertThreads call writes the same threadTotal on
        // every row; no rows give -1.
        if (cursor.moveToFirst()) {
            total = cursor.getInt(0);
        }
        cursor.close();
        return total;
    }

    /**
     * Adds one row per map entry without removing existing rows for the video, so calling it twice
     * for one video leaves duplicate thread rows.
     */
    public void insertThreads(String videoId, Map<Integer, Integer> map, int threadTotal) {
        // Locks the same monitor as the synchronized updateThreadPos and deleteVideo, so those
        // calls wait until the whole batch is done.
        synchronized (this) {
            // If any insert throws, endTransaction in the finally block runs without
            // setTransactionSuccessful, so none of this call's rows are kept.
            database.beginTransaction();
            try {
                Set<Map.Entry<Integer, Integer>> set = map.entrySet();
                for (Map.Entry<Integer, Integer> entry : set) {
                    Integer threadId = entry.getKey();
                    Integer position = entry.getValue();
                    SQLiteDatabase db = database;
                    String sql = "insert into download_data(video_id, thread_id, thread_pos, thread_total) values(?,?,?,?)";
                    Object[] bindArgs = new Object[]{videoId, threadId, position, threadTotal};
                    if (!(db instanceof SQLiteDatabase)) {
                        db.execSQL(sql, bindArgs);
                    } else {
                        NBSSQLiteInstrumentation.execSQL(db, sql, bindArgs);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    public synchronized void updateThreadPos(String videoId, int threadId, int pos) {
        SQLiteDatabase db = database;
        // Changes only an existing row; a video and thread pair with no row is left without one,
        // since nothing is inserted here.
        String sql = "update download_data set thread_pos=? where video_id=? and thread_id=?";
        Object[] bindArgs = new Object[]{pos, videoId, threadId};
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql, bindArgs);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql, bindArgs);
        }
    }

    public synchronized void deleteVideo(String videoId) {
        SQLiteDatabase db = database;
        // Removes every thread row of the video at once, so the read methods then give an empty
        // map, -1 and -1.
        String sql = "delete from download_data where video_id=?";
        Object[] bindArgs = new Object[]{videoId};
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql, bindArgs);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql, bindArgs);
        }
    }

    public ArrayList<String> getVideoIds() {
        SQLiteDatabase db = database;
        // No DISTINCT, so a video with rows for threads 0, 1 and 2 appears three times in the
        // list.
        String sql = "select video_id from download_data";
        String[] selectionArgs = null;
        Cursor cursor =  null;
        if (!(db instanceof SQLiteDatabase)) {
            cursor =  db.rawQuery(sql,selectionArgs); 
      	}else {
      	   cursor = NBSSQLiteInstrumentation.rawQuery(db, sql,selectionArgs);
      	}
        ArrayList<String> list = new ArrayList<String>();
        while (cursor.moveToNext()) {
            list.add(cursor.getString(cursor.getColumnIndex("video_id")));
        }
        cursor.close();
        return list;
    }
}
