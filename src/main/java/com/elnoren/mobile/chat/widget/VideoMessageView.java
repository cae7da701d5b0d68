package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.note.bean.AttVideo;
import com.hyphenate.chat.EMMessage;

/**
 * The bubble of a video message: the video's cover with its size and length, and the play mark over it.
 */
public class VideoMessageView extends FrameLayout {

    public AutoVideoView videoView;
    public ImageView playView;
    private EMMessage message;

    public VideoMessageView(Context context) {
        this(context, null);
    }

    public VideoMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        videoView = new AutoVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        playView = videoView.playButton;
    }

    /** Shows the sent video's size, length and cover; false when it has no cover to show. */
    public boolean bindMessage(EMMessage message, String imageUrl, AttVideo attVideo) {
        this.message = message;
        if (attVideo != null) {
            videoView.setAttVideo(attVideo);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        Glide.with(getContext()).load(imageUrl).into(videoView.coverView);
        return true;
    }

    public EMMessage getMessage() {
        return message;
    }
}
