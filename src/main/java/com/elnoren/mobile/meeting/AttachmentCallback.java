/*
 * Callback that receives either a chosen attachment object or a plain URL.
 */
package com.elnoren.mobile.meeting;

import com.elnoren.mobile.attachment.Attachment;

/**
 *
 * 根据附件类型选择方式回调
 */
public interface AttachmentCallback {
    void onAttachmentSelected(Attachment attachment);
    void onUrlSelected(String url);
}
