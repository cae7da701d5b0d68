/*
 * Stores download tasks in a single SQLite table and turns its rows back into DownloadTask
 * objects. One schema builder serves both fresh creation and the rebuild done when upgrading from
 * a version below 3, which copies old rows inside a transaction. Every write converts a task
 * through toContentValues. Every query selects the same thirteen columns in the same order and
 * rebuilds tasks by column position. Updates and deletes match rows by the text task id, not the
 * autoincrement row key, while the download URL is the column the schema holds unique.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Every database operation goes through the NBSSQLiteInstrumentation wrappers, which take the
 * SQLiteDatabase as their first argument, instead of calling execSQL, query, insert, update or
 * delete on the database directly.
 */
@NBSInstrumented
public class DownloadDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "DownloadDBHelper";

    private static final String TABLE_NAME = "download";

    /**
     * Integer key that SQLite assigns and autoincrements. The code only uses it to sort
     * newest-first, and the upgrade keeps its values because the copy names this column
     * explicitly.
     */
    private static final String COLUMN_ID = "_id";

    /**
     * Text task id taken from DownloadTask.getId(). It is the key that queryTaskById, updateTask
     * and deleteTask match on, but the schema does not declare it unique.
     */
    private static final String COLUMN_TASK_ID = "id";

    /**
     * Declared unique in the table, so the database refuses a second row with the same URL.
     */
    private static final String COLUMN_DOWNLOAD_URL = "downloadUrl";

    /**
     * Holds the enum constant as text written by toString(). The query methods read it back with
     * DownloadState.valueOf, so the two must produce the same spelling.
     */
    private static final String COLUMN_DOWNLOAD_STATE = "downloadState";

    private static final String COLUMN_FILE_PATH = "filepath";

    private static final String COLUMN_FILE_NAME = "filename";

    private static final String COLUMN_TITLE = "title";

    private static final String COLUMN_THUMBNAIL = "thumbnail";

    private static final String COLUMN_FINISHED_SIZE = "finishedSize";

    private static final String COLUMN_TOTAL_SIZE = "totalSize";

    private static final String COLUMN_ENCLOSURE = "enclosure";

    private static final String COLUMN_ENCLOSURE_1 = "enclosure_1";

    /**
     * Integer category. queryVisibleTasks excludes -2 and queryTasksInDefaultCategory selects 0
     * and 1.
     */
    private static final String COLUMN_CATE_ID = "cateId";

    /**
     * Task content text. It is written only when non-empty and is not among the columns copied
     * during the upgrade.
     */
    private static final String COLUMN_JSON = "json";

    /**
     * Opening a database created with a version below this one makes SQLiteOpenHelper call
     * onUpgrade with the older number.
     */
    private static final int DATABASE_VERSION = 3;

    /**
     * The name is the database file name. A null cursor factory means the platform's default
     * cursors are used.
     */
    public DownloadDbHelper(Context context, String name) {
        super(context, name, null, DATABASE_VERSION);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no tables yet. It logs the
     * generated statement before executing it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "create download table.");
        String sql = buildCreateTableSql();
        Log.i(TAG, sql);
        NBSSQLiteInstrumentation.execSQL(db, sql);
    }


    /**
     * Shared by onCreate and migrateTable so that a new database and an upgraded one end up with
     * the same columns and constraints.
     */
    @NonNull
    private String buildCreateTableSql() {
        return new StringBuffer("create table ")
                .append(TABLE_NAME)
                .append("(")
                .append(COLUMN_ID)
                .append(" integer primary key autoincrement, ")
                .append(COLUMN_DOWNLOAD_URL)
                .append(" text unique, ")
                .append(COLUMN_DOWNLOAD_STATE)
                .append(" text,")
                .append(COLUMN_FILE_PATH)
                .append(" text, ")
                .append(COLUMN_FILE_NAME)
                .append(" text, ")
                .append(COLUMN_TITLE)
                .append(" text, ")
                .append(COLUMN_THUMBNAIL)
                .append(" text, ")
                .append(COLUMN_ENCLOSURE)
                .append(" text, ")
                .append(COLUMN_ENCLOSURE_1)
                .append(" text, ")
                .append(COLUMN_TASK_ID)
                .append(" text, ")
                .append(COLUMN_JSON)
                .append(" text, ")
                .append(COLUMN_FINISHED_SIZE)
                .append(" integer, ")
                .append(COLUMN_TOTAL_SIZE)
                .append(" integer,")
                .append(COLUMN_CATE_ID)
                .append(" integer)")
                .toString();
    }

    /**
     * For example, a database at version 1 or 2 is rebuilt, while a database already at 3 is left
     * untouched. A future version bump needs its own branch here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 3) {
            migrateTable(db);
        }
    }

    /**
     * Recreates the table with the current schema and copies the existing rows into it.
     */
    private void migrateTable(SQLiteDatabase db) {
        // Column list used for both sides of the copy. It leaves out the json column, so every
        // migrated row gets a NULL json value. It also requires the old table to already have each
        // listed column, otherwise the SELECT fails.
        StringBuilder oldColumns = new StringBuilder();
        oldColumns.append(COLUMN_ID);
        oldColumns.append(",");
        oldColumns.append(COLUMN_DOWNLOAD_URL);
        oldColumns.append(",");
        oldColumns.append(COLUMN_DOWNLOAD_STATE);
        oldColumns.append(",");
        oldColumns.append(COLUMN_FILE_PATH);
        oldColumns.append(",");
        oldColumns.append(COLUMN_FILE_NAME);
        oldColumns.append(",");
        oldColumns.append(COLUMN_TITLE);
        oldColumns.append(",");
        oldColumns.append(COLUMN_THUMBNAIL);
        oldColumns.append(",");
        oldColumns.append(COLUMN_ENCLOSURE);
        oldColumns.append(",");
        oldColumns.append(COLUMN_ENCLOSURE_1);
        oldColumns.append(",");
        oldColumns.append(COLUMN_TASK_ID);
        oldColumns.append(",");
        oldColumns.append(COLUMN_FINISHED_SIZE);
        oldColumns.append(",");
        oldColumns.append(COLUMN_TOTAL_SIZE);
        oldColumns.append(",");
        oldColumns.append(COLUMN_CATE_ID);

        // Naming the columns on both sides makes the copy independent of column order, which
        // differs from the CREATE statement.
        String migrateSql = "INSERT INTO " + TABLE_NAME + "(" + oldColumns.toString() + ") "
                + "SELECT " + oldColumns.toString() + " FROM " + TABLE_NAME + "_temp";

        // The rename, create, copy and drop steps either all take effect or none do, so a failure
        // never leaves the renamed table behind without its replacement.
        db.beginTransaction();
        try {
            // The rename must come first to free the table name for the recreated table with the
            // new schema.
            NBSSQLiteInstrumentation.execSQL(db,"ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_temp");

            String createSql = buildCreateTableSql();
            NBSSQLiteInstrumentation.execSQL(db,createSql);

            NBSSQLiteInstrumentation.execSQL(db,migrateSql);

            // Dropped only after the copy has read every row from the temporary table.
            NBSSQLiteInstrumentation.execSQL(db,"DROP TABLE " + TABLE_NAME + "_temp");

            db.setTransactionSuccessful();
        }catch(SQLException e){
            e.printStackTrace();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Inserts a new row with all columns from toContentValues. A task whose URL is already stored
     * conflicts with the unique constraint.
     */
    void insertTask(DownloadTask task) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(task);
        NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values);
    }

    /**
     * Returns the task stored under this URL, or null when no row matches or the cursor is null.
     */
    DownloadTask queryTaskByUrl(String url) {
        SQLiteDatabase db = getReadableDatabase();
        DownloadTask downloadTask = null;

        // The order of this array fixes the positions used below: 0 url, 1 state, 2 path, 3 name,
        // 4 title, 5 thumbnail, 6 finished, 7 total, 8 enclosure, 9 task id, 10 category, 11
        // enclosure_1, 12 json.
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE, COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        String selection = COLUMN_DOWNLOAD_URL + "=?";
        String[] args = {url};

        Cursor c =  NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, args, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                // Constructor arguments by position: task id, url, path, name, title, thumbnail,
                // enclosure, enclosure_1, category. Reordering the columns array would silently
                // shift these fields.
                downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                // valueOf throws if the stored state is null or not an exact constant name.
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                // Both sizes are read with getInt, so the stored integers come back as 32-bit
                // ints.
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                // Looks the json column up by name, which resolves to position 12 here, and yields
                // null for rows that never stored content.
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                // The URL is unique, so at most one row can match, and the break makes that single
                // row the result.
                break;
            }
            c.close();
        }
        return downloadTask;
    }

    /**
     * Same mapping as queryTaskById's URL counterpart, but matched on the non-unique task id, so
     * with several matches the first row the cursor returns wins. Any exception, including a bad
     * state name, is caught and yields null.
     */
    DownloadTask queryTaskById(String taskId) {
        SQLiteDatabase db = getReadableDatabase();
        DownloadTask downloadTask = null;
        try{
            String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                    COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE, COLUMN_THUMBNAIL,
                    COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE,COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
            String selection = COLUMN_TASK_ID + "=?";
            String[] args = {taskId};

            Cursor c =  NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, args, null, null, null);

            if (c != null) {
                while (c.moveToNext()) {
                    downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                            ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                    downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                    downloadTask.setFinishedSize(c.getInt(6));
                    downloadTask.setTotalSize(c.getInt(7));
                    downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                    break;
                }
                c.close();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return downloadTask;
    }

    /**
     * query all downloads in the table
     */
    List<DownloadTask> queryAllTasks() {
        // Returns an empty list, not null, when the table has no rows or the cursor is null. Rows
        // appear in whatever order SQLite returns them.
        List<DownloadTask> result = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE, COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };

        Cursor c =  NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, null, null, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }

    /**
     * query the downloads whose category is not -2
     */
    List<DownloadTask> queryVisibleTasks() {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE, COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        // The bound "-2" has no affinity, so SQLite compares it numerically against the integer
        // column. Rows whose category is NULL are also excluded, because NULL != -2 is not true.
        String selection = COLUMN_CATE_ID + "!=?";
        String[] args = {"-2"};

        Cursor c =  NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, args, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }
    /**
     * Exact-match lookup on the enclosure column. Several rows can share one value, so a list is
     * returned, empty when none match.
     */
    public List<DownloadTask> queryTasksByEnclosure(String enclosure) {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE, COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        String selection = COLUMN_ENCLOSURE + "=?";
        String[] args = {enclosure};

        Cursor c =  NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, args, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }
    List<DownloadTask> queryInitializedTasks() {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE,COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        // Matches the text written by toContentValues, which stores getDownloadState().toString().
        String selection = COLUMN_DOWNLOAD_STATE + "=?";
        String[] args = {DownloadState.INITIALIZE.toString()};

        Cursor c = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, args, null, null, null);

        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask = new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }
    List<DownloadTask> queryFinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE,COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        // Uses a literal state name instead of a bound argument. Results come newest first by
        // descending row key.
        String selection = COLUMN_DOWNLOAD_STATE + "='FINISHED'";

        Cursor c = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_ID + " desc");

        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask =new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }

    List<DownloadTask> queryTasksInDefaultCategory() {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE,COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        // Selects categories 0 and 1, newest first. Rows with NULL category are not included.
        String selection = COLUMN_CATE_ID + " in (0, 1)";

        Cursor c = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_ID + " desc");

        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask =new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }

    List<DownloadTask> queryUnfinishedTasks() {
        List<DownloadTask> result = new ArrayList<>();

        SQLiteDatabase db = getReadableDatabase();
        String[] columns = {COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATE,
                COLUMN_FILE_PATH, COLUMN_FILE_NAME, COLUMN_TITLE,COLUMN_THUMBNAIL,
                COLUMN_FINISHED_SIZE, COLUMN_TOTAL_SIZE, COLUMN_ENCLOSURE, COLUMN_TASK_ID, COLUMN_CATE_ID, COLUMN_ENCLOSURE_1,COLUMN_JSON };
        // Any state other than FINISHED matches, newest first. Rows whose state is NULL are
        // excluded, because the comparison yields NULL.
        String selection = COLUMN_DOWNLOAD_STATE + "<> 'FINISHED'";

        Cursor c = NBSSQLiteInstrumentation.query(db, TABLE_NAME, columns, selection, null, null, null, COLUMN_ID + " desc");

        if (c != null) {
            while (c.moveToNext()) {
                DownloadTask downloadTask =new DownloadTask(c.getString(9),c.getString(0), c.getString(2), c.getString(3)
                        ,c.getString(4),c.getString(5),c.getString(8),c.getString(11),c.getInt(10));
                downloadTask.setDownloadState(DownloadState.valueOf(c.getString(1)));
                downloadTask.setFinishedSize(c.getInt(6));
                downloadTask.setTotalSize(c.getInt(7));
                downloadTask.setContent(c.getString(c.getColumnIndex(COLUMN_JSON)));
                result.add(downloadTask);
            }
            c.close();
        }

        return result;
    }

    /**
     * Rewrites every column, the URL included, for all rows with the task's id. When the content
     * is empty, the json column is left out of the values and keeps its stored text.
     */
    void updateTask(DownloadTask downloadTask) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = toContentValues(downloadTask);
        String selection = COLUMN_TASK_ID + "=?";
        String[] args = {downloadTask.getId()};
        NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, selection, args);
    }

    /**
     * Removes every row that carries this task id. No row is touched when none match.
     */
    void deleteTask(DownloadTask downloadTask) {
        SQLiteDatabase db = getWritableDatabase();
        String selection = COLUMN_TASK_ID + "=?";
        String[] args = {downloadTask.getId()};
        NBSSQLiteInstrumentation.delete(db, TABLE_NAME, selection, args);
    }

    /**
     * Single mapping from a task to columns, used by both insert and update. getDownloadState()
     * must not be null, because toString() is called on it.
     */
    private ContentValues toContentValues(DownloadTask downloadTask) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOAD_URL, downloadTask.getUrl());
        values.put(COLUMN_DOWNLOAD_STATE, downloadTask.getDownloadState().toString());
        values.put(COLUMN_FILE_PATH, downloadTask.getFilePath());
        values.put(COLUMN_FILE_NAME, downloadTask.getFileName());
        values.put(COLUMN_TITLE, downloadTask.getTitle());
        values.put(COLUMN_THUMBNAIL, downloadTask.getThumbnail());
        values.put(COLUMN_FINISHED_SIZE, downloadTask.getFinishedSize());
        values.put(COLUMN_TOTAL_SIZE, downloadTask.getTotalSize());
        values.put(COLUMN_ENCLOSURE, downloadTask.getEnclosure());
        values.put(COLUMN_TASK_ID, downloadTask.getId());
        values.put(COLUMN_CATE_ID, downloadTask.getCateId());
        values.put(COLUMN_ENCLOSURE_1, downloadTask.getEnclosure1());
        // Skipping empty content means an insert leaves json NULL and an update keeps the
        // previously stored json.
        if (!TextUtils.isEmpty(downloadTask.getContent())){
            values.put(COLUMN_JSON, downloadTask.getContent());
        }

        return values;
    }

}
