/*
 * Creates a full-screen ExtendVideoPlayer as the whole content view and feeds it the parcelled
 * VideoItem. The player's back button closes the screen, and an auto-complete callback closes it
 * when "videoCompleteExist" is set. The activity forwards onPause to the player and releases it in
 * onDestroy. If the item is missing or cannot be played, the screen finishes at once.
 */
package com.elnoren.videoplayer.simple;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;

/**
 * Plays the "videoItem" extra full screen in an {@link ExtendVideoPlayer} (its clarities to switch
 * between, else its m3u8 address). With "videoCompleteExist" set, the screen closes when the video ends.
 */
public class ExtendPlayerActivity extends Activity {

    private ExtendVideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Missing extras or a missing item both give null, which finishes the screen below.
        VideoItem videoItem = extras == null ? null : (VideoItem) extras.getParcelable("videoItem");
        // Final so that the anonymous callback can read it.
        final boolean closeOnComplete = extras != null && extras.getBoolean("videoCompleteExist", false);
        if (videoItem == null) {
            finish();
            return;
        }
        player = new ExtendVideoPlayer(this, true);
        setContentView(player);
        String title = videoItem.getName();
        VideoAddress address = videoItem.getAddress();
        // playVideo is tried first. If it returns false, the m3u8 address is set up instead. With
        // no address, or both attempts failing, the screen closes.
        if (!player.playVideo(videoItem, false, title)
                && (address == null || !player.setUp(address.getM3u8Url(), false, title))) {
            finish();
            return;
        }
        if (title != null && title.length() > 0) {
            setTitle(title);
        }
        player.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        player.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, String title) {
            }

            @Override
            public void onPrepared(String url, String title) {
            }

            @Override
            public void onAutoComplete(String url, String title) {
                if (closeOnComplete) {
                    finish();
                }
            }

            @Override
            public void onPlayError(String url, String title) {
            }
        });
        // Started only after the callback is set, so the auto-complete close cannot be missed.
        player.startPlayLogic();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is null when onCreate finished early, so both lifecycle methods check for it.
        if (player != null) {
            player.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
