/*
 * Bundles an okdownload DownloadTask with the bytes received so far and the total expected. All
 * three are fixed at construction and read back through getters, and nothing checks that current
 * stays within total.
 */
package com.elnoren.mobile.rklive.model;

import com.liulishuo.okdownload.DownloadTask;

public class DownloadProgress {
    private DownloadTask task;
    private long currentBytes;
    private long totalBytes;

    public DownloadProgress(DownloadTask task, long current, long total) {
        this.task = task;
        this.currentBytes = current;
        this.totalBytes = total;
    }

    public DownloadTask getTask() {
        return task;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
