/*
 * Keeps one process-wide cache of the video directories found under external storage.
 * loadVideoDirs starts a VideoScanTask on a private executor, or joins one that is already
 * running, and registers a callback that stores the result in videoDirs before passing it on.
 * requestVideoDirs answers from that cache when it is filled. findDirByPath searches only the
 * cache.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.note.bean.VideoDirBean;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * 加载视频目录
 */
public class VideoDirLoader extends ContextHolder {
    private static VideoDirLoader instance;
    private List<VideoDirBean> videoDirs;
    private VideoScanTask scanTask;
    private Executor executor;

    protected VideoDirLoader(Context context) {
        super(context);
        executor = ExecutorFactory.newExecutor();
    }

    public static VideoDirLoader getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this singleton from holding on to an activity.
            instance = new VideoDirLoader(context.getApplicationContext());
        }
        return instance;
    }

    public void loadVideoDirs(final TaskCallback listener) {
        // Only a running scan is reused; a pending or finished task is replaced with a new scan of
        // the external storage root.
        if (scanTask == null || scanTask.getStatus() != AsyncTask.Status.RUNNING) {
            scanTask = new VideoScanTask();
            scanTask.executeOnExecutor(executor, Environment.getExternalStorageDirectory());
        }
        // Each call adds its own callback, so several callers waiting on one scan are all
        // notified, and the cache is replaced on every completion.
        scanTask.addListener(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                videoDirs = (List<VideoDirBean>) result;
                if (listener != null) {
                    listener.onPostExecute(videoDirs);
                }
            }
        });
    }

    public void requestVideoDirs(final TaskCallback listener) {
        if (listener != null) {
            // Any cached list, even an empty one, is returned without rescanning. A null listener
            // causes no load at all.
            if (videoDirs != null) {
                listener.onPostExecute(videoDirs);
            } else {
                loadVideoDirs(listener);
            }
        }
    }

    public VideoDirBean findDirByPath(String path) {
        if (videoDirs != null && !TextUtils.isEmpty(path)) {
            for (VideoDirBean dir : videoDirs) {
                // Matching uses the exact path string, so an equivalent path written differently
                // is not found.
                if (TextUtils.equals(path, dir.getDir().getPath())) {
                    return dir;
                }
            }
        }
        return null;
    }
}
