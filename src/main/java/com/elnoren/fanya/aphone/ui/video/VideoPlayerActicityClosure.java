package com.elnoren.fanya.aphone.ui.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that closes the video player when a broadcast arrives.
 */
class VideoPlayerActicityClosure extends BroadcastReceiver {
    final VideoPlayerActicity activity;

    VideoPlayerActicityClosure(VideoPlayerActicity videoPlayerActicity) {
        this.activity = videoPlayerActicity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The finish is posted to the activity's handler, so it runs on that handler's thread
        // after onReceive returns.
        this.activity.handler.post(new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        });
    }
}
