package com.elnoren.mobile.bridge;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.callback.TaskCallback;
import com.elnoren.mobile.hooks.callbacks.AttachmentHolder;

/**
 * Adapts the AttachmentHolder hook onto the single AttachmentAudioPlayer instance; listeners are
 * added and removed there.
 */
public class AttachmentAdapter implements AttachmentHolder {

    @Override
    public void addListener(TaskCallback listener) {
        AttachmentAudioPlayer.getInstance().addListener(listener);
    }

    @Override
    public void removeListener(TaskCallback listener) {
        AttachmentAudioPlayer.getInstance().removeListener(listener);
    }

    @Override
    public int getAttachmentCount() {
        // Returns the player's play state, not a count of attachments.
        return AttachmentAudioPlayer.getInstance().getPlayState();
    }

    @Override
    public Attachment getAttachment() {
        return AttachmentAudioPlayer.getInstance().getCurrentAttachment();
    }
}
