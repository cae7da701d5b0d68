package com.android.common.utils;

import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Guards against repeated taps: a call that comes within the interval of the previous accepted
 * call is reported as a fast click.
 */
public class CommonUtils {

    /** Interval of the no-argument form, in milliseconds. */
    public static final long DEFAULT_INTERVAL = 500;

    private static long lastClickTime;
    private static final Map<String, Long> lastClickTimeByKey = new HashMap<String, Long>();
    private static final Map<View, Long> lastClickTimeByView = new WeakHashMap<View, Long>();

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * True when less than interval ms passed since the last accepted call of this form; an
     * accepted call (false) becomes the new reference time.
     */
    public static synchronized boolean isFastClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < interval) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /** Same as {@link #isFastClick()}, but timed apart for each key (e.g. a protocol name). */
    public static synchronized boolean isFastClick(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimeByKey.get(key);
        if (last != null && now - last < DEFAULT_INTERVAL) {
            return true;
        }
        lastClickTimeByKey.put(key, now);
        return false;
    }

    /** Same as {@link #isFastClick(long)}, but timed apart for each view. */
    public static synchronized boolean isFastClick(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = lastClickTimeByView.get(view);
        if (last != null && now - last < interval) {
            return true;
        }
        lastClickTimeByView.put(view, now);
        return false;
    }
}
