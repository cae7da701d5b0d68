package com.elnoren.mobile.note.player;

import com.elnoren.mobile.util.ProgressListener;

/**
 * Progress listener that ignores every update.
 */
class IClosure3 implements ProgressListener {
  final AttachmentUploadTask this$0;
  
  IClosure3(AttachmentUploadTask paramAttachmentUploadTask) {
    this$0 = paramAttachmentUploadTask;
  }
  
  @Override
  public void onProgress(long progress) {}
}
