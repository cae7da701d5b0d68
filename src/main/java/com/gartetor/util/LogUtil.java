/*
 * Writes debug and info messages to the Android log only while the static enabled flag is true.
 * debug and log are aliases of d, and the one-argument info uses the tag "LogUtil".
 */
package com.gartetor.util;

import android.util.Log;

/**
 * Logging that can be switched off in one place.
 */
public class LogUtil {

    private static final String DEFAULT_TAG = "LogUtil";
    /**
     * Public and mutable, so any caller can turn logging off or on for the whole process.
     */
    public static boolean enabled = true;

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into "null" before it reaches Log.d.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(DEFAULT_TAG, msg);
    }
}
