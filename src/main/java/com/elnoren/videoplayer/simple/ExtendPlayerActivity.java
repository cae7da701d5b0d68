package com.elnoren.videoplayer.simple;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;

import java.util.List;

/**
 * Plays the "videoItem" extra full screen, from its first clarity address (else its m3u8 address).
 * With "videoCompleteExist" set, the screen closes when the video ends.
 */
public class ExtendPlayerActivity extends Activity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        VideoItem videoItem = extras == null ? null : (VideoItem) extras.getParcelable("videoItem");
        final boolean closeOnComplete = extras != null && extras.getBoolean("videoCompleteExist", false);
        String url = urlOf(videoItem);
        if (url == null) {
            finish();
            return;
        }
        if (videoItem.getName() != null && videoItem.getName().length() > 0) {
            setTitle(videoItem.getName());
        }
        videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (closeOnComplete) {
                    finish();
                }
            }
        });
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    private static String urlOf(VideoItem videoItem) {
        VideoAddress address = videoItem == null ? null : videoItem.getAddress();
        if (address == null) {
            return null;
        }
        List<ClarityItem> clarities = address.getCarityList();
        if (clarities != null) {
            for (ClarityItem item : clarities) {
                if (item != null && item.getUrl() != null && item.getUrl().length() > 0) {
                    return item.getUrl();
                }
            }
        }
        String m3u8 = address.getM3u8Url();
        return m3u8 == null || m3u8.length() == 0 ? null : m3u8;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
