package com.elnoren.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.download.DownloadListener2;
import com.elnoren.download.DownloadManager;
import com.elnoren.download.DownloadTask;
import com.elnoren.download.tasks.DownloadHttpClient;

import org.apache.http.Header;
import org.apache.http.client.HttpClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs book downloads in the background, two at a time. Clients bind to it (action
 * {@code AppConfig.ACTION_DOWNLOAD_SERVICE}) and drive it through {@link DownloadBinder}; the
 * tasks are kept in {@link DownloadManager}.
 */
public class DownloadService extends Service {

    private static final int MAX_RUNNING = 2;

    private final ExecutorService executor = Executors.newFixedThreadPool(MAX_RUNNING);

    private final DownloadBinder binder = new DownloadBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        executor.shutdownNow();
        super.onDestroy();
    }

    public class DownloadBinder extends Binder {

        /**
         * Starts (or resumes) the download of url into path under the given id; a task of that id
         * already running only gains the listeners.
         */
        public void startTask(String id, String url, String path, HttpClient client,
                              DownloadListener2 callback, DownloadListener2 listener) {
            start(new DownloadTask(id, url, path, client, null), callback, listener);
        }

        public void startTask(String id, String url, String path, Header[] headers,
                              DownloadListener2 callback, DownloadListener2 listener) {
            start(new DownloadTask(id, url, path, DownloadHttpClient.create(null, null, null), headers),
                    callback, listener);
        }

        private void start(DownloadTask task, DownloadListener2 callback, DownloadListener2 listener) {
            DownloadTask running = DownloadManager.getTask(task.getId());
            if (running != null && running.isRunning()) {
                running.addListener(callback);
                running.addListener(listener);
                return;
            }
            task.addListener(callback);
            task.addListener(listener);
            DownloadManager.putTask(task);
            executor.execute(task);
        }

        /** Stops the task and deletes what it saved. */
        public void cancelTask(String id) {
            DownloadTask task = DownloadManager.removeTask(id);
            if (task != null) {
                task.cancel();
                if (!task.isRunning()) {
                    new File(task.getPath() + DownloadTask.TEMP_SUFFIX).delete();
                }
            }
        }

        /** Stops the task and keeps what it saved. */
        public void stopTask(String id) {
            DownloadTask task = DownloadManager.getTask(id);
            if (task != null) {
                task.stop();
            }
        }

        /** Stops the task and forgets it; true when there was one. */
        public boolean removeTask(String id) {
            DownloadTask task = DownloadManager.removeTask(id);
            if (task == null) {
                return false;
            }
            task.stop();
            return true;
        }

        public void addCallback(String id, DownloadListener2 listener) {
            DownloadTask task = DownloadManager.getTask(id);
            if (task != null) {
                task.addListener(listener);
            }
        }

        public void removeCallback(String id, DownloadListener2 listener) {
            DownloadTask task = DownloadManager.getTask(id);
            if (task != null) {
                task.removeListener(listener);
            }
        }
    }
}
