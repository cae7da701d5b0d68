package com.gartetor.util;

import android.content.Context;

/**
 * The text shown for a failed load.
 */
public class ExceptionMessageUtils {

    private ExceptionMessageUtils() {
    }

    public static String getMessage(Context context, Throwable e) {
        return ActivityUtils.getErrorMessage(context, e);
    }
}
