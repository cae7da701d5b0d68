/*
 * Looks through the running tasks for one whose base activity comes from a given package, and
 * returns it or null.
 */
package com.gartetor.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Running tasks.
 */
public class TaskUtil {

    private TaskUtil() {
    }

    /** The first running task whose base activity belongs to the package, or null. */
    @SuppressWarnings("deprecation")
    public static ActivityManager.RunningTaskInfo getRunningTaskInfo(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || packageName == null) {
            return null;
        }
        // At most 100 tasks are asked for, and they are checked in the order returned.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return null;
        }
        for (ActivityManager.RunningTaskInfo info : tasks) {
            // Tasks with no base activity are skipped rather than compared.
            if (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName())) {
                return info;
            }
        }
        return null;
    }
}
