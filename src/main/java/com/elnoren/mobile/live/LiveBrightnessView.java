/*
 * Inflates a brightness layout on construction and shows a brightness percentage by passing it
 * unchanged to the layout's progress bar.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class LiveBrightnessView extends RelativeLayout {
    private ProgressBar progressBar;

    public LiveBrightnessView(Context context) {
        super(context);
        initView();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveBrightnessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.view_video_brightness, this);
        progressBar = (ProgressBar) findViewById(R.id.video_brightness_progressbar);
    }

    /**
     * The value is not clamped here; how out-of-range numbers display depends on the progress
     * bar's own maximum from the layout.
     */
    public void setBrightness(int currPercent) {
        progressBar.setProgress(currPercent);
    }

}
