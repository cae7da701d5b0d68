/*
 * Inflates the expanded player layout into this frame and wires its buttons and seek bar. Once
 * setup is called, it adds itself as an overlay window at the bottom of the screen. Taps go to
 * three receivers: PlayCallbacks for play/pause, previous, next and seeking;
 * PlaybackOperationListener for playlist, collapse and stop; and the AudioPlayerManager for the
 * timer window. The manager pushes state back through setTitle, the progress methods, the
 * show*State methods and setRemainingTime, and the play-state methods pass the new state on to the
 * PlayingListener. destroy removes the window again, and before setup it does nothing because no
 * window manager is held yet.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.Locale;

/**
 * The global audio player's expanded float window: title, play/pause, previous and next, a seek
 * bar with position and duration, the stop-timer countdown, and buttons that open the playlist and
 * timer windows, collapse to the float switch or stop playback. AudioPlayerManager drives it.
 */
public class AudioPlayerFloatWindow extends FrameLayout {

    /**
     * Told when the play state shown here changes, so the float switch and playlist follow it.
     */
    public interface PlayingListener {
        /**
         * showPlayingState calls this with true, and showPausedState and showStoppedState call it
         * with false.
         */
        void onPlayingChanged(boolean playing);
    }

    private View rootView;
    private TextView titleView;
    private ImageView playPauseButton;
    private SeekBar seekBar;
    private TextView positionView;
    private TextView durationView;
    private TextView timerView;
    private WindowManager windowManager;
    private AudioPlayerManager controller;
    private PlayCallbacks playCallbacks;
    private PlaybackOperationListener operationCallbacks;
    private PlayingListener playingListener;
    /**
     * This is set between onStartTrackingTouch and onStopTrackingTouch, and updateProgress reads
     * it.
     */
    private boolean tracking;

    public AudioPlayerFloatWindow(@NonNull Context context) {
        super(context);
        init();
    }

    public AudioPlayerFloatWindow(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * With attachToRoot set to true, inflate returns this frame itself, so rootView is this view,
     * show and hide change this view's visibility, and the lookups search the inflated children.
     */
    private void init() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.float_window_audio_player, this, true);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        playPauseButton = (ImageView) rootView.findViewById(R.id.iv_play_pause);
        seekBar = (SeekBar) rootView.findViewById(R.id.sb_progress);
        positionView = (TextView) rootView.findViewById(R.id.tv_position);
        durationView = (TextView) rootView.findViewById(R.id.tv_duration);
        timerView = (TextView) rootView.findViewById(R.id.tv_timer);
        playPauseButton.setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_previous).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_next).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_playlist).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_timer).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_collapse).setOnClickListener(clickListener);
        rootView.findViewById(R.id.iv_close).setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags change the position text here, because updateProgress and
                // initProgress set the text themselves when they move the bar.
                if (fromUser) {
                    positionView.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The seek is sent once, when the finger lifts. The bar's progress is passed as a
                // position in milliseconds, since the bar's max is set to the duration given to
                // the progress methods.
                tracking = false;
                if (playCallbacks != null) {
                    playCallbacks.onSeekTo(bar.getProgress());
                }
            }
        });
    }

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click handling for the instrumentation library.
            // The exit call sits after the whole branch chain, so it runs whichever button was
            // hit.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            // Each button hands off to its own receiver, and a null receiver makes the tap do
            // nothing.
            if (id == R.id.iv_play_pause) {
                if (playCallbacks != null) playCallbacks.onPlayPauseClick();
            } else if (id == R.id.iv_previous) {
                if (playCallbacks != null) playCallbacks.onPreviousClick();
            } else if (id == R.id.iv_next) {
                if (playCallbacks != null) playCallbacks.onNextClick();
            } else if (id == R.id.iv_playlist) {
                if (operationCallbacks != null) operationCallbacks.onOpenPlaylist();
            } else if (id == R.id.iv_timer) {
                if (controller != null) controller.showTimerWindow();
            } else if (id == R.id.iv_collapse) {
                if (operationCallbacks != null) operationCallbacks.onCollapse();
            } else if (id == R.id.iv_close) {
                if (operationCallbacks != null) operationCallbacks.onStopRequested(true);
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Adds the window to the window manager as an overlay at the bottom of the screen.
     */
    public void setup(AudioPlayerManager controller) {
        this.controller = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowType;
        // Before Android O overlay windows use TYPE_PHONE, and from O on app overlays must use
        // TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // The window is full width with wrapped height. FLAG_NOT_TOUCH_MODAL lets touches outside
        // it reach the windows below, and FLAG_NOT_FOCUSABLE keeps key input and the keyboard away
        // from it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, windowType,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(this, params);
    }

    public void setPlayCallbacks(PlayCallbacks playCallbacks) {
        this.playCallbacks = playCallbacks;
    }

    public void setOperationCallbacks(PlaybackOperationListener operationCallbacks) {
        this.operationCallbacks = operationCallbacks;
    }

    public void setPlayingListener(PlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    /**
     * The overlay stays added while hidden; only destroy removes it from the window manager.
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    public boolean isShowing() {
        return rootView.getVisibility() == VISIBLE;
    }

    public void destroy() {
        if (windowManager != null) {
            // Clearing the field makes a second destroy do nothing.
            windowManager.removeView(this);
            windowManager = null;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void initProgress(int position, int duration) {
        // Negative values are clamped to 0 for the bar, and the texts go through formatTime, which
        // clamps negatives too.
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(Math.max(position, 0));
        // Unlike updateProgress, this ignores tracking, so a new item's progress is shown even
        // during a drag.
        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    public void updateProgress(int position, int duration) {
        // While the user drags the bar its thumb is not moved under the finger.
        if (tracking) {
            return;
        }
        seekBar.setMax(Math.max(duration, 0));
        seekBar.setProgress(Math.max(position, 0));
        positionView.setText(formatTime(position));
        durationView.setText(formatTime(duration));
    }

    public void showPlayingState() {
        playPauseButton.setSelected(true);
        if (playingListener != null) {
            playingListener.onPlayingChanged(true);
        }
    }

    public void showPausedState() {
        playPauseButton.setSelected(false);
        if (playingListener != null) {
            playingListener.onPlayingChanged(false);
        }
    }

    public void showStoppedState() {
        playPauseButton.setSelected(false);
        // Stopping also resets the bar and position text to zero, while the bar's max and the
        // duration text keep their last values.
        seekBar.setProgress(0);
        positionView.setText(formatTime(0));
        if (playingListener != null) {
            playingListener.onPlayingChanged(false);
        }
    }

    /**
     * Shows the stop timer's remaining time; 0 or less hides it (no timer set).
     */
    public void setRemainingTime(long remainingMillis) {
        if (remainingMillis <= 0) {
            timerView.setVisibility(GONE);
        } else {
            timerView.setVisibility(VISIBLE);
            timerView.setText(formatTime(remainingMillis));
        }
    }

    /**
     * For example, 3,725,000 ms is 3725 s, which is 1 hour, so the result is "1:02:05". 125,000 ms
     * gives "02:05", and negative input gives "00:00".
     */
    static String formatTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Integer division drops the sub-second part, so 1,999 ms shows as 00:01.
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, (seconds % 3600) / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
