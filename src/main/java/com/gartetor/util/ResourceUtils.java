package com.gartetor.util;

import android.content.Context;

/**
 * Resource ids by theme.
 */
public class ResourceUtils {

    private ResourceUtils() {
    }

    /** The drawable id to show; the app has one theme, so it is the id given. */
    public static int getDrawableId(Context context, int resId) {
        return resId;
    }
}
