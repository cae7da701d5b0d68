package com.elnoren.video.util;

import android.util.Log;

/**
 * Debug log of the video module (logcat, tag "AppLog" unless given).
 */
public class AppLog {
    private static final String TAG = "AppLog";

    protected AppLog() {
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        log(TAG, msg);
    }
}
