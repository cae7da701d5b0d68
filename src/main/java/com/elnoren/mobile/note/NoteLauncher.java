package com.elnoren.mobile.note;

import android.content.Context;

/**
 * The work-log entry of the app list: opens the common log list, as LogListLauncher does.
 */
public class NoteLauncher {

    private NoteLauncher() {
    }

    public static void open(Context context) {
        LogListLauncher.open(context);
    }
}
