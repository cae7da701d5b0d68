/*
 * Handler subclass whose four constructors mirror Handler's and each store the given Activity only
 * through a weak reference, so queued messages do not keep it reachable.
 */
package com.elnoren.library.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class ActivityHandler extends Handler {

    /**
     * get() returns null once the Activity has been collected, so subclasses must check it before
     * use.
     */
    protected final WeakReference<Activity> activityRef;

    public ActivityHandler(Activity activity) {
        super();
        activityRef = new WeakReference<>(activity);
    }

    public ActivityHandler(Activity activity, Callback callback) {
        super(callback);
        activityRef = new WeakReference<>(activity);
    }

    public ActivityHandler(Activity activity, Looper looper) {
        super(looper);
        activityRef = new WeakReference<>(activity);
    }

    public ActivityHandler(Activity activity, Looper looper, Callback callback) {
        super(looper, callback);
        activityRef = new WeakReference<>(activity);
    }
}
