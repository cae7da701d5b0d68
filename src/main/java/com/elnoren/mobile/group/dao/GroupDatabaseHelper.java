/*
 * Opens "db_group" at version 1 and creates a single table from the statement that
 * TopicReplyOrderTable.getCreateSql returns. On any version change the table is dropped and
 * rebuilt through onCreate, so its stored rows are discarded rather than migrated.
 */
package com.elnoren.mobile.group.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class GroupDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "a";
    public static final String DB_NAME = "db_group";
    public static final int DB_VERSION = 1;
    private Context context;

    public GroupDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTbTopicReplyOrder = TopicReplyOrderTable.getCreateSql();
        NBSSQLiteInstrumentation.execSQL(db, createTbTopicReplyOrder);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop succeed even when the table is absent. onCreate then recreates
        // the table empty.
        String topicReplyOrderTable = "DROP TABLE IF EXISTS tb_topic_reply_order";
        NBSSQLiteInstrumentation.execSQL(db, topicReplyOrderTable);
        onCreate(db);
    }
}
