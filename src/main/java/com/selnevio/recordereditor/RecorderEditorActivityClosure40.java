package com.selnevio.recordereditor;

import com.selnevio.util.ShakeDetector;
import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.UUID;

/**
 * Each shake adds a key-point divider at the end of the list.
 */
class RecorderEditorActivityClosure40 implements ShakeDetector.OnShakeListener {
    private final RecorderEditorActivity activity;

    RecorderEditorActivityClosure40(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShake() {
        // The sensor is unregistered first so one shake adds only one item; something else has to
        // register it again.
        activity.shakeDetector.unregisterSensor();
        VoiceNoteItem voiceNoteItem = new VoiceNoteItem();
        voiceNoteItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));
        voiceNoteItem.setFileType(VoiceNoteItem.Type.KEYPOINT);
        activity.addItem(VoiceNoteItem.Type.DIVIDER, voiceNoteItem, activity.parentId, true, activity.items.size());
    }
}
