/*
 * Thin forwarding helpers: activity-state and image-loading calls pass straight through to
 * ActivityUtils.
 */
package com.gartetor.util;

import android.content.Context;
import android.widget.ImageView;

/**
 * Activity state and image loading for views.
 */
public class UiUtils {

    private UiUtils() {
    }

    public static boolean isActivityDestroyed(Context context) {
        // "Destroyed" here means whatever ActivityUtils.isFinishing reports.
        return ActivityUtils.isFinishing(context);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int defaultRes) {
        ActivityUtils.loadImage(context, url, imageView, defaultRes);
    }
}
