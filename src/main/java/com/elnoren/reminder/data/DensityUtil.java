package com.elnoren.reminder.data;

import android.content.Context;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.signature.ApplicationVersionSignature;

public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPx(Context context, int dp) {
        return dp2px(context, dp);
    }

    /**
     * Keys cached images by the app version, so an update fetches them again.
     */
    public static Key getVersionSignature(Context context) {
        return ApplicationVersionSignature.obtain(context);
    }
}
