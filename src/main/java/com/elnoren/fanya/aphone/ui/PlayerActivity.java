/*
 * Plays one video full screen. onCreate builds a MoocVideoView from the VideoBean extra, seeks it
 * and starts it, then registers a CloseReceiver for ACTION_CLOSE, and onDestroy unregisters that
 * receiver. The receiver keeps a reference to the activity and reaches its player field directly.
 */
package com.elnoren.fanya.aphone.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elnoren.fanya.aphone.view.MoocVideoView;
import com.elnoren.fanya.common.model.VideoBean;

/**
 * Plays the "video" extra (a VideoBean) in a MoocVideoView, from its stored play time; the
 * ACTION_CLOSE broadcast pauses it (storing the progress) and closes the player.
 */
public class PlayerActivity extends Activity {

    public static final String ACTION_CLOSE = com.elnoren.fanya.common.FanyaConstants.ACTION_CLOSE_VIDEO;

    MoocVideoView player;
    private CloseReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoBean video = (VideoBean) getIntent().getSerializableExtra("video");
        // Without a video nothing is built or registered, so closeReceiver stays null and
        // onDestroy skips unregistering.
        if (video == null) {
            finish();
            return;
        }
        player = new MoocVideoView(this);
        player.setVideo(video);
        // Both headOffset and playTime are scaled by 1000 here and below, so a stored play time of
        // 30 seeks to 30000.
        player.setMaxProgress(video.getHeadOffset() * 1000);
        setContentView(player);
        player.setVideoPath(video.getUrl());
        player.seekTo(video.getPlayTime() * 1000);
        player.start();
        closeReceiver = new CloseReceiver(this);
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        if (closeReceiver != null) {
            unregisterReceiver(closeReceiver);
        }
        super.onDestroy();
    }

    static class CloseReceiver extends BroadcastReceiver {
        final PlayerActivity playerActivity;

        CloseReceiver(final PlayerActivity playerActivity){
            this.playerActivity = playerActivity;
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The receiver is registered only after player is set, so player is not null here.
            this.playerActivity.player.pause();
            this.playerActivity.finish();
        }
    }
}
