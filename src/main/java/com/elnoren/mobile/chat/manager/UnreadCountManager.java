package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps, per item id (a red packet's id), a count of what the user has not seen yet, in preferences, so a claimed
 * packet still shows as claimed after a restart. An unknown id counts 0.
 */
public class UnreadCountManager {
    private static final String PREFS_NAME = "unread_count";
    private static UnreadCountManager instance;

    private final SharedPreferences prefs;

    private UnreadCountManager(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized UnreadCountManager getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadCountManager(context.getApplicationContext());
        }
        return instance;
    }

    public int getUnreadCount(String id) {
        if (TextUtils.isEmpty(id)) {
            return 0;
        }
        return prefs.getInt(id, 0);
    }

    public void setUnreadCount(String id, int count) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        prefs.edit().putInt(id, count).apply();
    }
}
