package com.elnoren.mobile.clouddisk.invite;

import java.io.File;

/**
 * Outcome of {@link CloudFileDownloader#download}: progress in bytes, the saved file, or an error
 * message.
 */
public interface DownloadListener2 {

    void onProgress(long current, long total);

    void onSuccess(File file);

    void onError(String message);
}
