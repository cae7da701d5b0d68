package com.elnoren.email.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads one named preferences file of the mail module (e.g. "spConfigInfo": the bound login
 * name, uid and folder names). Missing keys read as "" or 0.
 */
public class PreferenceHelper {

    private final SharedPreferences preferences;

    public PreferenceHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        Object value = preferences.getAll().get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public int getInt(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /**
     * Reads the number whether it was stored as an int or a long ("sp_uid" is read both ways).
     */
    public long getLong(String key) {
        Object value = preferences.getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
