/*
 * Reads and writes sync records in the tb_book_sync table of the database opened through
 * BookShelfDbHelper, converting between BookSync objects and rows. A record is identified by the
 * triple of uid, source and key. Update, single lookup and single delete all match on that triple,
 * while the ByUid methods act on every record of one uid. Each method opens its own database
 * handle and closes it in finally. Errors raised after the handle is opened are printed and turned
 * into 0, null or an empty list rather than thrown.
 */
package com.elnoren.bookshelf.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BookSyncDao {

    /**
     * Made once per DAO; no database handle outlives a call, since every method closes the one it
     * opened.
     */
    private BookShelfDbHelper mHelper;

    public BookSyncDao(Context context) {
        mHelper = new BookShelfDbHelper(context);
    }

    public long insertSync(BookSync bookSync) {
        // A null record writes nothing and yields 0, the same value returned when the insert
        // throws.
        if (bookSync == null) {
            return 0;
        }

        ContentValues value = new ContentValues();
        value.put("uid", bookSync.getUid());
        value.put("source", bookSync.getSource());
        value.put("operate", bookSync.getOperate());
        value.put("key", bookSync.getKey());
        value.put("content", bookSync.getContent());

        SQLiteDatabase database = mHelper.getWritableDatabase();

        try {
            // insert returns the new row id, or -1 when SQLite rejects the row without throwing,
            // so a failed write shows up as either 0 or -1.
            return database.insert("tb_book_sync", "uid", value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the return value is computed, so the handle is closed on success and on
            // failure alike.
            database.close();
        }

        return 0;
    }

    public long updateSync(BookSync bookSync) {
        if (bookSync == null) {
            return 0;
        }

        ContentValues value = new ContentValues();
        value.put("uid", bookSync.getUid());
        value.put("source", bookSync.getSource());
        value.put("operate", bookSync.getOperate());
        value.put("key", bookSync.getKey());
        value.put("content", bookSync.getContent());

        SQLiteDatabase database = mHelper.getWritableDatabase();

        try {
            // Rows are matched on the uid, source and key triple, with source bound as its decimal
            // string, so 3 becomes "3". Those three columns are rewritten with the same values, so
            // in effect only operate and content change. The result is the number of rows updated,
            // 0 when none match.
            String sqlWhere = "uid = ? AND source = ? AND key = ? ";
            String[] selectionArgs = new String[]{bookSync.getUid(), bookSync.getSource() + "", bookSync.getKey()};

            return database.update("tb_book_sync", value, sqlWhere, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return 0;
    }

    public BookSync querySync(String uid, int source, String key) {
        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String[] columns = BookSyncTable.COLUMNS;
            String sqlWhere = "uid = ? AND source = ? AND key = ? ";
            String[] selectionArgs = new String[]{uid, source + "", key};

            cursor = database.query("tb_book_sync", columns, sqlWhere, selectionArgs, null,
                    null, null);
            BookSync bookSync;

            // Only the first matching row is returned; further matches are ignored, and null means
            // no match or a failed query.
            while (cursor.moveToNext()) {
                bookSync = new BookSync();
                // Columns are looked up by name, so BookSyncTable.COLUMNS must include all five; a
                // missing one makes the read fail and the method fall back to its error result.
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                return bookSync;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.close();
        }

        return null;
    }

    /**
     * Collects every record for one uid; an empty list means either that none were found or that
     * the query failed.
     */
    public List<BookSync> querySyncsByUid(String uid) {
        List<BookSync> bookSyncs = new ArrayList<BookSync>();

        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] columns = BookSyncTable.COLUMNS;
            String sqlWhere = "uid = ? ";
            String[] selectionArgs = new String[]{uid};

            cursor = database.query("tb_book_sync", columns, sqlWhere, selectionArgs, null,
                    null, null);

            BookSync bookSync;

            while (cursor.moveToNext()) {
                bookSync = new BookSync();
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                bookSyncs.add(bookSync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.close();
        }

        return bookSyncs;
    }

    /**
     * Uses the same row mapping with no filter, so it returns every row of the table.
     */
    public List<BookSync> querySyncs() {
        List<BookSync> bookSyncs = new ArrayList<BookSync>();

        SQLiteDatabase database = mHelper.getReadableDatabase();
        Cursor cursor = null;

        try {
            String[] columns = BookSyncTable.COLUMNS;

            cursor = database.query("tb_book_sync", columns, null, null, null,
                    null, null);

            BookSync bookSync;

            while (cursor.moveToNext()) {
                bookSync = new BookSync();
                bookSync.setUid(cursor.getString(cursor.getColumnIndex("uid")));
                bookSync.setSource(cursor.getInt(cursor.getColumnIndex("source")));
                bookSync.setOperate(cursor.getInt(cursor.getColumnIndex("operate")));
                bookSync.setKey(cursor.getString(cursor.getColumnIndex("key")));
                bookSync.setContent(cursor.getString(cursor.getColumnIndex("content")));

                bookSyncs.add(bookSync);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            database.close();
        }

        return bookSyncs;
    }

    public int deleteSync(BookSync sync) {
        SQLiteDatabase database = mHelper.getReadableDatabase();

        try {
            String sqlWhere = "uid = ? AND source = ? AND key = ? ";
            // A null sync throws here, inside the try, when its fields are read; that is caught
            // and yields 0.
            String[] whereArgs = new String[]{sync.getUid(), sync.getSource() + "", sync.getKey()};
            return database.delete("tb_book_sync", sqlWhere, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return 0;
    }

    public int deleteSyncsByUid(String uid) {

        SQLiteDatabase database = mHelper.getReadableDatabase();

        try {
            String sqlWhere = "uid = ? ";
            String[] whereArgs = new String[]{uid};
            // Removes all records of the uid and returns how many were deleted.
            return database.delete("tb_book_sync", sqlWhere, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            database.close();
        }

        return 0;
    }

}
