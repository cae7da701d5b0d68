package com.elnoren.mobile.downloadcenter.log;

import android.util.Log;

/**
 * The download screens' log: errors go to the system log under the caller's tag.
 */
public final class DownloadLogger {

    private DownloadLogger() {
    }

    public static void error(String tag, String message) {
        Log.e(tag, message == null ? "" : message);
    }
}
