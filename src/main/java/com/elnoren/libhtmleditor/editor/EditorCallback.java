/*
 * Declares what an editor host implements: void notifications carrying images, attachments, text,
 * URL results, page state and attachment progress, switches for editability, loading and progress,
 * and one query mapping an attachment to a LiveStatus.
 */
package com.elnoren.libhtmleditor.editor;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.LiveStatus;

import java.util.List;

public interface EditorCallback {

    void onCompleted();

    void onImagesSelected(List<String> localImages, int params);

    void onAttachmentClicked(Attachment attachment);

    void onTextReceived(String text);

    void onPageChanged(int newState);

    void setEditable(boolean val);

    void onUrlResult(String cmd, String url);

    void setLoading(boolean val);

    void onAttachmentResult(Attachment attachment, String script);

    void onAttachmentProgress(Attachment attachment, int progress);

    LiveStatus getLiveStatus(Attachment attachmentBean);

    void showProgress();

    void hideProgress();
}
