package com.elnoren.mobile.feedback.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 意见反馈消息的数据库操作类
 */
@NBSInstrumented
public class FeedbackDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "a";

    private Context context;

    public FeedbackDatabaseHelper(Context context) {
        super(context, FeedbackContract.DATABASE_NAME, null, FeedbackContract.DATABASE_VERSION);
        this.context = context;
    }

    public FeedbackDatabaseHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
    }

    public FeedbackDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "inner onCreate called");

        String createTableSql = "CREATE TABLE "+ FeedbackContract.MessageColumns.TABLE_NAME +" ("
                + FeedbackContract.MessageColumns._ID+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FeedbackContract.MessageColumns.ID+ " INTEGER, "
                + FeedbackContract.MessageColumns.MESSAGE_TYPE+ " INTEGER, "
                + FeedbackContract.MessageColumns.MEDIA_TYPE+ " INTEGER, "
                + FeedbackContract.MessageColumns.CONTENT+ " TEXT, "
                + FeedbackContract.MessageColumns.IMAGE_URL+ " TEXT, "
                + FeedbackContract.MessageColumns.IMAGE_NAME+ " TEXT, "
                + FeedbackContract.MessageColumns.OWNER+ " TEXT, "
                + FeedbackContract.MessageColumns.SCHOOL_ID+ " INTEGER, "
                + FeedbackContract.MessageColumns.TIME+ " INTEGER, "
                + FeedbackContract.MessageColumns.STATE+ " INTEGER, "
                + FeedbackContract.MessageColumns.SIGN+ " INTEGER, "
                + FeedbackContract.MessageColumns.INFO+ " TEXT"
                + ");";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createTableSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, createTableSql);
        }

        // 预置一条提示消息，id 为 -1
        String feedbackHint = context.getString(R.string.feedback_hint);
        ContentValues contentValues = new ContentValues();
        contentValues.put(FeedbackContract.MessageColumns.ID, -1);
        contentValues.put(FeedbackContract.MessageColumns.MESSAGE_TYPE, 2);
        contentValues.put(FeedbackContract.MessageColumns.MEDIA_TYPE, 1);
        contentValues.put(FeedbackContract.MessageColumns.CONTENT, feedbackHint);
        contentValues.put(FeedbackContract.MessageColumns.TIME, System.currentTimeMillis());
        contentValues.put(FeedbackContract.MessageColumns.STATE, 0);
        if (!(db instanceof SQLiteDatabase)) {
            db.insert(FeedbackContract.MessageColumns.TABLE_NAME, FeedbackContract.MessageColumns.ID, contentValues);
        } else {
            NBSSQLiteInstrumentation.insert(db, FeedbackContract.MessageColumns.TABLE_NAME, FeedbackContract.MessageColumns.ID, contentValues);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "inner onUpgrade called");
        Log.w(TAG, "Upgrade database from version " + oldVersion + " to "
                + newVersion + " , which will destroy all old data");
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("DROP TABLE IF EXISTS " + FeedbackContract.MessageColumns.TABLE_NAME);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS " + FeedbackContract.MessageColumns.TABLE_NAME);
        }
        onCreate(db);
    }
}
