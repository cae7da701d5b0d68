/*
 * Shows a volume icon and a progress bar inflated from view_video_volume; callers set the icon
 * resource and the bar's progress directly.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.elnoren.mobile.R;

public class LiveVolumeView extends LinearLayout {

    private ImageView volumeIcon;
    private ProgressBar volumeBar;

    public LiveVolumeView(Context context) {
        super(context);
        initView();
    }

    public LiveVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video_volume, this);
        volumeIcon = (ImageView) findViewById(R.id.volume_icon);
        volumeBar = (ProgressBar) findViewById(R.id.volume_progressbar);
    }

    public void setVolumeImage(int resId) {
        // The resource is set as the icon's background rather than its image, so it is scaled to
        // the view's bounds.
        volumeIcon.setBackground(getResources().getDrawable(resId));
    }

    public void setVolume(int volume) {
        // Passed through unchanged; ProgressBar clamps it to its own range.
        volumeBar.setProgress(volume);
    }
}
