/*
 * Stores one playback record per series and episode in play_record, and reads records back either
 * alone or joined with play_list for a paged history view. The constructor opens the database
 * through its own VideoDatabaseManager and has it create the record table before any method runs.
 * saveRecord combines the steps: it looks up the episode with queryByEpisode, inserts when nothing
 * is found, and otherwise updates unless the stored record is ahead. toContentValues stamps
 * last_update with the current time on each insert and update, and queryPage orders by that stamp,
 * newest first. Apart from getInstance, no method is synchronized.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.util.AppLog;
import com.elnoren.video.document.VideoPlayRecordInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Database calls are routed through NBSSQLiteInstrumentation so the monitoring agent can trace them;
 * the instanceof test only fails when the database is null.
 */
@NBSInstrumented
public class PlayRecordDao {
    private SQLiteDatabase database;
    private VideoDatabaseManager dbHelper;
    private static PlayRecordDao instance = null;
    /**
     * Uses PlayListDao's simple name, so this class's log lines appear under that name.
     */
    private static final String TAG = PlayListDao.class.getSimpleName();

    private PlayRecordDao(Context context) {
        dbHelper = new VideoDatabaseManager(context.getApplicationContext());
        try {
            database = dbHelper.getDatabase();
            // The table is requested before any method of this instance runs. If getDatabase
            // throws, this step is skipped as well.
            dbHelper.createPlayRecordTable(database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static synchronized PlayRecordDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlayRecordDao(context);
        }
        return instance;
    }

    /**
     * Unlike PlayListDao.insert, this is not synchronized. It returns the row id, or -1, which
     * saveRecord turns into false.
     */
    public long insert(VideoPlayRecordInfo record) {
        ContentValues values = toContentValues(record);
        return !(database instanceof SQLiteDatabase) ? database.insert("play_record", "series_id", values)
                : NBSSQLiteInstrumentation.insert(database, "play_record", "series_id", values);
    }

    /**
     * series_id is left out when it is null. The episode and both lengths are always written, and
     * last_update is set to the current time in milliseconds since the epoch.
     */
    public ContentValues toContentValues(VideoPlayRecordInfo record) {
        ContentValues contentValues = new ContentValues();
        if (record.getSeriesId() != null) {
            contentValues.put("series_id", record.getSeriesId());
        }
        contentValues.put("video_episode", record.getVideoEpisode());
        contentValues.put("play_length", record.getPlayLength());
        contentValues.put("total_length", record.getTotlaLength());
        contentValues.put("last_update", System.currentTimeMillis());

        return contentValues;
    }

    /**
     * The result is true only if at least one record was removed.
     */
    public boolean deleteAll() {
        return (!(database instanceof SQLiteDatabase) ? database.delete("play_record", null, null)
                : NBSSQLiteInstrumentation.delete(database, "play_record", null, null)) > 0;
    }

    public boolean deleteBySeriesId(String seriesId) {
        String[] whereArgs = new String[] { seriesId };
        return (!(database instanceof SQLiteDatabase) ? database.delete("play_record", "series_id = ?", whereArgs)
                : NBSSQLiteInstrumentation.delete(database, "play_record", "series_id = ?", whereArgs)) > 0;
    }

    /**
     * pageNum is the page size and pageIndex is 1-based: pageNum 20 with pageIndex 3 gives "limit
     * 20 offset 40". The limit string is appended to the order clause, so only one page of rows is
     * returned.
     */
    public List<VideoPlayRecordInfo> queryPage(int pageNum, int pageIndex) {
        // With two tables in the FROM list and the matching condition in selection, the query
        // works as an inner join, so records without a play_list row are dropped.
        StringBuilder tabelBuilder = new StringBuilder("play_list");
        tabelBuilder.append(", ").append("play_record");
        // series_id exists in both tables, so it has to be qualified or SQLite rejects it as
        // ambiguous.
        String[] projectColumns = new String[] { "play_record.series_id", "video_name", "video_file_name",
                "video_episode", "play_length", "remote_cover_url" };
        String limitString = new StringBuilder("limit ").append(pageNum).append(" offset ")
                .append(pageNum * (pageIndex - 1)).toString();
        // Keeps a record only when its episode is one less than the playlist's current_play
        // (current_play 3 pairs with video_episode 2), and only for rows whose module_id is 1.
        String selection = new StringBuilder("play_list").append(".").append("series_id").append(" = ")
                .append("play_record").append(".").append("series_id").append(" and ").append("current_play")
                .append(" - 1 ").append("= ").append("video_episode").append(" and ").append("module_id")
                .append(" = ").append(1).toString();

        Cursor cursor;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query(tabelBuilder.toString(), projectColumns, selection, null, null, null,
                    "last_update desc " + limitString);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, tabelBuilder.toString(), projectColumns, selection,
                    null, null, null, "last_update desc " + limitString);
        }

        // This stays null only when no cursor came back. No matching rows gives an empty list.
        List<VideoPlayRecordInfo> recordlist = null;
        if (cursor != null) {
            recordlist = new ArrayList<VideoPlayRecordInfo>();
            while (cursor.moveToNext()) {
                recordlist.add(parseJoinedCursor(cursor));
            }
            cursor.close();
        }
        return recordlist;
    }

    /**
     * Rows keep cursor order, unlike PlayListDao.queryAll, which reverses them. The result is null
     * only when the query gave no cursor.
     */
    public LinkedList<VideoPlayRecordInfo> queryAll() {
        Cursor cursor = null;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_record", null, null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_record", null, null, null, null, null, null);
        }
        if (cursor == null) {
            return null;
        }

        LinkedList<VideoPlayRecordInfo> records = new LinkedList<VideoPlayRecordInfo>();
        while (cursor.moveToNext()) {
            VideoPlayRecordInfo vpr = parseCursor(cursor);
            records.add(vpr);
        }
        cursor.close();
        return records;
    }

    /**
     * Reads the four record columns of the current row. last_update is not copied into the bean.
     */
    private VideoPlayRecordInfo parseCursor(Cursor cursor) {
        VideoPlayRecordInfo record = new VideoPlayRecordInfo();
        int columnIndex = cursor.getColumnIndex("series_id");
        record.setSeriesId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_episode");
        record.setVideoEpisode(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("play_length");
        record.setPlayLength(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("total_length");
        record.setTotlaLength(cursor.getInt(columnIndex));
        return record;
    }

    /**
     * video_name goes to setName, and video_file_name goes to setVideoName. total_length is not
     * projected by queryPage, so it stays unset.
     */
    private VideoPlayRecordInfo parseJoinedCursor(Cursor cursor) {
        VideoPlayRecordInfo record = new VideoPlayRecordInfo();
        int columnIndex = cursor.getColumnIndex("series_id");
        record.setSeriesId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_episode");
        record.setVideoEpisode(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("play_length");
        record.setPlayLength(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("video_name");
        record.setName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_file_name");
        record.setVideoName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("remote_cover_url");
        record.setVideoCover(cursor.getString(columnIndex));
        return record;
    }

    /**
     * Returns every episode record of the series, and an empty list rather than null when none is
     * found or no cursor comes back.
     */
    public List<VideoPlayRecordInfo> queryBySeriesId(String seriesId) throws SQLException {
        Cursor cursor = null;
        String[] selectionArgs = new String[] { seriesId };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_record", null, "series_id = ? ", selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_record", null, "series_id = ? ", selectionArgs,
                    null, null, null);
        }

        List<VideoPlayRecordInfo> recordlist = new ArrayList<VideoPlayRecordInfo>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                recordlist.add(parseCursor(cursor));
            }
            cursor.close();
        }
        return recordlist;
    }

    /**
     * A null series id switches the clause to IS NULL, because "= NULL" is never true in SQL. For
     * series "s1" and episode 2, the arguments are {"s1", "2"}; for a null series they are {"2"}.
     * Only the first matching row is returned.
     */
    public VideoPlayRecordInfo queryByEpisode(VideoPlayRecordInfo record) throws SQLException {
        Cursor cursor = null;
        String selection = record.getSeriesId() == null ? "series_id IS NULL AND video_episode = ?"
                : "series_id = ? AND video_episode = ?";
        String[] selectionArgs = record.getSeriesId() == null ? new String[] { "" + record.getVideoEpisode() }
                : new String[] { record.getSeriesId(), "" + record.getVideoEpisode() };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_record", null, selection, selectionArgs, null,
                    null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_record", null,
                    selection, selectionArgs, null, null, null);
        }
        VideoPlayRecordInfo videoPlayRecordInfo = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                videoPlayRecordInfo = parseCursor(cursor);
            }
            cursor.close();
        }
        return videoPlayRecordInfo;
    }

    /**
     * True when the series has no record. If no cursor comes back, the result is false, so the
     * series is treated as present.
     */
    public boolean isSeriesAbsent(String seriesId) {
        Cursor cursor = null;
        String[] columns = new String[] { "series_id" };
        String[] selectionArgs = new String[] { seriesId };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_record", columns, "series_id = ?", selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_record", columns, "series_id = ?", selectionArgs,
                    null, null, null);
        }

        boolean isAbsent = false;
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                isAbsent = true;
            }
            cursor.close();
        }
        return isAbsent;
    }

    /**
     * Matches on series and episode, then rewrites the lengths and last_update. A new series_id is
     * also written when the record has one. The result is true if a row changed.
     */
    public boolean update(VideoPlayRecordInfo record) {
        ContentValues contentValues = toContentValues(record);
        String[] whereArgs = new String[] { record.getSeriesId(), "" + record.getVideoEpisode() };
        return (!(database instanceof SQLiteDatabase)
                ? database.update("play_record", contentValues, "series_id IS ? AND video_episode = ?", whereArgs)
                : NBSSQLiteInstrumentation.update(database, "play_record", contentValues,
                        "series_id IS ? AND video_episode = ?", whereArgs)) > 0;
    }

    /**
     * Closes the shared handle, and getInstance will create a new instance afterwards. PlayListDao opens
     * its own helper, so its handle is separate.
     */
    public void close() {
        // The singleton is cleared only if this is that instance, so closing an older instance
        // leaves a newer one in place.
        if (instance == this) {
            instance = null;
        }
        // A second call returns here instead of closing again.
        if (!database.isOpen()) {
            return;
        }
        try {
            database.close();
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An existing row is kept, and false is returned, only when the stored record is ahead in both
     * play length and total length. For example, stored 300/1200 is kept against a new 250/1000,
     * but a new 250/1300 overwrites it, and so do equal values. False is also returned when the
     * insert gives -1 or the update changes no row.
     */
    public boolean saveRecord(VideoPlayRecordInfo record) {
        boolean isSave = false;
        try {
            VideoPlayRecordInfo itemRecord = queryByEpisode(record);
            if (itemRecord == null) {
                AppLog.log(TAG, "insert record info:" + record.toString());
                isSave = insert(record) != -1;
            } else {
                if (itemRecord.getPlayLength() > record.getPlayLength()
                        && itemRecord.getTotlaLength() > record.getTotlaLength()) {
                    return isSave;
                }

                AppLog.log(TAG, "update record info:" + record.toString());
                isSave = update(record);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSave;
    }
}
