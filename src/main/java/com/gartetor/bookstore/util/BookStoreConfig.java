/*
 * Static helpers that store and read strings in the private SharedPreferences file named
 * bookstore, the same file BookstorePrefs and BookstoreUtil use, so a value written through any
 * one of them is read by the others.
 */
package com.gartetor.bookstore.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Book store settings kept in the "bookstore" preferences.
 */
public class BookStoreConfig {

    public static final String PREFS_NAME = "bookstore";

    private BookStoreConfig() {
    }

    public static void save(Context context, String key, String value) {
        // A null context or key makes save do nothing and get return defValue.
        if (context == null || key == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // a get right after it sees the new value; a null value removes the key.
        sp.edit().putString(key, value).apply();
    }

    public static String get(Context context, String key, String defValue) {
        if (context == null || key == null) {
            return defValue;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
