package com.elnoren.mobile.group.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.elnoren.mobile.group.GroupUnreadMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * The last update time seen for each group, per user, in the table GroupUnreadMessageTable
 * describes (one database per user), and the user's remind switch for each group.
 */
public class UnreadMessageDao {

    private static final Map<String, UnreadMessageDao> instances = new HashMap<>();

    private final DbHelper dbHelper;

    private UnreadMessageDao(Context context, String uid) {
        this.dbHelper = new DbHelper(context.getApplicationContext(), uid);
    }

    public static synchronized UnreadMessageDao getInstance(Context context, String uid) {
        String key = uid == null ? "" : uid;
        UnreadMessageDao dao = instances.get(key);
        if (dao == null) {
            dao = new UnreadMessageDao(context, key);
            instances.put(key, dao);
        }
        return dao;
    }

    /**
     * Stores the group's last update time, replacing the row of the same group.
     */
    public void saveMessage(GroupUnreadMessage message) {
        ContentValues values = new ContentValues();
        values.put(GroupUnreadMessageTable.COL_GROUP_ID, message.getGroupId());
        values.put(GroupUnreadMessageTable.COL_GROUP_NAME, message.getGroupName());
        values.put(GroupUnreadMessageTable.COL_LAST_UPDATE_TIME, message.getLastUpdateTime());
        dbHelper.getWritableDatabase().insertWithOnConflict(GroupUnreadMessageTable.TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The group is read up to the message's update time.
     */
    public void markRead(GroupUnreadMessage message) {
        saveMessage(message);
    }

    /**
     * The stored row of the group, or null.
     */
    public GroupUnreadMessage findMessage(String groupId) {
        Cursor cursor = dbHelper.getReadableDatabase().query(GroupUnreadMessageTable.TABLE_NAME,
                GroupUnreadMessageTable.COLUMNS, GroupUnreadMessageTable.COL_GROUP_ID + " = ?",
                new String[]{groupId == null ? "" : groupId}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            GroupUnreadMessage message = new GroupUnreadMessage();
            message.setGroupId(cursor.getString(0));
            message.setGroupName(cursor.getString(1));
            message.setLastUpdateTime(cursor.getLong(2));
            return message;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reminds are on unless the group's reminds were suppressed by updateRemind.
     */
    public boolean isRemindEnabled(String groupId) {
        Cursor cursor = dbHelper.getReadableDatabase().query("tb_group_remind", new String[]{"suppressed"},
                "group_id = ?", new String[]{groupId == null ? "" : groupId}, null, null, null);
        try {
            return !cursor.moveToFirst() || cursor.getInt(0) == 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores whether the group's reminds are suppressed (the opposite of isRemindEnabled).
     */
    public void updateRemind(String groupId, boolean suppressed) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("suppressed", suppressed ? 1 : 0);
        dbHelper.getWritableDatabase().insertWithOnConflict("tb_group_remind", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context, String uid) {
            super(context, "db_group_unread_" + uid, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + GroupUnreadMessageTable.TABLE_NAME + " ("
                    + GroupUnreadMessageTable.COL_GROUP_ID + " TEXT PRIMARY KEY, "
                    + GroupUnreadMessageTable.COL_GROUP_NAME + " TEXT, "
                    + GroupUnreadMessageTable.COL_LAST_UPDATE_TIME + " INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS tb_group_remind (group_id TEXT PRIMARY KEY, suppressed INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + GroupUnreadMessageTable.TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS tb_group_remind");
            onCreate(db);
        }
    }
}
