package com.elnoren.email.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Stack;

/**
 * The stack of open mail pages. Pages are held weakly, so a finished page drops out by itself.
 */
public class AppManager {

    private static final AppManager INSTANCE = new AppManager();

    private final Stack<WeakReference<Activity>> activities = new Stack<>();

    private AppManager() {
    }

    public static AppManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        Iterator<WeakReference<Activity>> it = activities.iterator();
        while (it.hasNext()) {
            Activity each = it.next().get();
            if (each == null || each.isFinishing()) {
                it.remove();
            }
        }
        activities.push(new WeakReference<>(activity));
    }
}
