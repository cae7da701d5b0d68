package com.elnoren.mobile.rss.database;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small settings of the subscription and resource screens, kept in one preferences file. A
 * screen asks the resource lists to reload by writing a fresh "update time"; the lists compare it
 * with the time they last saw.
 */
public class RssPrefs {
    private static final String PREFS_NAME = "rss_prefs";
    private static final String KEY_UPDATE_TIME = "update_time";
    private static final String KEY_LAST_UPDATE_TIME = "last_update_time";
    private static final String KEY_SYNC_TIME = "sync_time";
    private static final String KEY_LAST_READ_TIME = "last_read_time";
    private static final String KEY_UNREAD_COUNT = "unread_count";
    private static final String KEY_STYLE = "style";
    private static final String KEY_IGNORED_VERSION = "ignored_version";
    private static final String KEY_OPDS_BACKED_UP = "opds_backed_up";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The time of the last change to the resource folders; a list reloads when it moves. */
    public static long getUpdateTime(Context context) {
        return prefs(context).getLong(KEY_UPDATE_TIME, 0L);
    }

    public static void setUpdateTime(Context context, long time) {
        putLong(context, KEY_UPDATE_TIME, time);
    }

    public static void saveUpdateTime(Context context, long time) {
        setUpdateTime(context, time);
    }

    public static void setFolderUpdateTime(Context context, long time) {
        setUpdateTime(context, time);
    }

    public static void setLastRefreshTime(Context context, long time) {
        setUpdateTime(context, time);
    }

    /** The time the subscribed channels last changed (the home grid reloads when it moves). */
    public static long getLastUpdateTime(Context context) {
        return prefs(context).getLong(KEY_LAST_UPDATE_TIME, 0L);
    }

    public static void setLastUpdateTime(Context context, long time) {
        putLong(context, KEY_LAST_UPDATE_TIME, time);
    }

    public static long getSyncTime(Context context) {
        return prefs(context).getLong(KEY_SYNC_TIME, 0L);
    }

    public static void setSyncTime(Context context, long time) {
        putLong(context, KEY_SYNC_TIME, time);
    }

    public static void saveSyncTime(Context context, long time) {
        setSyncTime(context, time);
    }

    public static long getLastReadTime(Context context) {
        return prefs(context).getLong(KEY_LAST_READ_TIME, 0L);
    }

    public static void setLastReadTime(Context context, long time) {
        putLong(context, KEY_LAST_READ_TIME, time);
    }

    public static long getUnreadCount(Context context) {
        return prefs(context).getLong(KEY_UNREAD_COUNT, 0L);
    }

    public static void setUnreadCount(Context context, long count) {
        putLong(context, KEY_UNREAD_COUNT, count);
    }

    public static int getStyle(Context context) {
        return prefs(context).getInt(KEY_STYLE, 0);
    }

    public static void setStyle(Context context, int style) {
        prefs(context).edit().putInt(KEY_STYLE, style).apply();
    }

    /** The app version the user chose not to be reminded of again. */
    public static String getIgnoredVersion(Context context) {
        return prefs(context).getString(KEY_IGNORED_VERSION, "");
    }

    public static void saveIgnoredVersion(Context context, String version) {
        prefs(context).edit().putString(KEY_IGNORED_VERSION, version).apply();
    }

    public static boolean isOpdsBackedUp(Context context) {
        return prefs(context).getBoolean(KEY_OPDS_BACKED_UP, false);
    }

    public static void setOpdsBackedUp(Context context) {
        prefs(context).edit().putBoolean(KEY_OPDS_BACKED_UP, true).apply();
    }
}
