package com.elnoren.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers, per book, how far the mark sync got: the last value of the local label sync and of
 * the remote mark pull.
 */
public class ProgressStore {

    private static final String PREFS = "reader_sync_progress";

    private ProgressStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String bookId, long lastValue) {
        prefs(context).edit().putLong("local_" + bookId, lastValue).apply();
    }

    /** The last value of the book's remote mark pull, or "" before the first. */
    public static String getRemote(Context context, String bookId) {
        long last = prefs(context).getLong("remote_" + bookId, -1);
        return last == -1 ? "" : String.valueOf(last);
    }

    public static void saveRemote(Context context, String bookId, long lastValue) {
        prefs(context).edit().putLong("remote_" + bookId, lastValue).apply();
    }
}
