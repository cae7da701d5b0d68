package com.gartetor.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Day and night variants of resources: in night mode a resource "name" is replaced by "name_night" of the same
 * type when the app has one.
 */
public class ThemeUtil {

    public static final int MODE_DAY = 0;
    public static final int MODE_NIGHT = 1;

    private ThemeUtil() {
    }

    /** The id of the resource for the mode. */
    public static int getThemeResId(Context context, int resId, int mode) {
        if (mode != MODE_NIGHT || context == null) {
            return resId;
        }
        try {
            Resources res = context.getResources();
            String name = res.getResourceEntryName(resId);
            String type = res.getResourceTypeName(resId);
            String pkg = res.getResourcePackageName(resId);
            int night = res.getIdentifier(name + "_night", type, pkg);
            return night != 0 ? night : resId;
        } catch (Resources.NotFoundException e) {
            return resId;
        }
    }

    public static int getDrawableResId(Context context, int resId, int mode) {
        return getThemeResId(context, resId, mode);
    }

    /** The colour value of the colour resource for the mode. */
    @SuppressWarnings("deprecation")
    public static int getThemeColor(Context context, int colorResId, int mode) {
        return context.getResources().getColor(getThemeResId(context, colorResId, mode));
    }

    public static int getColor(Context context, int colorResId, int mode) {
        return getThemeColor(context, colorResId, mode);
    }
}
