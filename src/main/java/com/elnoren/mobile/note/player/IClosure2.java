package com.elnoren.mobile.note.player;

import android.support.annotation.RequiresApi;

import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;

/**
 * Runnable that hands one attachment to the video upload queue, using the task's context.
 */
class IClosure2 implements Runnable {
  final AttachmentUploadTask this$0;
  
  final UploadAttachment val$attachment;
  
  IClosure2(AttachmentUploadTask paramAttachmentUploadTask, UploadAttachment paramUploadAttachment) {
    this$0 = paramAttachmentUploadTask;
    val$attachment = paramUploadAttachment;
  }
  
  @Override
  @RequiresApi(api = 19)
  public void run() {
    VideoUploadManager2.getInstance(this$0.context).enqueueUpload(val$attachment);
  }
}
