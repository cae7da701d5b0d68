/*
 * Dispatches recording broadcasts to a PlaybackCallback by action string. The finish action passes
 * the audio path and note ID, the error action changes the note's stored status before reporting
 * it, and the finish-combing action passes a percentage. With no listener every broadcast is
 * ignored, and that includes the status update in the error case.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selnevio.recordereditor.data.NoteDataManager;
import com.selnevio.recordereditor.listener.PlaybackCallback;

/**
 * 录音和笔记编辑完成发送的广播接收者
 */
public class RecordBroadCastReceiver extends BroadcastReceiver {
    private PlaybackCallback listener;
    private static final String TAG = "RecordBroadCastReceiver";

    /**
     * Each action is compared with intent.getAction() through equals, so a sender must use exactly
     * these strings for its broadcast to be handled.
     */
    public static String ACTION_FINISH_RECORDING = "com.elnoren.finish_recording";
    public static String ACTION_FINISH_COMBING = "com.elnoren.finish_combing";
    public static String ACTION_ERROR_RECORDING = "com.elnoren.error_recording";
    public static String ACTION_PAUSE_RECORDING = "com.elnoren.pause_recording";
    public static String ACTION_START_RECORDING = "com.elnoren.start_recording";

    public RecordBroadCastReceiver(PlaybackCallback l) {
        this.listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (ACTION_FINISH_RECORDING.equals(intent.getAction())) {
            Bundle b = intent.getExtras();
            listener.onComplete(b.getString("audioPath"), b.getString("noteId"));
        } else if (ACTION_ERROR_RECORDING.equals(intent.getAction())) {
            String id = intent.getExtras().getString("noteId");
            //更改状态
            NoteDataManager manager = new NoteDataManager(context);
            manager.updateNoteStatus(id, 3);
            listener.onLoad(id);
        } else if (ACTION_START_RECORDING.equals(intent.getAction())) {
            listener.onPause();
        } else if (ACTION_PAUSE_RECORDING.equals(intent.getAction())) {
            listener.onPlay();
        } else if (ACTION_FINISH_COMBING.equals(intent.getAction())) {
            Bundle b = intent.getExtras();
            // getInt yields 0 when the sender left out the percent extra.
            int percent = b.getInt("percent");
            String id = b.getString("noteId");
            listener.onProgress(id, percent);
        }
    }
}
