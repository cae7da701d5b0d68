package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.db.DownloadDao;
import com.elnoren.download.entity.DownloadFileInfo;

/**
 * What the shelf asks about a book's download, by task id (the book's ssid): is it running, is it queued,
 * how far did it get (the stored progress), and which view shows its progress.
 */
public class DownloadStateHelper {

    protected DownloadStateHelper() {
    }

    public static boolean isDownloading(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        return task != null && task.isRunning();
    }

    /** Handed to the download service but not running yet. */
    public static boolean isWaiting(String id) {
        DownloadTask task = DownloadManager.getTask(id);
        return task != null && !task.isRunning();
    }

    /** The view (a listener of the task) gets the task's progress from now on. */
    public static void bindView(String id, DownloadListener2 view) {
        DownloadTask task = DownloadManager.getTask(id);
        if (task != null) {
            task.addListener(view);
        }
    }

    public static void unbindView(String id, DownloadListener2 view) {
        DownloadTask task = DownloadManager.getTask(id);
        if (task != null) {
            task.removeListener(view);
        }
    }

    /** The stored progress of the download, or null when none is stored. */
    public static DownloadFileInfo getDownloadInfo(Context context, String id) {
        return DownloadDao.getInstance(context).queryById(id);
    }
}
