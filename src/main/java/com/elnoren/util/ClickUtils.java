package com.elnoren.util;

/**
 * Tells a repeated tap from a new one.
 */
public class ClickUtils {

    public static final long DEFAULT_INTERVAL = 1000L;

    private static long lastClickTime;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /** True when the previous tap was less than interval ms ago; otherwise this tap is remembered. */
    public static synchronized boolean isFastClick(long interval) {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
