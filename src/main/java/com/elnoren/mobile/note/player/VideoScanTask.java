/*
 * Walks a directory tree on a background thread and groups files accepted by VideoFileFilter into
 * one VideoDirBean per parent directory, then sorts the groups by VideoDirBean's own ordering.
 * Registered callbacks receive the sorted list on the main thread and are then dropped, so each
 * listener hears about at most one finished scan.
 */
package com.elnoren.mobile.note.player;

import android.os.AsyncTask;

import com.elnoren.mobile.note.VideoFileFilter;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.elnoren.mobile.note.bean.VideoFileBean;
import com.gartetor.task.TaskCallback;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 视频各目录扫描任务
 */
public class VideoScanTask extends AsyncTask<File, Void, List<VideoDirBean>> {
    /**
     * Filled during the scan and returned as the result itself, so listeners share this list.
     */
    private List<VideoDirBean> dirs = new ArrayList<>();
    private List<TaskCallback> listeners = new ArrayList<>();
    /**
     * It is applied in listFiles, so a subdirectory is descended into only if the filter accepts
     * it.
     */
    private FileFilter fileFilter = new VideoFileFilter();

    @Override
    protected List<VideoDirBean> doInBackground(File... params) {
        return scan(params);
    }

    @Override
    protected void onPostExecute(List<VideoDirBean> result) {
        notifyFinished(result);
    }

    @Override
    protected void onProgressUpdate(Void... values) {
        notifyProgress(values);
    }

    protected List<VideoDirBean> scan(File... params) {
        // Only the first root is scanned.
        File dir = params[0];
        scanDir(dir);
        Collections.sort(dirs);

        return dirs;
    }

    protected void notifyProgress(Void... values) {
        for (TaskCallback listener : listeners) {
            // Listeners get the growing dirs list instead of the progress values.
            listener.onUpdateProgress(dirs);
        }
    }

    protected void notifyFinished(List<VideoDirBean> result) {
        for (TaskCallback listener : listeners) {
            listener.onPostExecute(result);
        }
        // Listeners are cleared so the task keeps no references after delivering its result.
        listeners.clear();
    }

    public void addListener(TaskCallback listener) {
        listeners.add(listener);
    }

    private void scanDir(File dir) {
        File[] files = dir.listFiles(fileFilter);
        // listFiles returns null when the path is not a readable directory, so that branch is
        // skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Every recursion level checks this, so a cancel unwinds the whole walk. AsyncTask
            // then calls onCancelled instead of onPostExecute, and listeners are not notified.
            if (isCancelled()) {
                break;
            }
            if (file.isDirectory()) {
                scanDir(file);
            } else {
                addVideoFile(file);
            }
        }
    }

    private void addVideoFile(File file) {
        File dir = file.getParentFile();
        VideoDirBean targetDir = null;
        for (VideoDirBean bean : dirs) {
            // Linear search by File.equals, which compares the path each parent was built from.
            if (bean.getDir().equals(dir)) {
                targetDir = bean;
                break;
            }
        }
        if (targetDir == null) {
            targetDir = new VideoDirBean(dir);
            dirs.add(targetDir);
        }
        targetDir.getVideoList().add(new VideoFileBean(file.getAbsolutePath()));
    }
}
