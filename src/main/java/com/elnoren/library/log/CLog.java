/*
 * Wraps android.util.Log so each message is prefixed with the calling code's stack frame, written
 * as [Class.method(File.java:line)], which Logcat shows as a clickable link. One static level and
 * default tag, set through configure, gate every call: a method logs only when the configured
 * level's ordinal is at or below its own. The one-argument overloads pass to the tag overloads,
 * which build the prefix through callerPosition and getCallerFrame.
 */
package com.elnoren.library.log;

import android.support.annotation.NonNull;
import android.util.Log;

/**
 * Simple logger implementation that formats logs with caller's position including method name, file name and line number in Logcat
 * to see details of logs simply click on logcat line and you will be moved to caller's source code
 */
public class CLog {

    /**
     * Order matters because filtering compares ordinals: DISABLED, being last, suppresses every
     * method, and ASSERT does too since no method here logs at that level.
     */
    public enum LEVEL {
        VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, DISABLED
    }

    /**
     * Starts as DISABLED, so nothing reaches Logcat until configure is called with a lower level.
     */
    private static LEVEL level = LEVEL.DISABLED;

    private static String tag = CLog.class.getSimpleName();

    private CLog() {
    }

    /**
     * 配置参数
     *
     * @param level 日志级别
     * @param tag   日志输出的tag
     */
    public static void configure(@NonNull LEVEL level, @NonNull String tag) {
        if (level != null) {
            CLog.level = level;
        }
        // A null or whitespace-only tag keeps the current one, e.g. configure(DEBUG, "  ") changes
        // only the level.
        if (tag != null && tag.trim().length() > 0) {
            CLog.tag = tag;
        }
    }

    /**
     * Same as debug, so it shares DEBUG filtering and the default tag.
     */
    public static int log(final String msg) {
        return debug(msg);
    }

    public static int verbose(final String msg) {
        return verbose(tag, msg);
    }

    public static int verbose(String tag, String msg) {
        int result = 0;
        // With level INFO (ordinal 2) this is 2 <= 0, false, so the message is dropped and 0
        // returned.
        if (level.ordinal() <= LEVEL.VERBOSE.ordinal()) {
            result = Log.v(tag, callerPosition() + msg);
        }
        return result;
    }

    public static int verbose(String tag, String msg, Throwable tr) {
        int result = 0;
        if (level.ordinal() <= LEVEL.VERBOSE.ordinal()) {
            Log.v(tag, callerPosition() + msg, tr);
        }
        return result;
    }

    public static int debug(final String msg) {
        return debug(tag, msg);
    }

    public static int debug(String tag, String msg) {
        int result = 0;
        if (level.ordinal() <= LEVEL.DEBUG.ordinal()) {
            result = Log.d(tag, callerPosition() + msg);
        }
        return result;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        int result = 0;
        if (level.ordinal() <= LEVEL.DEBUG.ordinal()) {
            result = Log.d(tag, callerPosition() + msg, tr);
        }
        return result;
    }

    public static int info(final String msg) {
        return info(tag, msg);
    }

    public static int info(String tag, String msg) {
        int result = 0;
        if (level.ordinal() <= LEVEL.INFO.ordinal()) {
            result = Log.i(tag, callerPosition() + msg);
        }
        return result;
    }

    public static int info(String tag, String msg, Throwable tr) {
        int result = 0;
        if (level.ordinal() <= LEVEL.INFO.ordinal()) {
            result = Log.i(tag, callerPosition() + msg, tr);
        }
        return result;
    }

    public static int warn(final String msg) {
        return warn(tag, msg);
    }

    public static int warn(String tag, String msg) {
        if (level.ordinal() <= LEVEL.WARN.ordinal()) {
            Log.w(tag, callerPosition() + msg);
        }
        // Returns 0 whether or not anything was logged.
        return 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LEVEL.WARN.ordinal()) {
            Log.w(tag, callerPosition() + msg, tr);
        }
        return 0;
    }

    public static int warn(String tag, Throwable tr) {
        if (level.ordinal() <= LEVEL.WARN.ordinal()) {
            // Writes two entries: the caller position alone, then the throwable's stack trace.
            Log.w(tag, callerPosition());
            Log.w(tag, tr);
        }
        return 0;
    }

    public static int error(final String msg) {
        return error(tag, msg);
    }

    public static int error(String tag, String msg) {
        if (level.ordinal() <= LEVEL.ERROR.ordinal()) {
            Log.e(tag, callerPosition() + msg);
        }
        return 0;
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (level.ordinal() <= LEVEL.ERROR.ordinal()) {
            Log.e(tag, callerPosition() + msg, tr);
        }
        return 0;
    }

    private static String callerPosition() {
        return "[" + getCallerFrame(6) + "]";
    }

    /**
     * The offset indexes frames from the top of the current thread's stack, so the frame reported
     * depends on how many CLog calls sit between the caller and here; adding or removing a wrapper
     * level shifts it to a different frame.
     */
    private static String getCallerFrame(int offset) {
        String result = "";
        try {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            // If the stack is too shallow or reading it throws, the prefix becomes "[]".
            if (stackTraceElements != null && stackTraceElements.length >= offset + 1)
                result = stackTraceElements[offset].toString();
        } catch (Throwable e) {

        }
        return result;
    }
}
