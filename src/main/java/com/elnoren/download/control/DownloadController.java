package com.elnoren.download.control;

import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Book downloads' state across the app, over the tasks {@link DownloadManager} holds: which task runs,
 * stopping, finishing and forgetting a task, and whether a download may use mobile data.
 * <p>
 * {@link #dataPolicy}: 1 asks before a download on mobile data, 3 asks before every download, anything else
 * never asks. {@link #downloadMode} 1 keeps a download on mobile data back until it is allowed
 * ({@link #allowMobileDownload}).
 */
public class DownloadController {

    public static int dataPolicy = 1;
    public static int downloadMode = 1;

    private static DownloadController instance;

    private final Set<String> allowedOnMobile = Collections.synchronizedSet(new HashSet<String>());

    protected DownloadController() {
    }

    public static synchronized DownloadController getInstance() {
        if (instance == null) {
            instance = new DownloadController();
        }
        return instance;
    }

    public boolean isDownloading(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        return task != null && task.isRunning();
    }

    /** Stops the task and keeps what it saved, so it can go on later. */
    public void suspendTask(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        if (task != null) {
            task.stop();
        }
    }

    /** A finished task leaves the running set and its mobile-data permission lapses. */
    public void finishTask(String id) {
        DownloadManager.removeTask(id);
        allowedOnMobile.remove(id);
    }

    /** Stops and forgets the task. */
    public void removeTask(String id) {
        DownloadTask task = DownloadManager.removeTask(id);
        if (task != null) {
            task.stop();
        }
        allowedOnMobile.remove(id);
    }

    /** The user agreed to download this one on mobile data. */
    public void allowMobileDownload(String id) {
        if (id != null) {
            allowedOnMobile.add(id);
        }
    }

    public boolean isAllowedOnMobile(String id) {
        return id != null && allowedOnMobile.contains(id);
    }
}
