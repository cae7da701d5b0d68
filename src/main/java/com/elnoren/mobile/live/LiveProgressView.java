/*
 * Compound view that inflates a progress layout and offers setters for its tip image and its
 * current and total time labels.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * Each constructor inflates the layout, so the setters work right after construction.
 */
public class LiveProgressView extends LinearLayout {
    private ImageView durationImage;
    private TextView currentTimeView;
    private TextView durationView;

    public LiveProgressView(Context context) {
        super(context);
        init();
    }

    public LiveProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.view_video_progress, this);
        durationImage = (ImageView) findViewById(R.id.duration_image_tip);
        currentTimeView = (TextView) findViewById(R.id.tv_current);
        durationView = (TextView) findViewById(R.id.tv_duration);
    }

    /**
     * The resource is set as the image view's background, not its source drawable.
     */
    public void setProgressImage(int resId) {
        durationImage.setBackgroundResource(resId);
    }

    public void setCurrentTime(CharSequence text) {
        currentTimeView.setText(text);
    }

    public void setTotalTime(CharSequence text) {
        durationView.setText(text);
    }

}
