/*
 * Sets one activity window's screen brightness by editing the window's layout params and handing
 * them back.
 */
package com.elnoren.core.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Applies a brightness (0..1) to an activity's window.
 */
public class BrightnessSetter {

    public static void setBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // Changing the fetched params alone does not apply them; setAttributes makes the window
        // use the new value.
        activity.getWindow().setAttributes(lp);
    }
}
