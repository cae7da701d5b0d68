package com.gartetor.util;

import android.content.Context;

/**
 * Whether a context can still be used for ui.
 */
public class ContextUtil {

    private ContextUtil() {
    }

    public static boolean isInvalid(Context context) {
        return ActivityUtils.isFinishing(context);
    }
}
