package com.elnoren.mobile.downloadcenter.download;

/**
 * Events of one download, each carrying the task id. {@link DownloadManager2} calls the six
 * first methods (start, progress, complete, pause, cancel, failure); each of them hands on by
 * default to the other names listeners of this interface use for the same event, so a listener
 * overrides only the names it knows.
 */
public interface DownloadCallback2 {

    default void onStart(String id) {
        onWaiting(id);
        onPrepared(id);
        onDownloadWaiting(id);
    }

    default void onProgress(long finished, long total, int speed, String id) {
        onDownloadProgress(finished, total, speed, id);
    }

    /** path is the downloaded file. */
    default void onComplete(String path, String id) {
        onFinished(path, id);
        onCompleted(path, id);
        onDownloadFinished(id, path);
    }

    default void onPause(String id) {
        onPaused(id);
        onPauseState(id);
        onDownloadPaused(id);
    }

    default void onCancel(String id) {
        onCanceled(id);
        onDownloadStopped(id);
    }

    default void onFailure(String id) {
        onFailed(id);
        onError(id);
        onDownloadFailed(id);
    }

    default void onWaiting(String id) {
    }

    default void onPrepared(String id) {
    }

    default void onDownloadWaiting(String id) {
    }

    default void onDownloadProgress(long finished, long total, int speed, String id) {
    }

    default void onFinished(String path, String id) {
    }

    default void onCompleted(String path, String id) {
    }

    default void onDownloadFinished(String id, String path) {
    }

    default void onPaused(String id) {
    }

    default void onPauseState(String id) {
    }

    default void onDownloadPaused(String id) {
    }

    default void onCanceled(String id) {
    }

    default void onDownloadStopped(String id) {
    }

    default void onFailed(String id) {
    }

    default void onError(String id) {
    }

    default void onDownloadFailed(String id) {
    }
}
