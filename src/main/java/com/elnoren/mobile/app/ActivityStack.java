/*
 * Keeps a process-wide list of live activities by registering Application lifecycle callbacks when
 * the singleton is built. Created activities are appended as weak references, so the list order is
 * creation order. A resumed activity becomes the current one and is handed to ActivityHelper, and
 * a destroyed one is removed from the list. finishActivitiesUpTo relies on the creation order to
 * finish the newest activities back to a given class. AppManager must already hold the Application
 * when this class is first used.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.elnoren.library.app.AppManager;
import com.elnoren.mobile.util.ActivityHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityStack {

    /**
     * The instance is built eagerly, so the callbacks only see activities created after the class
     * is first initialized.
     */
    private static ActivityStack INSTANCE = new ActivityStack();

    /**
     * Weak references keep this list from holding on to finished activities. Entries whose
     * activity has been collected are removed whenever a scan passes them.
     */
    private List<WeakReference<Activity>> activities;
    private WeakReference<Activity> currentActivity;

    private ActivityStack() {
        activities = new ArrayList<>();
        Application appContext = AppManager.getInstance().getApplication();
        appContext.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                WeakReference<Activity> activityRef = new WeakReference<>(activity);
                activities.add(activityRef);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // The current activity is updated on resume, not on create, so it follows
                // whichever activity is in front, including an older one the user returns to.
                setCurrentActivity(activity);
                ActivityHelper.onResumed(activity);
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
                // Scans from the newest entry backwards, so remove(i) only shifts entries that
                // were already visited. The scan stops at the destroyed activity. Cleared entries
                // older than that activity are left for a later scan.
                for (int i = activities.size() - 1; i >= 0; --i) {
                    WeakReference<Activity> activityRef = activities.get(i);
                    Activity act = activityRef.get();
                    if (act != null) {
                        if (activity == act) {
                            activities.remove(i);
                            break;
                        }
                    }
                    else {
                        activities.remove(i);
                    }
                }
            }
        });
    }

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        // Returns null if no activity was ever set or if the referenced activity has been
        // collected.
        return (currentActivity != null) ? currentActivity.get() : null;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * Finds the newest activity whose class equals the argument exactly, so subclasses do not
     * match. It then finishes that activity and every activity created after it. Example: for the
     * list A, B, C, D with target B, the index is 1, so D, C and B are finished and A remains.
     * finish only starts teardown; the entries leave the list later in onActivityDestroyed.
     */
    public <T extends Activity> void finishActivitiesUpTo(Class<T> activity) {
        Activity targetActivity = null;
        int index = -1;
        for (int i = activities.size() - 1; i >= 0; --i) {
            WeakReference<Activity> activityRef = activities.get(i);
            Activity act = activityRef.get();
            if (act != null) {
                if (act.getClass() == activity) {
                    targetActivity = act;
                    index = i;
                    break;
                }
            }
            else {
                // Cleared entries lie above the target, so removing them leaves the index found
                // later still correct.
                activities.remove(i);
            }
        }
        // If no activity of that class is alive, nothing is finished.
        if ((null != targetActivity) && (index > -1)) {
            for (int i = activities.size() - 1; i >= index; i--) {
                WeakReference<Activity> activityRef = activities.get(i);
                Activity act = activityRef.get();
                if (act != null) {
                    act.finish();
                }
                else {
                    activities.remove(i);
                }
            }
        }
    }
}
