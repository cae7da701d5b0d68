/*
 * Turns raw rotation angles from OrientationEventListener into requested screen orientations for
 * one Activity, but only while the system auto-rotate setting is on. Each angle event reads that
 * setting and picks portrait, landscape or reverse landscape from the angle band. When the
 * activity is not already in that orientation, it sets the orientation and reports it through the
 * RotateCallback. setCallback must be called before rotation events arrive, because the callback
 * is invoked without a null check.
 */
package com.elnoren.reader.pdz;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class AutoRotateListener extends OrientationEventListener {

    private Activity activity;
    private RotateCallback callback;

    public AutoRotateListener(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Reads the system ACCELEROMETER_ROTATION setting; only a value of 1 counts as enabled, and a
     * missing setting counts as disabled.
     */
    private boolean isAutoRotateEnabled() {
        boolean enabled = false;
        try {
            int ret = Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
            if (ret == 1) {
                enabled = true;
            }
        } catch (Settings.SettingNotFoundException e) {
            enabled = false;
        }
        return enabled;
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // The setting is checked on every event, so turning auto-rotate off in system settings
        // stops changes from the next event on, without unregistering the listener.
        if (!isAutoRotateEnabled()) {
            return;
        }
        int orientation = activity.getResources().getConfiguration().orientation;
        if (rotation == OrientationEventListener.ORIENTATION_UNKNOWN) return;
        // Angles 0 to 44 and 316 to 359 count as portrait, 226 to 314 as landscape and 46 to 134
        // as reverse landscape. The range 135 to 225 and the exact values 45 and 315 match no
        // branch and leave the orientation unchanged.
        if (((rotation >= 0) && (rotation < 45)) || rotation > 315) { // 竖屏
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                callback.onRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (rotation > 225 && rotation < 315) { //横屏 逆时针90
            // Compares the requested orientation to ActivityInfo constants, so each landscape
            // is requested only once.
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                callback.onRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (rotation > 45 && rotation < 135) { //横屏 顺时针90
            if (activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                callback.onRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    public void setCallback(RotateCallback callback) {
        this.callback = callback;
    }

    public interface RotateCallback {
        void onRequestedOrientation(int orientation);
    }
}
