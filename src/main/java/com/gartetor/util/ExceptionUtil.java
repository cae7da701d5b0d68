package com.gartetor.util;

import android.content.Context;

/**
 * The text shown for a failed load.
 */
public class ExceptionUtil {

    private ExceptionUtil() {
    }

    public static String getErrorMessage(Context context, Throwable e) {
        return ActivityUtils.getErrorMessage(context, e);
    }
}
