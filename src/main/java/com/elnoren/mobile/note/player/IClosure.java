package com.elnoren.mobile.note.player;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;

/**
 * Runnable that hands one attachment to the voice upload queue, using the task's context.
 */
class IClosure implements Runnable {
  final AttachmentUploadTask this$0;
  
  final UploadAttachment val$attachment;
  
  IClosure(AttachmentUploadTask paramAttachmentUploadTask, UploadAttachment paramUploadAttachment) {
    this$0 = paramAttachmentUploadTask;
    val$attachment = paramUploadAttachment;
  }
  
  @Override
  public void run() {
    VoiceUploadManager.getInstance(this$0.context).enqueue(val$attachment);
  }
}
