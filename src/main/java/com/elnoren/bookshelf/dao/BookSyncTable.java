/*
 * Defines the tb_book_sync table's name, column names and column types, and builds its CREATE
 * TABLE statement from them. createTable runs that statement on the given database through the
 * instrumentation helper.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class BookSyncTable implements BaseColumns {

    private BookSyncTable() {
    }

    public static final String TABLE_NAME = "tb_book_sync";

    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_SOURCE = "source";
    public static final String COLUMN_OPERATE = "operate";
    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_CONTENT = "content";

    /**
     * COLUMNS and COLUMN_TYPES are parallel arrays: the type at each index belongs to the column
     * at the same index, so both must keep the same length and order.
     */
    public static final String[] COLUMNS = new String[]{
            _ID,
            COLUMN_UID,
            COLUMN_SOURCE,
            COLUMN_OPERATE,
            COLUMN_KEY,
            COLUMN_CONTENT
    };

    /**
     * Each type fragment carries its own trailing comma except the last, which is why createTable
     * appends them with no separator; the first entry makes _id the primary key.
     */
    public static final String[] COLUMN_TYPES = new String[]{

            " INTEGER PRIMARY KEY,",
            " TEXT,",
            " INTEGER,",
            " INTEGER,",
            " TEXT,",
            " TEXT"
    };

    public static final void createTable(SQLiteDatabase db) {

        String create = "CREATE TABLE " + TABLE_NAME + " (";
        // Example: the first pass appends "_id INTEGER PRIMARY KEY," and the last appends "content
        // TEXT", so the statement closes cleanly with ");".
        for (int index = 0; index < COLUMNS.length; index++)
            create = new StringBuilder().append(create).
                    append(COLUMNS[index]).
                    append(COLUMN_TYPES[index]).
                    toString();

        create = create + ");";
        if(!(db instanceof SQLiteDatabase)){
            db.execSQL(create);
        }else{
            NBSSQLiteInstrumentation.execSQL(db,create);
        }
    }
}
