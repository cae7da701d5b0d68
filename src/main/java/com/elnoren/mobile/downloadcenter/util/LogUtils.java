package com.elnoren.mobile.downloadcenter.util;

import android.util.Log;

/**
 * Logging for the download code: errors go to the system log under the caller's tag.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message == null ? "" : message);
    }
}
