package com.elnoren.core.util;

import android.content.Context;

/**
 * The screen brightness the user chose in the app (0..1), kept in preferences; negative when none
 * is stored, so the system brightness applies.
 */
public class BrightnessHelper {

    private static final String PREFS = "brightness";
    private static final String KEY = "brightness";

    public static float getBrightness(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getFloat(KEY, -1f);
    }
}
