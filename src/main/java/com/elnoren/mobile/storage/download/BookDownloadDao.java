/*
 * Stores BookDownloadAssistInfo records, each holding a dxNumber, unitId, ssid and an extra
 * string, in the table that BookDownloadTable describes, through one shared instance. Lookups go
 * by ssid or dxNumber and read the first matching row. save picks update or insert by first
 * checking whether the ssid is already stored, and update and the single delete also match on
 * ssid. Reads use the readable database and are not synchronized, while insert, update and the
 * deletes synchronize on the instance and use the writable database.
 */
package com.elnoren.mobile.storage.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.mobile.bookshelfaction.BookDownloadAssistInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class BookDownloadDao extends BaseDao {

    /**
     * Created lazily by getInstance and then kept in this static field.
     */
    private static BookDownloadDao instance;

    private BookDownloadDao(Context context) {
        super(context);
    }

    /**
     * Synchronized so that racing first calls still build a single instance. The application
     * context is stored instead of the caller's, so an activity passed in is not kept, and context
     * arguments on later calls are ignored.
     */
    public synchronized static BookDownloadDao getInstance(Context context) {
        if (instance == null)
            instance = new BookDownloadDao(context.getApplicationContext());
        return instance;
    }

    public void release() {
    }

    /**
     * True when at least one row has this ssid. False when the database is closed, the cursor is
     * null or no row matches, and the cursor is closed before returning.
     */
    public boolean existsBySsid(String ssid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return false;
        }

        String whereClause = BookDownloadTable.ssidColumn + " = ?";
        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{ssid};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null);
        }
        boolean exists = false;
        if (cursor != null) {
            int n = cursor.getCount();
            cursor.close();
            exists = n > 0;
        }

        return exists;
    }

    /**
     * Performs the same existence check as existsBySsid, but on the dxNumber column.
     */
    public boolean existsByDxNumber(String dxNumber) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return false;
        }

        String whereClause = BookDownloadTable.dxNumberColumn + " = ?";
        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{dxNumber};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null);
        }
        if (cursor != null) {
            int n = cursor.getCount();
            cursor.close();
            return n > 0;
        }

        return false;
    }

    /**
     * Returns null for a closed database, a null cursor or no match. Otherwise it fills a new info
     * object from the first matching row only, so any further rows with the same ssid are ignored.
     */
    public BookDownloadAssistInfo queryBySsid(String ssid) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }

        String whereClause = BookDownloadTable.ssidColumn + " = ?";
        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{ssid};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null);
        }
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookDownloadAssistInfo info = new BookDownloadAssistInfo();
        if (cursor.moveToFirst()) {
            // Columns are looked up by name, so their position in the table does not matter here.
            int columnIndex = cursor.getColumnIndex(BookDownloadTable.dxNumberColumn);
            info.setDxNumber(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.unitIdColumn);
            info.setUnitid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.ssidColumn);
            info.setSsid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.dataColumn);
            info.setExtra(cursor.getString(columnIndex));
        }
        cursor.close();

        return info;
    }

    /**
     * Mirrors queryBySsid but matches on dxNumber; the first matching row wins and the cursor is
     * closed on every path that opened it.
     */
    public BookDownloadAssistInfo queryByDxNumber(String dxNumber) {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }

        String whereClause = BookDownloadTable.dxNumberColumn + " = ?";
        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{dxNumber};
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, whereClause, whereArgs, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, whereClause, whereArgs, null, null, null);
        }
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        BookDownloadAssistInfo info = new BookDownloadAssistInfo();
        if (cursor.moveToFirst()) {
            int columnIndex = cursor.getColumnIndex(BookDownloadTable.dxNumberColumn);
            info.setDxNumber(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.unitIdColumn);
            info.setUnitid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.ssidColumn);
            info.setSsid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.dataColumn);
            info.setExtra(cursor.getString(columnIndex));
        }
        cursor.close();
        return info;
    }

    /**
     * Returns null rather than an empty list when the table has no rows or cannot be read, so
     * callers must check for null before iterating.
     */
    public List<BookDownloadAssistInfo> queryAll() {
        SQLiteDatabase db = dbHelper.getReadableDb();
        if (!db.isOpen()) {
            return null;
        }

        String table = BookDownloadTable.tableName;
        Cursor cursor;
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.query(table, null, null, null, null, null, null);
        } else {
            cursor = NBSSQLiteInstrumentation.query(db, table, null, null, null, null, null, null);
        }
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        List<BookDownloadAssistInfo> list = new ArrayList<>();
        // The cursor starts before the first row, so each moveToNext call visits every row once in
        // query order.
        while (cursor.moveToNext()) {
            BookDownloadAssistInfo info = new BookDownloadAssistInfo();
            int columnIndex = cursor.getColumnIndex(BookDownloadTable.dxNumberColumn);
            info.setDxNumber(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.unitIdColumn);
            info.setUnitid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.ssidColumn);
            info.setSsid(cursor.getString(columnIndex));

            columnIndex = cursor.getColumnIndex(BookDownloadTable.dataColumn);
            info.setExtra(cursor.getString(columnIndex));

            list.add(info);
        }
        cursor.close();
        return list;
    }

    // Updates the row with the same ssid, or inserts a new one.
    public boolean save(BookDownloadAssistInfo info) {
        // info must be non-null. An ssid that is already stored goes to update, which rewrites
        // every row with that ssid; otherwise a new row is inserted.
        if (existsBySsid(info.getSsid())) {
            return update(info);
        } else {
            return insert(info);
        }
    }

    /**
     * Writes all four fields as a new row. SQLiteDatabase.insert returns the new row ID or -1 on
     * error, so n > 0 means the row was added.
     */
    public synchronized boolean insert(BookDownloadAssistInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }

        ContentValues cv = new ContentValues();
        cv.put(BookDownloadTable.dxNumberColumn, info.getDxNumber());
        cv.put(BookDownloadTable.unitIdColumn, info.getUnitid());
        cv.put(BookDownloadTable.ssidColumn, info.getSsid());
        cv.put(BookDownloadTable.dataColumn, info.getExtra());

        String table = BookDownloadTable.tableName;
        long n = -1;
        if (!(db instanceof SQLiteDatabase)) {
            n = db.insert(table, null, cv);
        } else {
            n = NBSSQLiteInstrumentation.insert(db, table, null, cv);
        }
        return n > 0;
    }

    /**
     * Matches on ssid and overwrites all four columns in every matching row. Returns true when at
     * least one row changed, so an ssid that is not stored gives false and does not insert.
     */
    public synchronized boolean update(BookDownloadAssistInfo info) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }

        String whereClause = BookDownloadTable.ssidColumn + " = ?";

        ContentValues cv = new ContentValues();
        cv.put(BookDownloadTable.dxNumberColumn, info.getDxNumber());
        cv.put(BookDownloadTable.unitIdColumn, info.getUnitid());
        cv.put(BookDownloadTable.ssidColumn, info.getSsid());
        cv.put(BookDownloadTable.dataColumn, info.getExtra());

        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{info.getSsid()};
        int n = -1;
        if (!(db instanceof SQLiteDatabase)) {
            n = db.update(table, cv, whereClause, whereArgs);
        } else {
            n = NBSSQLiteInstrumentation.update(db, table, cv, whereClause, whereArgs);
        }
        return n > 0;
    }

    /**
     * Removes every row. Returns false for a closed database and also when the table was already
     * empty, since zero deleted rows fails the n > 0 test.
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }

        String table = BookDownloadTable.tableName;
        int n = -1;
        if (!(db instanceof SQLiteDatabase)) {
            n = db.delete(table, null, null);
        } else {
            n = NBSSQLiteInstrumentation.delete(db, table, null, null);
        }
        return n > 0;
    }

    /**
     * Removes all rows with this ssid, and returns false when none matched.
     */
    public synchronized boolean deleteBySsid(String ssid) {
        SQLiteDatabase db = dbHelper.getWritableDb();
        if (!db.isOpen()) {
            return false;
        }

        String whereClause = BookDownloadTable.ssidColumn + " = ?";
        String table = BookDownloadTable.tableName;
        String[] whereArgs = new String[]{ssid};
        int n = -1;
        if (!(db instanceof SQLiteDatabase)) {
            n = db.delete(table, whereClause, whereArgs);
        } else {
            n = NBSSQLiteInstrumentation.delete(db, table, whereClause, whereArgs);
        }
        return n > 0;
    }
}
