package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.tasks.DownloadHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads files (a note's videos) off the main thread without the download service: one
 * {@link DownloadTask} per id, kept in {@link DownloadManager} while it runs; a second download of an id
 * that is running only adds the listener. {@link #getDownloadInfo} tells how far a download got.
 */
public class Downloader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Map<String, DownloadInfo> INFOS = new HashMap<>();

    /** The caller's context; the downloads need none. */
    public Downloader(Context context) {
    }

    public static synchronized DownloadInfo getDownloadInfo(String id) {
        return INFOS.get(id);
    }

    public void download(String id, String url, String path, DownloadListener2 listener) {
        DownloadTask running = DownloadManager.getTask(id);
        if (running != null && running.isRunning()) {
            running.addListener(listener);
            return;
        }
        final DownloadInfo info = new DownloadInfo(id, url, path);
        synchronized (Downloader.class) {
            INFOS.put(id, info);
        }
        DownloadTask task = new DownloadTask(id, url, path, DownloadHttpClient.create(null, null, null), null);
        task.addListener(new DownloadListener2() {
            @Override
            public void onStart(String taskId) {
                info.setRunning(true);
            }

            @Override
            public void onProgress(String taskId, long current, long total, long speed) {
                info.setExistLen(current);
                info.setTotalLen(total);
            }

            @Override
            public void onComplete(String taskId) {
                info.setRunning(false);
                if (info.getTotalLen() > 0) {
                    info.setExistLen(info.getTotalLen());
                }
                DownloadManager.removeTask(taskId);
            }

            @Override
            public void onError(String taskId, Throwable error) {
                info.setRunning(false);
                DownloadManager.removeTask(taskId);
            }

            @Override
            public void onCancel(String taskId) {
                info.setRunning(false);
                DownloadManager.removeTask(taskId);
            }

            @Override
            public void onPause(String taskId) {
                info.setRunning(false);
                DownloadManager.removeTask(taskId);
            }
        });
        task.addListener(listener);
        DownloadManager.putTask(task);
        EXECUTOR.execute(task);
    }
}
