/*
 * Single entry point that forwards voice attachments to VoiceUploadManager and video attachments
 * to VideoUploadManager2, either adding a listener or enqueueing an upload. It keeps no state of
 * its own; each call fetches the matching manager with the application context from AppManager.
 */
package com.elnoren.mobile.upload;

import android.content.Context;

import com.elnoren.library.app.AppManager;
import com.elnoren.mobile.attachment.AttachmentListener;
import com.elnoren.mobile.attachment.UploadAttachment;
import com.elnoren.mobile.chat.manager.VideoUploadManager2;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;

/**
 * One entry to the upload queues of voice and video attachments.
 */
public class AttachmentUploadManager {

    private static final AttachmentUploadManager INSTANCE = new AttachmentUploadManager();

    public static AttachmentUploadManager getInstance() {
        return INSTANCE;
    }

    private Context context() {
        // The application, not an activity, is passed, so the upload managers receive a context
        // that outlives any screen.
        return AppManager.getInstance().getApplication();
    }

    public void addVoiceUploadListener(AttachmentListener listener) {
        VoiceUploadManager.getInstance(context()).addListener(listener);
    }

    public void uploadVoice(UploadAttachment attachment) {
        VoiceUploadManager.getInstance(context()).enqueue(attachment);
    }

    public void addVideoUploadListener(AttachmentListener listener) {
        VideoUploadManager2.getInstance(context()).addListener(listener);
    }

    public void uploadVideo(UploadAttachment attachment) {
        VideoUploadManager2.getInstance(context()).enqueueUpload(attachment);
    }
}
