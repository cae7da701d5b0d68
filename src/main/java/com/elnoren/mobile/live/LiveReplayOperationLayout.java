/*
 * Builds the replay control overlay: a top bar with the anchor's portrait and name, a bottom bar
 * with play, progress, reward, praise and zoom controls, plus a gesture control view and a danmaku
 * view. Each click and each gesture from the control view becomes a call on a single
 * LiveOperationListener, and is dropped while no listener is set. The owner drives what is shown
 * through package-private setters that return this so they can be chained, for example
 * setProgressMax(600).setProgress(30).setTimerText(text).
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Implements OnClickListener itself, so one onClick dispatches all eleven registered views by
 * their id.
 */
@NBSInstrumented
class LiveReplayOperationLayout extends RelativeLayout implements View.OnClickListener {
    private RelativeLayout topBar;
    private ImageButton backButton;
    private RoundedImageView anchorImage;
    private TextView anchorName;
    private ImageButton forwardButton;
    private ImageButton rightButton;
    private LinearLayout bottomBar;
    private Button rewardButton;
    private ImageButton playButton;
    private TextView currentTimeText;
    private SeekBar progressBar;
    private TextView timerText;
    private Button praiseButton;
    private ImageButton zoomButton;
    private TextView rewardCountText;
    private TextView praiseCountText;
    private TextView editButton;
    private Button screenShotButton;
    private Button noteButton;

    /**
     * Gesture surface inside the layout; its callbacks reach listener through the adapter set in
     * registerListeners.
     */
    private LiveVideoControlView controlView;

    /**
     * Receiver of every click and gesture; it is null until setListener is called, and each
     * dispatch method checks it, so events before then are lost.
     */
    private LiveOperationListener listener;

    /**
     * Created from the layout's DanmakuView in setupViews and exposed through
     * getDanmakuController.
     */
    private DanmakuManager danmakuController;

    public LiveReplayOperationLayout(Context context) {
        super(context);
        init();
    }

    public LiveReplayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveReplayOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Views are looked up before listeners are attached, because registerListeners calls methods
     * on the views that were found.
     */
    private void init() {
        setupViews();
        registerListeners();
    }

    private void setupViews() {
        // Inflates into this layout, so the findViewById calls below search its children; each id
        // must exist in the layout, or the later setOnClickListener calls fail with a
        // NullPointerException.
        inflate(getContext(), R.layout.view_replay_operation, this);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (ImageButton) findViewById(R.id.ibtn_left);
        anchorImage = (RoundedImageView) findViewById(R.id.iv_anchor);
        anchorName = (TextView) findViewById(R.id.tv_anchor);
        forwardButton = (ImageButton) findViewById(R.id.ibtn_forward);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        bottomBar = (LinearLayout) findViewById(R.id.bottom_bar);
        rewardButton = (Button) findViewById(R.id.btn_live_reward);
        playButton = (ImageButton) findViewById(R.id.ibtn_play);
        currentTimeText = (TextView) findViewById(R.id.tv_current_timer);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        timerText = (TextView) findViewById(R.id.tv_timer);
        praiseButton = (Button) findViewById(R.id.btn_praise);
        zoomButton = (ImageButton) findViewById(R.id.ibtn_zoom);
        controlView = (LiveVideoControlView) findViewById(R.id.control_view);
        // The view itself is not kept; only the manager wrapping it is.
        DanmakuView danmakuView = (DanmakuView) findViewById(R.id.danmaku_view);
        danmakuController = DanmakuManager.create(danmakuView);

        screenShotButton = (Button) findViewById(R.id.screen_shot);
        noteButton = (Button) findViewById(R.id.write_note);
        rewardCountText = (TextView) findViewById(R.id.tv_reward_count);
        praiseCountText = (TextView) findViewById(R.id.tv_praise_count);
        editButton = (TextView) findViewById(R.id.tv_edit);
    }

    /**
     * rewardCountText is clickable like the buttons and leads to listener.onRewardCount.
     */
    private void registerListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        rewardButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        rewardCountText.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        noteButton.setOnClickListener(this);

        // Each override keeps the adapter's own handling through super and then forwards to the
        // listener method of the same name; for example, a value of 0.4 passed to onSeekDragged
        // reaches listener.onSeekDragged(0.4) unchanged.
        controlView.setOnLiveOperationListener(new LiveOperationAdapter() {
            @Override
            public void onDragStarted() {
                super.onDragStarted();
                onDragStart();
            }

            @Override
            public void onDragEnded() {
                super.onDragEnded();
                onDragEnd();
            }

            @Override
            public void onSeekDragged(float percent) {
                super.onSeekDragged(percent);
                onSeekDrag(percent);
            }

            @Override
            public void onSeekStepped(float step) {
                super.onSeekStepped(step);
                onSeekStep(step);
            }

            @Override
            public void onSeekAdjusted(float percent) {
                super.onSeekAdjusted(percent);
                onSeekAdjust(percent);
            }

            @Override
            public void onTapped() {
                super.onTapped();
                onControlTap();
            }
        });
    }

    /**
     * Returns the manager made in setupViews, the same instance for the life of this layout.
     */
    public DanmakuManager getDanmakuController() {
        return danmakuController;
    }

    /**
     * The seek bar holds one change listener, so a second call replaces the first; drags on it are
     * reported there, not through LiveOperationListener.
     */
    void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        progressBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * SeekBar clamps progress into 0..max, so set the max before the progress; with the default
     * max of 100, setProgress(250) shows 100 and stays 100 even if the max later becomes 600.
     */
    LiveReplayOperationLayout setProgressMax(int max) {
        progressBar.setMax(max);
        return this;
    }

    LiveReplayOperationLayout setProgress(int progress) {
        progressBar.setProgress(progress);
        return this;
    }

    /**
     * Text is shown exactly as given; formatting the time is left to the caller.
     */
    LiveReplayOperationLayout setCurrentTimeText(final String text) {
        currentTimeText.setText(text);
        return this;
    }

    LiveReplayOperationLayout setTimerText(final String text) {
        timerText.setText(text);
        return this;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE, as does every visibility setter here.
     */
    LiveReplayOperationLayout setTopBarVisibility(final int visibility) {
        topBar.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setBackVisibility(final int visibility) {
        backButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setForwardVisibility(final int visibility) {
        forwardButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setRightVisibility(final int visibility) {
        rightButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setBottomBarVisibility(final int visibility) {
        bottomBar.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setRewardVisibility(final int visibility) {
        rewardButton.setVisibility(visibility);
        return this;
    }

    /**
     * drawableId is a drawable resource id and replaces the whole background.
     */
    LiveReplayOperationLayout setRewardBackground(final int drawableId) {
        rewardButton.setBackgroundResource(drawableId);
        return this;
    }

    /**
     * A disabled button delivers no clicks, so onReward is not called while it is disabled.
     */
    LiveReplayOperationLayout setRewardEnabled(final boolean enabled) {
        rewardButton.setEnabled(enabled);
        return this;
    }

    LiveReplayOperationLayout setPlayVisibility(final int visibility) {
        playButton.setVisibility(visibility);
        return this;
    }

    /**
     * Swaps the image only; a click always calls onPlay, whatever image is shown.
     */
    LiveReplayOperationLayout setPlayImage(final int drawableId) {
        playButton.setImageResource(drawableId);
        return this;
    }

    LiveReplayOperationLayout setProgressVisibility(final int visibility) {
        progressBar.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setCurrentTimeVisibility(final int visibility) {
        currentTimeText.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setTimerVisibility(final int visibility) {
        timerText.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setPraiseVisibility(final int visibility) {
        praiseButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setPraiseBackground(final int drawableId) {
        praiseButton.setBackgroundResource(drawableId);
        return this;
    }

    LiveReplayOperationLayout setPraiseEnabled(final boolean enabled) {
        praiseButton.setEnabled(enabled);
        return this;
    }

    /**
     * Starts the animation on the praise button only; praiseCountText does not animate.
     */
    LiveReplayOperationLayout startPraiseAnimation(Animation animation) {
        praiseButton.startAnimation(animation);
        return this;
    }

    LiveReplayOperationLayout setZoomVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
        return this;
    }

    /**
     * An empty or null portrait URL shows the default head image directly; otherwise loadImage
     * also gets that drawable as its fallback. Either click listener may be null, which leaves
     * that view without a click action.
     */
    LiveReplayOperationLayout setAnchor(String portrait, View.OnClickListener portraitLis,
                                        CharSequence name, View.OnClickListener nameLis) {
        if (!TextUtils.isEmpty(portrait)) {
            ActivityUtils.loadImage(getContext(), portrait, anchorImage, R.drawable.icon_user_head_portrait);
        } else {
            anchorImage.setImageResource(R.drawable.icon_user_head_portrait);
        }
        anchorImage.setOnClickListener(portraitLis);
        anchorName.setText(name);
        anchorName.setOnClickListener(nameLis);

        return this;
    }

    LiveReplayOperationLayout setRewardCountVisibility(final int visibility) {
        rewardCountText.setVisibility(visibility);
        return this;
    }

    /**
     * This is also the text that getRewardCount returns.
     */
    LiveReplayOperationLayout setRewardCount(final CharSequence text) {
        rewardCountText.setText(text);
        return this;
    }

    /**
     * Returns whatever text was last shown, not a parsed number.
     */
    CharSequence getRewardCount() {
        return rewardCountText.getText();
    }

    LiveReplayOperationLayout setPraiseCountVisibility(final int visibility) {
        praiseCountText.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setPraiseCount(final CharSequence text) {
        praiseCountText.setText(text);
        return this;
    }

    LiveReplayOperationLayout setEditVisibility(final int visibility) {
        editButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setScreenShotVisibility(final int visibility) {
        screenShotButton.setVisibility(visibility);
        return this;
    }

    LiveReplayOperationLayout setNoteVisibility(final int visibility) {
        noteButton.setVisibility(visibility);
        return this;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Compares ids with if/else; an id not listed here calls nothing, though the enter and
        // exit calls still bracket it.
        int viewId = view.getId();
        if (viewId == R.id.ibtn_left) {
            onBackClick();
        } else if (viewId == R.id.ibtn_forward) {
            onForwardClick();
        } else if (viewId == R.id.ibtn_right) {
            onRightClick();
        } else if (viewId == R.id.btn_live_reward) {
            onRewardClick();
        } else if (viewId == R.id.ibtn_play) {
            onPlayClick();
        } else if (viewId == R.id.btn_praise) {
            onPraiseClick();
        } else if (viewId == R.id.ibtn_zoom) {
            onZoomClick();
        } else if (viewId == R.id.tv_edit) {
            onEditClick();
        } else if (viewId == R.id.tv_reward_count) {
            onRewardCountClick();
        } else if (viewId == R.id.screen_shot) {
            onScreenShotClick();
        } else if (viewId == R.id.write_note) {
            onNoteClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each on...Click method below forwards one view's click to the listener and does nothing
     * while listener is null.
     */
    private void onBackClick() {
        if (listener != null) {
            listener.onBackClick();
        }
    }

    private void onForwardClick() {
        if (listener != null) {
            listener.onForwardClick();
        }
    }

    private void onRightClick() {
        if (listener != null) {
            listener.onRight();
        }
    }

    private void onRewardClick() {
        if (listener != null) {
            listener.onReward();
        }
    }

    private void onPlayClick() {
        if (listener != null) {
            listener.onPlay();
        }
    }

    private void onPraiseClick() {
        if (listener != null) {
            listener.onPraise();
        }
    }

    private void onZoomClick() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    private void onEditClick() {
        if (listener != null) {
            listener.onEdit();
        }
    }

    private void onRewardCountClick() {
        if (listener != null) {
            listener.onRewardCount();
        }
    }

    private void onScreenShotClick() {
        if (listener != null) {
            listener.onScreenShot();
        }
    }

    private void onNoteClick() {
        if (listener != null) {
            listener.onNote();
        }
    }

    /**
     * The gesture forwards below follow the same rule and are called only from the control view's
     * adapter.
     */
    private void onDragStart() {
        if (listener != null) {
            listener.onDragStarted();
        }
    }

    private void onDragEnd() {
        if (listener != null) {
            listener.onDragEnded();
        }
    }

    /**
     * percent is passed through unchanged, with whatever range the control view reports.
     */
    private void onSeekDrag(float percent) {
        if (listener != null) {
            listener.onSeekDragged(percent);
        }
    }

    /**
     * step is passed through unchanged and is separate from the seek bar's own listener.
     */
    private void onSeekStep(float step) {
        if (listener != null) {
            listener.onSeekStepped(step);
        }
    }

    private void onSeekAdjust(float percent) {
        if (listener != null) {
            listener.onSeekAdjusted(percent);
        }
    }

    private void onControlTap() {
        if (listener != null) {
            listener.onTapped();
        }
    }

    /**
     * Can be called at any time; a new listener takes over all later events, and null turns them
     * off.
     */
    public void setListener(LiveOperationListener listener) {
        this.listener = listener;
    }
}
