/*
 * Shows four seek bars for beauty filter strengths and keeps them in step with one
 * LiveBeautyRatio. setupView inflates the portrait or landscape layout, binds a listener to each
 * bar and loads the ratio into the bars. It must run before any other use, since the bars stay
 * null until then. When the user lets go of a bar, its value is written back into the shared ratio
 * object, and the whole object is handed to the BeautyChangeListener.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.elnoren.mobile.R;

class LiveBeautyView extends RelativeLayout {
    /**
     * The same instance passed to setupView, changed in place by the bar listeners, so the
     * caller's object sees each edit. A new default is created only when null is passed.
     */
    private LiveBeautyRatio ratio;
    private SeekBar grindBar;
    private SeekBar whiteBar;
    private SeekBar ruddyBar;
    private SeekBar specialEffectBar;

    private BeautyChangeListener changeListener;

    public LiveBeautyView(Context context) {
        super(context);
    }

    public LiveBeautyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveBeautyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Each call inflates the layout again into this view, adding to any children already inflated.
     */
    public void setupView(boolean isLandscape, LiveBeautyRatio ratio) {
        int layoutId = isLandscape ? R.layout.view_beauty_landscape : R.layout.view_beauty_portrait;
        inflate(getContext(), layoutId, this);

        grindBar = (SeekBar) findViewById(R.id.grind_progress);
        whiteBar = (SeekBar) findViewById(R.id.white_progress);
        ruddyBar = (SeekBar) findViewById(R.id.ruddy_progress);
        specialEffectBar = (SeekBar) findViewById(R.id.special_effect_progress);

        bindSeekBarListeners();

        updateProgress(ratio);
    }

    /**
     * Ratios become progress by multiplying by 100 and truncating, so 0.5 shows as 50. setProgress
     * here does not fire onStopTrackingTouch, so no change is reported while loading.
     */
    private void updateProgress(LiveBeautyRatio ratio) {
        if (null == ratio) {
            this.ratio = new LiveBeautyRatio();
        } else {
            this.ratio = ratio;
        }

        grindBar.setProgress((int) (this.ratio.grindRatio * 100));
        whiteBar.setProgress((int) (this.ratio.whiteRatio * 100));
        ruddyBar.setProgress((int) (this.ratio.ruddyRatio * 100));
        specialEffectBar.setProgress((int) (this.ratio.specialEffectRatio * 100));
    }

    private void bindSeekBarListeners() {
        grindBar.setOnSeekBarChangeListener(null);
        whiteBar.setOnSeekBarChangeListener(null);
        ruddyBar.setOnSeekBarChangeListener(null);
        specialEffectBar.setOnSeekBarChangeListener(null);

        grindBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress is turned back into a fraction, e.g. 37 becomes 0.37. Only touch
                // release updates the ratio, so values set in code or mid-drag are not written.
                ratio.grindRatio = seekBar.getProgress() / 100f;

                if (null != changeListener) {
                    changeListener.onBeautyChanged(ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        whiteBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.whiteRatio = seekBar.getProgress() / 100f;

                if (null != changeListener) {
                    changeListener.onBeautyChanged(ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        ruddyBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.ruddyRatio = seekBar.getProgress() / 100f;

                if (null != changeListener) {
                    changeListener.onBeautyChanged(ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        specialEffectBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ratio.specialEffectRatio = seekBar.getProgress() / 100f;

                if (null != changeListener) {
                    changeListener.onBeautyChanged(ratio);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * May be set before or after setupView, because the bar listeners read this field at event
     * time. With null, the ratio is still updated but nothing is reported.
     */
    public void setChangeListener(BeautyChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Receives the shared ratio object itself after any single bar changes.
     */
    public interface BeautyChangeListener {
        void onBeautyChanged(LiveBeautyRatio ratio);
    }
}
