/*
 * Logging for the router: an ARouter DefaultLogger tagged "LibRouter" that is obtained through
 * create() because the constructor is private, plus static info, warn, debug and error helpers
 * that write straight to Android Log under the same tag.
 */
package com.elnoren.router;

import android.util.Log;

import com.alibaba.android.arouter.utils.DefaultLogger;

public class LibRouter extends DefaultLogger {
    private static final String TAG = "LibRouter";

    private LibRouter() {
        super(TAG);
    }

    public static LibRouter create() {
        return new LibRouter();
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void warn(String message) {
        Log.w(TAG, message);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
