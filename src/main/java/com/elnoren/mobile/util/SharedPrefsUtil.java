package com.elnoren.mobile.util;

import android.content.Context;

/**
 * Integer values in the app's preferences; the same store as {@link PreferenceUtils}.
 */
public class SharedPrefsUtil {

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, key, value);
    }
}
