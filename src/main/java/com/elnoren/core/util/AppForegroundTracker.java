package com.elnoren.core.util;

import android.content.Context;

/**
 * Counts the app's started activities (each base activity calls onStart/onStop), so the app is in
 * the background when none is started.
 */
public class AppForegroundTracker {

    private static AppForegroundTracker instance;

    private final Context appContext;
    private int startedCount;

    private AppForegroundTracker(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized AppForegroundTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AppForegroundTracker(context);
        }
        return instance;
    }

    public void init() {
    }

    public synchronized void onStart() {
        startedCount++;
    }

    public synchronized void onStop() {
        if (startedCount > 0) {
            startedCount--;
        }
    }
}
