/*
 * Shorthands that delegate to DensityUtils, so dp rounding and screen width match it exactly.
 */
package com.gartetor.util;

import android.content.Context;

/**
 * dp to px and screen width.
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return DensityUtils.getScreenWidth(context);
    }
}
