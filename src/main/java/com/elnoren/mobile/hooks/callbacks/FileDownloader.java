package com.elnoren.mobile.hooks.callbacks;

import com.elnoren.mobile.downloadcenter.download.DownloadCallback2;

import java.io.File;

/**
 * 文件下载接口
 */
public interface FileDownloader {
    
    /**
     * 下载文件
     */
    void downloadFile(String fileUrl, String savePath, File file, DownloadCallback2 callback);
    
    /**
     * 空实现
     */
    FileDownloader DEFAULT = new NoOpFileDownloader();
    
    /**
     * The callback is never invoked, so callers get neither success nor failure.
     */
    class NoOpFileDownloader implements FileDownloader {
        @Override
        public void downloadFile(String fileUrl, String savePath, File file, DownloadCallback2 callback) {
            // no-op
        }
    }
}
