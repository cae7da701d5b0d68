/*
 * Adds the visible controls to the playing core. initViews inflates the subclass's container
 * layout, fills the top and bottom bars with the subclass's layouts, looks up each widget and
 * wires the clicks; any widget may be absent, so every use of one is null-checked. State changes
 * from the core arrive in updateStateUi, which maps each state to a show/hide routine. Two
 * main-thread runnables share one Handler: a one-second progress tick that refreshes the seek bar,
 * times and listener, and a delayed task that hides the controls while playing. Full screen builds
 * a second instance through the (Context, Boolean) constructor, copies the state into it, hands it
 * the engine and the picture, and lays it over the activity content; restoreFrom reverses this.
 */
package com.elnoren.videoplayer.base;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.listener.LockClickListener;
import com.elnoren.videoplayer.base.listener.VideoProgressListener;
import com.elnoren.videoplayer.engine.PlayerEngine;

import java.util.Locale;

/**
 * The player view's controls over ABSVideoPlayer: a top bar (back, title), a bottom bar (start, time,
 * seek bar, speed, full screen), a loading view, a lock button, a thumbnail and a right-hand panel
 * container. The layouts come from the subclass (control container, top and bottom bars). Full screen
 * is a copy of the player (clonePlayer) laid over the activity's content; restoreFrom takes the video back.
 */
public abstract class ABSBaseVideoPlayer extends ABSVideoPlayer {

    protected TextView titleTextView;
    protected View backButton;
    protected View startButton;
    protected View loadingView;
    protected ImageView lockScreenButton;
    protected ViewGroup topContainer;
    protected ViewGroup bottomContainer;
    protected ViewGroup thumbImageContainer;
    protected ProgressBar bottomProgressBar;
    protected ViewGroup rightContainer;
    protected ViewGroup upperContainer;
    protected SeekBar progressBar;
    protected TextView currentTimeTextView;
    protected TextView totalTimeTextView;
    protected TextView speedButton;
    protected ImageView fullscreenButton;

    protected boolean autoRotate = true;
    protected boolean lockLandscape;
    protected boolean locked;
    protected boolean needLockFull;
    protected boolean speedEnabled;
    protected boolean showCenterPlayButton;
    protected boolean showFullAnimation = true;
    protected boolean autoFullWithSize;
    protected boolean hideKey = true;
    protected boolean touchWidget = true;
    protected boolean touchWidgetFull = true;
    protected boolean needShowWifiTip = true;
    protected boolean releaseWhenLossAudio = true;
    protected boolean fullHideActionBar;
    protected boolean fullHideStatusBar;
    protected boolean shotscreenEnable;
    protected boolean showPauseCover = true;
    protected boolean rotateWithSystem = true;
    protected boolean thumbPlay;
    protected float seekRatio = 5.0f;
    /**
     * Milliseconds the controls stay up after showControls before dismissTask hides them. It is
     * copied to the full-screen copy.
     */
    protected int dismissControlTime = 3500;
    protected int enlargeImageRes = -1;
    protected int shrinkImageRes = -1;
    protected int playPositionTag = -22;
    protected String playTag = "";
    protected LockClickListener lockClickListener;
    protected VideoProgressListener videoProgressListener;

    /**
     * Bound to the main looper, so both runnables touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The tick reschedules itself only while playing or paused. In any other state,
            // buffering included, the loop ends until startProgressTimer posts it again.
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
                updateProgress();
                handler.postDelayed(this, 1000);
            }
        }
    };

    private final Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            // Hides the controls only if the video is still playing when the delay runs out;
            // paused or stopped controls stay visible.
            if (currentState == CURRENT_STATE_PLAYING) {
                onControlsHidden();
            }
        }
    };

    public ABSBaseVideoPlayer(Context context) {
        super(context);
    }

    public ABSBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * clonePlayer calls this constructor by reflection, and fullFlag marks the instance as the
     * full-screen copy. A subclass without a public (Context, Boolean) constructor makes
     * clonePlayer return null.
     */
    public ABSBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    /**
     * Layout for the whole player. Views with the ids looked up in initViews are used when
     * present; missing ones stay null and are skipped.
     */
    protected abstract int getControlContainerId();

    protected abstract int getTopViewId();

    protected abstract int getBottomLandViewId();

    @Override
    protected void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view (attachToRoot true), so the findViewById calls below find the
        // inflated children.
        inflater.inflate(getControlContainerId(), this, true);
        textureContainer = (ViewGroup) findViewById(R.id.surface_container);
        topContainer = (ViewGroup) findViewById(R.id.layout_top);
        bottomContainer = (ViewGroup) findViewById(R.id.layout_bottom);
        thumbImageContainer = (ViewGroup) findViewById(R.id.thumb);
        rightContainer = (ViewGroup) findViewById(R.id.right_container);
        upperContainer = (ViewGroup) findViewById(R.id.upper_container);
        loadingView = findViewById(R.id.loading);
        lockScreenButton = (ImageView) findViewById(R.id.lock_screen);
        bottomProgressBar = (ProgressBar) findViewById(R.id.bottom_progressbar);
        // The bar layouts are inflated before the second round of lookups, because the title,
        // start, seek bar, time and speed widgets may live in them.
        if (topContainer != null) {
            inflater.inflate(getTopViewId(), topContainer, true);
        }
        if (bottomContainer != null) {
            inflater.inflate(getBottomLandViewId(), bottomContainer, true);
        }
        titleTextView = (TextView) findViewById(R.id.title);
        backButton = findViewById(R.id.back);
        startButton = findViewById(R.id.start);
        progressBar = (SeekBar) findViewById(R.id.progress);
        currentTimeTextView = (TextView) findViewById(R.id.current);
        totalTimeTextView = (TextView) findViewById(R.id.total);
        speedButton = (TextView) findViewById(R.id.speed);
        fullscreenButton = (ImageView) findViewById(R.id.fullscreen);

        if (startButton != null) {
            startButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickStart();
                }
            });
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFullscreen is fixed at construction, so the copy's button leaves full
                    // screen and the inline player's button enters it.
                    if (isFullscreen) {
                        exitFullscreen();
                    } else {
                        startWindowFullscreen(getContext());
                    }
                }
            });
        }
        if (lockScreenButton != null) {
            lockScreenButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the lock. While it is on, taps on the player no longer show or hide
                    // the controls; the listener gets the new lock value.
                    locked = !locked;
                    lockScreenButton.setSelected(locked);
                    if (lockClickListener != null) {
                        lockClickListener.onClick(v, locked);
                    }
                }
            });
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Stops the tick while the user drags, so timer updates don't move the thumb
                    // under the finger.
                    cancelProgressTimer();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int duration = getDuration();
                    if (duration > 0) {
                        // The seek bar is read as a percentage from 0 to 100. With a duration of
                        // 200000 ms, progress 25 seeks to 50000 ms. The long cast keeps duration
                        // times progress from overflowing int on long videos. No seek happens
                        // while the duration is unknown (0).
                        seekTo((long) duration * seekBar.getProgress() / 100);
                    }
                    // The tick restarts whether or not the seek happened, undoing the cancel made
                    // when the drag began.
                    startProgressTimer();
                }
            });
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!locked) {
                    toggleControls();
                }
            }
        });
        // The lock button, side panel and loading view start hidden. showControls shows the lock
        // only in full screen with needLockFull, and onPreparing and onBuffering show the loading
        // view.
        setViewVisibility(lockScreenButton, GONE);
        setViewVisibility(rightContainer, GONE);
        setViewVisibility(loadingView, GONE);
    }

    /** Start, pause or resume, as the state allows. */
    protected void clickStart() {
        // Buffering counts as playing, so a tap pauses it. Every state other than playing,
        // buffering and paused (normal, preparing, completed, error) starts a fresh prepare.
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING) {
            onPause();
        } else if (currentState == CURRENT_STATE_PAUSE) {
            onResume();
        } else {
            startPlayLogic();
            // Runs after startPlayLogic, whose switch to preparing hid the start button through
            // onPreparing, so the button ends up visible again.
            onStarted();
        }
    }

    protected void toggleControls() {
        // An open right-hand panel is closed first, and that tap does nothing else.
        if (rightContainer != null && rightContainer.getVisibility() == VISIBLE) {
            rightContainer.setVisibility(GONE);
            return;
        }
        // The top bar's visibility stands for the whole control set when deciding whether to hide
        // or show.
        if (topContainer != null && topContainer.getVisibility() == VISIBLE) {
            onControlsHidden();
        } else {
            showControls();
        }
    }

    protected void showControls() {
        setViewVisibility(topContainer, VISIBLE);
        setViewVisibility(bottomContainer, VISIBLE);
        setViewVisibility(startButton, VISIBLE);
        // The lock button appears only in full screen and only when needLockFull is set.
        setViewVisibility(lockScreenButton, isFullscreen && needLockFull ? VISIBLE : GONE);
        // Removing any pending hide first restarts the countdown, so each show gives a full
        // dismissControlTime before the controls hide.
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, dismissControlTime);
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    @Override
    protected void updateStateUi(int state) {
        // Normal, auto-complete and error all fall to the default branch and show the stopped
        // controls.
        switch (state) {
            case CURRENT_STATE_PREPARING:
                onPreparing();
                break;
            case CURRENT_STATE_PLAYING:
                onPlaying();
                break;
            case CURRENT_STATE_PAUSE:
                onPaused();
                break;
            case CURRENT_STATE_PLAYING_BUFFERING:
                onBuffering();
                break;
            default:
                onStopped();
                break;
        }
    }

    protected void onPreparing() {
        setViewVisibility(loadingView, VISIBLE);
        setViewVisibility(startButton, GONE);
        setViewVisibility(thumbImageContainer, GONE);
    }

    /**
     * Playing also calls showControls, which starts the hide countdown.
     */
    protected void onPlaying() {
        setViewVisibility(loadingView, GONE);
        setViewVisibility(thumbImageContainer, GONE);
        if (startButton != null) {
            startButton.setSelected(true);
        }
        showControls();
    }

    protected void onPaused() {
        if (startButton != null) {
            startButton.setSelected(false);
        }
        setViewVisibility(startButton, VISIBLE);
        setViewVisibility(thumbImageContainer, showPauseCover ? GONE : VISIBLE);
    }

    protected void onBuffering() {
        setViewVisibility(loadingView, VISIBLE);
    }

    protected void onStopped() {
        setViewVisibility(loadingView, GONE);
        if (startButton != null) {
            startButton.setSelected(false);
        }
        setViewVisibility(startButton, VISIBLE);
        setViewVisibility(thumbImageContainer, VISIBLE);
    }

    protected void onStarted() {
        setViewVisibility(startButton, VISIBLE);
    }

    @Override
    protected void onResumed() {
        showControls();
    }

    /** Each progress tick (about once a second while a video plays). */
    protected void onPlayProgress() {
    }

    protected void onControlsHidden() {
        // The bars go INVISIBLE and keep their space in the layout, while the start and lock
        // buttons go GONE.
        setViewVisibility(topContainer, INVISIBLE);
        setViewVisibility(bottomContainer, INVISIBLE);
        setViewVisibility(startButton, GONE);
        setViewVisibility(lockScreenButton, GONE);
    }

    protected void hideAllWidget() {
        onControlsHidden();
        setViewVisibility(loadingView, GONE);
        setViewVisibility(thumbImageContainer, INVISIBLE);
        setViewVisibility(rightContainer, GONE);
    }

    /** The loading view comes back (a subclass may also start its animation). */
    protected void showDownloadButton() {
        setViewVisibility(loadingView, VISIBLE);
    }

    @Override
    protected void startProgressTimer() {
        // Removing before posting keeps a single tick loop. Calling it twice would otherwise run
        // two loops and update twice a second.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    @Override
    protected void cancelProgressTimer() {
        handler.removeCallbacks(progressTask);
    }

    private void updateProgress() {
        // This is 0 unless this view is in playback and owns the engine, and so is the duration
        // below when another view owns it.
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // For example, 30000 ms of 120000 ms gives 25. The 100L keeps the product in long, and an
        // unknown duration of 0 gives 0 instead of a division by zero.
        int progress = duration > 0 ? (int) (100L * position / duration) : 0;
        if (progressBar != null) {
            progressBar.setProgress(progress);
            // The secondary progress shows the last buffer percent the engine reported through
            // onBufferingUpdate.
            progressBar.setSecondaryProgress(bufferPercent);
        }
        if (bottomProgressBar != null) {
            bottomProgressBar.setProgress(progress);
        }
        if (currentTimeTextView != null) {
            currentTimeTextView.setText(formatTime(position));
        }
        if (totalTimeTextView != null) {
            totalTimeTextView.setText(formatTime(duration));
        }
        if (videoProgressListener != null) {
            videoProgressListener.onProgress(progress, bufferPercent, position, duration);
        }
        onPlayProgress();
    }

    protected static String formatTime(int millis) {
        // Minutes are not wrapped into hours: 3725000 ms gives "62:05".
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The speed of playing; with enabled false the speed button is hidden. */
    public void setSpeed(float speed, boolean enabled) {
        // Stored even when nothing plays, because startPlayLogic passes this speed to the next
        // prepare.
        this.speed = speed;
        this.speedEnabled = enabled;
        if (speedButton != null) {
            speedButton.setVisibility(enabled ? VISIBLE : GONE);
            speedButton.setText(speed + "X");
        }
        // The change goes to the engine only when this view owns it, so a view that isn't playing
        // can't change another view's speed.
        if (PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().setSpeed(speed);
        }
    }

    /**
     * A copy of this player in full-screen form (the (Context, Boolean) constructor), with this
     * player's source and state. With sharePlayer the engine reports to the copy; with
     * releaseCurrent this player's video is released first.
     */
    public ABSBaseVideoPlayer clonePlayer(Context context, boolean releaseCurrent, boolean sharePlayer) {
        // With releaseCurrent the engine is freed before the copy exists, so the copy gets the
        // settings and state but the engine handover below is skipped.
        if (releaseCurrent) {
            release();
        }
        ABSBaseVideoPlayer player;
        try {
            // getConstructor finds only public constructors. TRUE marks the copy as full screen,
            // and any reflection failure makes this method return null.
            player = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
        } catch (Exception e) {
            return null;
        }
        copyPlayingState(this, player);
        // The handover happens only if this view owns the engine now. lastListener remembers this
        // view so exitFullscreen can give the video back.
        if (sharePlayer && !releaseCurrent && PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().setListener(player);
            PlayerEngine.getInstance().setLastListener(this);
            // The copy builds its own TextureView. Since the copy is now the listener, its
            // onSurfaceAvailable points the engine's display at it.
            player.addTextureView();
        }
        return player;
    }

    /** Copies the source, the settings and the state of one player to another. */
    protected void copyPlayingState(ABSBaseVideoPlayer from, ABSBaseVideoPlayer target) {
        // Reference fields such as headers, the cache file and the callbacks end up shared by both
        // players rather than duplicated.
        target.url = from.url;
        target.originUrl = from.originUrl;
        target.title = from.title;
        target.headers = from.headers;
        target.looping = from.looping;
        target.speed = from.speed;
        target.speedEnabled = from.speedEnabled;
        target.localVideo = from.localVideo;
        target.cacheFile = from.cacheFile;
        target.seekOnStart = from.seekOnStart;
        target.startAfterPrepared = from.startAfterPrepared;
        target.videoAllCallBack = from.videoAllCallBack;
        target.videoProgressListener = from.videoProgressListener;
        target.lockClickListener = from.lockClickListener;
        target.needLockFull = from.needLockFull;
        target.dismissControlTime = from.dismissControlTime;
        target.bufferPercent = from.bufferPercent;
        if (target.titleTextView != null) {
            target.titleTextView.setText(from.title);
        }
        if (target.speedButton != null) {
            target.speedButton.setText(from.speed + "X");
        }
        // Goes through setStateAndUi so the target's controls switch to the copied state, not only
        // its field.
        target.setStateAndUi(from.currentState);
        // A playing, paused or buffering source also gets the progress tick running on the target.
        if (from.isInPlayback()) {
            target.startProgressTimer();
        }
    }

    /** Lays a full-screen copy of this player over the activity's content. */
    public ABSBaseVideoPlayer startWindowFullscreen(Context context) {
        // Returns null when the context doesn't lead to an Activity, so there is nowhere to lay
        // the copy.
        ViewGroup decor = getContentView(context);
        if (decor == null) {
            return null;
        }
        ABSBaseVideoPlayer player = clonePlayer(context, false, true);
        if (player == null) {
            return null;
        }
        // This view's tick stops because the copy now runs its own.
        cancelProgressTimer();
        // Added as the last child of the content view, so it draws over everything else there.
        decor.addView(player, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return player;
    }

    /** Leaves full screen: the player shown before takes the video back. */
    protected void exitFullscreen() {
        ViewGroup decor = getContentView(getContext());
        // clonePlayer stored the inline player here when it handed the engine to the copy.
        Object last = PlayerEngine.getInstance().getLastListener();
        // Without a remembered player, or on a player that isn't a full-screen copy, the press
        // falls back to the activity's back handling.
        if (isFullscreen && last instanceof ABSVideoPlayer) {
            ((ABSVideoPlayer) last).restoreFrom(this, decor, this);
        } else if (getContext() instanceof Activity) {
            ((Activity) getContext()).onBackPressed();
        }
    }

    /**
     * Takes the video back from the full-screen player: the copy leaves the decor, its state comes
     * back here and the engine reports here again.
     */
    @Override
    protected void restoreFrom(View container, ViewGroup decor, ABSVideoPlayer player) {
        // The container is the full-screen copy; removing it from the content uncovers the inline
        // player again.
        if (decor != null && container != null) {
            decor.removeView(container);
        }
        // The copy's tick is cancelled before its state is copied back, since copyPlayingState
        // restarts the tick on this view when in playback.
        if (player instanceof ABSBaseVideoPlayer) {
            ((ABSBaseVideoPlayer) player).cancelProgressTimer();
            copyPlayingState((ABSBaseVideoPlayer) player, this);
        }
        PlayerEngine engine = PlayerEngine.getInstance();
        // The engine is taken back only if the copy still owns it. addTextureView then replaces
        // this view's TextureView, so the new surface reaches the engine through
        // onSurfaceAvailable.
        if (engine.getListener() == player) {
            engine.setListener(this);
            engine.setLastListener(null);
            addTextureView();
        }
    }

    private static ViewGroup getContentView(Context context) {
        // Unwraps ContextWrappers until it reaches an Activity or a context that isn't a wrapper;
        // a themed wrapper around an activity leads to that activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // android.R.id.content is the activity's content root and the parent for the full-screen
        // copy.
        return context instanceof Activity
                ? (ViewGroup) ((Activity) context).findViewById(android.R.id.content) : null;
    }

    public View getBackButton() {
        return backButton;
    }

    public TextView getSpeedButton() {
        return speedButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    /** A view laid over the picture (e.g. a question shown during the video). */
    public void setUpperView(View upperView) {
        // Replaces whatever overlay was shown before; nothing happens if the layout has no upper
        // container.
        if (upperContainer != null) {
            upperContainer.removeAllViews();
            upperContainer.addView(upperView);
        }
    }

    public void setThumbImageView(View view) {
        if (thumbImageContainer != null) {
            thumbImageContainer.removeAllViews();
            thumbImageContainer.addView(view);
        }
    }

    public void setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        // Applied right away only in the inline mode that uses it; otherwise the value is only
        // stored.
        if (!isFullscreen && fullscreenButton != null) {
            fullscreenButton.setImageResource(enlargeImageRes);
        }
    }

    public void setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        if (isFullscreen && fullscreenButton != null) {
            fullscreenButton.setImageResource(shrinkImageRes);
        }
    }

    public void setShowCenterPlayButton(boolean showCenterPlayButton) {
        this.showCenterPlayButton = showCenterPlayButton;
        // Applied only in the normal state; in other states the state routines decide the start
        // button's visibility.
        if (currentState == CURRENT_STATE_NORMAL) {
            setViewVisibility(startButton, showCenterPlayButton ? VISIBLE : GONE);
        }
    }

    public void setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setVideoProgressListener(VideoProgressListener videoProgressListener) {
        this.videoProgressListener = videoProgressListener;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public void setPlayPositionTag(int playPositionTag) {
        this.playPositionTag = playPositionTag;
    }

    public void setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
    }

    public void setShowFullAnimation(boolean showFullAnimation) {
        this.showFullAnimation = showFullAnimation;
    }

    public void setAutoFullWithSize(boolean autoFullWithSize) {
        this.autoFullWithSize = autoFullWithSize;
    }

    public void setRotateViewAuto(boolean rotateViewAuto) {
        this.autoRotate = rotateViewAuto;
    }

    public void setLockLand(boolean lockLand) {
        this.lockLandscape = lockLand;
    }

    public void setHideKey(boolean hideKey) {
        this.hideKey = hideKey;
    }

    public void setIsTouchWiget(boolean touchWidget) {
        this.touchWidget = touchWidget;
    }

    public void setIsTouchWigetFull(boolean touchWidgetFull) {
        this.touchWidgetFull = touchWidgetFull;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }

    public void setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
    }

    public void setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
    }

    public void setShotscreenEnable(boolean shotscreenEnable) {
        this.shotscreenEnable = shotscreenEnable;
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    public void setSeekRatio(float seekRatio) {
        this.seekRatio = seekRatio;
    }

    public void setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
    }
}
