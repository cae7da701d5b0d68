/*
 * Vibrates the device briefly, for 200 ms after a scan and 50 ms after an input, through one
 * private helper. The helper does nothing when there is no context, no vibrator or no permission.
 */
package com.gartetor.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * Short vibrations that confirm a scan or an input.
 */
public class FeedbackUtil {

    private static final long SCAN_VIBRATE_MS = 200L;
    private static final long INPUT_VIBRATE_MS = 50L;

    private FeedbackUtil() {
    }

    private static void vibrate(Context context, long millis) {
        if (context == null) {
            return;
        }
        // A missing VIBRATE permission throws SecurityException; catching it keeps feedback from
        // crashing the caller.
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // hasVibrator is false on devices without vibration hardware, and the call is then
            // skipped.
            if (vibrator != null && vibrator.hasVibrator()) {
                vibrator.vibrate(millis);
            }
        } catch (SecurityException e) {
            // no vibrate permission
        }
    }

    public static void playScanFeedback(Context context) {
        vibrate(context, SCAN_VIBRATE_MS);
    }

    public static void playInputFeedback(Context context) {
        vibrate(context, INPUT_VIBRATE_MS);
    }
}
