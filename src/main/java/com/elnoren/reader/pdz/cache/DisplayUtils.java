/*
 * Converts between pixels, density-independent pixels and scaled pixels, and reports screen size,
 * density and the top of an activity's visible frame. Every metric method reads one DisplayMetrics
 * object, cached in a static field on the first call, so all later calls use the metrics of
 * whichever context came first. The four conversions skip the metrics when the context is null and
 * return the input truncated to int.
 */
package com.elnoren.reader.pdz.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Window;

/**
 * 视图显示相关的工具类
 */
public class DisplayUtils {

    /**
     * Shared by all methods; filled once from the first context passed in and never refreshed.
     */
    private static DisplayMetrics displayMetrics;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        if (displayMetrics == null) {
            displayMetrics = context.getResources().getDisplayMetrics();
        }
        return displayMetrics;
    }

    public static int pxToDp(Context context, int px) {
        if (context == null) {
            return px;
        }
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Adding 0.5 before the int cast rounds non-negative input to the nearest whole value,
        // e.g. 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, stored as 33.
        return (int) ((float) px / metrics.density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        if (context == null) {
            return (int) dp;
        }
        DisplayMetrics metrics = getDisplayMetrics(context);
        return (int) (dp * metrics.density + 0.5f);
    }

    public static int pxToSp(Context context, float px) {
        if (context == null) {
            return (int) px;
        }
        DisplayMetrics metrics = getDisplayMetrics(context);
        // Uses scaledDensity, which includes the user's font scale, so the result differs from
        // pxToDp whenever that scale is not 1.
        return (int) (px / metrics.scaledDensity + 0.5f);
    }

    public static int spToPx(Context context, float sp) {
        if (context == null) {
            return (int) sp;
        }
        DisplayMetrics metrics = getDisplayMetrics(context);
        return (int) (sp * metrics.scaledDensity + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return metrics.heightPixels;
    }

    public static int getScreenWidthDp(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        // This uses the logical density, matching getScreenHeightDp on the same device;
        // e.g. 1080 px at density 3.0 gives 360.
        float density = 1.0f / metrics.density;
        return (int) (metrics.widthPixels * density);
    }

    public static int getScreenHeightDp(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return (int) (metrics.heightPixels / metrics.density);
    }

    public static float getDensity(Context context) {
        DisplayMetrics metrics = getDisplayMetrics(context);
        return (metrics.density);
    }

    public static int getStatusBarHeight(Context context) {

        Rect rect = new Rect();
        // The context must be an Activity; the top edge of the window's visible display frame is
        // returned as the status bar height.
        Activity act = (Activity) context;
        Window window = act.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }
}
