/*
 * Screen metrics in pixels, dp-to-pixel conversion, and switching the system bars for full-screen
 * reading, all read from the given context's resources or the activity's window.
 */
package com.elnoren.reader.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;

/**
 * Screen sizes, dp conversion and the reader's immersive (full screen) mode.
 */
public class DeviceUtil {

    /**
     * The pixel value is truncated, not rounded: 1.5 dp at density 3.0 gives 4.5, returned as 4.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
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
        // Looks up the platform's own dimension by name; when the platform lacks it the id is 0
        // and the height reads as 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Shows the system bars over the reader (showSystemUi) or hides them (immersive reading).
     * Out of night mode the status bar gets dark icons where the system allows it.
     */
    public static void setImmersiveMode(Activity activity, boolean showSystemUi, boolean nightMode) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // The three layout flags are set in both modes so the content always lies behind the bars
        // and does not shift when they appear or hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (!showSystemUi) {
            // Sticky immersive lets a swipe bring the bars back for a moment without leaving full
            // screen.
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The light status bar flag exists only from API 23, hence the version check.
        if (isMarshmallowOrLater() && !nightMode) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        // Replaces every system UI flag of the decor view, so flags set elsewhere are cleared.
        decor.setSystemUiVisibility(flags);
    }
}
