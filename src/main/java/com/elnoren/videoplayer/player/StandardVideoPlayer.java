/*
 * Extends the base player with a speed button that toggles a right-side panel. toggleSpeedPanel
 * works only in full screen and builds one CXSpeedView the first time, then reuses it. Choosing a
 * speed applies it and hides the panel again.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.view.CXSpeedView;

/**
 * The player with its standard bars and the speed panel: in full screen the speed button opens the
 * speed list ({@link CXSpeedView}) on the right; a chosen speed plays at once.
 */
public class StandardVideoPlayer extends ABSBaseVideoPlayer {

    protected View speedView;

    public StandardVideoPlayer(Context context) {
        super(context);
    }

    public StandardVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StandardVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        // Without a speed button in the layout, the panel cannot be opened.
        if (speedButton != null) {
            speedButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSpeedPanel();
                }
            });
        }
    }

    @Override
    protected int getControlContainerId() {
        return R.layout.view_video_control;
    }

    @Override
    protected int getTopViewId() {
        return R.layout.view_video_top;
    }

    @Override
    protected int getBottomLandViewId() {
        return R.layout.view_video_port_bottom;
    }

    /** Opens the speed list in full screen; a second tap closes it. */
    protected void toggleSpeedPanel() {
        // Outside full screen, or with no right container, a tap does nothing.
        if (!isFullscreen || rightContainer == null) {
            return;
        }
        if (rightContainer.getVisibility() == VISIBLE) {
            rightContainer.setVisibility(GONE);
            return;
        }
        // Built once and reused on every later opening. Its listener closes the panel after
        // applying the speed.
        if (speedView == null) {
            CXSpeedView view = new CXSpeedView(getContext());
            view.setSpeedListener(new CXSpeedView.SpeedListener() {
                @Override
                public void onSpeedChanged(float speed) {
                    setSpeed(speed, true);
                    rightContainer.setVisibility(GONE);
                }
            });
            speedView = view;
        }
        // The other controls are hidden while the list is shown.
        onControlsHidden();
        // Clearing first detaches speedView from any earlier addView. Adding a view that still has
        // a parent throws IllegalStateException.
        rightContainer.removeAllViews();
        rightContainer.addView(speedView);
        rightContainer.setVisibility(VISIBLE);
    }
}
