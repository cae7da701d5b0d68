/*
 * Records the class name of the most recently resumed activity and puts it in the log line of any
 * crash. install makes the one instance both the application's lifecycle listener and the default
 * uncaught-exception handler, keeping the default handler it replaces so each crash still reaches
 * that handler after logging.
 */
package com.common.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Watches the app's process: keeps which activity is on top and logs an uncaught exception (with that
 * activity) before handing it on to the handler that was there before. Installed once per process.
 */
public final class ProcessMonitor implements Application.ActivityLifecycleCallbacks, Thread.UncaughtExceptionHandler {

    private static final String TAG = "ProcessMonitor";

    private static ProcessMonitor sInstance;

    /**
     * Captured before this instance replaces it; may be null when no default handler was set, in
     * which case a crash writes only the log line.
     */
    private final Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Volatile because the main thread writes it in onActivityResumed while any crashing thread
     * may read it; null until the first activity resumes.
     */
    private volatile String topActivity;

    private ProcessMonitor(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    public static synchronized boolean isInstalled(Context context) {
        return sInstance != null;
    }

    public static synchronized void install(Application application) {
        // A second call returns early, so the monitor never wraps itself and the original previous
        // handler is kept.
        if (sInstance != null) {
            return;
        }
        ProcessMonitor monitor = new ProcessMonitor(Thread.getDefaultUncaughtExceptionHandler());
        application.registerActivityLifecycleCallbacks(monitor);
        Thread.setDefaultUncaughtExceptionHandler(monitor);
        sInstance = monitor;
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
    }

    @Override
    public void onActivityStarted(Activity activity) {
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
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
