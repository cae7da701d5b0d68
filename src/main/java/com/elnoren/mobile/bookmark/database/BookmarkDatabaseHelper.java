/*
 * Stores bookmarks in one SQLite table named bookmark and maps them to and from Bookmark objects.
 * fillValues and readBookmark are the two column mappings that the typed insert, update and read
 * methods share. queryBookmarks, insertValues, deleteWhere and updateWhere instead pass
 * caller-built clauses and ContentValues straight to the table. Databases older than version 4 are
 * rebuilt inside one transaction and their rows copied across. Statements run through the
 * NBSSQLiteInstrumentation wrappers, which take the database as their first argument.
 */
package com.elnoren.mobile.bookmark.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.bookmark.Bookmark;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookmarkDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "resbookmark.db";
    /**
     * SQLiteOpenHelper compares this with the stored version and calls onUpgrade when it is
     * higher; onUpgrade only acts on versions below 4.
     */
    public static final int DATABASE_VERSION = 4;
    public static final String TABLE_NAME = "bookmark";
    /**
     * Text identifier of the bookmark; lookups, deletes and updates by id match on this column,
     * not on the autoincrement _id, and nothing in the schema makes it unique.
     */
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_COURSE_ID = "courseId";
    public static final String COLUMN_CHAPTER_ID = "chapterId";
    public static final String COLUMN_COURSE_NAME = "courseName";
    public static final String COLUMN_CHAPTER_NAME = "chapterName";
    public static final String COLUMN_CREATE_TIME = "createTime";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_USER_PID = "userPid";
    public static final String COLUMN_PATH = "path";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_COURSE_URL = "courseUrl";
    /**
     * Holds the raw JSON text that BookmarkLoader parses for author and cover.
     */
    public static final String COLUMN_JSON_INFO = "jsoninfo";
    /**
     * Autoincrement primary key; its value is what insert returns as the new row id.
     */
    private static final String COLUMN_ROW_ID = "_id";
    public BookmarkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; existing databases reach the current
        // schema through migrateTable instead.
        String createTableSql = createTableSql();
        if (db instanceof SQLiteDatabase) {

            NBSSQLiteInstrumentation.execSQL(db, createTableSql);
        } else {

            db.execSQL(createTableSql);
        }
    }

    /**
     * Builds the current schema, shared by onCreate and migrateTable, so a column added here
     * reaches new and upgraded databases alike. createTime is declared Long, which under SQLite's
     * type-name rules gives the column numeric affinity.
     */
    private String createTableSql() {
        return (new StringBuilder())
                .append("create table ").append(TABLE_NAME).append("(")
                .append(COLUMN_ROW_ID).append(" integer primary key autoincrement").append(", ")
                .append(COLUMN_ID).append(" text,")
                .append(COLUMN_COURSE_ID).append(" text,")
                .append(COLUMN_CHAPTER_ID).append(" text,")
                .append(COLUMN_COURSE_NAME).append(" text,")
                .append(COLUMN_CHAPTER_NAME).append(" text,")
                .append(COLUMN_CREATE_TIME).append(" Long,")
                .append(COLUMN_CONTENT).append(" text,")
                .append(COLUMN_PATH).append(" text,")
                .append(COLUMN_USER_PID).append(" text,")
                .append(COLUMN_COURSE_URL).append(" text,")
                .append(COLUMN_JSON_INFO).append(" text,")
                .append(COLUMN_TYPE).append(" integer)").toString();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database first created at version 4 never enters here, and one below 4 is rebuilt
        // once, after which its stored version is 4.
        if (oldVersion < 4) {
            migrateTable(db);
        }
    }

    // Recreates the table with the current schema and copies the old rows over
    private void migrateTable(SQLiteDatabase sqLiteDatabase) {

        String TMP_TABLE_NAME = "bookmark_temp";

        // Eleven columns copied from the old table; _id and jsoninfo are not listed, so migrated
        // rows get new _id values and a null jsoninfo. Every listed column must exist in the old
        // table or the INSERT … SELECT fails and the transaction rolls back.
        StringBuilder columns = new StringBuilder();
        columns.append(COLUMN_ID);
        columns.append(',');
        columns.append(COLUMN_COURSE_ID);
        columns.append(',');
        columns.append(COLUMN_CHAPTER_ID);
        columns.append(',');
        columns.append(COLUMN_COURSE_NAME);
        columns.append(',');
        columns.append(COLUMN_CHAPTER_NAME);
        columns.append(',');
        columns.append(COLUMN_CREATE_TIME);
        columns.append(',');
        columns.append(COLUMN_CONTENT);
        columns.append(',');
        columns.append(COLUMN_USER_PID);
        columns.append(',');
        columns.append(COLUMN_PATH);
        columns.append(',');
        columns.append(COLUMN_TYPE);
        columns.append(',');
        columns.append(COLUMN_COURSE_URL);

        // Lists the columns by name on both sides, so the copy does not depend on column order in
        // either table.
        String migrateSql = "INSERT INTO " + TABLE_NAME +
                "(" + columns.toString() + ") " +
                "SELECT " + columns.toString() + " FROM " + TMP_TABLE_NAME;

        // All four statements run in one transaction. If any of them throws SQLException,
        // setTransactionSuccessful is skipped and endTransaction rolls back the rename as well, so
        // the old table stays as it was. The error is logged and rethrown.
        sqLiteDatabase.beginTransaction();
        try {
            // The rename comes first so that createTableSql can reuse the name bookmark for the
            // new table.
            String sql = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TMP_TABLE_NAME;
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
            } else {
                sqLiteDatabase.execSQL(sql);
            }
            String createTableSql = createTableSql();
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createTableSql);
            } else {
                sqLiteDatabase.execSQL(createTableSql);
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, migrateSql);
            } else {
                sqLiteDatabase.execSQL(migrateSql);
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                // Dropped only after the copy, so the old rows are not lost before they are in the
                // new table.
                NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE " + TMP_TABLE_NAME);
            } else {
                sqLiteDatabase.execSQL("DROP TABLE " + TMP_TABLE_NAME);
            }

            sqLiteDatabase.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    /**
     * Returns the new _id narrowed from long to int; SQLiteDatabase.insert reports a failed insert
     * as -1. A second bookmark with the same id is inserted as another row.
     */
    public int insertBookmark(Bookmark bookmark) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        fillValues(bookmark, values);
        long _id = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values)
                : db.insert(TABLE_NAME, null, values);
        return (int) _id;
    }

    /**
     * Returns how many rows were removed; every row carrying this id is deleted, not just the
     * first.
     */
    public int deleteById(String id) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "id=?";
        String[] whereArgs = {
                id
        };
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, whereArgs)
                : db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Rewrites every mapped column, id included, on all rows whose id matches the bookmark's;
     * returns the number of rows changed, 0 when none match.
     */
    public int updateBookmark(Bookmark bookmark) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        fillValues(bookmark, values);
        String whereClause = "id=?";
        String[] whereArgs = {
                bookmark.getId() + ""
        };
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, whereClause, whereArgs)
                : db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * Removes all bookmarks of one user and returns how many were deleted.
     */
    public int deleteByUserPid(String userPid) {
        SQLiteDatabase db = getWritableDatabase();
        String whereClause = "userPid=?";
        String[] whereArgs = {
                userPid
        };
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, whereArgs)
                : db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Returns the first row with this id, or null when none match or the query throws; the
     * exception is only logged and the cursor is closed in every case.
     */
    public Bookmark getBookmarkById(String id) {
        String selection = "id=?";
        String[] selectionArgs = {
                id
        };
        Cursor cur = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cur = db instanceof SQLiteDatabase
                    ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, selection, selectionArgs, null, null, null)
                    : db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
            Bookmark holder = new Bookmark();
            if (cur.moveToNext()) {
                readBookmark(cur, holder);
                return holder;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return null;
    }

    /**
     * Returns an empty list rather than null for an empty table or a failed query, with the error
     * only logged. No sort order is given, so rows come in whatever order SQLite returns them.
     */
    public List<Bookmark> getAllBookmarks() {
        List<Bookmark> result = new ArrayList<>();
        Cursor cur = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            cur = db instanceof SQLiteDatabase
                    ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, null, null, null, null, null, null)
                    : db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cur.moveToNext()) {
                Bookmark bookmark = new Bookmark();
                readBookmark(cur, bookmark);
                result.add(bookmark);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }

    /**
     * Mirror of readBookmark: insertTime is stored as createTime, puid as userPid, chapterUrl as
     * path and specialUrl as courseUrl, so a change to either mapping must be made in both.
     */
    private void fillValues(Bookmark bookmark, ContentValues values) {
        values.put(COLUMN_ID, bookmark.getId());
        values.put(COLUMN_CHAPTER_ID, bookmark.getChapterId());
        values.put(COLUMN_CHAPTER_NAME, bookmark.getChapterName());
        values.put(COLUMN_CONTENT, bookmark.getContent());
        values.put(COLUMN_COURSE_ID, bookmark.getCourseId());
        values.put(COLUMN_COURSE_NAME, bookmark.getCourseName());
        values.put(COLUMN_CREATE_TIME, bookmark.getInsertTime());
        values.put(COLUMN_USER_PID, bookmark.getPuid());
        values.put(COLUMN_PATH, bookmark.getChapterUrl());
        values.put(COLUMN_TYPE, bookmark.getType());
        values.put(COLUMN_COURSE_URL, bookmark.getSpecialUrl());
        values.put(COLUMN_JSON_INFO, bookmark.getJsonInfo());
    }

    /**
     * Expects the cursor on a row that has every column, which the null projection in both callers
     * gives; getColumnIndex returns -1 for a column the cursor lacks.
     */
    private void readBookmark(Cursor cur, Bookmark bookmark) {
        bookmark.setId(cur.getString(cur.getColumnIndex(COLUMN_ID)));
        bookmark.setContent(cur.getString(cur.getColumnIndex(COLUMN_CONTENT)));
        bookmark.setChapterId(cur.getString(cur.getColumnIndex(COLUMN_CHAPTER_ID)));
        bookmark.setChapterName(cur.getString(cur.getColumnIndex(COLUMN_CHAPTER_NAME)));
        bookmark.setInsertTime(cur.getLong(cur.getColumnIndex(COLUMN_CREATE_TIME)));
        bookmark.setCourseId(cur.getString(cur.getColumnIndex(COLUMN_COURSE_ID)));
        bookmark.setCourseName(cur.getString(cur.getColumnIndex(COLUMN_COURSE_NAME)));
        bookmark.setPuid(cur.getString(cur.getColumnIndex(COLUMN_USER_PID)));
        bookmark.setChapterUrl(cur.getString(cur.getColumnIndex(COLUMN_PATH)));
        bookmark.setSpecialUrl(cur.getString(cur.getColumnIndex(COLUMN_COURSE_URL)));
        bookmark.setType(cur.getInt(cur.getColumnIndex(COLUMN_TYPE)));
        bookmark.setJsonInfo(cur.getString(cur.getColumnIndex(COLUMN_JSON_INFO)));
    }

    /**
     * A null projection returns all columns and a null where returns all rows.
     */
    public Cursor queryBookmarks(String[] projection, String where, String[] whereParams, String sortOrder) {
        SQLiteDatabase db = getReadableDatabase();
        // sortOrder is passed to the query as its ORDER BY clause. The
        // caller must close the returned cursor.
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.query(db, TABLE_NAME, projection, where, whereParams, null, null, sortOrder)
                : db.query(TABLE_NAME, projection, where, whereParams, null, null, sortOrder);
    }

    /**
     * Inserts the caller's values as given, without fillValues, so only the keys present are set;
     * returns the new _id as int, or -1 on failure.
     */
    public int insertValues(ContentValues values) {
        SQLiteDatabase db = getReadableDatabase();
        long _id = db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.insert(db, TABLE_NAME, null, values)
                : db.insert(TABLE_NAME, null, values);
        return (int) _id;
    }

    /**
     * A null whereClause deletes every row; returns the number of rows removed.
     */
    public int deleteWhere(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getReadableDatabase();
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.delete(db, TABLE_NAME, whereClause, whereArgs)
                : db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    /**
     * Changes only the columns present in values, on rows matching the clause, and returns how
     * many rows were changed; a null clause applies to all rows.
     */
    public int updateWhere(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = getReadableDatabase();
        return db instanceof SQLiteDatabase
                ? NBSSQLiteInstrumentation.update(db, TABLE_NAME, values, whereClause, whereArgs)
                : db.update(TABLE_NAME, values, whereClause, whereArgs);
    }
}
