package com.elnoren.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks for one activity only: events of other activities are ignored.
 * When that activity is destroyed, onDestroyed runs and the callbacks unregister themselves.
 */
public abstract class ActivityFilterCallbacks implements Application.ActivityLifecycleCallbacks {

    private final Activity target;

    public ActivityFilterCallbacks(Activity target) {
        this.target = target;
    }

    protected void onDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == target) {
            onDestroyed(activity);
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
