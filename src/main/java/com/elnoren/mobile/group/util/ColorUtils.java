/*
 * Blends two ARGB colors channel by channel, moving from the start color toward the end color by a
 * ratio, and takes either raw color ints or color resource ids that are resolved through a
 * Context.
 */
package com.elnoren.mobile.group.util;

import android.content.Context;

public class ColorUtils {

    public static int blendColorRes(Context context, float ratio, int startColor, int endColor) {
        // Here startColor and endColor are resource ids, and they are turned into ARGB ints by
        // Resources.getColor before blending.
        return blendArgb(ratio, context.getResources().getColor(startColor), context.getResources().getColor(endColor));
    }

    /**
     * Example for one channel: with ratio 0.5, a start red of 32 and an end red of 160, the result
     * is 32 + (int)(128 * 0.5) = 96. Each sum is shifted back into its byte before the OR.
     */
    public static int blendArgb(float ratio, int startColor, int endColor) {
        int startA = startColor >> 24 & 0xff;
        int startR = startColor >> 16 & 0xff;
        int startG = startColor >> 8 & 0xff;
        int startB = startColor & 0xff;
        // each channel moves from the start value by the truncated share of its difference
        return startA + (int) (((endColor >> 24 & 0xff) - startA) * ratio) << 24
                | startR + (int) (((endColor >> 16 & 0xff) - startR) * ratio) << 16
                | startG + (int) (((endColor >> 8 & 0xff) - startG) * ratio) << 8
                | startB + (int) (ratio * ((endColor & 0xff) - startB));
    }

}
