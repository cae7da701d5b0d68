package com.elnoren.mobile.feedback.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elnoren.mobile.dao.BaseSettings;

public class FeedbackPreferences extends BaseSettings {
    private static final String LAST_LOAD_ID_PREFIX = "feedback_last_load_id_";
    private static final String FEEDBACK_UNREAD_COUNT_PREFIX = "feedback_un_read_msg_count_";

    private static final String MESSAGE_CENTER_UNREAD_COUNT_PREFIX = "message_center_un_read_msg_count_";
    private static final String READ_MARK_FAILED_ID_PREFIX = "read_mark_failed_id_";

    private static final String USER_AVATAR_PREFIX = "user_avatar_";
    private static final String USER_MINI_AVATAR_PREFIX = "user_mini_avatar_";

    public static String getLastLoadId(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(buildKey(context, LAST_LOAD_ID_PREFIX), "");
    }

    public static void setLastLoadId(Context context, String id) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(buildKey(context, LAST_LOAD_ID_PREFIX), id).commit();
    }

    public static int getUnreadMsgCount(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(buildKey(context, FEEDBACK_UNREAD_COUNT_PREFIX), 0);
    }

    public static void setUnreadMsgCount(Context context, int count) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(buildKey(context, FEEDBACK_UNREAD_COUNT_PREFIX), count).commit();
    }

    public static int getReadMarkFailedId(Context context) {
        if (context == null) {
            return 0;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(buildKey(context, READ_MARK_FAILED_ID_PREFIX), 0);
    }

    public static void setReadMarkFailedId(Context context, int id) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(buildKey(context, READ_MARK_FAILED_ID_PREFIX), id).commit();
    }
}
