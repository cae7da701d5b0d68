package com.elnoren.libspeechrecognizer;

import android.content.Context;

/**
 * dp to px for the record button.
 */
public class DensityUtil {

    private DensityUtil() {
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
