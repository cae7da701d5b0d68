package com.elnoren.mobile.util;

import android.view.View;

/**
 * Tells a repeated tap on a view from a new one.
 */
public class ViewUtil {

    public static final long MIN_CLICK_INTERVAL = 500L;

    private static final int TAG_LAST_CLICK = 0x7f0f0f01;

    /** True when the view was tapped less than MIN_CLICK_INTERVAL ms ago; otherwise this tap is remembered. */
    public static boolean isRepeatedClick(View view) {
        long now = System.currentTimeMillis();
        Object last = view.getTag(TAG_LAST_CLICK);
        if (last instanceof Long && now - (Long) last < MIN_CLICK_INTERVAL) {
            return true;
        }
        view.setTag(TAG_LAST_CLICK, now);
        return false;
    }

    public static boolean shouldHandleClick(View view) {
        return !isRepeatedClick(view);
    }
}
