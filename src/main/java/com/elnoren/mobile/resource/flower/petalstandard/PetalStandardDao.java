/*
 * Stores and reads petal standard rows through one process-wide instance bound to the application
 * context. The constructor makes sure the table exists before any other call. save inserts one row
 * per item, deleteByFlowerType removes a type's rows, and queryByFlowerType reads them back
 * sorted. hasFlowerTypes runs one single-row query per type. Nothing here replaces rows, so
 * swapping a type's set needs deleteByFlowerType before the new saves.
 */
package com.elnoren.mobile.resource.flower.petalstandard;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.core.dao.DbTableManager;
import com.elnoren.mobile.dao.DbManager;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The petal standard rows of FlowerStandardTable, by flower type.
 */
public class PetalStandardDao {

    /**
     * Created lazily in getInstance, under the class lock, so concurrent first calls build only
     * one instance.
     */
    private static PetalStandardDao instance;

    private final DbManager manager;

    public static synchronized PetalStandardDao getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context rather than the caller's means the singleton holds
            // no activity.
            instance = new PetalStandardDao(context.getApplicationContext());
        }
        return instance;
    }

    private PetalStandardDao(Context context) {
        manager = DbManager.getInstance(context);
        // The table is one of the main tables; this makes sure of it where the database was
        // opened before the table was added.
        DbTableManager.ensureTable(manager.getWritableDatabase(), new FlowerStandardTable(), null);
    }

    public void save(PetalStandardValueItem item) {
        ContentValues values = new ContentValues();
        values.put(FlowerStandardTable.FLOWER_TYPE, item.getFlowerType());
        values.put(FlowerStandardTable.PETALS, item.getPetals());
        values.put(FlowerStandardTable.SVALUE, item.getSvalue());
        values.put(FlowerStandardTable.EVALUE, item.getEvalue());
        values.put(FlowerStandardTable.PERCENTAGE, item.getPercentage());
        values.put(FlowerStandardTable.STAGE, item.getStage());
        // Plain insert with no uniqueness or conflict handling, so saving an identical item twice
        // stores two rows.
        manager.getWritableDatabase().insert(FlowerStandardTable.TABLE_NAME, null, values);
    }

    /**
     * Returns the number of rows removed, which is 0 when no row has that flower type.
     */
    public int deleteByFlowerType(String flowerType) {
        return manager.getWritableDatabase().delete(FlowerStandardTable.TABLE_NAME,
                FlowerStandardTable.FLOWER_TYPE + " = ?", new String[]{flowerType});
    }

    /** The rows of one flower type, ordered by petal and range start. */
    public List<PetalStandardValueItem> queryByFlowerType(int flowerType) {
        List<PetalStandardValueItem> items = new ArrayList<>();
        SQLiteDatabase db = manager.getReadableDatabase();
        // Sorting by petal and then svalue makes each petal's rows adjacent, in rising range
        // start. For example, petal 1's ranges 0 and 10 come before any row of petal 2.
        Cursor cursor = db.query(FlowerStandardTable.TABLE_NAME, FlowerStandardTable.COLUMNS,
                FlowerStandardTable.FLOWER_TYPE + " = ?", new String[]{String.valueOf(flowerType)},
                null, null, FlowerStandardTable.PETALS + " ASC, " + FlowerStandardTable.SVALUE + " ASC");
        try {
            while (cursor.moveToNext()) {
                PetalStandardValueItem item = new PetalStandardValueItem();
                // Positions 0 to 5 follow COLUMNS, because that array is the projection passed to
                // query.
                item.setFlowerType(cursor.getInt(0));
                item.setPetals(cursor.getInt(1));
                item.setSvalue(cursor.getFloat(2));
                item.setEvalue(cursor.getFloat(3));
                item.setPercentage(cursor.getFloat(4));
                item.setStage(cursor.getInt(5));
                items.add(item);
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return items;
    }

    /** True when rows of every given flower type are stored. */
    public boolean hasFlowerTypes(int... flowerTypes) {
        SQLiteDatabase db = manager.getReadableDatabase();
        // With no types given, the loop never runs and the method returns true.
        for (int flowerType : flowerTypes) {
            Cursor cursor = db.query(FlowerStandardTable.TABLE_NAME, new String[]{FlowerStandardTable.FLOWER_TYPE},
                    FlowerStandardTable.FLOWER_TYPE + " = ?", new String[]{String.valueOf(flowerType)},
                    null, null, null, "1");
            try {
                if (!cursor.moveToFirst()) {
                    // Stops at the first type with no row, without checking the rest; the finally
                    // block still closes that cursor.
                    return false;
                }
            } finally {
                cursor.close();
            }
        }
        return true;
    }
}
