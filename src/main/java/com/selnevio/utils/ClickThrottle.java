package com.selnevio.utils;

/**
 * Guards against double clicks: a click within {@link #MIN_INTERVAL} ms of the last accepted one
 * is a fast click.
 */
public class ClickThrottle {
    public static final long MIN_INTERVAL = 500;
    private static long lastClickTime;

    private ClickThrottle() {
    }

    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
