/*
 * Plays a live stream inside a view that renders the shared LivePlayerManager player onto a
 * TextureView, with a status panel, controls, danmaku, chat bar and report popup on top. Status
 * polling drives playback: refreshStream asks the manager for the stream status, the registered
 * status listener starts RTMP playback, shows a message or stops, and then schedules the next poll
 * 5 s later. A heartbeat is reposted 10 s after each time the manager invokes the view listener.
 * The window switches between a NORMAL height taken from the screen height and a LARGE style that
 * fills the view, and both are sized from the video width and height the manager stores once the
 * player is prepared. Hosts call play() first, then forward onResume, onPause and onDestroy;
 * EventBus is registered during construction and unregistered on detach.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.live.event.BarrageEvent;
import com.elnoren.mobile.live.event.CloseLiveEvent;
import com.elnoren.mobile.live.event.PraiseEvent;
import com.elnoren.mobile.live.event.ScreenClickEvent;
import com.elnoren.mobile.live.event.StringValue;
import com.elnoren.mobile.live.event.TextValue;
import com.elnoren.mobile.live.event.ToggleState;
import com.elnoren.mobile.live.voicelive.DanmakuTagModel;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.note.helper.NoteLauncher;
import com.elnoren.mobile.redpaper.RedPaper;
import com.elnoren.mobile.redpaper.RedPaperListActivity;
import com.elnoren.mobile.redpaper.RedPaperParam;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.gartetor.cache.CachePaths;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StatusBarHelper;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Listeners are added to the process-wide LivePlayerManager during construction and removed only
 * in onDestroy, so each instance must have onDestroy called to detach its callbacks from the
 * shared player.
 */
@NBSInstrumented
public class LivePlayer extends RelativeLayout implements View.OnClickListener, NoteLauncher.NoteDoneListener {
    /**
     * Read by tasks on rewardExecutor and requestExecutor as well as on the UI thread, and set
     * only in play(); most methods dereference it without a null check, so they assume play() has
     * run.
     */
    private volatile LiveParams liveParams;
    private String sourceName;
    /**
     * Only applyNormalStyle and applyLargeStyle assign this. setWindowStyle(LARGE) applies LARGE
     * after a 200 ms delay, and only for non-landscape video, so the field can still read NORMAL
     * for a while after the switch was requested.
     */
    private WindowStyle windowStyle;
    private AudioManager audioManager;
    private int screenWidth;
    private int screenHeight;
    private NoteLauncher noteManager;
    private int statusBarHeight;
    /**
     * When false, onPause leaves the player running. It is recomputed as the inverse of the
     * float-window permission each time resumePlaybackIfAllowed or onPlayerTapped hands playback
     * to the host.
     */
    private boolean resumeOnPause;
    /**
     * Pixel height of the content area in NORMAL style, and the reference size passed to the popup
     * window. It starts at 640 and initScreenSize scales it by screen height.
     */
    private int playerSize;
    /**
     * Flipped on every showControls call, whichever branch runs, so successive screen taps
     * alternate between the show branch and the hide branch.
     */
    private boolean controlsShown;
    private LivePopupController popupWindow;
    /**
     * Both executors are single-threaded, so reward-count fetches run one after another, as do
     * live-id lookups. onDestroy shuts both down with shutdownNow, and queued tasks check
     * isShutdown before doing network work.
     */
    private final ExecutorService rewardExecutor;
    private final ExecutorService requestExecutor;
    /**
     * A status result equal to this value skips all UI handling in the status listener, but it
     * still reschedules the next poll.
     */
    private static final int NO_ACTION_CODE = 3856;

    private View playerContent;
    private TextureView videoView;
    private ProgressBar pullProgress;
    private Button statusButton;
    private LivePlayerOperationLayout operationLayout;
    /**
     * Host callback set through setOnPullListener. It may be null, and every call through it is
     * null-checked.
     */
    private LivePullListener pullListener;

    private View statusPanel;
    private ProgressBar loadingProgress;
    private TextView statusText;

    private KeyboardLayout keyboardLayout;

    // report the current live and danmakus
    private LiveReportView reportView;

    /**
     * The poll and the heartbeat each get their own Handler, so that
     * removeCallbacksAndMessages(null) on one cancels only that loop and leaves the other running.
     */
    private final Handler streamHandler;
    private final Handler heartbeatHandler;

    private final SimpleCallback connectionListener;
    private final PlayerListener playerCallback;
    /**
     * Runs the reconnect, auto-hide and delayed LARGE-switch tasks, as well as results posted back
     * from the executor threads. onDestroy clears all of its pending work.
     */
    private final Handler uiHandler;
    // whether the report view is hidden
    private boolean reportDismissed;
    /**
     * Each constructor creates this listener, and registerPlayerCallbacks adds it to the manager.
     */
    private final LiveStatusListener2 streamEventListener;
    /**
     * Posted by the status listener 5 s after each result, which turns refreshStream into a
     * repeating poll.
     */
    private final Runnable streamRefreshTask;
    private LiveBrightnessView brightnessView;
    private LiveVolumeView volumeView;

    /**
     * Posted by connectionListener 10 s after each invoke, which keeps the heartbeat going for as
     * long as the manager keeps invoking that listener.
     */
    private final Runnable heartbeatTask;
    /**
     * Attached to the status button for the not-started and ended states. A tap stops playback and
     * hands the close to the host through retryPlay.
     */
    private View.OnClickListener retryClickListener;

    @Override
    public void onDone() {
        resumePlaybackIfAllowed();
    }

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    /**
     * Keeps a single Surface tied to the TextureView and attaches it to the shared player whenever
     * that player exists at the time the texture becomes available.
     */
    private final TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            surfaceTexture = texture;
            // Only the first available texture creates a Surface. If the manager has no player
            // yet, the surface is stored here but not attached.
            if (null == surface) {
                surface = new Surface(surfaceTexture);
                if(LivePlayerManager.getInstance().hasPlayer()){
                    LivePlayerManager.getInstance().getPlayer().setSurface(surface);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Reapplies the player's scaling mode on resize, but only while the player is actually
            // playing.
            if(LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released, so that it does not keep a
            // surface that is about to be released.
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().getPlayer().setSurface(null);
            }
            if (null != LivePlayer.this.surface) {
                LivePlayer.this.surface.release();
                LivePlayer.this.surface = null;
            }
            surfaceTexture = null;
            // Returning true lets TextureView release the SurfaceTexture itself once this callback
            // returns.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Each constructor runs the same setup: defaults (NORMAL style, playerSize 640, controls
     * shown, report hidden), two single-thread executors, three Handlers and the poll, heartbeat
     * and retry callbacks, and then initViews. The Handlers bind to the looper of the thread that
     * constructs the view.
     */
    public LivePlayer(Context context) {
        super(context);
        windowStyle = WindowStyle.NORMAL;
        rewardExecutor = Executors.newSingleThreadExecutor();
        requestExecutor = Executors.newSingleThreadExecutor();
        resumeOnPause = true;
        playerSize = 640;
        controlsShown = true;
        playerCallback = new PlaybackListener();
        streamHandler = new Handler();
        heartbeatHandler = new Handler();
        uiHandler = new Handler();
        reportDismissed = true;
        streamRefreshTask = new Runnable() {
            @Override
            public void run() {
                refreshStream();
            }
        };
        streamEventListener = new LiveStatusListener2() {

            @Override
            public void onResult(String streamName, int status) {
                // Once the hosting activity is finished, results are dropped without rescheduling,
                // so the poll stops by itself.
                if (ActivityUtils.isActivityFinished(getContext())) {
                    return;
                }

                // Results for any stream other than the one passed to play() are ignored
                // completely, and they do not reschedule either.
                if (liveParams != null && StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                    if (status != NO_ACTION_CODE) {
                        // For the current user's own stream, the listener returns before the
                        // reschedule below, so polling stops after the first matching result.
                        if (isOwnLive(liveParams)) {
                            return;
                        }
                        // Status 0 shows a static message with a close button that calls
                        // retryPlay, and stops playback. A status of 2 matches no branch and
                        // changes nothing on screen.
                        if (status == 0) {
                            showStatusMessage(false, "直播尚未开始", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        } else if (status == 1) {
                            // The manager's playing flag is set as soon as playRtmp prepares the
                            // stream, so repeated status-1 results during polling do not restart a
                            // stream that is already running.
                            if (!LivePlayerManager.getInstance().isPlaying()) {
                                showPullLoading();
                                startRtmpPlay();
                                hideStatus();
                            }
                        } else if (status == 3) {
                            // The spinner stays visible with no button. Polling continues, so a
                            // later status-1 result restarts the stream.
                            showStatusMessage(true, "主播中断了直播，请稍后...", null, null);
                            stopPlayback();
                        } else if (status == 4) {
                            showStatusMessage(false, "直播已结束", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        }
                    }

                    // Clearing first keeps at most one poll pending. For example, a status-1
                    // result at t=0 schedules the next refresh at t=5 s, and a second result at
                    // t=2 s moves it to t=7 s.
                    if (status != 4) {
                        streamHandler.removeCallbacksAndMessages(null);
                        streamHandler.postDelayed(streamRefreshTask, 5000);
                    }
                }
            }
        };
        connectionListener = new SimpleCallback() {

            @Override
            public void invoke() {
                // Clearing first keeps a single heartbeat pending, so it fires 10 s after the
                // latest invoke.
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler.postDelayed(heartbeatTask, 10000);
            }
        };
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        };
        initViews();
    }

    /**
     * Constructor used for inflation from XML; its setup matches the single-argument constructor.
     */
    public LivePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        windowStyle = WindowStyle.NORMAL;
        rewardExecutor = Executors.newSingleThreadExecutor();
        requestExecutor = Executors.newSingleThreadExecutor();
        resumeOnPause = true;
        playerSize = 640;
        controlsShown = true;
        playerCallback = new PlaybackListener();
        streamHandler = new Handler();
        heartbeatHandler = new Handler();
        uiHandler = new Handler();
        reportDismissed = true;
        streamRefreshTask = new Runnable() {
            @Override
            public void run() {
                refreshStream();
            }
        };
        streamEventListener = new LiveStatusListener2() {

            @Override
            public void onResult(String streamName, int status) {
                if (ActivityUtils.isActivityFinished(getContext())) {
                    return;
                }

                if (liveParams != null && StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                    if (status != NO_ACTION_CODE) {
                        if (isOwnLive(liveParams)) {
                            return;
                        }
                        if (status == 0) {
                            showStatusMessage(false, "直播尚未开始", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        } else if (status == 1) {
                            if (!LivePlayerManager.getInstance().isPlaying()) {
                                showPullLoading();
                                startRtmpPlay();
                                hideStatus();
                            }
                        } else if (status == 3) {
                            showStatusMessage(true, "主播中断了直播，请稍后...", null, null);
                            stopPlayback();
                        } else if (status == 4) {
                            showStatusMessage(false, "直播已结束", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        }
                    }

                    if (status != 4) {
                        streamHandler.removeCallbacksAndMessages(null);
                        streamHandler.postDelayed(streamRefreshTask, 5000);
                    }
                }
            }
        };
        connectionListener = new SimpleCallback() {

            @Override
            public void invoke() {
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler.postDelayed(heartbeatTask, 10000);
            }
        };
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        };
        initViews();
    }

    /**
     * Constructor with a default style attribute; its setup matches the single-argument
     * constructor.
     */
    public LivePlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        windowStyle = WindowStyle.NORMAL;
        rewardExecutor = Executors.newSingleThreadExecutor();
        requestExecutor = Executors.newSingleThreadExecutor();
        resumeOnPause = true;
        playerSize = 640;
        controlsShown = true;
        playerCallback = new PlaybackListener();
        streamHandler = new Handler();
        heartbeatHandler = new Handler();
        uiHandler = new Handler();
        reportDismissed = true;
        streamRefreshTask = new Runnable() {
            @Override
            public void run() {
                refreshStream();
            }
        };
        streamEventListener = new LiveStatusListener2() {

            @Override
            public void onResult(String streamName, int status) {
                if (ActivityUtils.isActivityFinished(getContext())) {
                    return;
                }

                if (liveParams != null && StringUtils.isEqual(streamName, liveParams.getStreamName())) {
                    if (status != NO_ACTION_CODE) {
                        if (isOwnLive(liveParams)) {
                            return;
                        }
                        if (status == 0) {
                            showStatusMessage(false, "直播尚未开始", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        } else if (status == 1) {
                            if (!LivePlayerManager.getInstance().isPlaying()) {
                                showPullLoading();
                                startRtmpPlay();
                                hideStatus();
                            }
                        } else if (status == 3) {
                            showStatusMessage(true, "主播中断了直播，请稍后...", null, null);
                            stopPlayback();
                        } else if (status == 4) {
                            showStatusMessage(false, "直播已结束", "关闭",
                                    retryClickListener);
                            stopPlayback();
                        }
                    }

                    if (status != 4) {
                        streamHandler.removeCallbacksAndMessages(null);
                        streamHandler.postDelayed(streamRefreshTask, 5000);
                    }
                }
            }
        };
        connectionListener = new SimpleCallback() {

            @Override
            public void invoke() {
                heartbeatHandler.removeCallbacksAndMessages(null);
                heartbeatHandler.postDelayed(heartbeatTask, 10000);
            }
        };
        heartbeatTask = new Runnable() {
            @Override
            public void run() {
                sendHeartbeat();
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryPlay();
            }
        };
        initViews();
    }

    /**
     * The order matters. Services and screen size come first, because later steps read playerSize
     * and the status bar height. Player callbacks are registered last, so any callback they
     * trigger finds the views already inflated.
     */
    private void initViews() {
        initServices();
        initScreenSize();
        registerEventBus();
        inflateViews();
        bindListeners();
        registerPlayerCallbacks();
    }

    private void initServices() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = StatusBarHelper.getStatusBarHeight(getContext());
        noteManager = new NoteLauncher(getContext());
    }

    /**
     * Scales the base 640 by screen height: 960 px or less gives 320, up to 1280 px gives 480,
     * above 1920 px gives 800, and heights from 1281 to 1920 px keep 640.
     */
    private void initScreenSize() {
        playerSize = 640;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        if (screenHeight <= 960) {
            playerSize *= 0.5f;
        } else if (screenHeight <= 1280) {
            playerSize *= 0.75f;
        } else if (screenHeight > 1920) {
            playerSize *= 1.25f;
        }
    }

    /**
     * Inflates the layout into this view and caches its children. The chat bar, report view,
     * brightness view and volume view start hidden, and danmaku is limited to 5 lines.
     */
    private void inflateViews() {
        inflate(getContext(), R.layout.view_player_window, this);
        keyboardLayout = findViewById(R.id.keyboard_layout);

        playerContent = findViewById(R.id.player_content);
        videoView = findViewById(R.id.sv_player);
        pullProgress = findViewById(R.id.pb_pull_loading);
        statusPanel = findViewById(R.id.status_panel);
        loadingProgress = findViewById(R.id.pb_loading);
        statusText = findViewById(R.id.tv_status);
        statusButton = findViewById(R.id.btn_status_operate);
        operationLayout = findViewById(R.id.operation_layout);
        operationLayout.getChatBar().getOperationLayout().setBackgroundResource(R.drawable.live_bg_bottom_bar);
        operationLayout.getChatBar().setVisibility(View.GONE);
        operationLayout.getDanmakuProxy().setMaxLines(5);
        reportView = findViewById(R.id.view_report);
        reportView.setVisibility(View.GONE);

        brightnessView = findViewById(R.id.brightness);
        brightnessView.setVisibility(View.GONE);
        volumeView = findViewById(R.id.volume);
        volumeView.setVisibility(View.GONE);

    }

    private void bindListeners() {

        // Taps that reach the keyboard layout are turned into ScreenClickEvent on the default
        // EventBus.
        keyboardLayout.setOnClickListener(v -> {
            EventBus.getDefault().post(new ScreenClickEvent());
        });

        // Routes each action of the operation overlay to the matching method of this class.
        // Gesture callbacks change window brightness and music volume and show a small indicator.
        operationLayout.setOnLiveOperationListener(new LiveOperationAdapter() {
            @Override
            public void onBack() {
                super.onBack();
                onPlayerTapped();
            }

            @Override
            public void onShare() {
                super.onShare();
                onShareTapped();
            }

            @Override
            public void onMore() {
                super.onMore();
                showChatPanel();
            }

            @Override
            public void onFullScreen() {
                super.onFullScreen();
                toggleWindowStyle();
            }

            @Override
            public void onScreenShotShare() {
                super.onScreenShotShare();
                shareWithScreenshot();
            }

            @Override
            public void onForward() {
                super.onForward();
                shareToFriend();
            }

            @Override
            public void onRewardCountClick() {
                super.onRewardCountClick();
                openRedPaperList();
            }

            @Override
            public void onScreenClick() {
                super.onScreenClick();
                // Passing controlsShown as noDelay picks the branch. When controls are marked
                // shown, the show branch runs and the flag flips to false, and the next tap takes
                // the hide branch.
                toggleControls(controlsShown);
                EventBus.getDefault().post(new ScreenClickEvent());
            }

            @Override
            public void onBrightnessChanged(float distance) {
                super.onBrightnessChanged(distance);
                Activity mActivity = (Activity) getContext();
                float mIncrease = distance;
                float distanceBrightness = mActivity.getWindow().getAttributes().screenBrightness;
                // A brightness at or below zero, which includes the -1 that means no window
                // override, is treated as 0.5, so the first swipe starts from mid brightness.
                if (distanceBrightness <= 0.00f) {
                    distanceBrightness = 0.50f;
                } else if (distanceBrightness < 0.01f) {
                    distanceBrightness = 0.01f;
                }

                // 应用属性
                WindowManager.LayoutParams attributesParams = mActivity.getWindow().getAttributes();
                // Example: with no override (-1) and a distance of 0.2, the base becomes 0.5, the
                // result is 0.7, and the indicator shows 70. The result is always clamped to
                // 0.01..1.0.
                attributesParams.screenBrightness = distanceBrightness + mIncrease;
                if (attributesParams.screenBrightness > 1.0f) {
                    attributesParams.screenBrightness = 1.0f;
                } else if (attributesParams.screenBrightness < 0.01f) {
                    attributesParams.screenBrightness = 0.01f;
                }

                // 将新的亮度属性应用到显示
                brightnessView.setBrightness((int) (100 * attributesParams.screenBrightness));
                // The indicator fades in over 300 ms only when it first appears; later swipes
                // during the same gesture just update its value.
                if (brightnessView.getVisibility() != View.VISIBLE) {
                    brightnessView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    animation.setDuration(300);
                    brightnessView.startAnimation(animation);
                }
                mActivity.getWindow().setAttributes(attributesParams);

            }

            @Override
            public void onVolumeChanged(float distance) {
                super.onVolumeChanged(distance);
                int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // The swipe distance is scaled by three times the maximum volume. Example: with a
                // maximum of 15, a current volume of 5 and a distance of 0.1, (int)4.5 gives 4, so
                // the new volume is 9 before clamping to 0..maximum.
                int currVolume = (int) (distance * maxVolume * 3) + streamVolume;
                if (currVolume > maxVolume) {
                    currVolume = maxVolume;
                }
                if (currVolume < 0) {
                    currVolume = 0;
                }
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolume, 0);
                // The indicator shows a percentage of the maximum, for example 9/15 gives 60, and
                // switches to the mute icon at 0.
                volumeView.setVolume((int) ((float) currVolume / maxVolume * 100));
                volumeView.setVolumeImage(currVolume > 0 ? R.drawable.video_volume_icon : R.drawable.video_volume_icon_mute);
                if (volumeView.getVisibility() != View.VISIBLE) {
                    volumeView.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    animation.setDuration(300);
                    volumeView.startAnimation(animation);
                }
            }

            @Override
            public void onGestureEnd() {
                super.onGestureEnd();
                // One fade-out animation is shared by both indicators. When it ends, both views
                // are hidden, whichever of them actually ran it.
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                animation.setDuration(300);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(View.GONE);
                        volumeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.startAnimation(animation);
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.startAnimation(animation);
                }
            }
        });

        // Later calls to showLoadingState and showStatusMessage replace this listener on the same
        // button.
        statusButton.setOnClickListener(this);

        operationLayout.getChatBar().setChatBarListener(new LiveChatBar.ChatBarListener() {

            @Override
            public void onSendMessage(CharSequence message) {
                // Sending only counts in LARGE style. The flag marks the next BarrageEvent as the
                // echo of this send, and onAddDanmakuEvent then clears the input.
                if (WindowStyle.LARGE.equals(windowStyle)) {
                    sendingDanmaku = true;
                    EventBus.getDefault().post(new TextValue(message));
                }
            }

            @Override
            public void onInputToggled(boolean keyboardActivated) {
                // Hides the top and bottom bars. In LARGE style it keeps the reward count, praise
                // count and chat bar visible.
                showControls(false,true);
            }

            @Override
            public void onNoteClick() {
            }

            @Override
            public void onRewardClick(Button button) {
                // Nothing happens for an incomplete account.
                if (AccountManager.getInstance().isAccountIncomplete()) {
                    return;
                }

                // Without a live id, the id is fetched from the network on requestExecutor. Only a
                // successful parse posts the reward page back to the UI thread; any failure is
                // just logged.
                if (StringUtils.isBlank(liveParams.getLiveId())) {
                    requestExecutor.execute(() -> {
                        if (requestExecutor.isShutdown()) {
                            return;
                        }
                        String url = ApiUrls.getLiveIdUrl(liveParams.getStreamName(), liveParams.getVdoid());
                        try {
                            String jsonData = NetworkUtils.getString(url);
                            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonData);
                            int liveId = jsonObject.getInt("liveId");
                            // The id gets the same "live" prefix as the known-id path, so
                            // openRewardPage receives the same form of value from both paths.
                            uiHandler.post(() -> openRewardPage("live" + liveId));
                        } catch (Exception e) {
                            Log.e("live_tag", Log.getStackTraceString(e));
                        }
                    });
                } else {
                    openRewardPage("live" + liveParams.getLiveId());
                }
            }

            @Override
            public void onPraiseClick(Button button) {
                // A 300 ms pulse from 1.0 to 1.1 around the button's centre, followed by a
                // PraiseEvent for other subscribers.
                ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(300);
                button.startAnimation(scaleAnimation);
                EventBus.getDefault().post(new PraiseEvent());
            }

            @Override
            public void onPraiseVisibilityChanged(boolean visible) {
            }

            @Override
            public void onForbiddenClick(Button button) {
            }
        });

        videoView.setSurfaceTextureListener(surfaceListener);

        operationLayout.getDanmakuProxy().setClickListener(new master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener() {

            @Override
            public boolean onDanmakuClick(master.flame.danmaku.danmaku.model.IDanmakus item) {
                // Danmaku can be reported only in LARGE style. The last item of the clicked set is
                // used, and its key-1 tag is the DanmakuTagModel set in onAddDanmakuEvent.
                if (windowStyle==WindowStyle.LARGE) {
                    master.flame.danmaku.danmaku.model.BaseDanmaku danmakuData = item.last();
                    if (danmakuData != null) {
                        Object object = danmakuData.getTag(1);
                        if (object instanceof DanmakuTagModel) {
                            DanmakuTagModel danmakuTagModel = (DanmakuTagModel) object;
                            String myUid =AccountManager.getInstance().getCurrentAccount().getUid();
                            // Danmaku sent by the current user do not open the report view. The
                            // sender id is compared as a string with the account uid.
                            if (!myUid.equals(String.valueOf(danmakuTagModel.getSendUid()))) {
                                reportView.setContent(danmakuData.text.toString());
                                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                // Places the report view 50 dp below the danmaku. Example: a
                                // danmaku top of 200 px at a density of 3 gives a top margin of
                                // 350 px.
                                layoutParams.setMargins(0, (int) danmakuData.getTop() + DensityUtils.dp2px(getContext(), 50), 0, 0);
                                reportView.setLayoutParams(layoutParams);
                                reportView.setVisibility(View.VISIBLE);
                                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                scaleAnimation.setDuration(500);
                                reportView.setAnimation(scaleAnimation);
                                reportView.startAnimation(scaleAnimation);
                                // Clearing the flag lets applyLargeStyle show the view again if
                                // the layout is reapplied while the view is open.
                                reportDismissed = false;
                                reportView.setReportListener(new LiveReportView.ReportListener() {
                                    @Override
                                    public void onReport() {
                                        reportDismissed = true;
                                        reportLive(false, danmakuData);
                                        reportView.setVisibility(View.GONE);
                                    }
                                });

                            }
                        }
                    }
                }
                // Returning true consumes every danmaku click, including ones that show nothing.
                return true;
            }

            @Override
            public boolean onDanmakuLongClick(master.flame.danmaku.danmaku.model.IDanmakus item) {
                return false;
            }

            @Override
            public boolean onViewClick(master.flame.danmaku.controller.IDanmakuView event) {
                // A tap on empty danmaku space closes the report view but leaves reportDismissed
                // false, and posts a screen click.
                reportView.setVisibility(View.GONE);
                EventBus.getDefault().post(new ScreenClickEvent());
                return false;
            }
        });

        // The listener slot is static and therefore shared by all instances. onDestroy clears it
        // again.
        NoteLauncher.setFinishListener(this);
    }

    private void registerPlayerCallbacks() {
        // The manager is initialised before any listener is added; all three listeners are removed
        // in onDestroy.
        LivePlayerManager.getInstance().init(getContext());
        LivePlayerManager.getInstance().addPlayerListener(playerCallback);
        LivePlayerManager.getInstance().addStatusListener(streamEventListener);
        LivePlayerManager.getInstance().addViewListener(connectionListener);
    }

    private void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // EventBus is unregistered on every detach, but it is registered only once, in the
        // constructor, so a view that is re-attached no longer receives events.
        unregisterEventBus();
        super.onDetachedFromWindow();
    }

    private void showVideo() {
        videoView.setVisibility(View.VISIBLE);
    }

    private void hideVideo() {
        videoView.setVisibility(View.GONE);
    }

    /**
     * Shows the given stream's anchor and resets the UI to its loading state. Actual playback
     * starts later, when a status-1 poll result calls startRtmpPlay.
     */
    public void play(LiveParams params, String sourceName) throws LiveException {
        if (params == null) {
            throw new LiveException("liveParams instance is null");
        }

        liveParams = params;
        this.sourceName = sourceName;

        if (pullListener != null) {
            pullListener.onFloatControlsChanged(true, false, false,false);
        }

        // NORMAL is applied right away, with no delay, so the layout is in place before the status
        // UI is reset.
        setWindowStyle(WindowStyle.NORMAL);
        // resetPlayState clears the anchor, so showOperation has to run after it for the new
        // anchor to stay.
        resetPlayState();

        showOperation(getPuidText(liveParams), liveParams.getIconUrl(), liveParams.getUserName());
        // If the shared player is already playing, the video keeps showing; otherwise the view
        // shows a spinner with no text and hides the video.
        if (!LivePlayerManager.getInstance().isPlaying()) {
            showEmptyStatus();
            hideVideo();
        }
    }

    /**
     * Drops any pending refresh and asks the manager for this stream's status. The answer arrives
     * at streamEventListener, which schedules the next call.
     */
    private void refreshStream() {
        if (streamHandler != null && liveParams != null) {
            streamHandler.removeCallbacksAndMessages(null);
            LivePlayerManager.getInstance().loadLiveStatus(liveParams.getStreamName(), liveParams.getVdoid());
        }
    }

    private void sendHeartbeat() {
        // Skipped for an incomplete account or before play(). Clearing the handler keeps only the
        // heartbeat that the next connectionListener invoke posts.
        if (heartbeatHandler != null && liveParams != null && !AccountManager.getInstance().isAccountIncomplete()) {
            heartbeatHandler.removeCallbacksAndMessages(null);
            LivePlayerManager.getInstance().reportViewStatus(AccountManager.getInstance().getCurrentAccount(),
                    liveParams.getStreamName(), liveParams.getVdoid(), liveParams.getCourseId());
        }
    }

    /**
     * Stops playback, resets the UI and passes the close to the host.
     */
    private void retryPlay() {
        stopPlayback();
        resetPlayState();
        if (pullListener != null) {
            // Marks the manager as seeking, so that onDestroy releases the shared player. This
            // happens only when a host listener exists.
            LivePlayerManager.getInstance().setSeeking(true);
            pullListener.onLiveClosed(liveParams);
        }
        this.setKeepScreenOn(false);
    }

    private void resetPlayState() {
        // Empty values clear the anchor's image, name and both click handlers.
        operationLayout.setAnchor("", null, "", null);
        hidePullLoading();
        showLoadingState();
    }

    /**
     * The panel is hidden but its children are prepared: spinner visible, empty text, a "close"
     * button with no listener. A later showStatusText or showStatusMessage only has to make the
     * panel visible.
     */
    private void showLoadingState() {
        statusPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        statusText.setText("");
        statusText.setVisibility(View.VISIBLE);
        statusButton.setText("关闭");
        statusButton.setOnClickListener(null);
        statusButton.setVisibility(View.VISIBLE);
    }

    /**
     * Tapping either the avatar or the name opens the anchor's profile by puid.
     */
    private void showOperation(final String puid, String imgUrl, String userName) {
        operationLayout.setAnchor(imgUrl, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginAndOpen(puid);
            }
        }, userName, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkLoginAndOpen(puid);
            }
        });
    }

    /**
     * Incomplete accounts do nothing. With float permission, the profile opens and playback is
     * handed to the host. When the float-view setting is off, only the profile opens. Otherwise a
     * dialog offers to enable the float window.
     */
    private void checkLoginAndOpen(String puid) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        if (LiveExitHelper.hasFloatPermission(getContext())) {
            LoginInfoLauncher.startByUidAndPuid(getContext(), null,puid);
            resumePlaybackIfAllowed();
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            LoginInfoLauncher.startByUidAndPuid(getContext(), null, puid);
        } else {
            showFloatViewDialog();
        }
    }

    private void startRtmpPlay() {
        // Uses the RTMP address from the pull URL object of the current params.
        String rtmpUrl = liveParams.getPullUrl().getRtmpPullUrl();
        playRtmp(rtmpUrl);
    }

    private void showPullLoading() {
        pullProgress.setVisibility(View.VISIBLE);
    }

    private void hidePullLoading() {
        pullProgress.setVisibility(View.GONE);
    }

    private void showEmptyStatus() {
        showStatusText((String) null);
    }

    /**
     * The spinner is always shown and the button always hidden. Empty or null text hides the
     * label.
     */
    private void showStatusText(String text) {
        loadingProgress.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(text)) {
            statusText.setText(text);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        statusButton.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    private void hideStatus() {
        statusPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    private void playRtmp(String url) {
        // A null or blank URL is ignored, and the playing flag stays false.
        if (url == null || url.trim().length() == 0) {
            return;
        }

        try {
            if (LivePlayerManager.getInstance().hasPlayer()) {
                LivePlayerManager.getInstance().setDataSource(url);
                LivePlayerManager.getInstance().getPlayer().prepareAsync();
                // The manager is marked playing as soon as preparation starts, before onPrepared
                // starts the player. Exceptions are only logged, so a failure leaves the flag
                // unchanged.
                LivePlayerManager.getInstance().setPlaying(true);
            }

        } catch (Exception e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing unless the manager is marked playing, so calling it repeatedly is harmless.
     */
    private void stopPlayback() {
        if (!LivePlayerManager.getInstance().isPlaying()) {
            return;
        }

        if (LivePlayerManager.getInstance().hasPlayer()) {
            LivePlayerManager.getInstance().getPlayer().stop();
        }

        LivePlayerManager.getInstance().setPlaying(false);
    }

    /**
     * The spinner follows loading. The button text is replaced only for non-empty operateText,
     * otherwise the old text stays. The button shows only when a listener is given.
     */
    private void showStatusMessage(boolean loading, String statusText, String operateText, View.OnClickListener clickListener) {
        if (loading) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            loadingProgress.setVisibility(View.GONE);
        }

        this.statusText.setText(statusText);
        if (!StringUtils.isEmpty(statusText)) {
            this.statusText.setVisibility(View.VISIBLE);
        } else {
            this.statusText.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(operateText)) {
            statusButton.setText(operateText);
        }
        statusButton.setOnClickListener(clickListener);

        if (clickListener != null) {
            statusButton.setOnClickListener(clickListener);
            statusButton.setVisibility(View.VISIBLE);
        } else {
            statusButton.setVisibility(View.GONE);
        }

        statusPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Compares the stream's puid, as text, with the current account's puid. Null params are never
     * own.
     */
    private boolean isOwnLive(LiveParams liveParams) {
        if (liveParams != null) {
            String puid = getPuidText(liveParams);
            return StringUtils.isEqual(puid, AccountManager.getInstance().getCurrentAccount().getPuid());
        } else {
            return false;
        }
    }

    private String getPuidText(LiveParams liveParams) {
        if (liveParams == null) {
            return null;
        } else {
            // String concatenation turns the puid into text, so a numeric puid becomes its decimal
            // form.
            return "" + liveParams.getPuid();
        }
    }

    /**
     * NORMAL is applied synchronously. LARGE first posts a ScreenClickEvent and decides 200 ms
     * later, using the video size stored in the manager.
     */
    private void setWindowStyle(WindowStyle windowStyle) {
        switch (windowStyle) {
            case NORMAL:
                applyNormalStyle();
                break;
            case LARGE:
                EventBus.getDefault().post(new ScreenClickEvent());

                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the stored width exceeds the height (landscape video), only the
                        // host is notified and this view's layout stays unchanged. Other video
                        // applies the LARGE layout and reports the new content size.
                        if (LivePlayerManager.getInstance().getStatusCode() > LivePlayerManager.getInstance().getStatusExtra()) {
                            if (pullListener != null) {
                                pullListener.onFloatControlsChanged(false, false, true,false);
                            }
                        } else {
                            if (pullListener != null) {
                                pullListener.onFloatControlsChanged(true, false, false,false);
                            }

                            applyLargeStyle();


                            if (pullListener != null) {
                                pullListener.onFloatWindowChanged(liveParams, LivePlayer.this.windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                        }
                    }
                }, 200);


                break;
            default:
                break;
        }
    }

    /**
     * The content area fills the view on black. The video keeps its aspect ratio inside the screen
     * area below the status bar. LARGE also shows danmaku, restores an open report view, fetches
     * the reward count and shows the controls.
     */
    private void applyLargeStyle() {
        windowStyle = WindowStyle.LARGE;

        int width, height;
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        // The status bar height is subtracted, so the video fits the area below the status bar.
        height = dm.heightPixels - statusBarHeight;

        ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        playerContent.setLayoutParams(layoutParams);
        playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));
        playerContent.invalidate();

        ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
        // The scale is width over height, so viewCalcHeight is really the candidate width at full
        // height. Example: 720x1280 video on a 1080x2340 screen with a 72 px status bar gives a
        // height of 2268 and a candidate of 1275, which is more than 1080, so the view becomes
        // 1080 x 1921.
        float scale = (float) LivePlayerManager.getInstance().getStatusCode() / LivePlayerManager.getInstance().getStatusExtra();
        int viewCalcHeight = (int) (scale * height);
        if (viewCalcHeight > width) {
            videoViewLayoutParams.width = width;
            videoViewLayoutParams.height = (int) (height * (width / (float) viewCalcHeight));
        } else {
            videoViewLayoutParams.width = viewCalcHeight;
            videoViewLayoutParams.height = height;
        }

        videoView.setLayoutParams(videoViewLayoutParams);

        showVideo();

        operationLayout.getDanmakuProxy().show();
        reportView.setVisibility(reportDismissed ? GONE : VISIBLE);

        // Re-requested every time LARGE is applied; the rewardLoading flag drops calls while a
        // request is in flight.
        getRewardCount();
        toggleControls(true);
    }

    /**
     * The content area is playerSize tall and the video is scaled to that height. If the resulting
     * width exceeds the screen, it shrinks to the screen width. Without a known size, the video
     * gets the screen's aspect ratio.
     */
    private void applyNormalStyle() {
        windowStyle = WindowStyle.NORMAL;
        if (LivePlayerManager.getInstance().getStatusCode() > 0 && LivePlayerManager.getInstance().getStatusExtra() > 0) {
            // video size is known
            int viewCalcWidth = (int) (playerSize * ((float) LivePlayerManager.getInstance().getStatusCode() / (float) LivePlayerManager.getInstance().getStatusExtra()));
            int viewCalcHeight = this.playerSize;
            if (viewCalcWidth > this.screenWidth) {
                viewCalcHeight = (int) (viewCalcHeight * ((float) screenWidth / (float) viewCalcWidth));
                viewCalcWidth = this.screenWidth;
            }

            ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = playerSize;
            playerContent.setLayoutParams(layoutParams);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            videoViewLayoutParams.width = viewCalcWidth;
            videoViewLayoutParams.height = viewCalcHeight;
            videoView.setLayoutParams(videoViewLayoutParams);

            showVideo();

            playerContent.invalidate();
        } else {
            // Example: a playerSize of 640 on a 1080x1920 screen with a 72 px status bar gives
            // 640*1080/1848, which is 374 px wide.
            int viewCalcWidth = (int) (((float) playerSize * (float) screenWidth) / (float) (screenHeight - statusBarHeight));
            int viewCalcHeight = playerSize;

            ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = playerSize;
            playerContent.setLayoutParams(layoutParams);
            playerContent.setBackgroundColor(getContext().getResources().getColor(R.color.black));

            ViewGroup.LayoutParams videoViewLayoutParams = videoView.getLayoutParams();
            videoViewLayoutParams.width = viewCalcWidth;
            videoViewLayoutParams.height = viewCalcHeight;
            videoView.setLayoutParams(videoViewLayoutParams);

            showVideo();

            playerContent.invalidate();
        }
        // NORMAL always closes the report view and hides danmaku, so a report opened in LARGE does
        // not come back unless a new danmaku click opens it.
        reportDismissed = true;

        operationLayout.getDanmakuProxy().hide();
        reportView.setVisibility(GONE);
        toggleControls(true);

        if (pullListener != null) {
            // Reports playerSize, the height just assigned to the layout params, together with the
            // content's current measured width.
            pullListener.onFloatWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerSize);
        }
    }

    private boolean rewardLoading = false;

    private void getRewardCount() {
        // The flag blocks overlapping reward requests. It is cleared on the UI thread once the
        // request has finished.
        if (rewardLoading) {
            return;
        }

        rewardLoading = true;
        rewardExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (rewardExecutor.isShutdown()) {
                    return;
                }
                // The request is keyed by the current account's uid and the stream name; the
                // numeric arguments are passed through as they are.
                String url = ApiUrls.getRewardListUrl(AccountManager.getInstance().getCurrentAccount().getUid(), 12,
                        liveParams.getStreamName(), 1, 3);
                try {
                    String jsonData = NetworkUtils.getString(url);
                    if (!StringUtils.isEmpty(jsonData)) {
                        Result result = new Result();
                        result.setRawData(jsonData);
                        DataParser.parseList(getContext(), result, RedPaper.class);
                        // Only a result with status 1 updates the count. The count gets a "人"
                        // suffix, which openRedPaperList strips again when it reads the number
                        // back.
                        if (result.getStatus() == 1) {
                            ListData listData = (ListData) result.getData();
                            if (uiHandler != null && getContext() != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ActivityUtils.isActivityFinished(getContext())) {
                                            return;
                                        }

                                        operationLayout.setRewardCount(listData.getAllCount() + "人");
                                        rewardLoading = false;
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The flag is cleared on the UI thread on every outcome, including failures
                    // and non-1 statuses, so the next LARGE switch can fetch again.
                    uiHandler.post(() -> rewardLoading = false);
                }
            }
        });
    }

    /**
     * noDelay selects the show branch of showControls; the bottom-only option is always off here.
     */
    private void toggleControls(boolean noDelay) {
        showControls(noDelay,false);
    }

    private void showControls(boolean noDelay, boolean onlyBottomBar) {
        // Any pending auto-hide is cancelled first, so the 10 s timer restarts from this call.
        uiHandler.removeCallbacks(hideControlsTask);

        // NORMAL shows the top bar, bottom bar and screenshot button only. LARGE shows the top
        // bar, screenshot, note, reward, praise and chat bar without the bottom bar, and resets
        // the chat input.
        if (noDelay) {
            controlsShown = !controlsShown;
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(View.VISIBLE)
                        .setBottomBarVisibility(View.VISIBLE)
                        .setScreenShotVisibility(View.VISIBLE)
                        .setWriteNoteVisibility(View.GONE)
                        .setRewardCountVisibility(View.GONE)
                        .setPraiseCountVisibility(View.GONE)
                        .setChatBarVisibility(View.GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(View.VISIBLE)
                        .setBottomBarVisibility(View.GONE)
                        .setScreenShotVisibility(View.VISIBLE)
                        .setWriteNoteVisibility(View.VISIBLE)
                        .setRewardCountVisibility(View.VISIBLE)
                        .setPraiseCountVisibility(View.VISIBLE)
                        .setChatBarVisibility(View.VISIBLE);
                operationLayout.getChatBar().resetInput();
                operationLayout.getChatBar().setInputBackground(R.drawable.bg_edittext_circular_bead_white_play);
            }
            // Controls hide themselves 10 s after being shown, through hideControlsTask.
            uiHandler.postDelayed(hideControlsTask, 10000);
        } else {
            // Hides the top bar, bottom bar, screenshot and note buttons. In LARGE, onlyBottomBar
            // decides whether reward, praise and the chat bar stay visible.
            controlsShown = !controlsShown;
            operationLayout.setTopBarVisibility(View.GONE)
                    .setBottomBarVisibility(View.GONE)
                    .setScreenShotVisibility(View.GONE)
                    .setWriteNoteVisibility(View.GONE);
            if (WindowStyle.LARGE.equals(windowStyle)) {
                if (onlyBottomBar){
                    operationLayout.setRewardCountVisibility(View.VISIBLE)
                            .setPraiseCountVisibility(View.VISIBLE)
                            .setChatBarVisibility(View.VISIBLE);
                    operationLayout.getChatBar().setInputBackground(R.drawable.bg_edittext_circular_bead_white_play);
                }else{
                    operationLayout.setRewardCountVisibility(View.GONE)
                            .setPraiseCountVisibility(View.GONE)
                            .setChatBarVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * The auto-hide keeps the LARGE chat row visible, so only a tap that takes the hide branch
     * removes it.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            showControls(false, true);
        }
    };

    /**
     * Last forbidden state from a ToggleState event; refreshChatForbidden reads it.
     */
    private boolean chatForbidden = false;
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            // A stopped stream, or one paused by onPause (which sets buffering), is not
            // reconnected; only the pull spinner is hidden.
            if (!LivePlayerManager.getInstance().isPlaying() || LivePlayerManager.getInstance().isBuffering()) {
                hidePullLoading();
                return;
            }

            try {
                if (LivePlayerManager.getInstance().hasPlayer()) {
                    // Reconnects to the same URL: a soft reset, the player's current data source
                    // set again, then an asynchronous prepare. onPrepared starts playback once
                    // this succeeds.
                    LivePlayerManager.getInstance().getPlayer().softReset();
                    LivePlayerManager.getInstance().setDataSource(LivePlayerManager.getInstance().getPlayer().getDataSource());
                    LivePlayerManager.getInstance().getPlayer().prepareAsync();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Repeated errors collapse into a single retry 3 s after the latest one. For example, errors
     * at t=0 and t=1 s give one retry at t=4 s. Stopped or paused streams get no retry.
     */
    private void scheduleReconnect() {
        uiHandler.removeCallbacks(reconnectTask);
        if (!LivePlayerManager.getInstance().isPlaying() || LivePlayerManager.getInstance().isBuffering()) {
            return;
        }

        showPullLoading();
        uiHandler.postDelayed(reconnectTask, 3000);
    }

    /**
     * Restarts a stream that is marked playing and clears the buffering flag that onPause set. It
     * then restarts the poll and heartbeat right away and resumes danmaku.
     */
    public void onResume() {
        if (LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPlaying()) {
            LivePlayerManager.getInstance().getPlayer().start();
            LivePlayerManager.getInstance().setBuffering(false);

        }
        refreshStream();
        sendHeartbeat();
        operationLayout.getDanmakuProxy().resume();
    }

    public void onPause() {
        // Pauses only while resumeOnPause is true, so with float permission the stream keeps
        // playing in the background. The poll and heartbeat stop whatever the flag says.
        if (resumeOnPause && LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().isPlaying()) {
            LivePlayerManager.getInstance().getPlayer().pause();
            LivePlayerManager.getInstance().setBuffering(true);
        }

        heartbeatHandler.removeCallbacksAndMessages(null);
        streamHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuProxy().pause();
    }

    /**
     * Stops both executors, clears every handler and removes this view's listeners from the
     * manager. The shared player itself is released only when retryPlay marked the manager as
     * seeking.
     */
    public void onDestroy() {
        if (rewardExecutor != null) {
            rewardExecutor.shutdownNow();
        }
        if (requestExecutor != null) {
            requestExecutor.shutdownNow();
        }
        uiHandler.removeCallbacksAndMessages(null);
        streamHandler.removeCallbacksAndMessages(null);
        heartbeatHandler.removeCallbacksAndMessages(null);

        LivePlayerManager.getInstance().removePlayerListener(playerCallback);
        LivePlayerManager.getInstance().removeStatusListener(streamEventListener);
        LivePlayerManager.getInstance().removeViewListener(connectionListener);

        if (LivePlayerManager.getInstance().isSeeking()) {
            LivePlayerManager.getInstance().release();
        }

        operationLayout.getDanmakuProxy().release();
        NoteLauncher.clearFinishListener();
    }

    /**
     * Back is always consumed; onPlayerTapped decides what happens.
     */
    public boolean onBackPressed() {
        onPlayerTapped();
        return true;
    }

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        // Taps within 300 ms of the previous accepted tap are ignored. For example, taps at 0, 200
        // and 350 ms run only the first and the third.
        if (current - lastClickTime <= 300) {
            return;
        }
        lastClickTime = current;

        int id = v.getId();
        if (id == R.id.btn_status_operate) {
            retryClick();
        }
    }

    /**
     * Opens the options popup, with a size that depends on orientation and style: playerSize wide
     * in landscape, 118 dp tall in portrait NORMAL, and playerSize tall in portrait LARGE.
     */
    private void showChatPanel() {
        LiveWindowParams params = new LiveWindowParams();

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Orientation comes from comparing the current display width and height, not from the
        // configuration.
        boolean isLandscape = dm.widthPixels > dm.heightPixels;
        //判断是否为横屏
        params.setEnabled(isLandscape);
        params.setWindowStyle(windowStyle);
        params.setLiveType(LiveType.PLAY);
        params.setWindowSize(isLandscape ? new int[]{playerSize, -1}
                : (WindowStyle.NORMAL == windowStyle ? new int[]{-1, DensityUtils.dp2px(getContext(), 118)} : new int[]{-1, playerSize}));

        popupWindow = new LivePopupController(getContext(), params, new PlaybackSpeedListener() {
            @Override
            public void setMuted(boolean muted) {
                super.setMuted(muted);
                // A true flag from the popup shows danmaku and false hides it.
                if(muted){
                    operationLayout.getDanmakuProxy().show();
                }else{
                    operationLayout.getDanmakuProxy().hide();
                }

            }

            @Override
            public void show() {
                super.show();
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
                // This popup callback closes the popup and opens a report for the whole live,
                // using its live id.
                reportLive(true,liveParams.getLiveId());

            }

            @Override
            public void hide() {
                super.hide();
                if(popupWindow!=null){
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow.show();
        // In landscape or NORMAL style the controls are hidden while the popup is open.
        if (isLandscape || windowStyle == WindowStyle.NORMAL) {
            toggleControls(false);
        }
    }

    /**
     * In LARGE, back returns to NORMAL unless the video is landscape, in which case only the host
     * is notified. In NORMAL, a stream that is not actually playing is closed through retryPlay; a
     * playing one is handed to the host.
     */
    private void onPlayerTapped() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LivePlayerManager.getInstance().getStatusCode() > LivePlayerManager.getInstance().getStatusExtra()) {
                if (pullListener != null) {
                    pullListener.onFloatControlsChanged(true, false, false,false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.onFloatControlsChanged(true, false, false,false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else {
            // Either a manager flag, stopped or buffering, or a player that is missing or not
            // playing leads to the same close path.
            if (!LivePlayerManager.getInstance().isPlaying() || LivePlayerManager.getInstance().isBuffering()) {
                retryClick();
            } else if (!LivePlayerManager.getInstance().hasPlayer() || !LivePlayerManager.getInstance().getPlayer().isPlaying()) {
                retryClick();
            } else {
                if (pullListener != null) {
                    resumeOnPause = !LiveExitHelper.hasFloatPermission(getContext());
                    pullListener.onSubTitleChanged(liveParams, sourceName);
                }
            }
        }
    }

    /**
     * Uses the same three-way float-window check as checkLoginAndOpen, and forwards the live to a
     * chat.
     */
    private void onShareTapped() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }

        if (LiveExitHelper.hasFloatPermission(getContext())) {
            forwardLiveToChat();
            resumePlaybackIfAllowed();
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            forwardLiveToChat();
        } else {
            showFloatViewDialog();
        }
    }

    private void resumePlaybackIfAllowed() {
        // All four conditions must hold: marked playing, not paused, player present and actually
        // playing. Otherwise nothing is handed to the host.
        if (LivePlayerManager.getInstance().isPlaying() && !LivePlayerManager.getInstance().isBuffering() && LivePlayerManager.getInstance().hasPlayer() && LivePlayerManager.getInstance().getPlayer().isPlaying()) {
            if (pullListener != null) {
                // With float permission, resumeOnPause becomes false, so the stream keeps playing
                // once the host is paused.
                resumeOnPause = !LiveExitHelper.hasFloatPermission(getContext());
                pullListener.onSubTitleChanged(liveParams, sourceName);
            }
        }
    }

    private void forwardLiveToChat() {
        // Builds a chat attachment from the params and source name and opens the forward flow with
        // that source type.
        Attachment attachment = ForwardHelper2.attachmentFromLiveParams(liveParams, sourceName);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(9);
        sourceData.setChatAttachment(attachment);
        ForwardHelper2.startForward(getContext(), sourceData);
    }

    private void showFloatViewDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(getContext());
        confirmDialog.setTitleText("开启悬浮窗播放");
        confirmDialog.setMessage(R.string.live_float_view_tip);
        confirmDialog.setCancelable(true);
        confirmDialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Declining turns the float-view setting off, so later share and profile taps skip
                // this dialog.
                LiveLauncher.setFloatViewOpen(getContext(), false);
            }
        });
        confirmDialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveExitHelper.requestFloatPermission(getContext());
            }
        });
        confirmDialog.show();
    }

    public void close() {
        // Public close; it goes through the same path as the status button.
        retryClick();
    }

    private void retryClick() {
        retryPlay();
    }

    private void openRedPaperList() {
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null );
        bundle.putString("byPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        // Reads the count back from the displayed text by dropping its last character, for example
        // "25人" becomes 25.
        bundle.putInt("redPaperCount", Integer.valueOf(operationLayout.getRewardCount().subSequence(0, operationLayout.getRewardCount().length() - 1).toString()));
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    private void toggleWindowStyle() {
        // The style flips only after setWindowStyle takes effect; for LARGE that happens in the
        // 200 ms delayed task.
        if (WindowStyle.NORMAL.equals(windowStyle)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * Uses the same float-window check as sharing, then opens the note editor with the live
     * attached.
     */
    private void shareToFriend() {
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            forwardLive(false);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            forwardLive(false);
        } else {
            showFloatViewDialog();
        }
    }

    private void shareWithScreenshot() {
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            forwardLive(true);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            forwardLive(true);
        } else {
            showFloatViewDialog();
        }
    }

    /**
     * Serialises the full params into the attachment and opens the note editor. With a screenshot,
     * the current frame is saved to the image cache first and added as a picture.
     */
    private void forwardLive(boolean withScreenshot) {
        // The note key joins the stream name and vdoid with an underscore, for example "abc" and
        // 42 give "abc_42".
        String stype = liveParams.getStreamName() + "_" + liveParams.getVdoid();
        String liveParamsText = new Gson().toJson(liveParams);
        Attachment attachment = ForwardHelper2.attachmentFromLiveJson(liveParamsText, liveParams.getLiveTitle());
        ArrayList<Attachment> attachments = new ArrayList<>();
        attachments.add(attachment);
        ArrayList<ForwardPictureInfo> pics = new ArrayList<>();
        if (withScreenshot) {
            ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
            if (LivePlayerManager.getInstance().hasPlayer()) {
                Bitmap bitmap = LivePlayerManager.getInstance().getPlayer().getScreenShot();
                // The file name uses elapsed realtime, so repeated screenshots get distinct paths.
                String screenShotName = "live_screenshot_" + SystemClock.elapsedRealtime();
                String screenShotPath = CachePaths.getImagePath(screenShotName);
                ActivityUtils.saveBitmap(bitmap, screenShotPath);
                forwardPictureInfo.setLocalPath(screenShotPath);
                pics.add(forwardPictureInfo);
            }
        }
        noteManager.openNoteEditor(2, stype, attachments, false, false, true, false, true, pics);
    }

    @Subscribe
    public void onAddDanmakuEvent(BarrageEvent event) {

        CharSequence message = event.getMessage();
        String uid = event.getUid();
        String messageId = event.getMessageId();
        if (sendingDanmaku) {
            if (WindowStyle.LARGE.equals(windowStyle)) {
                master.flame.danmaku.danmaku.model.BaseDanmaku danmakuData = operationLayout.getDanmakuProxy().createDanmaku(message);
                DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                danmakuTagModel.setMessageId(messageId);
                danmakuTagModel.setMessage(message);
                danmakuTagModel.setSendUid(uid);
                // Tag key 1 carries the sender and message id that the click and report handlers
                // read back.
                danmakuData.setTag(1, danmakuTagModel);
                operationLayout.getDanmakuProxy().addDanmaku(danmakuData);
                operationLayout.getChatBar().setInputText("");
            }

            sendingDanmaku = false;
        } else {
            if (isShown() && WindowStyle.LARGE.equals(windowStyle)) {
                CharSequence barrageEvent = event.getMessage();
                master.flame.danmaku.danmaku.model.BaseDanmaku danmakuData = operationLayout.getDanmakuProxy().createDanmaku(barrageEvent);
                DanmakuTagModel danmakuTagModel = new DanmakuTagModel();
                danmakuTagModel.setMessageId(messageId);
                danmakuTagModel.setMessage(message);
                danmakuTagModel.setSendUid(uid);
                danmakuData.setTag(1, danmakuTagModel);
                operationLayout.getDanmakuProxy().addDanmaku(danmakuData);
            }
        }
    }

    @Subscribe
    public void updatePraiseCount(StringValue event) {
        operationLayout.setPraiseCount(event.getValue());
    }

    private boolean sendingDanmaku = false;

    @Subscribe
    public void updateChatForbidden(ToggleState event) {
        chatForbidden = event.isOn();
        refreshChatForbidden();
    }

    @Subscribe
    public void closeLive(CloseLiveEvent event) {
        resumePlaybackIfAllowed();
    }

    private void refreshChatForbidden() {
        // Forbidden disables input, drops focus and shows the silenced hint. Allowed re-enables
        // input, takes focus and restores the normal hint.
        if (chatForbidden) {
            operationLayout.getChatBar().setInputDisabled(true);
            operationLayout.getChatBar().setInputEnabled(false);
            operationLayout.getChatBar().clearInputFocus();
            operationLayout.getChatBar().setHint(R.string.silenting);
        } else {
            operationLayout.getChatBar().setInputDisabled(false);
            operationLayout.getChatBar().setInputEnabled(true);
            operationLayout.getChatBar().requestInputFocus();
            operationLayout.getChatBar().setHint(R.string.topic_not_empty);
        }
    }

    /**
     * Opens the reward web page with a form-encoded POST body built from the category, the puid
     * text, the given sid and the JSON red-paper params. Any failure, including encoding, is only
     * printed.
     */
    private void openRewardPage(String sid) {
        try {
            RedPaperParam redPaperParam = new RedPaperParam();
            redPaperParam.setAppid("1");
            redPaperParam.setName(liveParams.getViewerName());
            redPaperParam.setDiscription(getContext().getString(R.string.live_reward));
            redPaperParam.setStype("8");
            redPaperParam.setSid(liveParams.getStreamName());
            redPaperParam.setLiveInfo(liveParams);
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams params = new WebViewerParams();
            params.setTitle(getContext().getString(R.string.common_reward));
            params.setUrl(ApiUrls.getRewardUrl());
            params.setUseClientTool(2);
            // Every value is URL-encoded as UTF-8 before it goes into the body; the category is
            // written in as the integer 12.
            params.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s", 12, URLEncoder.encode(getPuidText(liveParams), "UTF-8"), URLEncoder.encode(sid, "UTF-8"), URLEncoder.encode(GsonProvider.getGson().toJson(redPaperParam), "UTF-8")));
            intent.putExtra("webViewerParams", params);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies NORMAL directly after closing any open popup, with no delay.
     */
    public void showNormalWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        applyNormalStyle();
    }

    /**
     * Applies LARGE directly, without the 200 ms delay or the landscape check of setWindowStyle,
     * and then reports the new content size to the host.
     */
    public void showLargeWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        applyLargeStyle();

        if (pullListener != null) {
            pullListener.onFloatWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
        }
    }

    public void setOnPullListener(LivePullListener listener) {
        pullListener = listener;
    }

    /**
     * Turns player events into UI changes. Buffering and reloading toggle the pull spinner, errors
     * schedule a reconnect, and preparation or a size change stores the video size and lays out
     * the view again.
     */
    private class PlaybackListener implements PlayerListener {

        @Override
        public void onError(int what, int extra) {
            scheduleReconnect();
        }

        @Override
        public void onBufferingStart() {
            showPullLoading();
        }

        @Override
        public void onBufferingEnd() {
            hidePullLoading();
        }

        @Override
        public void onReloading() {
            // The spinner shows only while the manager holds a player.
            if(LivePlayerManager.getInstance().getPlayer()!=null){
                showPullLoading();
            }
        }

        @Override
        public void onReloadSucceeded() {
            hidePullLoading();
        }

        @Override
        public void onPrepared() {
            hidePullLoading();

            if (LivePlayerManager.getInstance().hasPlayer()) {
                // The manager's status code and extra hold the video width and height from here
                // on. The layout code reads them as the aspect ratio.
                LivePlayerManager.getInstance().setStatusCode(LivePlayerManager.getInstance().getPlayer().getVideoWidth());
                LivePlayerManager.getInstance().setStatusExtra(LivePlayerManager.getInstance().getPlayer().getVideoHeight());

                // The layout is reapplied only when both dimensions are positive, so audio-only or
                // unknown sizes keep the fallback layout.
                if (LivePlayerManager.getInstance().getStatusCode() > 0 && LivePlayerManager.getInstance().getStatusExtra() > 0) {
                    setWindowStyle(windowStyle);
                }

                Log.d("live_tag", "Video Width : " + LivePlayerManager.getInstance().getStatusCode() + " Height : " +
                        LivePlayerManager.getInstance().getStatusExtra());
                LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                // Playback starts here, after preparation, whether or not a size is known.
                LivePlayerManager.getInstance().getPlayer().start();
            }

        }

        @Override
        public void onPlaybackCompleted() {

        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Only a positive size that differs from the stored one triggers relayout, so repeated
            // identical notifications do nothing.
            if (width > 0 && height > 0 && (width != LivePlayerManager.getInstance().getStatusCode() || height != LivePlayerManager.getInstance().getStatusExtra())) {
                LivePlayerManager.getInstance().setStatusCode(mp.getVideoWidth());
                LivePlayerManager.getInstance().setStatusExtra(mp.getVideoHeight());

                switch (windowStyle) {
                    case NORMAL:
                        applyNormalStyle();
                        break;
                    case LARGE:
                        // In LARGE, landscape video tells the host about its controls after
                        // relayout, while other video first posts a ScreenClickEvent.
                        if (LivePlayerManager.getInstance().getStatusCode() > LivePlayerManager.getInstance().getStatusExtra()) {
                            applyLargeStyle();
                            if (pullListener != null) {
                                pullListener.onFloatWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }

                            if (pullListener != null) {
                                pullListener.onFloatControlsChanged(false, false, true,false);
                            }
                        } else {
                            EventBus.getDefault().post(new ScreenClickEvent());
                            applyLargeStyle();

                            if (pullListener != null) {
                                pullListener.onFloatWindowChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                        }
                        break;
                    default:
                        break;
                }

                if (LivePlayerManager.getInstance().hasPlayer()) {
                    LivePlayerManager.getInstance().getPlayer().setVideoScalingMode(1);
                }
            }
        }
    }

    /**
     * Builds the danmaku part of a report. The message is split on the full-width colon and the
     * text after it is kept, for example "Ann：hi" gives "hi". Any other number of parts leaves the
     * message key out, and a null message writes "".
     */
    private JSONObject buildDanmakuJson(DanmakuTagModel danmakuTagModel) {
        JSONObject danmakuJsonObject = null;
        try {
            danmakuJsonObject = new JSONObject();
            danmakuJsonObject.put("sendUid", danmakuTagModel.getSendUid());
            danmakuJsonObject.put("messageId", danmakuTagModel.getMessageId());
            if (danmakuTagModel.getMessage() != null) {
                String message = danmakuTagModel.getMessage().toString();
                String[] danmakuMsg = message.split("：");
                if (danmakuMsg.length == 2) {
                    danmakuJsonObject.put("message", danmakuMsg[1]);
                }
            } else {
                danmakuJsonObject.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return danmakuJsonObject;
    }

    /**
     * Formats the player's current position with TimeUtils, or returns an empty string when there
     * is no player.
     */
    public String getDanmakuTimeBySecond() {
        if (LivePlayerManager.getInstance().hasPlayer()) {
            return TimeUtils.toSecondsString(LivePlayerManager.getInstance().getPlayer().getCurrentPosition());
        } else {
            return "";
        }
    }

    /**
     * Opens the report screen for the current account. A String argument reports the whole live by
     * that id; a danmaku reports its message id and carries the danmaku JSON. Both variants
     * include the serialised live params, under the "args" bundle.
     */
    private <T> void reportLive(boolean isLive, T type) {
        Context context = getContext();
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", isLive ? "live" : "danmaku");
        // Any other argument type sends only the uid, puid and type, without a source id or
        // content.
        if (type instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(type));
            try {
                JSONObject sourceObj = new JSONObject();
                sourceObj.putOpt("liveParams", NBSJSONObjectInstrumentation.init(GsonProvider.getGson().toJson(liveParams, LiveParams.class)));
                bundle.putString("sourceContent", sourceObj.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type instanceof master.flame.danmaku.danmaku.model.BaseDanmaku) {
            Object object = ((master.flame.danmaku.danmaku.model.BaseDanmaku) type).getTag(1);
            if (object instanceof DanmakuTagModel) {
                DanmakuTagModel danmakuTagModel = (DanmakuTagModel) object;
                bundle.putString("sourceIdstr", danmakuTagModel.getMessageId());
                try {
                    JSONObject sourceObj = new JSONObject();
                    sourceObj.putOpt("liveParams", NBSJSONObjectInstrumentation.init(GsonProvider.getGson().toJson(liveParams, LiveParams.class)));
                    JSONObject danmakuJson = buildDanmakuJson(danmakuTagModel);
                    sourceObj.putOpt("message", danmakuJson);
                    bundle.putString("sourceContent", sourceObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }
}
