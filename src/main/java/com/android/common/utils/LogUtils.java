/*
 * Writes debug and error logs under one tag; each message passes through String.valueOf, so a null
 * message is logged as "null".
 */
package com.android.common.utils;

import android.util.Log;

/**
 * Log helper with one fixed tag.
 */
public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
