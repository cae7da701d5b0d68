package com.elnoren.mobile.note;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;

/**
 * Runnable that queues one attachment with VoiceUploadManager, using the owning task's context.
 */
class QClosure implements Runnable {
    final NoteSyncTask owner;
    final UploadAttachment attachment;

    QClosure(NoteSyncTask owner, UploadAttachment attachment) {
        this.owner = owner;
        this.attachment = attachment;
    }

    @Override
    public void run() {
        VoiceUploadManager.getInstance(owner.context).enqueue(attachment);
    }
}
