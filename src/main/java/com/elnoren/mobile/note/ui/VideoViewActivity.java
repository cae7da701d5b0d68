/*
 * Builds a frame with a full-width VideoView centred in it and a media controller, then picks the
 * source. A path plays at once; otherwise the video is looked up in the extras and handed to
 * AttachmentVideoPlayer, whose onPlay callback sets the URI and starts playback. The player only
 * reaches the view through that callback. Playback pauses whenever the activity pauses.
 */
package com.elnoren.mobile.note.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.note.bean.AttVideo;
import com.elnoren.mobile.player.attachment.AttachmentVideoPlayer;

/**
 * Plays a note's video: a local file given as attVideo_path, or else the video attachment given
 * as attVideo (or inside videoAttachment), whose source AttachmentVideoPlayer finds. With neither
 * the screen closes.
 */
public class VideoViewActivity extends KeyboardAwareActivity {

    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
        // The controller is attached before any source is set, so it applies to both the path and
        // the attachment cases.
        videoView.setMediaController(new MediaController(this));

        String path = getIntent().getStringExtra("attVideo_path");
        // A missing or empty path falls through to the attachment extras.
        if (!TextUtils.isEmpty(path)) {
            videoView.setVideoPath(path);
            videoView.start();
            return;
        }
        // attVideo takes precedence; the videoAttachment extra is read only when attVideo is
        // absent.
        AttVideo video = getIntent().getParcelableExtra("attVideo");
        if (video == null) {
            Attachment attachment = getIntent().getParcelableExtra("videoAttachment");
            video = attachment != null ? attachment.getAtt_video() : null;
        }
        if (video == null) {
            finish();
            return;
        }
        AttachmentVideoPlayer player = new AttachmentVideoPlayer(this);
        player.setCallback(new AttachmentVideoPlayer.PlaybackCallback() {
            @Override
            public void onPlay(String source, AttVideo video, String hd, String sd) {
                // The callback may arrive after the activity began finishing, and then the view is
                // left alone.
                if (isFinishing()) {
                    return;
                }
                videoView.setVideoURI(Uri.parse(source));
                videoView.start();
            }
        });
        player.play(video);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // pause, not stopPlayback, so the video keeps its position and can be resumed from the
        // controller.
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
    }
}
