package com.elnoren.reader.util;

/**
 * Hears a DownloadTask2: its progress in percent, then one of done, failed, paused (stopped by
 * setCancelled) or cancelled (the task itself cancelled). Called on the main thread.
 */
public interface DownloadCallback2 {
    void onProgress(int progress);

    void onPaused();

    void onFailed();

    void onDone();

    void onCancelled();
}
