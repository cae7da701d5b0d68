package com.elnoren.mobile.util;

/**
 * Receives how many bytes of an upload have been written so far.
 */
public interface ProgressListener {

    void onProgress(long bytesWritten);
}
