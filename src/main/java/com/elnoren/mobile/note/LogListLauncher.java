package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.note.ui.ShareCommonLogListFragment2;
import com.gartetor.common.GsonProvider;

/**
 * Opens the "common log" list (the work logs shared with the user, with a date range), from the
 * log-list JS protocol and the work-log app entry.
 */
public class LogListLauncher {

    private LogListLauncher() {
    }

    public static void open(Context context) {
        open(context, null);
    }

    /**
     * The list opens on the page's log list (its JSON: groupList, logListMethod, managerMethod,
     * noteSyncMethod, other, type) under "commonLogList", as the date-range screen hands it on.
     */
    public static void open(Context context, String commonLogListJson) {
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(commonLogListJson)) {
            args.putParcelable("commonLogList", GsonProvider.getGson().fromJson(commonLogListJson, CommonLogList.class));
        }
        FragmentLauncher.start(context, ShareCommonLogListFragment2.class, args);
    }
}
