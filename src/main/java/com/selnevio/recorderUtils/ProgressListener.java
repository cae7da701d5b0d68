package com.selnevio.recorderUtils;

/**
 * The recorder's progress on its handler's thread: the recorded length in ms and as "mm:ss".
 */
public interface ProgressListener {
    void onProgress(long position, String time);
}
