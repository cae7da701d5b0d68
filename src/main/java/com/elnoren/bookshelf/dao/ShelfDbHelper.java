/*
 * Creates and upgrades the shelf database through SQLiteOpenHelper. Each table's schema comes from
 * TableHelper, using the shelf, classify, book, recent and sync table definitions. onCreate also
 * adds a unique index on classification names. onUpgrade runs over the same five tables whatever
 * the version numbers, and a downgrade does nothing.
 */
package com.elnoren.bookshelf.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.core.dao.TableHelper;
import com.elnoren.dao.table.BookTable;
import com.elnoren.dao.table.ClassifyTable;
import com.elnoren.dao.table.RecentTable;
import com.elnoren.dao.table.ShelfTable;
import com.elnoren.dao.table.SyncTable;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ShelfDbHelper extends SQLiteOpenHelper {

    public ShelfDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TableHelper.createTable(db, new ShelfTable(), null);
        TableHelper.createTable(db, new ClassifyTable(), null);
        TableHelper.createTable(db, new BookTable(), null);
        TableHelper.createTable(db, new RecentTable(), null);
        // The index needs t_classifys to exist, so it is created after the classify table; with it
        // in place, inserting a second row with an existing name fails.
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL("CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");
        }else{
            NBSSQLiteInstrumentation.execSQL(db,"CREATE UNIQUE INDEX t_classifys_name_unique ON t_classifys(name)");
        }
        TableHelper.createTable(db, new SyncTable(), null);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not consulted, so any migration depends only on
        // TableHelper and the table definitions.
        TableHelper.upgradeTable(db, new ClassifyTable(), null);
        TableHelper.upgradeTable(db, new ShelfTable(), null);
        TableHelper.upgradeTable(db, new BookTable(), null);
        TableHelper.upgradeTable(db, new RecentTable(), null);
        TableHelper.upgradeTable(db, new SyncTable(), null);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
