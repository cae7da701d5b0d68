/*
 * Stores push-related values in one private SharedPreferences file: the push token, the integer
 * results of server add and cancel calls, and boolean flags. Each write opens the file, changes
 * one key and commits. Each read supplies a fixed default for its type, and that default decides
 * behaviour when a key has never been written.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class PushPreferences {

    public static final String PREFS_NAME = "push_shared_data";

    public static final String TOKEN_KEY = "token";

    public static final String ADD_CLIENT_STATE_KEY = "add_client_state";

    public static final String CANCEL_CLIENT_STATE_KEY = "cancel_client_state";

    public static final String FIRST_ADD_CLIENT_STATE_KEY = "first_add_client_state";

    public static final String ACCEPT_PUSH_MSG_KEY = "accept_push_msg";

    public static void saveToken(Context context, String pushToken) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(TOKEN_KEY, pushToken);
        // commit writes synchronously on the calling thread before returning, so a read made right
        // after this call sees the new token.
        editor.commit();
    }

    public static String getString(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key returns "" rather than null, so callers such as onToken can call equals on
        // the result directly.
        return prefs.getString(key, "");
    }

    public static boolean hasToken(Context context) {
        // A stored empty string counts the same as no token at all.
        return !TextUtils.isEmpty(getString(context, TOKEN_KEY));
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is 0, so isClientAdded and isClientCancelled, which test for 1, read false
        // until a server result has been saved.
        return prefs.getInt(key, 0);
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default is true, so an unset flag such as ACCEPT_PUSH_MSG_KEY reads as accepted
        // until false is explicitly saved.
        return prefs.getBoolean(key, true);
    }
}
