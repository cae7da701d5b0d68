package com.elnoren.mobile.downloadcenter.download;

/**
 * A chapter row's listener on its download: {@link DownloadCallback2} with "stopped" for a cancelled task.
 */
public interface DownloadTaskListener extends DownloadCallback2 {

    default void onStopped(String id) {
    }

    @Override
    default void onCancel(String id) {
        DownloadCallback2.super.onCancel(id);
        onStopped(id);
    }
}
