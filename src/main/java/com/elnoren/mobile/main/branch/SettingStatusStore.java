/*
 * Static helpers read and write integer setting flags in one private SharedPreferences file, with
 * STATE_NONE and STATE_ON as the values and shared key names.
 */
package com.elnoren.mobile.main.branch;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingStatusStore {
    public static int STATE_NONE = 0;
    public static int STATE_ON = 1;
    /** The server's notification display style: 1 shows who sent what in a message's notification. */
    public static int messageDetailMode = STATE_NONE;

    public static String NOTICE_DETAIL_STATE_KEY = "noticeDetailState_";
    public static String NEW_MSG_STATE_KEY = "newMsgState_";

    private static String PREFS_NAME = "sp_setting_status";

    public static void putStatus(Context context, String key, int status) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, status);
        // commit writes synchronously, so the value is stored before this method returns.
        editor.commit();
    }

    public static int getStatus(Context context, String key) {
        // Keys never written read as 0, the same value as STATE_NONE.
        return getStatusOrDefault(context, key, 0);
    }

    public static int getStatusOrDefault(Context context, String key, int defValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPref.getInt(key, defValue);
    }
}
