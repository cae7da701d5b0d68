/*
 * Starts a file download through the download center's manager, registering the caller's callback
 * before the task starts.
 */
package com.elnoren.mobile.bridge;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;
import com.elnoren.mobile.downloadcenter.download.DownloadManager2;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.hooks.callbacks.FileDownloader;

import java.io.File;

/**
 * 下载中心
 */
public class DownloadBridge implements FileDownloader {
    @Override
    public void downloadFile(String downloadUrl, String fileName, File localPath, DownloadCallback2 callback) {
        if (localPath == null) {
            return;
        }

        // localPath is split into directory and file name, so "dl/report.pdf" gives directory "dl"
        // and name "report.pdf"; the remaining arguments are null or 0.
        DownloadTask task = new DownloadTask(
                downloadUrl, fileName, localPath.getParent(), localPath.getName(),
                null, null, 0);
        // Enqueueing first attaches the callback before start is called.
        DownloadManager2.getInstance(AppContextHolder.getContext()).enqueue(task, callback);
        DownloadManager2.getInstance(AppContextHolder.getContext()).start(task);
    }
}
