package com.elnoren.upload;

import com.elnoren.upload.entity.UploadNotifier;

/**
 * Forwards each progress value from the upload notifier into the owning task's progress
 * publishing.
 */
class UploadTask2$1 implements UploadNotifier.ProgressListener {
    final UploadTask2 this$0;

    UploadTask2$1(UploadTask2 uploadtask2) {
        this$0 = uploadtask2;
    }

    @Override
    public void onProgress(long l) {
        // The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
        this$0.publishProgress(new Integer[] {Integer.valueOf((int)l)});
    }
}
