package com.elnoren.mobile.clouddisk;

import android.content.Context;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;
import com.elnoren.mobile.clouddisk.ui.CloudFileListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the cloud-disk list as a picker and hands the files picked there to a callback instead of an
 * activity result: {@link #launchSelector} keeps the callback, the list's "done" calls {@link #deliverResult}.
 * Only one pick runs at a time; a new launch replaces a callback that never got its answer.
 */
public final class CloudFileSelector {

    public interface SelectorCallback {
        void onSelected(List<CloudDiskFile1> list);
    }

    private static SelectorCallback pending;

    private CloudFileSelector() {
    }

    public static void launchSelector(Context context, int editMode, int maxSelect, int folderEnable,
                                      ArrayList<String> supports, SelectorCallback callback) {
        pending = callback;
        CloudFileListActivity.start(context, null, editMode, maxSelect, folderEnable, 0, supports, 0, -1);
    }

    /** Gives the picked files to the waiting callback, once; without a waiting callback it does nothing. */
    public static void deliverResult(List<CloudDiskFile1> list) {
        SelectorCallback callback = pending;
        pending = null;
        if (callback != null) {
            callback.onSelected(list == null ? new ArrayList<CloudDiskFile1>() : list);
        }
    }
}
