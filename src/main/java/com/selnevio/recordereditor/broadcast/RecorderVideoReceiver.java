/*
 * Passes the file path of a finished video recording to a VideoFileCallback when a broadcast with
 * ACTION_VIDEO_FINISHED arrives. Other actions, or a null listener, are ignored.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RecorderVideoReceiver extends BroadcastReceiver {
    public static String ACTION_VIDEO_FINISHED = "com.selnevio.finish_record_video";
    private VideoFileCallback listener;

    public RecorderVideoReceiver(VideoFileCallback listener) {
        this.listener = listener;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_VIDEO_FINISHED.equals(intent.getAction())) {
            if (listener != null) {
                // getStringExtra returns null when the sender omitted filePath, and that null is
                // handed on unchanged.
                String filePath = intent.getStringExtra("filePath");
                listener.onFileReady(filePath);
            }

        }
    }

    public interface VideoFileCallback {
        void onFileReady(String filePath);
    }
}
