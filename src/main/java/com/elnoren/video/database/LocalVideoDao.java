/*
 * Maps SSVideoLocalVideoBean objects to and from rows of the local-video table named in
 * VideoDbContract.LocalVideoTable, and runs the inserts, updates, deletes and lookups on it.
 * Writes turn a bean into ContentValues with toContentValues, which skips null fields, and reads
 * turn each cursor row back into a bean with fromCursor, which looks up every column the bean
 * holds by name. All methods go through the one SQLiteDatabase opened when the singleton is built.
 * The insert, update and delete methods are synchronized on the instance, while the lookups take
 * no lock. Status queries split rows on the download status column: equal to 0 versus greater than
 * 0.
 */
package com.elnoren.video.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.sql.SQLException;
import java.util.LinkedList;

/**
 * 已缓存的视频数据表管理类
 */
@NBSInstrumented
public class LocalVideoDao {

    /**
     * Lazily created singleton, created under the class lock in getInstance.
     */
    private static LocalVideoDao instance;
    /**
     * Opens the database in the constructor and is closed together with it in closeDatabase.
     */
    private VideoDatabaseManager helper;
    /**
     * Shared by every method; it stays null if getDatabase throws SQLException in the constructor.
     */
    private SQLiteDatabase database;

    private LocalVideoDao(Context context) {
        helper = new VideoDatabaseManager(context);
        try {
            // Only opens the database; unlike DownloadDataDao, no table creation step is run here.
            database = helper.getDatabase();
        } catch (SQLException e) {
            // The error is only printed, so getInstance still returns an instance whose database
            // is null.
            e.printStackTrace();
        }
    }

    public static synchronized LocalVideoDao getInstance(Context context) {
        if (instance == null) {
            // Built from the application context, so the singleton does not keep the caller's
            // context.
            instance = new LocalVideoDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 插入单条已缓存的视频
     */
    public synchronized long insertVideo(SSVideoLocalVideoBean video) {
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        // Passed as the null column hack: if toContentValues gives no values at all, SQLite
        // inserts a row with this column set to NULL instead of rejecting an empty insert.
        String nullColumnHack = VideoDbContract.LocalVideoTable.videoIdColumn;
        ContentValues values = toContentValues(video);
        // For any non-null db the instanceof test is true, so calls go through
        // NBSSQLiteInstrumentation; the direct call runs only when db is null. Every method below
        // routes the same way. insert returns the new row id, or -1 on error.
        if (!(db instanceof SQLiteDatabase)) {
            return db.insert(table, nullColumnHack, values);
      	}else {
      	   return NBSSQLiteInstrumentation.insert( db, table, nullColumnHack, values);
      	}
    }

    /**
     * Only non-null bean fields are copied, so on update a null field leaves its column as it was,
     * and on insert the column is left out of the statement. For example, a bean with only a video
     * id and a name set updates just those two columns plus the module id.
     */
    public ContentValues toContentValues(SSVideoLocalVideoBean video) {
        ContentValues values = new ContentValues();
        if (video.getSeriesId() != null) {
            values.put(VideoDbContract.LocalVideoTable.seriesIdColumn, video.getSeriesId());
        }

        if (video.getVideoId() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoIdColumn, video.getVideoId());
        }

        if (video.getVideoName() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoNameColumn, video.getVideoName());
        }

        if (video.getSpeaker() != null) {
            values.put(VideoDbContract.LocalVideoTable.speakerColumn, video.getSpeaker());
        }
        if (video.getCateId() != null) {
            values.put(VideoDbContract.LocalVideoTable.categoryIdColumn, video.getCateId());
        }
        if (video.getCoverName() != null) {
            values.put(VideoDbContract.LocalVideoTable.coverNameColumn, video.getCoverName());
        }

        if (video.getFileName() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoFileNameColumn, video.getFileName());
        }

        if (video.getLocalPath() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoLocalPathColumn, video.getLocalPath());
        }

        if (video.getDownloadStatus() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoDownloadStatusColumn, video.getDownloadStatus());
        }
        if (video.getDownloadProgress() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoDownloadProgressColumn, video.getDownloadProgress());
        }
        if (video.getRemoteCoverUrl() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoDownloadRemoteCoverUrlColumn, video.getRemoteCoverUrl());
        }
        if (video.getFileLength() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoFileLengthColumn, video.getFileLength());
        }

        if (video.getRemoteFileUrl() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoDownloadRemoteFileUrlColumn, video.getRemoteFileUrl());
        }
        if (video.getAbstracts() != null) {
            values.put(VideoDbContract.LocalVideoTable.videoAbstractColumn, video.getAbstracts());
        }
        // Unlike the other fields this one is put with no null check, so every insert or update
        // built here writes the module id column.
        values.put(VideoDbContract.LocalVideoTable.moduleIdColumn, video.getModuleId());
        return values;
    }

    /**
     * 删除所有已缓存的视频
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        // A null where clause matches every row; the result is true only if at least one row was
        // removed, so an already empty table gives false.
        String whereClause = null;
        String[] whereArgs = null;
      	if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs) > 0;
      	}else {
      	    return NBSSQLiteInstrumentation.delete( db, table, whereClause, whereArgs) > 0;
      	}
    }

    /**
     * 删除指定视频ID的已缓存的视频
     */
    public synchronized boolean deleteByVideoId(String videoId) {
        // Removes every row with this video id, not only the first; true when one or more were
        // removed.
        String whereClause = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{videoId};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs) > 0;
      	}else {
      	    return NBSSQLiteInstrumentation.delete( db, table, whereClause, whereArgs) > 0;
      	}
    }

    /**
     * 删除指定文件名的已缓存的视频
     */
    public synchronized boolean deleteByFileName(String fileName) {
        // Matches on the stored file name, which toContentValues writes only when the bean's file
        // name was non-null.
        String whereClause = VideoDbContract.LocalVideoTable.videoFileNameColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{fileName};
        if (!(db instanceof SQLiteDatabase)) {
            return db.delete(table, whereClause, whereArgs) > 0;
      	}else {
            return NBSSQLiteInstrumentation.delete( db, table, whereClause, whereArgs) > 0;
      	}
    }

    /**
     * 获取所有已缓存视频数据
     */
    public LinkedList<SSVideoLocalVideoBean> getAll() {
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
            // Null columns select every column, which fromCursor needs because it looks each one
            // up by name.
            cursor = db.query(table, null, null, null, null, null, null);
      	}else {
      	    cursor = NBSSQLiteInstrumentation.query( db, table, null, null, null, null, null, null);
      	}

        // The list stays null only if no cursor comes back; an empty table gives an empty list.
        LinkedList<SSVideoLocalVideoBean> list = null;
        if (cursor != null) {
            list = new LinkedList<SSVideoLocalVideoBean>();
            while (cursor.moveToNext()) {
                list.add(fromCursor(cursor));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Reads only the row the cursor is on; the caller moves and closes the cursor. The cursor must
     * carry every column named below, so a cursor from a narrowed projection such as the one in
     * isAbsent cannot be passed here.
     */
    public SSVideoLocalVideoBean fromCursor(Cursor cursor) {
        SSVideoLocalVideoBean video = new SSVideoLocalVideoBean();
        video.setSeriesId(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.seriesIdColumn)));
        video.setVideoId(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoIdColumn)));
        video.setVideoName(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoNameColumn)));
        video.setSpeaker(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.speakerColumn)));
        video.setCateId(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.categoryIdColumn)));
        video.setCoverName(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.coverNameColumn)));
        video.setFileName(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoFileNameColumn)));
        video.setLocalPath(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoLocalPathColumn)));
        // File length, status, progress and module id are read as int, matching the int setters
        // fed here.
        video.setFileLength(cursor.getInt(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoFileLengthColumn)));
        video.setDownloadStatus(cursor.getInt(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoDownloadStatusColumn)));
        video.setDownloadProgress(cursor.getInt(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoDownloadProgressColumn)));
        video.setRemoteCoverUrl(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoDownloadRemoteCoverUrlColumn)));
        video.setRemoteFileUrl(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoDownloadRemoteFileUrlColumn)));
        video.setAbstracts(cursor.getString(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.videoAbstractColumn)));
        video.setModuleId(cursor.getInt(cursor.getColumnIndex(VideoDbContract.LocalVideoTable.moduleIdColumn)));
        return video;
    }

    /**
     * 根据视频ID查询已缓存的视频
     */
    public SSVideoLocalVideoBean getByVideoId(String videoId) {
        // If several rows share the video id, only the first one returned is mapped; no match
        // gives null.
        String selection = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";

        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor=null;
     	if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
      	}

        SSVideoLocalVideoBean video = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                video = fromCursor(cursor);
            }
            cursor.close();
        }
        return video;
    }

    /**
     * 检测指定视频ID的视频记录是否存在
     */
    public boolean existsByVideoId(String videoId) {
        // Fetches whole rows just to count them; the answer is true when at least one row has this
        // video id.
        String selection = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor=null;
     	if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
      	}

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
        }
        cursor.close();
        return count > 0;
    }

    /**
     * 根据分类ID查询已缓存的视频列表
     */
    public LinkedList<SSVideoLocalVideoBean> getByCateId(String cateId) throws SQLException {
        // Returns every row in the category, or an empty list when none match.
        String selection = VideoDbContract.LocalVideoTable.categoryIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{cateId};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query( db, table, null, selection, selectionArgs, null, null, null);
      	}
        LinkedList<SSVideoLocalVideoBean> list = new LinkedList<SSVideoLocalVideoBean>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据模块ID查询下载状态大于0的列表
     */
    public LinkedList<SSVideoLocalVideoBean> getDownloadedByModule(int moduleId) {
        // Strictly greater than 0 together with the module id; getUndownloadedByModule covers
        // status 0, so rows with a negative or NULL status appear in neither list.
        String selection = VideoDbContract.LocalVideoTable.videoDownloadStatusColumn + " > 0 and "
                + VideoDbContract.LocalVideoTable.moduleIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        // Selection arguments are strings, so the int module id is bound as its decimal text, for
        // example 5 as "5".
        String[] selectionArgs = new String[]{String.valueOf(moduleId)};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query( db, table, null, selection, selectionArgs, null, null, null);
      	}
        LinkedList<SSVideoLocalVideoBean> list = new LinkedList<SSVideoLocalVideoBean>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据模块ID查询下载状态为0的列表
     */
    public  LinkedList<SSVideoLocalVideoBean> getUndownloadedByModule(int moduleId) {
        // Status exactly 0 in the given module; together with getDownloadedByModule it splits the
        // module's rows whose status is 0 or above.
        String selection = VideoDbContract.LocalVideoTable.videoDownloadStatusColumn + " = 0 and "
                + VideoDbContract.LocalVideoTable.moduleIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{String.valueOf(moduleId)};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
      	}
        LinkedList<SSVideoLocalVideoBean> list = new LinkedList<SSVideoLocalVideoBean>();
        while (cursor.moveToNext()) {
            list.add(fromCursor(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * 根据视频名称查询指定已缓存视频
     */
    public SSVideoLocalVideoBean getByVideoName(String videoName) throws SQLException {
        // Names need not be unique here; only the first matching row is mapped, and no match gives
        // null.
        String selection = VideoDbContract.LocalVideoTable.videoNameColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{videoName};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query( db, table, null, selection, selectionArgs, null, null, null);
      	}

        SSVideoLocalVideoBean video = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                video = fromCursor(cursor);
            }
            cursor.close();
        }
        return video;
    }

    /**
     * 根据文件名查询指定已缓存的视频
     */
    public SSVideoLocalVideoBean getByFileName(String fileName) {
        // First row with this file name, or null when there is none.
        String selection = VideoDbContract.LocalVideoTable.videoFileNameColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] selectionArgs = new String[]{fileName};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, null, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, null, selection, selectionArgs, null, null, null);
      	}

        SSVideoLocalVideoBean video = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                video = fromCursor(cursor);
            }
            cursor.close();
        }
        return video;
    }

    /**
     * 判断数据表是否为空
     */
    public boolean isEmpty() {
        // the limit clause is appended to the table name passed to query()
        String table = VideoDbContract.LocalVideoTable.tableName + " limit 1";
        SQLiteDatabase db = database;
        // Only the id column is fetched, since only the row count matters; with limit 1 the count
        // is 0 or 1.
        String[] columns = new String[]{VideoDbContract.LocalVideoTable.videoIdColumn};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, columns, null, null, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, columns, null, null, null, null, null);
      	}
        // If no cursor comes back the answer is false, meaning the table is reported as not empty.
        boolean isEmpty = false;
        if (cursor != null) {
            isEmpty = cursor.getCount() <= 0;
            cursor.close();
        }
        return isEmpty;
    }

    /**
     * 判断视频是否不存在
     */
    public boolean isAbsent(String videoId) {
        String selection = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        // The three-column projection only narrows what is read; the answer depends on the row
        // count alone.
        String[] columns = new String[]{VideoDbContract.LocalVideoTable.videoIdColumn,
                VideoDbContract.LocalVideoTable.videoNameColumn,
                VideoDbContract.LocalVideoTable.speakerColumn};
        String[] selectionArgs = new String[]{videoId};
        Cursor cursor=null;
        if (!(db instanceof SQLiteDatabase)) {
             cursor = db.query(table, columns, selection, selectionArgs, null, null, null);
      	}else {
       	    cursor = NBSSQLiteInstrumentation.query(db, table, columns, selection, selectionArgs, null, null, null);
      	}

        // If no cursor comes back the answer is false, so the video is reported as present.
        boolean isAbsent = false;
        if (cursor != null) {
            isAbsent = cursor.getCount() <= 0;
            cursor.close();
        }
        return isAbsent;
    }

    /**
     * 更新视频数据
     */
    public synchronized boolean updateVideo(SSVideoLocalVideoBean video) {
        // Matches on the bean's own video id; the call nests on the same monitor, which Java
        // allows for a thread that already holds it.
        return updateVideoById(video.getVideoId(), video);
    }

    /**
     * 更新下载状态
     */
    public synchronized boolean updateDownloadStatus(String videoId, int downloadStatus) {
        // Only the status column is written; the result is true when at least one row with this
        // video id matched.
        String whereClause = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        ContentValues values = new ContentValues();
        values.put(VideoDbContract.LocalVideoTable.videoDownloadStatusColumn, downloadStatus);
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{videoId};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs) > 0;
      	}else {
       	    return NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs) > 0;
      	}
    }

    public synchronized boolean updateFileLength(String videoId, int fileLength) {
        // Only the file length column is written, for every row with this video id.
        String whereClause = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        ContentValues values = new ContentValues();
        values.put(VideoDbContract.LocalVideoTable.videoFileLengthColumn, fileLength);
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{videoId};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs) > 0;
      	}else {
       	    return NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs) > 0;
      	}

    }

    /**
     * 根据videoId，更新视频数据
     */
    public synchronized boolean updateVideoById(String videoId, SSVideoLocalVideoBean video) {
        // The argument picks the rows while the values come from the bean, so a non-null bean id
        // that differs from the argument rewrites the matched rows' video id.
        String whereClause = VideoDbContract.LocalVideoTable.videoIdColumn + " = ?";
        ContentValues values = toContentValues(video);
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{videoId};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs) > 0;
      	}else {
       	    return NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs) > 0;
      	}
    }

    /**
     * 根据远程URL，更新视频数据
     */
    public synchronized boolean updateVideoByRemoteUrl(String remoteFileUrl, SSVideoLocalVideoBean video) {
        // Every row with this remote file URL gets the same values, including the bean's video id
        // when that is non-null.
        String whereClause = VideoDbContract.LocalVideoTable.videoDownloadRemoteFileUrlColumn + " = ?";
        ContentValues values = toContentValues(video);
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        String[] whereArgs = new String[]{remoteFileUrl};
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, whereArgs) > 0;
      	}else {
       	    return NBSSQLiteInstrumentation.update(db, table, values, whereClause, whereArgs) > 0;
      	}
    }

    /**
     * 重置数据表，下载状态为1的记录改为2
     */
    public synchronized boolean resetDownloading() {
        // The literal 1 sits in the clause, so no where arguments are passed. For example, rows
        // with statuses 0, 1, 1 and 2 become 0, 2, 2 and 2 and the call returns true; with no
        // status-1 rows it returns false.
        String whereClause = VideoDbContract.LocalVideoTable.videoDownloadStatusColumn + " = 1";
        ContentValues values = new ContentValues();
        values.put(VideoDbContract.LocalVideoTable.videoDownloadStatusColumn, 2);
        SQLiteDatabase db = database;
        String table = VideoDbContract.LocalVideoTable.tableName;
        if (!(db instanceof SQLiteDatabase)) {
            return db.update(table, values, whereClause, null) > 0;
      	}else {
       	    return NBSSQLiteInstrumentation.update(db, table, values, whereClause, null) > 0;
      	}
    }

    private void closeDatabase() {
        // Returns early when the handle is already closed; otherwise it closes the database and
        // then the helper, and any exception is only printed.
        if (!database.isOpen()) return;
        try {
            database.close();
            helper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
