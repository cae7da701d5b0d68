package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;

/**
 * The chapter lists' handle on the download centre's {@link DownloadManager2}: listening to a task and
 * pausing it.
 */
public class DownloadTaskManager {

    private static DownloadTaskManager instance;

    private final DownloadManager2 manager;

    private DownloadTaskManager(Context context) {
        manager = DownloadManager2.getInstance(context);
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadTaskManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(DownloadTask task, DownloadTaskListener listener) {
        manager.addListener(task, listener);
    }

    public void pause(DownloadTask task) {
        manager.pauseTask(task);
    }
}
