package com.selnevio.recordereditor;

import android.view.MotionEvent;
import android.view.View;

import com.selnevio.recordereditor.entity.VoiceNoteItem;

import java.util.UUID;

/**
 * Gesture pad: swipes over 25 px add a marker item, and taps feed the double-tap counter.
 */
class RecorderEditorActivityClosure23 implements View.OnTouchListener {
    final RecorderEditorActivity activity;

    RecorderEditorActivityClosure23(RecorderEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.downX = event.getX();
                activity.downY = event.getY();
                activity.lastX = event.getX();
                activity.lastY = event.getY();
                activity.pressCount += 1;
                // Every down posts its own runnable, and whichever runs first resets the counter.
                activity.handler.postDelayed(new RecorderEditorLongPressRunnable(this), 400);
                break;
            case MotionEvent.ACTION_MOVE:
                activity.lastX = event.getX();
                activity.lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                VoiceNoteItem voiceNoteItem = new VoiceNoteItem();
                voiceNoteItem.setId(UUID.randomUUID().toString().replaceAll("-", ""));

                // The vertical axis wins only when it is strictly larger than the horizontal move.
                // Screen y grows downward, so a swipe down is UNFAVOUR and a swipe up is FAVOUR.
                if (activity.lastY - activity.downY > 0 && Math.abs(activity.lastY - activity.downY) > 25
                        && Math.abs(activity.lastY - activity.downY) > Math.abs(activity.lastX - activity.downX)) {

                    voiceNoteItem.setFileType(VoiceNoteItem.Type.UNFAVOUR);
                } else if (activity.lastY - activity.downY < 0 && Math.abs(activity.lastY - activity.downY) > 25
                        && Math.abs(activity.lastY - activity.downY) > Math.abs(activity.lastX - activity.downX)) {

                    voiceNoteItem.setFileType(VoiceNoteItem.Type.FAVOUR);
                } else if (activity.lastX - activity.downX > 0 && Math.abs(activity.lastX - activity.downX) > 25) {

                    voiceNoteItem.setFileType(VoiceNoteItem.Type.TASK);
                } else if (activity.lastX - activity.downX < 0 && Math.abs(activity.lastX - activity.downX) > 25) {

                    voiceNoteItem.setFileType(VoiceNoteItem.Type.DOUBT);
                }
                // Movement of 25 px or less leaves the type null, and nothing is added.
                if (voiceNoteItem.getFileType() != null) {
                    activity.addItem(VoiceNoteItem.Type.DIVIDER, voiceNoteItem, activity.parentId, true, activity.items.size());

                }
                break;
            default:
                break;
        }
        return true;
    }
}
