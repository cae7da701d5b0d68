/*
 * Runnable that checks the activity's press count when it runs: only at exactly two presses does
 * it append a new key-point voice note, as a divider, at the end of the list under the current
 * parent. Either way it clears the handler and resets the count, so the next gesture starts from
 * zero.
 */
package com.selnevio.recordereditor;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.UUID;

class RecorderEditorLongPressRunnable implements Runnable {
    private final RecorderEditorActivity.GesturePadTouchListener touchListener;

    RecorderEditorLongPressRunnable(RecorderEditorActivity.GesturePadTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        if (touchListener.activity.pressCount == 2) {
            VoiceNoteItem voiceNoteItem = new VoiceNoteItem();
            // A random UUID with its four hyphens stripped leaves a 32-character hex id.
            voiceNoteItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));
            voiceNoteItem.setFileType(VoiceNoteItem.Type.KEYPOINT);
            touchListener.activity.addItem(VoiceNoteItem.Type.DIVIDER,
                    voiceNoteItem, touchListener.activity.parentId,
                    true, touchListener.activity.items.size());
        }
        // A null token removes every pending callback and message on this handler, not only this
        // runnable.
        touchListener.activity.handler.removeCallbacksAndMessages(null);
        touchListener.activity.pressCount = 0;
    }
}
