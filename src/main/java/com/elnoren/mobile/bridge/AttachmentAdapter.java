/*
 * Connects task callbacks to the shared audio player singleton, which only accepts play-state
 * listeners. Each added callback is wrapped in a listener that forwards completion, and the map
 * keeps each callback's wrapper so that removal can hand the player the same object it registered.
 */
package com.elnoren.mobile.bridge;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentAudioPlayer;
import com.elnoren.mobile.callback.PlayStateCallback;
import com.elnoren.mobile.callback.TaskCallback;
import com.elnoren.mobile.hooks.callbacks.AttachmentHolder;

import java.util.HashMap;
import java.util.Map;

public class AttachmentAdapter implements AttachmentHolder {

    // The player takes play-state listeners; each callback is wrapped once, so it can be removed.
    private final Map<TaskCallback, PlayStateCallback> wrappers = new HashMap<>();

    @Override
    public void addListener(final TaskCallback listener) {
        PlayStateCallback wrapper = new PlayStateCallback() {
            @Override
            public void onComplete() {
                listener.onComplete();
            }
        };
        // Without this entry the anonymous wrapper could never be unregistered.
        wrappers.put(listener, wrapper);
        AttachmentAudioPlayer.getInstance().addListener(wrapper);
    }

    @Override
    public void removeListener(TaskCallback listener) {
        PlayStateCallback wrapper = wrappers.remove(listener);
        // A callback that was never added, or was already removed, yields null and leaves the
        // player untouched.
        if (wrapper != null) {
            AttachmentAudioPlayer.getInstance().removeListener(wrapper);
        }
    }

    @Override
    public int getAttachmentCount() {
        return AttachmentAudioPlayer.getInstance().getPlayState();
    }

    @Override
    public Attachment getAttachment() {
        return AttachmentAudioPlayer.getInstance().getCurrentAttachment();
    }
}
