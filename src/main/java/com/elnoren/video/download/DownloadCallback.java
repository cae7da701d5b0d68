package com.elnoren.video.download;

/**
 * Told by a VideoDownloader how the download of one video (by its object id) goes.
 */
public interface DownloadCallback {

    void onFileSize(String objectid, int size);

    void onDownloadStart(String objectid);

    void onProgress(String objectid, int exist, int total);

    void onDownloadStop(String objectid);

    void onDownloadFinished(String objectid);

    void onDownloadError(String objectid, Exception e);

    void onStorageFull(String objectid);
}
