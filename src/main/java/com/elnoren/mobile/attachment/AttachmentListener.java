/*
 * Callback interface that reports item clicks, progress changes (progress out of max), and remove,
 * retry and cancel requests for an UploadAttachment.
 */
package com.elnoren.mobile.attachment;

public interface AttachmentListener {

    void onItemClick(UploadAttachment attachment);

    void onProgressChanged(UploadAttachment attachment, int progress, int max);

    void onRemove(UploadAttachment attachment);

    void onRetry(UploadAttachment attachment);

    void onCancel(UploadAttachment attachment);
}
