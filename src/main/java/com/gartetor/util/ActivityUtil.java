/*
 * Three checks that all forward to ActivityUtils.isFinishing, so each returns true for a null
 * context or a finishing or destroyed activity.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * Whether a context's activity is finishing or gone.
 */
public class ActivityUtil {

    private ActivityUtil() {
    }

    public static boolean isFinished(Context context) {
        return ActivityUtils.isFinishing(context);
    }

    public static boolean isDestroyed(Context context) {
        return ActivityUtils.isFinishing(context);
    }

    public static boolean isFinishing(Context context) {
        return ActivityUtils.isFinishing(context);
    }
}
