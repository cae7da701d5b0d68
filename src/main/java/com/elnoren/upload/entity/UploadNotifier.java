package com.elnoren.upload.entity;

import com.elnoren.download.DownloadListener2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells an upload's listeners where it stands (waiting, started, progress, done, failed, cancelled), each
 * event naming the task id; the request body reports bytes sent through its {@link ProgressListener}.
 */
public class UploadNotifier {

    /** Bytes of the file sent so far. */
    public interface ProgressListener {
        void onProgress(long bytes);
    }

    private final List<DownloadListener2> listeners = new CopyOnWriteArrayList<>();

    public void addListener(DownloadListener2 listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DownloadListener2 listener) {
        listeners.remove(listener);
    }

    public void clear() {
        listeners.clear();
    }

    /** Queued behind the running uploads. */
    public void notifyWaiting(String id) {
        for (DownloadListener2 l : listeners) {
            l.onPause(id);
        }
    }

    public void notifyStart(String id) {
        for (DownloadListener2 l : listeners) {
            l.onStart(id);
        }
    }

    public void notifyProgress(String id, long current, long total) {
        for (DownloadListener2 l : listeners) {
            l.onProgress(id, current, total, 0);
        }
    }

    public void notifyComplete(String id) {
        for (DownloadListener2 l : listeners) {
            l.onComplete(id);
        }
    }

    public void notifyError(String id, Throwable error) {
        for (DownloadListener2 l : listeners) {
            l.onError(id, error);
        }
    }

    public void notifyCancel(String id) {
        for (DownloadListener2 l : listeners) {
            l.onCancel(id);
        }
    }
}
