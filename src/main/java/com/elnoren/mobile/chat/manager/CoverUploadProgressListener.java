/*
 * Turns bytes written for a cover upload into a whole percent of the task's totalLength and passes
 * it to publishProgress; 512 of 2048 bytes gives 25.
 */
package com.elnoren.mobile.chat.manager;

import com.elnoren.mobile.util.ProgressUploader;

class CoverUploadProgressListener implements ProgressUploader.ProgressListener {
    final VideoUploadManager2.CoverUploadTask task;

    CoverUploadProgressListener(VideoUploadManager2.CoverUploadTask task) {
        this.task = task;
    }

    @Override
    public void onProgress(long bytesWritten) {
        this.task.publishProgress(new Integer[]{(int) ((float) bytesWritten / this.task.totalLength * 100.0F)});
    }
}
