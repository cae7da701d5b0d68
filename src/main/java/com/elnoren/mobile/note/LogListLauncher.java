package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.note.ui.ShareCommonLogListFragment2;

/**
 * Opens the "common log" list (the work logs shared with the user, with a date range), from the
 * log-list JS protocol and the work-log app entry.
 */
public class LogListLauncher {

    private LogListLauncher() {
    }

    public static void open(Context context) {
        FragmentLauncher.start(context, ShareCommonLogListFragment2.class, new Bundle());
    }
}
