package com.elnoren.download;

import android.content.Context;

/**
 * Events of one download (or upload) task, each naming the task id. Every method has a do-nothing
 * default, so a listener overrides only what it needs.
 */
public interface DownloadListener2 {

    default void onStart(String id) {
    }

    default void onProgress(String id, long current, long total, long speed) {
    }

    default void onComplete(String id) {
    }

    default void onError(String id, Throwable error) {
    }

    default void onCancel(String id) {
    }

    default void onPause(String id) {
    }

    default void onResume(String id) {
    }

    default void markFailed(String id) {
    }

    /**
     * Asked before a download on a metered network; true means the listener holds the task
     * (it asks the user) and the download does not go on by itself.
     */
    default boolean onPrepare(String id, Context context, long expectedLength, long speed) {
        return false;
    }

    /** As {@link #onPrepare}, with the bytes already present and the total. */
    default boolean confirmDataUsage(String id, Context context, long currentLength, long totalLength) {
        return false;
    }

    default void onRelease() {
    }
}
