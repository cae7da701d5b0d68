/*
 * Two names for the same dp-to-pixel conversion; both delegate to DensityUtils.dp2px and its
 * round-to-nearest rule.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * dp to px.
 */
public class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }
}
