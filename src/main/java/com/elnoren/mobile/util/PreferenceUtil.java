/*
 * Each method forwards to the PreferenceUtils method of the same name, so both classes use one
 * preference file and one set of keys.
 */
package com.elnoren.mobile.util;

import android.content.Context;

/**
 * Shorter name of {@link PreferenceUtils}; reads and writes the same preferences.
 */
public class PreferenceUtil {

    /**
     * A key stored under another type makes the underlying SharedPreferences getter throw
     * ClassCastException instead of returning defaultValue.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return PreferenceUtils.getString(context, key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        PreferenceUtils.putString(context, key, value);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return PreferenceUtils.getInt(context, key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        PreferenceUtils.putInt(context, key, value);
    }

    public static void remove(Context context, String key) {
        PreferenceUtils.remove(context, key);
    }
}
