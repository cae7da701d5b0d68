/*
 * Stores playlist beans in the play_list table and reads them back, using a database handle that
 * the constructor opens once through a VideoDatabaseManager. toContentValues maps bean fields to
 * columns for insert and the bean-based updates, and parseCursor maps a row back to a bean for
 * every query. Insert, the deletes and every update pass through synchronized methods of the
 * single instance, so these writes are serialized on its monitor; the queries are not
 * synchronized. Updates keyed by series write only a chosen set of columns, while updates keyed by
 * video id or file name write every non-null bean field plus four integer columns.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.video.util.AppLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.LinkedList;

/**
 * Database calls are routed through NBSSQLiteInstrumentation so the monitoring agent can trace them;
 * the instanceof test only fails when the database is null.
 */
@NBSInstrumented
public class PlayListDao {
    /**
     * Log tag used only by updateRows while it waits for the database lock.
     */
    private static final String TAG = "h";

    /**
     * Set once by getInstance and never cleared in this class, so the first Context passed in
     * decides the helper for the rest of the process.
     */
    private static PlayListDao instance = null;

    /**
     * Obtained once in the constructor and reused by every method; it is never reopened here.
     */
    private SQLiteDatabase database;
    private VideoDatabaseManager dbHelper;

    private PlayListDao(Context context) {
        // The application context is used so that the long-lived singleton does not keep a
        // reference to whatever shorter-lived context the caller passed.
        dbHelper = new VideoDatabaseManager(context.getApplicationContext());
        try {
            database = dbHelper.getDatabase();
        } catch (SQLException e) {
            // The instance is still created on failure, with the database field left null.
            e.printStackTrace();
        }
    }

    /**
     * Lazy singleton, synchronized so that threads arriving together share one instance and one
     * helper.
     */
    public static synchronized PlayListDao getInstance(Context context) {
        if (instance == null) {
            instance = new PlayListDao(context);
        }
        return instance;
    }

    public synchronized long insert(SSVideoPlayListBean playList) {
        SSVideoPlayListBean temp = playList;
        ContentValues values = toContentValues(temp);
        // Returns the new row id, or -1 when SQLite reports an error. video_id is passed as the
        // null-column hack, which SQLite uses only if values is empty.
        return !(database instanceof SQLiteDatabase) ? database.insert("play_list", "video_id", values)
                : NBSSQLiteInstrumentation.insert(database, "play_list", "video_id", values);
    }

    /**
     * Null bean fields are left out of the map instead of being stored as NULL. On an update this
     * keeps the stored value of that column, and on an insert the column is left unset.
     */
    public ContentValues toContentValues(SSVideoPlayListBean playList) {
        ContentValues contentValues = new ContentValues();
        if (playList.getStrVideoId() != null)
            contentValues.put("video_id", playList.getStrVideoId());
        if (playList.getStrVideoName() != null)
            contentValues.put("video_name", playList.getStrVideoName());
        if (playList.getStrSpeaker() != null)
            contentValues.put("speaker", playList.getStrSpeaker());
        if (playList.getStrCateId() != null)
            contentValues.put("category_id", playList.getStrCateId());
        if (playList.getStrCoverName() != null)
            contentValues.put("cover_name", playList.getStrCoverName());
        if (playList.getStrVideoFileName() != null)
            contentValues.put("video_file_name", playList.getStrVideoFileName());
        if (playList.getStrVideoLocalPath() != null)
            contentValues.put("video_local_path", playList.getStrVideoLocalPath());
        if (playList.getnCurrentPlayTime() != null)
            contentValues.put("current_play_time", playList.getnCurrentPlayTime());
        if (playList.getnVideoType() != null)
            contentValues.put("video_type", playList.getnVideoType());
        if (playList.getStrRemoteCoverUrl() != null)
            contentValues.put("remote_cover_url", playList.getStrRemoteCoverUrl());
        if (playList.getStrM3u8Url() != null)
            contentValues.put("m3u8_url", playList.getStrM3u8Url());
        if (playList.getStrSeriesId() != null)
            contentValues.put("series_id", playList.getStrSeriesId());
        if (playList.getnCurrentPlay() != null)
            contentValues.put("current_play", playList.getnCurrentPlay());
        if (playList.getStrPlayTimes() != null)
            contentValues.put("playtimes", playList.getStrPlayTimes());
        if (playList.getStrScore() != null)
            contentValues.put("score", playList.getStrScore());
        if (playList.getStrScoreCount() != null)
            contentValues.put("scoreCount", playList.getStrScoreCount());
        if (playList.getStrAbstract() != null)
            contentValues.put("video_abstract", playList.getStrAbstract());
        // These four values are put without a null check, so updateByVideoId and
        // updateByVideoFileName always overwrite them with the bean's values, even when the caller
        // meant to change only other fields.
        contentValues.put("last_play", playList.getLastPlay());
        contentValues.put("last_progress", playList.getLastProgress());
        contentValues.put("total_count", playList.getTotalCount());
        contentValues.put("module_id", playList.getModuleId());
        return contentValues;
    }

    /**
     * A null where clause deletes every row. The result is true only when at least one row was
     * removed, so an already empty table gives false.
     */
    public synchronized boolean deleteAll() {
        return (!(database instanceof SQLiteDatabase) ? database.delete("play_list", null, null)
                : NBSSQLiteInstrumentation.delete(database, "play_list", null, null)) > 0;
    }

    /**
     * The id is bound as an argument rather than joined into the SQL text. The result is false
     * when no row has this id.
     */
    public synchronized boolean deleteByVideoId(String videoId) {
        String[] whereArgs = new String[] { videoId };
        return (!(database instanceof SQLiteDatabase) ? database.delete("play_list", "video_id = ?", whereArgs)
                : NBSSQLiteInstrumentation.delete(database, "play_list", "video_id = ?", whereArgs)) > 0;
    }

    /**
     * Removes every row carrying this series_id, whether one or many. The result is true if any
     * row went.
     */
    public synchronized boolean deleteBySeriesId(String seriesId) {
        String[] whereArgs = new String[] { seriesId };
        return (!(database instanceof SQLiteDatabase) ? database.delete("play_list", "series_id = ?", whereArgs)
                : NBSSQLiteInstrumentation.delete(database, "play_list", "series_id = ?", whereArgs)) > 0;
    }

    /**
     * Exact match on the stored file name. The result is true if at least one row matched.
     */
    public synchronized boolean deleteByVideoFileName(String videoFileName) {
        String[] whereArgs = new String[] { videoFileName };
        return (!(database instanceof SQLiteDatabase)
                ? database.delete("play_list", "video_file_name = ?", whereArgs)
                : NBSSQLiteInstrumentation.delete(database, "play_list", "video_file_name = ?", whereArgs)) > 0;
    }

    /**
     * Returns an empty list for an empty table, and null only when the query gave no cursor.
     */
    public LinkedList<SSVideoPlayListBean> queryAll() {
        Cursor cursor = null;
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_list", null, null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_list", null, null, null, null, null, null);
        }
        if (cursor == null) {
            return null;
        }

        LinkedList<SSVideoPlayListBean> playLists = new LinkedList<SSVideoPlayListBean>();
        while (cursor.moveToNext()) {
            SSVideoPlayListBean playList = parseCursor(cursor);
            // addFirst reverses the cursor order. With no ORDER BY, the first row SQLite returns
            // ends up last in the list.
            playLists.addFirst(playList);
        }
        cursor.close();
        return playLists;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must have moved it onto a row first.
     * Each column is looked up by name, so the query must select all these columns, as the
     * select-all queries in this class do.
     */
    public SSVideoPlayListBean parseCursor(Cursor cursor) {
        SSVideoPlayListBean playlist = new SSVideoPlayListBean();
        int columnIndex = cursor.getColumnIndex("video_id");
        playlist.setStrVideoId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_name");
        playlist.setStrVideoName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("speaker");
        playlist.setStrSpeaker(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("category_id");
        playlist.setStrCateId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("cover_name");
        playlist.setStrCoverName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_file_name");
        playlist.setStrVideoFileName(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_local_path");
        playlist.setStrVideoLocalPath(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("current_play_time");
        playlist.setnCurrentPlayTime(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("video_type");
        playlist.setnVideoType(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("remote_cover_url");
        playlist.setStrRemoteCoverUrl(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("m3u8_url");
        playlist.setStrM3u8Url(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("series_id");
        playlist.setStrSeriesId(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("current_play");
        playlist.setnCurrentPlay(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("playtimes");
        playlist.setStrPlayTimes(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("score");
        playlist.setStrScore(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("scoreCount");
        playlist.setStrScoreCount(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("video_abstract");
        playlist.setStrAbstract(cursor.getString(columnIndex));
        columnIndex = cursor.getColumnIndex("last_play");
        playlist.setLastPlay(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("last_progress");
        playlist.setLastProgress(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("total_count");
        playlist.setTotalCount(cursor.getInt(columnIndex));
        columnIndex = cursor.getColumnIndex("module_id");
        playlist.setModuleId(cursor.getInt(columnIndex));
        return playlist;
    }

    /**
     * Only the first matching row is returned, and null when none matches. Later rows with the
     * same id are ignored.
     */
    public SSVideoPlayListBean queryByVideoId(String videoId) throws SQLException {
        Cursor cursor = null;
        String[] selectionArgs = new String[] { videoId };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_list", null, "video_id = ?", selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_list", null, "video_id = ?", selectionArgs, null,
                    null, null);
        }

        SSVideoPlayListBean playlist = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playlist = parseCursor(cursor);
            }
            cursor.close();
        }
        return playlist;
    }

    /**
     * Works like the other single-row lookups, but any exception thrown while querying or parsing
     * is printed, and null is returned just as for a missing series.
     */
    public SSVideoPlayListBean queryBySeriesId(String seriesId) throws SQLException {
        Cursor cursor = null;
        SSVideoPlayListBean playlist = null;
        try {
            String[] selectionArgs = new String[] { seriesId };
            if (!(database instanceof SQLiteDatabase)) {
                cursor = database.query("play_list", null, "series_id = ?", selectionArgs, null, null, null);
            } else {
                cursor = NBSSQLiteInstrumentation.query(database, "play_list", null, "series_id = ?", selectionArgs,
                        null, null, null);
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    playlist = parseCursor(cursor);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playlist;
    }

    /**
     * Exact match on video_name. When several rows share the name, only the first one returned is
     * used.
     */
    public SSVideoPlayListBean queryByVideoName(String videoName) throws SQLException {
        Cursor cursor = null;
        String[] selectionArgs = new String[] { videoName };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_list", null, "video_name = ?", selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_list", null, "video_name = ?", selectionArgs, null,
                    null, null);
        }

        SSVideoPlayListBean playlist = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playlist = parseCursor(cursor);
            }
            cursor.close();
        }
        return playlist;
    }

    /**
     * Returns the first row with this file name, or null.
     */
    public SSVideoPlayListBean queryByVideoFileName(String videoFileName) {
        Cursor cursor = null;
        String[] selectionArgs = new String[] { videoFileName };
        if (!(database instanceof SQLiteDatabase)) {
            cursor = database.query("play_list", null, "video_file_name = ?", selectionArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(database, "play_list", null, "video_file_name = ?", selectionArgs,
                    null, null, null);
        }

        SSVideoPlayListBean playlist = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                playlist = parseCursor(cursor);
            }
            cursor.close();
        }
        return playlist;
    }

    /**
     * Writes only current_play, current_play_time and last_progress, so every row of the series
     * keeps its total_count, module_id and file name.
     */
    public boolean updateProgress(String seriesId, int currentPlay, int currentPlayTime, int subCount) {
        ContentValues values = new ContentValues();
        values.put("current_play", currentPlay);
        values.put("current_play_time", currentPlayTime);
        values.put("last_progress", subCount);
        // This is false both when no row of the series exists and when updateRows caught an
        // exception and reported 0.
        return updateRows(seriesId, "series_id = ?", values) > 0;
    }

    /**
     * Like updateProgress, but also overwrites total_count and module_id. The file name is written
     * only when it is given, so passing null keeps the stored one.
     */
    public boolean updatePlayInfo(String seriesId, int currentPlay, int currentPlayTime, int subCount,
            int totalCount, int moduleId, String videoFileName) {
        try {
            ContentValues values = new ContentValues();
            values.put("current_play", currentPlay);
            values.put("current_play_time", currentPlayTime);
            values.put("last_progress", subCount);
            values.put("total_count", totalCount);
            values.put("module_id", moduleId);
            if (videoFileName != null) {
                values.put("video_file_name", videoFileName);
            }
            return updateRows(seriesId, "series_id = ?", values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Spins in 10 ms steps while another thread holds the database lock. If the current thread
     * holds it, for example inside its own transaction, the update runs at once. An interrupt is
     * swallowed and the wait goes on.
     */
    private synchronized int updateRows(String whereArg, String where, ContentValues values) {
        try {
            while (database.isDbLockedByOtherThreads()) {
                AppLog.log(TAG, "update === db is locked by other or current threads!");
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // whereArg fills the single placeholder in where, so every caller passes a clause with
            // exactly one "?".
            String whereArgs[] = new String[] { whereArg };
            return !(database instanceof SQLiteDatabase) ? database.update("play_list", values, where, whereArgs)
                    : NBSSQLiteInstrumentation.update(database, "play_list", values, where, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Sets last_play and module_id on every row of the series. The result is true if any row
     * changed.
     */
    public boolean updateLastPlay(String seriesId, int lastPlay, int moduleId) {
        boolean updated = false;
        try {
            ContentValues values = new ContentValues();
            values.put("last_play", lastPlay);
            values.put("module_id", moduleId);
            updated = updateRows(seriesId, "series_id = ?", values) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return updated;
    }

    /**
     * The row is chosen by the videoId argument, not by the bean. If the bean carries a different
     * non-null video id, the row's video_id is rewritten to that value.
     */
    public boolean updateByVideoId(String videoId, SSVideoPlayListBean playlist) {
        return updateRows(videoId, "video_id = ?", toContentValues(playlist)) > 0;
    }

    /**
     * The row is chosen by the argument, and a non-null file name in the bean replaces the stored
     * one.
     */
    public boolean updateByVideoFileName(String videoFileName, SSVideoPlayListBean playlist) {
        return updateRows(videoFileName, "video_file_name = ?", toContentValues(playlist)) > 0;
    }
}
