/*
 * Creates and migrates a SQLite database that holds two history tables with the same columns,
 * tb_forward_history and tb_note_topic_history. The default constructor opens "db_forward_history"
 * at schema version 3, and the other constructors let the caller choose the name, version and
 * cursor factory. Every statement runs through NBSSQLiteInstrumentation.execSQL instead of calling
 * the database directly. onCreate builds both tables in their current layout. onUpgrade applies
 * its steps in order by old version, so a version-1 database goes through both steps in turn.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class ForwardHistoryDbHelper extends SQLiteOpenHelper {

    private static final String TAG = "b";

    public ForwardHistoryDbHelper(Context context) {
        // Version 3 must match the last step in onUpgrade, because a stored database at version 1
        // or 2 reaches onUpgrade with that oldVersion.
        super(context, "db_forward_history", null, 3);
    }

    public ForwardHistoryDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public ForwardHistoryDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createForwardHistoryTable(db);
        createNoteTopicHistoryTable(db);
    }

    private void createForwardHistoryTable(SQLiteDatabase db) {
        // top_sign and order_number are already in the create statement, so a fresh database needs
        // none of the ALTER steps in onUpgrade.
        final String forwardHistoryTableSql = "CREATE TABLE tb_forward_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT 0, target_type INTEGER DEFAULT 0, id TEXT, json TEXT, update_time INTEGER DEFAULT 0, top_sign INTEGER DEFAULT 0, order_number INTEGER DEFAULT 0);";
        NBSSQLiteInstrumentation.execSQL(db, forwardHistoryTableSql);
    }

    private void createNoteTopicHistoryTable(SQLiteDatabase db) {
        final String forwardHistoryTableSql = "CREATE TABLE tb_note_topic_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT 0, target_type INTEGER DEFAULT 0, id TEXT, json TEXT, update_time INTEGER DEFAULT 0, top_sign INTEGER DEFAULT 0, order_number INTEGER DEFAULT 0);";
        NBSSQLiteInstrumentation.execSQL(db, forwardHistoryTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
         // Upgrading from 1 to 3 runs this block and then the next one. Upgrading from 2 to 3 runs
         // only the next one.
         if (oldVersion < 2) {
            // Adds the two columns that version 2 introduced, and existing rows take the default
            // 0.
            String altTbSql = "ALTER TABLE tb_forward_history ADD top_sign INTEGER DEFAULT 0";
            NBSSQLiteInstrumentation.execSQL(db, altTbSql);
            String altTbSql2 = "ALTER TABLE tb_forward_history ADD order_number INTEGER DEFAULT 0";
            NBSSQLiteInstrumentation.execSQL(db, altTbSql2);
        }
        if (oldVersion < 3) {
             // The new table must exist before the copy below. This block runs after the version-2
             // block, so the top_sign and order_number columns that it selects already exist.
             createNoteTopicHistoryTable(db);
             // copy rows of target types 1 and 2 into the new note topic history table
             String insertSql = "insert into tb_note_topic_history"
                     + "(_id,user_id,target_type,id,json,update_time,top_sign,order_number)"
                     + " select _id,user_id,target_type,id,json,update_time,top_sign,order_number"
                     + " from tb_forward_history"
                     + " where target_type=? or target_type=?;";
             // The two placeholders take the values 1 and 2. Copied rows keep their _id, and
             // nothing is deleted from tb_forward_history, so those rows stay in both tables.
             String[] bindArgs = {"1", "2"};
             NBSSQLiteInstrumentation.execSQL(db, insertSql, bindArgs);
        }
    }
}
