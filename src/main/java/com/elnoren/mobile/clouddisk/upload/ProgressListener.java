/*
 * Callback for upload progress, with bytes written, total size and a completion flag.
 */
package com.elnoren.mobile.clouddisk.upload;

/**
 * 上传进度监听接口
 */
public interface ProgressListener {
    void onProgress(long bytesWritten, long totalSize, boolean done);
}
