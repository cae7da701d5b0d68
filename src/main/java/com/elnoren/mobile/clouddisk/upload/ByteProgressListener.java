/*
 * Callback contract receiving bytes written so far and the total size.
 */
package com.elnoren.mobile.clouddisk.upload;

/**
 * 上传字节进度监听接口
 */
public interface ByteProgressListener {
    void onBytes(long bytesWritten, long totalSize);
}
