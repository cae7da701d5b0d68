/*
 * Keeps pairs of name and fid in the contact_multipunits table and reads them back as
 * MultipleUnitsInfo objects, using fid as the lookup key. One instance per process serves all
 * callers, and it swaps the inherited database helper for the contacts database manager. save
 * looks up the fid first to choose between update and insert, and insertAll writes a whole list
 * inside one transaction.
 */
package com.elnoren.study.contacts.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elnoren.core.dao.AbstractRowMapper;
import com.elnoren.core.dao.RowMapper;
import com.elnoren.mobile.dao.BaseDao;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class MultipleUnitsDao extends BaseDao {
    private static MultipleUnitsDao instance;
    public static final RowMapper<MultipleUnitsInfo> MAPPER = new MultipleUnitsRowMapper();

    private static class MultipleUnitsRowMapper extends AbstractRowMapper {

        @Override
        public Object mapRow(Cursor cursor) throws SQLiteException {
            return toMultipleUnits(cursor);
        }

        public MultipleUnitsInfo toMultipleUnits(Cursor cursor) throws SQLiteException {
            MultipleUnitsInfo multipleUnits = new MultipleUnitsInfo();
            multipleUnits.setName(getString(cursor, "name"));
            multipleUnits.setFid(getString(cursor, "fid"));
            return multipleUnits;
        }
    }

    private MultipleUnitsDao(Context context) {
        // super(context) runs first, and the assignment after it replaces the helper set there, so
        // every method below uses the contacts database.
        super(context);
        // contact_multipunits is one of DbConfig.contactTables: it lives in the contacts database.
        dbHelper = com.elnoren.mobile.dao.ContactDbManager.getContactDbManager(context);
    }

    public static synchronized MultipleUnitsDao getInstance(Context context) {
        if (instance == null) {
            instance = new MultipleUnitsDao(context.getApplicationContext());
        }
        return instance;
    }

    public List<MultipleUnitsInfo> findAll() {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        Cursor cursor = db.query("contact_multipunits", null, null, null, null, null, null);
        return query(cursor, MAPPER);
    }

    public MultipleUnitsInfo findByFid(String fid) {
        SQLiteDatabase db = this.dbHelper.getReadableDatabase();
        // Concatenating with "" turns a null fid into the text "null", so a null key searches for
        // that string.
        Cursor cursor = db.query("contact_multipunits", null, "fid=?", new String[] {
                "" + fid
        }, null, null, null);
        return get(cursor, MAPPER);
    }

    public boolean insert(MultipleUnitsInfo unit) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = toValues(unit);
        long rowId = db.insert("contact_multipunits", null, values);
        return rowId > 0;
    }

    /**
     * Inserts the whole list in one transaction; null units and fid "0" are skipped, and a null
     * fid throws, rolling back the transaction. Returns false only for a null or empty list.
     */
    public boolean insertAll(List<MultipleUnitsInfo> list) {
        if (list != null && !list.isEmpty()) {
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                for (MultipleUnitsInfo unit : list) {
                    if (unit != null) {
                        // The result of each insert is ignored, so a failed row neither stops the
                        // batch nor rolls it back.
                        if(!unit.getFid().equals("0")){
                            ContentValues values = toValues(unit);
                            db.insert("contact_multipunits", null, values);
                        }
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            return true;
        }
        return false;
    }

    public boolean update(MultipleUnitsInfo unit) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        ContentValues values = toValues(unit);
        // Matches rows by fid and rewrites both name and fid, returning false when no row has that
        // fid.
        int nRows = db.update("contact_multipunits", values, "fid=?", new String[] {
                "" + unit.getFid()
        });
        return nRows > 0;
    }

    /**
     * Upsert keyed by fid: a null unit returns false; otherwise findByFid picks update or insert,
     * and the result says whether a row was written.
     */
    public boolean save(MultipleUnitsInfo unit) {
        if (unit == null) {
            return false;
        } else {
            MultipleUnitsInfo unitFind = findByFid(unit.getFid());
            if (unitFind != null) {
                return update(unit);
            } else {
                return insert(unit);
            }
        }
    }

    /**
     * Both delete methods return true however many rows they removed.
     */
    public boolean deleteAll() {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("contact_multipunits", null, null);
        return true;
    }

    public boolean deleteByFid(String fid) {
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        db.delete("contact_multipunits", "fid=?", new String[] {
            fid
        });
        return true;
    }

    /**
     * Writes exactly the two columns that the mapper reads back.
     */
    private ContentValues toValues(MultipleUnitsInfo unit) {
        ContentValues values = new ContentValues();
        values.put("name", unit.getName());
        values.put("fid", unit.getFid());
        return values;
    }

}
