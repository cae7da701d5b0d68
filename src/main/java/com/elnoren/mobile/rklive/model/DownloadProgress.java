package com.elnoren.mobile.rklive.model;

import com.liulishuo.okdownload.g;

public class DownloadProgress {
    private g task;
    private long currentBytes;
    private long totalBytes;

    public DownloadProgress(g task, long current, long total) {
        this.task = task;
        this.currentBytes = current;
        this.totalBytes = total;
    }

    public g getTask() {
        return task;
    }

    public long getCurrentBytes() {
        return currentBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
