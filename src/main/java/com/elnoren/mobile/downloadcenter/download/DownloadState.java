package com.elnoren.mobile.downloadcenter.download;

/**
 * State of a download-centre task; stored in the download table by name (toString/valueOf).
 * INITIALIZE is waiting in the queue.
 */
public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    PAUSE,
    FAILED,
    FINISHED
}
