/*
 * Keeps each user's preferences in the usersetting table, one row per username, read into and
 * written from SyncState objects holding wifi_only, rss_updated and rss_font_level. A single
 * lazily created instance shares the database through DatabaseHelper. save checks exists and then
 * either updates or inserts. Database exceptions in these methods are not caught, so they reach
 * the caller.
 */
package com.elnoren.mobile.rss.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elnoren.mobile.rss.SyncState;

/**
 * 用户偏好设置
 */
public class UserSettingDao {

    /**
     * Created once in getInstance and kept for the life of the process.
     */
    private static UserSettingDao instance;
    private DatabaseHelper dbHelper;

    private UserSettingDao(Context context) {
        this.dbHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the application context is
     * kept so the instance holds no reference to the caller's context.
     */
    public static synchronized UserSettingDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserSettingDao(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 根据用户名读取偏好设置
     * @param username 用户名
     */
    public SyncState getSetting(String username) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return null;
        }

        // Not wrapped in try, so a query exception propagates to the caller instead of returning
        // null.
        Cursor cursor = db.query("usersetting", null, "username = ?", new String[] { username }, null, null, null);
        if (cursor == null) {
            return null;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // Only the first matching row is read; a row that fails moveToFirst leaves an empty
        // SyncState.
        SyncState setting = new SyncState();
        if (cursor.moveToFirst()) {
            String username1 = cursor.getString(cursor.getColumnIndex("username"));
            setting.setUsername(username1);
            setting.setWifiOnly(cursor.getInt(cursor.getColumnIndex("wifi_only")));
            setting.setRssUpdated(cursor.getInt(cursor.getColumnIndex("rss_updated")));
            setting.setRssFontLevel(cursor.getInt(cursor.getColumnIndex("rss_font_level")));
        }

        cursor.close();
        return setting;
    }

    /** The settings are stored under the user's uid as username. */
    public SyncState getByUid(String uid) {
        return getSetting(uid);
    }

    /**
     * 用户名的设置是否存在
     * @param username 用户名
     */
    public boolean exists(String username) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        Cursor cursor = db.query("usersetting", null, "username = ?", new String[] { username }, null, null, null);
        if (cursor == null) {
            return false;
        }
        int rows = cursor.getCount();
        cursor.close();
        return rows > 0;
    }

    public boolean save(SyncState setting) {
        // setting must not be null because getUsername is called on it first.
        if (exists(setting.getUsername())) {
            return update(setting);
        } else {
            return insert(setting);
        }
    }

    /**
     * 插入设置
     * @param setting 不能为空
     */
    public synchronized boolean insert(SyncState setting) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("username", setting.getUsername());
        values.put("wifi_only", setting.getWifiOnly());
        values.put("rss_font_level", setting.getRssFontLevel());
        values.put("rss_updated", setting.getRssUpdated());

        // SQLiteDatabase.insert returns -1 when the row cannot be added, so only a positive rowid
        // counts as success.
        long result = db.insert("usersetting", null, values);
        return result > 0;
    }

    /**
     * 更新设置
     * @param setting 不能为空
     * @return 成功与否
     */
    public synchronized boolean update(SyncState setting) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }

        ContentValues values = new ContentValues();
        values.put("username", setting.getUsername());
        values.put("wifi_only", setting.getWifiOnly());
        values.put("rss_font_level", setting.getRssFontLevel());
        values.put("rss_updated", setting.getRssUpdated());

        // The row is matched and rewritten by the same username, so the key column keeps its
        // value.
        int rows = db.update("usersetting", values, "username = ?",
                new String[] { setting.getUsername() });
        return rows > 0;
    }

    /**
     * 删除全部用户设置
     * @return 成功与否
     */
    public synchronized boolean deleteAll() {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (!db.isOpen()) {
            return false;
        }
        // A null where clause removes every row; an empty table affects zero rows and the method
        // returns false.
        int rows = db.delete("usersetting", null, null);
        return rows > 0;
    }
}
