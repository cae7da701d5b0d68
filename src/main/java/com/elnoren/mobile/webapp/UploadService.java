/*
 * Bound service that owns one UploadManager and gives clients access to it through UploadBinder.
 * The upload call goes through the instance built in onCreate; cancel, remove, status and listener
 * calls go to UploadManager's static methods keyed by URL. Destroying the service asks
 * UploadManager to cancel all tasks.
 */
package com.elnoren.mobile.webapp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.util.Map;

public class UploadService extends Service {

    private UploadManager uploadManager;
    private UploadBinder binder;

    /**
     * Returns the binder created in onCreate, which runs before any bind.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uploadManager = new UploadManager(this);
        binder = new UploadBinder();
    }

    /**
     * Keeps Service's default return value; started requests get no handling of their own here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * cancelAll runs before super.onDestroy, while the service is still alive.
     */
    @Override
    public void onDestroy() {
        UploadManager.cancelAll();
        super.onDestroy();
    }

    /**
     * Only upload uses the manager instance; every other method calls the static UploadManager
     * operations for the given URL.
     */
    public class UploadBinder extends Binder {

        /**
         * Any number of UploadTaskListeners may be passed; failRetryCount is handed on
         * unchanged.
         */
        public void upload(String url, String method, Map<String, String> params
                , Map<String, File> files, Map<String, String> headers, int failRetryCount, UploadTaskListener... tasks) {
            uploadManager.upload(url, method, params, files, headers, failRetryCount, tasks);
        }

        public void cancelTask(String url) {
            UploadManager.cancelTask(url);
        }

        public void removeTask(String url) {
            UploadManager.removeTask(url);
        }

        public boolean isTaskRunning(String url) {
            return UploadManager.isTaskRunning(url);
        }

        public void addTaskListener(String url, UploadTaskListener tasker) {
            UploadManager.addTaskListener(url, tasker);
        }

        public void removeTaskListener(String url, UploadTaskListener tasker) {
            UploadManager.removeTaskListener(url, tasker);
        }

        public void cancelAll() {
            UploadManager.cancelAll();
        }
    }
}
