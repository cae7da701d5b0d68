/*
 * Thin wrappers over android.util.Log at info, debug and error levels that write only while
 * ReaderApp.isDebug is true; each level has one overload using the fixed tag below and one taking
 * the caller's tag.
 */
package com.elnoren.reader.pdz.cache;

import android.util.Log;

import com.elnoren.reader.ReaderApp;

/**
 * 日志工具
 */
public class LogUtils2 {

    public static final String TAG = "PDZBookReaderTag";

    public static void info(String message) {
        
        // The flag is read on every call, so changing it at runtime affects the very next message.
        if (ReaderApp.isDebug) {
            Log.i(TAG, message);
        }
    }

    public static void info(String logTag, String message) {
        
        if (ReaderApp.isDebug) {
            Log.i(logTag, message);
        }
    }

    public static void debug(String message) {
        
        if (ReaderApp.isDebug) {
            Log.d(TAG, message);
        }
    }

    public static void debug(String logTag, String message) {
        
        if (ReaderApp.isDebug) {
            Log.d(logTag, message);
        }
    }

    public static void error(String message) {
        
        if (ReaderApp.isDebug) {
            Log.e(TAG, message);
        }
    }

    public static void error(String logTag, String message) {
        
        if (ReaderApp.isDebug) {
            Log.e(logTag, message);
        }
    }
}
