/*
 * A layout that inflates a video cover, a play button and two bottom labels. It fills the labels
 * from either an upload item or a stored video attachment. Upload items are passed to the cover
 * view so that it can draw upload progress. Stored attachments clear the cover's upload state.
 */
package com.elnoren.mobile.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.VideoUploadManager;
import com.elnoren.mobile.note.bean.AttVideo;
import com.gartetor.util.DensityUtils;

import java.text.DecimalFormat;

public class AutoVideoView extends RelativeLayout {

    public AutoVideoCoverView coverView;
    public ImageView playButton;
    private TextView leftText;
    private TextView rightText;

    public enum TYPE {
        TYPE_CHAT_LEFT,
        TYPE_CHAT_RIGHT,
        TYPE_NULL,
    }

    private TYPE type = TYPE.TYPE_NULL;

    public AutoVideoView(Context context) {
        this(context, null);
    }

    public AutoVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setWillNotDraw(false);
        LayoutInflater.from(getContext()).inflate(R.layout.view_auto_video, this);
        coverView = (AutoVideoCoverView) findViewById(R.id.avc_message);
        playButton = (ImageView) findViewById(R.id.iv_play);
        leftText = findViewById(R.id.tvBottomLeft);
        rightText = findViewById(R.id.tvBottomRight);
    }

    /**
     * videoInfo must be non-null, because its size and duration are read directly.
     */
    public void setVideoInfo(VideoUploadManager.VideoItem2 videoInfo) {
        leftText.setText(formatSize(videoInfo.getFileSize()));
        rightText.setText(formatDuration(videoInfo.getDuration()));
        coverView.setVideoInfo(videoInfo);
    }

    public void setAttVideo(AttVideo att) {
        // Passing null to the cover clears any upload item and progress, so onDraw draws no pie
        // for a stored video.
        coverView.setVideoInfo(null);
        leftText.setText(formatSize(att.getFileLength()));
        rightText.setText(formatDuration(att.getVideoLength()));
    }

    /**
     * Both chat types give the left label 3dp of left padding. TYPE_NULL removes the right label's
     * padding instead.
     */
    public void setType(TYPE type) {
        this.type = type;
        if (type == TYPE.TYPE_CHAT_LEFT) {
            leftText.setPadding(DensityUtils.dp2px(getContext(), 3), 0, 0, 0);
        } else if (type == TYPE.TYPE_CHAT_RIGHT) {
            leftText.setPadding(DensityUtils.dp2px(getContext(), 3), 0, 0, 0);
        } else {
            rightText.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * 0 gives "". Otherwise the size is shown in M when it is at least 0.1 MiB, then in K when it
     * is at least 0.1 KiB, else in B, with one decimal for M and K. Examples: 1572864 gives
     * "1.5M", 5000 gives "4.9K", 50 gives "50B".
     */
    protected String formatSize(long fileSize) {
        if (fileSize == 0) return "";
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        double fileSizeM = (double) fileSize / (double) (1024 * 1024);
        if (fileSizeM >= 0.1) {
            return decimalFormat.format(fileSizeM) + "M";
        }
        double fileSizeK = (double) fileSize / (double) 1024;
        if (fileSizeK >= 0.1) {
            return decimalFormat.format(fileSizeK) + "K";
        }
        return fileSize + "B";
    }

    private String formatDuration(long duration) {
        return "";
    }
}
