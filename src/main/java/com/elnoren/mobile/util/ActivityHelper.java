package com.elnoren.mobile.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity resumed last.
 */
public class ActivityHelper {

    private static WeakReference<Activity> resumedActivity = new WeakReference<Activity>(null);

    public static void onResumed(Activity activity) {
        resumedActivity = new WeakReference<Activity>(activity);
    }

    /** The activity resumed last, or null when it is gone. */
    public static Activity getResumedActivity() {
        return resumedActivity.get();
    }
}
