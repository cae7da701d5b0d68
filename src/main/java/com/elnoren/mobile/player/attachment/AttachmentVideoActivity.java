/*
 * Builds a centred VideoView with a media controller, then hands the intent's video to
 * AttachmentVideoPlayer. Only the player's callback supplies the address that is finally played.
 * The pause and destroy hooks stop playback when the screen leaves.
 */
package com.elnoren.mobile.player.attachment;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;

/**
 * Plays the video of an attachment (the "videoAttachment" extra): {@link AttachmentVideoPlayer}
 * finds its source (cached file, stored URL or the cloud disk) and the video plays here. Without
 * a video attachment the screen closes.
 */
public class AttachmentVideoActivity extends KeyboardAwareActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        // WRAP_CONTENT with CENTER keeps the video at its own height in the middle of the
        // full-screen frame.
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // The controller supplies the play, pause and seek bar over the view.
        videoView.setMediaController(new MediaController(this));

        // A missing extra and an attachment without a video both lead to finish().
        Attachment attachment = getIntent().getParcelableExtra("videoAttachment");
        AttVideo video = attachment != null ? attachment.getAtt_video() : null;
        if (video == null) {
            finish();
            return;
        }
        // The player decides the source, and playback starts only when onPlay delivers it.
        AttachmentVideoPlayer player = new AttachmentVideoPlayer(this);
        player.setCallback(new AttachmentVideoPlayer.PlaybackCallback() {
            @Override
            public void onPlay(String source, AttVideo video, String hd, String sd) {
                // Guards the case where the source arrives after the screen began closing, so no
                // video starts on a dying view.
                if (isFinishing()) {
                    return;
                }
                // Only source is played. The hd and sd values passed alongside it go unused here.
                videoView.setVideoURI(Uri.parse(source));
                videoView.start();
            }
        });
        player.play(video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses only while playing. Nothing in this class restarts the video on resume.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            // stopPlayback releases the underlying media player before the activity is torn down.
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
