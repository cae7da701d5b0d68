package com.elnoren.mobile.note;

import android.os.Build;
import android.support.annotation.RequiresApi;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;

/**
 * Runnable that queues one attachment with VideoUploadManager2. run() is annotated as requiring
 * API level KITKAT or above.
 */
class QClosure2 implements Runnable {
    final NoteSyncTask owner;
    final UploadAttachment attachment;

    QClosure2(NoteSyncTask owner, UploadAttachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void run() {
        VideoUploadManager2.getInstance(owner.context).enqueueUpload(attachment);
    }
}
