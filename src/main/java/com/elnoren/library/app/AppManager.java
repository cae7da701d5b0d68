/*
 * Keeps one shared instance, hooked to the Application's activity lifecycle callbacks by init,
 * that records the live activities in creation order, the top one (last created or resumed) and
 * how many are started. That count's moves from 0 to 1 and from 1 to 0 go to the listeners as
 * foreground and background.
 */
package com.elnoren.library.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the Application and tracks its activities through activity lifecycle callbacks: the
 * activities alive in creation order, the top (last resumed) one, and foreground/background
 * changes, which it passes on to the registered AppLifecycleListeners.
 */
public class AppManager {

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile AppManager instance;

    private Application application;
    private final List<Activity> activities = new ArrayList<>();
    private final List<AppLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private Activity topActivity;
    private int startedCount;

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            addActivity(activity);
            topActivity = activity;
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedCount++;
            // Only the first start after a zero count means the app came forward; starts while
            // others are visible report nothing.
            if (startedCount == 1) {
                for (AppLifecycleListener listener : lifecycleListeners) {
                    listener.onAppForeground(activity);
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count at zero or above, e.g. for a stop whose start came before
            // the callbacks were registered.
            if (startedCount > 0) {
                startedCount--;
                if (startedCount == 0) {
                    for (AppLifecycleListener listener : lifecycleListeners) {
                        listener.onAppBackground(activity);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
                if (topActivity == activity) {
                    // A destroyed top activity is replaced by the most recently created survivor,
                    // or null; with [A, B, C] and C destroyed, B becomes top.
                    topActivity = activities.isEmpty() ? null : activities.get(activities.size() - 1);
                }
            }
        }
    };

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (instance == null) {
            synchronized (AppManager.class) {
                if (instance == null) {
                    instance = new AppManager();
                }
            }
        }
        return instance;
    }

    /**
     * Called once with the Application (AppContextHolder.init does it); a second call with the same
     * Application does not register the callbacks again.
     */
    public synchronized void init(Application application) {
        if (this.application == application) {
            return;
        }
        // A new Application first loses the callbacks on the old one, so events are counted from
        // one source only.
        if (this.application != null) {
            this.application.unregisterActivityLifecycleCallbacks(callbacks);
        }
        this.application = application;
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    public Application getApplication() {
        return application;
    }

    public Activity getTopActivity() {
        return topActivity;
    }

    public void addActivity(Activity activity) {
        synchronized (activities) {
            if (!activities.contains(activity)) {
                activities.add(activity);
            }
        }
    }

    public void finishAllActivities() {
        List<Activity> copy;
        synchronized (activities) {
            // The snapshot is taken and the list cleared under the lock; finish runs on the copy,
            // outside it.
            copy = new ArrayList<>(activities);
            activities.clear();
        }
        for (Activity activity : copy) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        topActivity = null;
    }

    public void addLifecycleListener(AppLifecycleListener listener) {
        // Null and duplicate listeners are skipped, and the copy-on-write list lets a listener
        // remove itself while being notified.
        if (listener != null && !lifecycleListeners.contains(listener)) {
            lifecycleListeners.add(listener);
        }
    }

    public void removeLifecycleListener(AppLifecycleListener listener) {
        lifecycleListeners.remove(listener);
    }
}
