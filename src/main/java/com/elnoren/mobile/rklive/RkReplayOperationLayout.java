/*
 * A replay control overlay that inflates its control layout and reports every user action to one
 * PlaybackListener. It keeps its own flags for controls, video, playback, danmaku and the speed
 * panel. A tap flips a flag, updates the button icon and notifies the listener, and the host
 * pushes state back through the chained setters without any callback. Controls hide themselves 5
 * seconds after being shown, and releasing a touch on the focus view toggles them. Horizontal
 * drags there are forwarded as per-event deltas and show a label the host fills through
 * setScrollTime. init runs before any listener can be set, so the first visibility change is never
 * reported.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.DensityUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class RkReplayOperationLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Every callback is invoked only when a listener has been set, and nothing is queued for a
     * listener set later.
     */
    public interface PlaybackListener {
        void onDocSwitch();

        void onVideoVisibleChanged(boolean isVideoShown);

        void onShare();

        void onPlayChanged(boolean isPlaying);

        void onZoom();

        /**
         * Receives the seek bar progress. That value is in milliseconds when the host drives the
         * bar through setDuration and setCurrentTime.
         */
        void onSeekTo(long position);

        void onSpeedSelected(float speed);

        void onDanmakuChanged(boolean isShowDanmaku);

        void onControlsVisibilityChanged(boolean isShow);

        void onBack();

        /**
         * Receives the x distance in pixels since the previous move event (positive to the right),
         * not the distance from the touch-down point.
         */
        void onScrolled(float scrollX);
    }

    private RelativeLayout topBar;
    private TextView backButton;
    private TextView courseNameView;
    private TextView shareButton;
    private TextView videoSwitchButton;
    private TextView docSwitchButton;
    private RelativeLayout bottomBar;
    private TextView playButton;
    private LinearLayout rightLayout;
    private TextView zoomButton;
    private TextView danmakuButton;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView endTimeView;
    private TextView speedButton;
    private LinearLayout speedLayout;
    private TextView speed1Button;
    private TextView speed2Button;
    private TextView speed3Button;
    private View focusView;
    private TextView scrollTimeView;
    /**
     * lastX is updated on every move event, so each delta covers only one step of the drag.
     */
    private float lastX;
    private float currentX;

    /**
     * These starting values assume controls shown, video shown, playing and danmaku on. init sets
     * only the control visibility, so the video, play and danmaku icons come from the layout until
     * the first toggle or setter.
     */
    private boolean controlsVisible = true;
    private boolean videoVisible = true;
    private boolean playing = true;
    private boolean danmakuOn = true;
    private boolean speedPanelShown = false;

    /**
     * Auto-hide task, posted each time the controls are shown. setControlsVisible reports the
     * hidden state to the listener.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first so that the next release on the focus view flips it back
            // to shown.
            controlsVisible = false;
            setControlsVisible(controlsVisible);
        }
    };

    private PlaybackListener listener;

    public RkReplayOperationLayout(Context context) {
        super(context);
        init();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkReplayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The order matters: views must be found before listeners are bound, and setControlsVisible
     * needs topBar, bottomBar and speedLayout. setControlsVisible also schedules the first
     * 5-second auto-hide.
     */
    private void init() {
        findViews();
        bindListeners();
        setControlsVisible(controlsVisible);
    }

    private void findViews() {
        // Inflating with this as root attaches the layout's views as children, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_rk_operation_replay, this);
        setBackgroundColor(getResources().getColor(R.color.transparent));

        // 顶部
        topBar = findViewById(R.id.top_bar);
        backButton = findViewById(R.id.back);
        courseNameView = findViewById(R.id.course_name);
        shareButton = findViewById(R.id.share);
        videoSwitchButton = findViewById(R.id.switch_video_visible);
        docSwitchButton = findViewById(R.id.switch_video_doc);

        // 底部
        bottomBar = findViewById(R.id.bottom_bar);
        playButton = findViewById(R.id.play);
        rightLayout = findViewById(R.id.llo_right);
        zoomButton = findViewById(R.id.zoom);
        danmakuButton = findViewById(R.id.switch_danmaku);
        progressBar = findViewById(R.id.video_progress);
        currentTimeView = findViewById(R.id.current_time);
        endTimeView = findViewById(R.id.end_time);

        // 速度选择
        speedButton = findViewById(R.id.video_speed);
        speedLayout = findViewById(R.id.select_speed_layout);
        speed1Button = findViewById(R.id.video_speed_1);
        speed2Button = findViewById(R.id.video_speed_2);
        speed3Button = findViewById(R.id.video_speed_3);
        speedLayout.setVisibility(GONE);

        focusView = findViewById(R.id.focus_view);

        scrollTimeView = findViewById(R.id.scroll_time);
        scrollTimeView.setVisibility(GONE);
    }

    private void bindListeners() {
        // Returning true for every action, including ACTION_DOWN, keeps the focus view receiving
        // the move and up events of the same gesture.
        focusView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastX = event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        currentX = event.getX();
                        float tmp = currentX - lastX;
                        // A 3-pixel threshold filters out jitter. A move of 2 px neither shows the
                        // label nor calls onScrolled, yet lastX still advances, so a drag that
                        // moves under 3 px per event never scrolls.
                        if (Math.abs(tmp) >= 3 && scrollTimeView.getVisibility() != VISIBLE) {
                            scrollTimeView.setVisibility(VISIBLE);
                        }
                        lastX = currentX;
                        if (Math.abs(tmp) >= 3 && listener != null) {
                            listener.onScrolled(tmp);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Every release toggles the controls, including the release at the end of
                        // a drag, and hides the scroll label.
                        controlsVisible = !controlsVisible;
                        setControlsVisible(controlsVisible);
                        if (scrollTimeView.getVisibility() != GONE) {
                            scrollTimeView.setVisibility(GONE);
                        }
                        break;
                }
                return true;
            }
        });
        // Progress is cached on every change, including programmatic setProgress calls from
        // setCurrentTime, and is reported only on release. Dragging the thumb therefore produces
        // one seek, not a stream of them.
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (listener != null) {
                    listener.onSeekTo(progress);
                }
            }
        });
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        videoSwitchButton.setOnClickListener(this);
        docSwitchButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        speedButton.setOnClickListener(this);
        speed1Button.setOnClickListener(this);
        speed2Button.setOnClickListener(this);
        speed3Button.setOnClickListener(this);
    }


    public RkReplayOperationLayout setScrollTime(String time) {
        scrollTimeView.setText(time);
        return this;
    }

    /**
     * Dispatches on view id. The three speed buttons map to 1, 1.3 and 1.5.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int vId = v.getId();
        if (vId == R.id.back) {
            onBackClicked();
        } else if (vId == R.id.switch_video_doc) {
            onDocSwitchClicked();
        } else if (vId == R.id.switch_video_visible) {
            toggleVideoVisible();
        } else if (vId == R.id.share) {
            onShareClicked();
        } else if (vId == R.id.play) {
            togglePlay();
        } else if (vId == R.id.zoom) {
            onZoomClicked();
        } else if (vId == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (vId == R.id.video_speed) {
            toggleSpeedPanel();
        } else if (vId == R.id.video_speed_1) {
            applySpeed(1f);
        } else if (vId == R.id.video_speed_2) {
            applySpeed(1.3f);
        } else if (vId == R.id.video_speed_3) {
            applySpeed(1.5f);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onBackClicked() {
        if (listener != null) {
            listener.onBack();
        }
    }

    private void onDocSwitchClicked() {
        if (listener != null) {
            listener.onDocSwitch();
        }
    }

    private void toggleVideoVisible() {
        videoVisible = !videoVisible;
        updateVideoIcon();
        if (listener != null) {
            listener.onVideoVisibleChanged(videoVisible);
        }
    }

    /**
     * Syncs the flag and icon without calling the listener, so the host can mirror external state
     * without an echo back to itself.
     */
    public RkReplayOperationLayout setVideoVisible(boolean isVideoShown) {
        this.videoVisible = isVideoShown;
        updateVideoIcon();
        return this;
    }

    private void updateVideoIcon() {
        if (videoVisible) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_show_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoSwitchButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_hide_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            videoSwitchButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void onShareClicked() {
        if (listener != null) {
            listener.onShare();
        }
    }

    /**
     * Like setVideoVisible, this does not notify the listener. true shows the rk_play drawable and
     * false shows rk_pause, the same mapping togglePlay uses.
     */
    public RkReplayOperationLayout setPlayState(boolean isPlaying) {
        this.playing = isPlaying;
        if (playing) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    /**
     * Flips the flag and the icon first, then reports the new value, so the listener sees a state
     * that matches the button.
     */
    private void togglePlay() {
        playing = !playing;
        if (playing) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onPlayChanged(playing);
        }
    }

    private void onZoomClicked() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        if (danmakuOn) {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onDanmakuChanged(danmakuOn);
        }
    }

    private void toggleSpeedPanel() {
        speedPanelShown = !speedPanelShown;
        // The layout params are rebuilt on every toggle. The panel is 44×90 dp and sits above the
        // bottom bar. Its left margin is read from rightLayout's current position, so at density 3
        // with rightLayout at 600 px the margin is 600 − 30 = 570 px.
        LayoutParams layoutParams = new LayoutParams(DensityUtils.dp2px(getContext(), 44), DensityUtils.dp2px(getContext(), 90));
        layoutParams.addRule(ABOVE, R.id.bottom_bar);
        layoutParams.leftMargin = rightLayout.getLeft() - DensityUtils.dp2px(getContext(), 10);
        layoutParams.bottomMargin = DensityUtils.dp2px(getContext(), 5);
        speedLayout.setLayoutParams(layoutParams);
        int padding = DensityUtils.dp2px(getContext(), 5);
        speedLayout.setPadding(padding, padding, padding, padding);
        speedLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        speedLayout.setVisibility(speedPanelShown ? VISIBLE : GONE);
    }

    private void applySpeed(float speed) {
        // The panel closes after a pick, so the next speed-button tap opens it again.
        speedPanelShown = false;
        speedLayout.setVisibility(GONE);
        // Float concatenation keeps one decimal, so 1f is shown as "x1.0" and 1.3f as "x1.3".
        speedButton.setText("x" + speed);
        if (listener != null) {
            listener.onSpeedSelected(speed);
        }
    }

    public RkReplayOperationLayout setCourseName(CharSequence courseName) {
        courseNameView.setText(courseName);
        return this;
    }

    /**
     * Values set directly on the returned bar skip the whole-second rounding done by
     * setCurrentTime and setDuration.
     */
    public SeekBar getProgressBar() {
        return progressBar;
    }

    public RelativeLayout getBottomBar() {
        return bottomBar;
    }

    public RkReplayOperationLayout setCurrentTime(long currentTime) {
        // Rounds to whole seconds so the label and the bar agree. For example, 12499 ms → 12.499 →
        // 12 → 12000, and 12500 ms → 13000. The int cast limits the progress value to the int
        // range.
        long adjustedTime = Math.round(currentTime * 1d / 1000) * 1000;
        currentTimeView.setText(TimeFormatter.formatDuration(adjustedTime));
        progressBar.setProgress((int) adjustedTime);
        return this;
    }

    public RkReplayOperationLayout setDuration(long duration) {
        // Uses the same rounding as setCurrentTime, so max and progress share millisecond units.
        long adjustedTime = Math.round(duration * 1d / 1000) * 1000;
        endTimeView.setText(TimeFormatter.formatDuration(adjustedTime));
        progressBar.setMax((int) adjustedTime);
        return this;
    }

    public RkReplayOperationLayout setVideoSwitchVisible(boolean visible) {
        videoSwitchButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setDocSwitchVisible(boolean visible) {
        docSwitchButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setDanmakuVisible(boolean visible) {
        danmakuButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkReplayOperationLayout setZoomVisible(boolean visible) {
        zoomButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    /**
     * Every call closes the speed panel and reports to the listener if one is set. Removing the
     * task before posting it means repeated shows restart the 5000 ms countdown instead of
     * queueing several hides.
     */
    private void setControlsVisible(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
        bottomBar.setVisibility(visible ? VISIBLE : GONE);
        speedPanelShown = false;
        speedLayout.setVisibility(GONE);
        if (listener != null) {
            listener.onControlsVisibilityChanged(visible);
        }
        if (visible) {
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5000);
        } else {
            removeCallbacks(hideControlsTask);
        }
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }
}
