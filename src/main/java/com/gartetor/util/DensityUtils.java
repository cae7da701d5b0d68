/*
 * Converts between dp, sp and pixels using the context's display metrics, and reads the screen and
 * status bar sizes. The alias methods all delegate to dp2px, sp2px or getStatusBarHeight, so a
 * change to the rounding there changes every caller.
 */
package com.gartetor.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/sp to pixel conversion and screen sizes.
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /** dp to px, rounded to the nearest pixel. */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5 + 0.5, which gives 28 px. The cast truncates toward zero, so -10 dp
        // gives -27.
        return (int) (dp * getDensity(context) + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** sp to px with the user's font scale, rounded to the nearest pixel. */
    public static int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font size setting. With density 2 and a font scale of
        // 1.15, 14 sp is 14 * 2.3 = 32.2, which rounds to 32 px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    /** px to sp, rounded. */
    public static int px2sp(Context context, float px) {
        // The inverse of sp2px with the same rounding: 32 px at scaledDensity 2.3 is about 13.9,
        // plus 0.5, which gives 14 sp.
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimen by name. An id of 0 means the
        // resource was not found, and the method then returns 0 instead of throwing.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBar(Context context) {
        return getStatusBarHeight(context);
    }
}
