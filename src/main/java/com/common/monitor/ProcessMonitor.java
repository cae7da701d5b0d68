package com.common.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Watches the app's process: counts the activities that are alive and started, and logs an uncaught
 * exception (with the activity that was on top) before handing it on to the handler that was there
 * before. Installed once per process.
 */
public final class ProcessMonitor implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    private static final String TAG = "ProcessMonitor";

    private static ProcessMonitor sInstance;

    private final Thread.UncaughtExceptionHandler previousHandler;
    private int createdCount;
    private int startedCount;
    private String topActivity;

    private ProcessMonitor(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static synchronized boolean isInstalled(Context context) {
        return sInstance != null;
    }

    public static synchronized void install(Application application) {
        if (sInstance != null) {
            return;
        }
        ProcessMonitor monitor = new ProcessMonitor(Thread.getDefaultUncaughtExceptionHandler());
        application.registerActivityLifecycleCallbacks(monitor);
        Thread.setDefaultUncaughtExceptionHandler(monitor);
        sInstance = monitor;
    }

    /** Number of activities created and not yet destroyed. */
    public static synchronized int getActivityCount() {
        return sInstance == null ? 0 : sInstance.createdCount;
    }

    /** Whether an activity of the process is started (visible). */
    public static synchronized boolean isForeground() {
        return sInstance != null && sInstance.startedCount > 0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "uncaught exception in thread " + thread.getName() + ", top activity " + topActivity, ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        synchronized (ProcessMonitor.class) {
            createdCount++;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (ProcessMonitor.class) {
            startedCount++;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity.getClass().getName();
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (ProcessMonitor.class) {
            if (startedCount > 0) {
                startedCount--;
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (ProcessMonitor.class) {
            if (createdCount > 0) {
                createdCount--;
            }
        }
    }
}
