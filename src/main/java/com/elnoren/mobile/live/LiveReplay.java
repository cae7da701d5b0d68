/*
 * Hosts replay playback of a recorded live stream: a TextureView feeding the shared LivePlayer2
 * singleton, an operation overlay with seek bar, danmaku, gesture-driven brightness, volume and
 * seek overlays, a chat bar and a danmaku report bubble. startLive stores the params and resets
 * the UI. If the player has not started yet, it fetches a start offset on a background executor,
 * then prepares the m3u8 URL; otherwise it mirrors the running player's pause state.
 * PlayerCallback then reacts to prepare, completion, error and buffering events, sizing the video
 * for the NORMAL or LARGE layout from the stored video dimensions. State is shared between
 * LivePlayer2's flags (started, prepared, paused, buffering, stored dimensions) and local flags
 * such as paused, playbackEnded and windowStyle. The host must call setOnPullListener and
 * startLive, and finally release, which unbinds the danmaku service bound in startLive.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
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
import android.widget.SeekBar;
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
import com.elnoren.mobile.live.event.HideKeyboardEvent;
import com.elnoren.mobile.live.event.PraiseEvent;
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
import com.gartetor.util.DisplayUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.ksyun.media.player.IMediaPlayer;
import com.ksyun.media.player.KSYMediaPlayer;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * Besides click handling, the view acts as the chat bar's callback target, supplies the current
 * playback time to the chat fragment through getDanMuTime, and receives the note editor's
 * completion through onDone.
 */
@NBSInstrumented
public class LiveReplay extends RelativeLayout implements View.OnClickListener, LiveChatBar.ChatBarListener,
        LiveChatFragment.DanMuTimeProvider, NoteLauncher.NoteDoneListener {
    /**
     * Host callback for orientation requests, the float window, restarts and layout changes. Every
     * use is null-checked, so without it the view still plays but cannot restart or hand off to a
     * float window.
     */
    private LivePullListener pullListener;
    /**
     * Used only by sendLiveForward to open the note editor with the live attachment and an
     * optional screenshot.
     */
    private NoteLauncher forwardHelper;
    /**
     * Subtracted from the screen height when sizing the LARGE layout and the NORMAL fallback
     * width.
     */
    private int statusBarHeight;
    /**
     * True when the params' puid text equals the current account's puid. It selects the forbidden
     * toggle in the chat bar and the gray, disabled reward and praise buttons.
     */
    private boolean owner;
    private AudioManager audioManager;
    /**
     * Assigned when LiveDanmakuService connects and set back to null on disconnect.
     */
    private LiveDanmakuService.DanmakuBinder danmakuBinder;
    /**
     * Shared between the danmaku controller (limited to 5 lines with it) and the service, which
     * loads history danmaku through it.
     */
    private master.flame.danmaku.danmaku.parser.BaseDanmakuParser danmakuAdapter;
    private TextureView videoView;
    /**
     * Created once from the first available surface texture and released when that texture is
     * destroyed, so a new texture gets a new Surface.
     */
    private Surface videoSurface;
    private ProgressBar pullProgress;
    private View statusPanel;
    private ProgressBar loadingProgress;
    private TextView statusText;
    private Button statusButton;
    private KeyboardLayout keyboardLayout;
    private LiveReplayOperationLayout operationLayout;
    private LiveChatBar chatBar;
    private LiveReportView reportView;
    private LiveBrightnessView brightnessView;
    private LiveVolumeView volumeView;
    private LiveProgressView progressView;
    /**
     * Changed only by applyLargeLayout and applyNormalLayout; setWindowStyle itself only routes to
     * them.
     */
    private WindowStyle windowStyle = WindowStyle.NORMAL;
    //播放速度设置方面
    private float playbackSpeed = 1.0F;
    private View playerContent;
    /**
     * Volatile because the start-time, reward and live-id tasks read it on their executor threads.
     */
    private volatile LiveParams liveParams;
    private String source;
    private int screenWidth;
    private int screenHeight;
    /**
     * Replaced in initScreenSize by a value scaled to the screen height; it is the fixed container
     * height of the NORMAL layout.
     */
    private int baseVideoHeight = 640;
    /**
     * Last position the user dragged the seek bar to, in the same units as the player's position,
     * applied only when the drag ends.
     */
    private int seekTarget = 0;
    /**
     * When false, pause() still updates the icon and danmaku but leaves the player running. It is
     * set from the float-window permission just before the host is asked to show the float window.
     */
    private boolean pauseAllowed = true;
    /**
     * Flipped on every toggleControls call whatever its argument, so it records how many toggles
     * have happened rather than what is on screen.
     */
    private boolean controlsVisible = true;
    /**
     * Written on the start-time executor thread and read on the UI thread in onPrepared, hence the
     * atomic holder. It holds milliseconds (the server's seconds times 1000) and stays 0 when the
     * fetch fails.
     */
    private final AtomicLong videoStartTime = new AtomicLong();

    /**
     * Each executor runs one background job type. All four are shut down in release, and their
     * tasks check isShutdown before doing network work or posting back.
     */
    private final ExecutorService startTimeExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService rewardExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService extraExecutor = Executors.newSingleThreadExecutor();
    private final ExecutorService liveIdExecutor = Executors.newSingleThreadExecutor();
    /**
     * Registered with LivePlayer2 in initPlayer and removed in release; it receives the shared
     * player's lifecycle events.
     */
    private final PlayerListener playerListener = new PlayerCallback();
    /**
     * uiHandler carries retries, the controls auto-hide, the delayed LARGE switch and results
     * posted from executors. progressHandler drives the 1 s progress refresh, and watchHandler the
     * 10 s view-status report. All are cleared in release.
     */
    private final Handler uiHandler = new Handler();
    private final Handler progressHandler = new Handler();
    private final Handler watchHandler = new Handler();
    private LivePopupController playbackPopup;
    /**
     * Remembers whether the report bubble was open, so re-applying the LARGE layout restores it;
     * NORMAL layout resets it to true.
     */
    private boolean reportHidden = true;

    public LiveReplay(Context context) {
        super(context);
        init();
    }

    public LiveReplay(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveReplay(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Views must be inflated before bindListeners attaches to them. initPlayer runs last because
     * the callbacks it registers touch those views.
     */
    private void init() {
        initServices();
        initScreenSize();
        registerBus();
        initViews();
        bindListeners();
        initPlayer();
    }

    private void initServices() {
        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        statusBarHeight = DensityUtils.getStatusBar(getContext());
        forwardHelper = new NoteLauncher(getContext());
    }

    /**
     * Scales the NORMAL container height from 640 by screen height. For example 800 px high gives
     * 320, 1280 gives 480, 1920 keeps 640 and 2560 gives 800.
     */
    private void initScreenSize() {
        baseVideoHeight = 640;
        WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        if (screenHeight <= 960) {
            float scale = .5f;
            baseVideoHeight = (int) (baseVideoHeight * scale);
        } else if (screenHeight > 960 && screenHeight <= 1280) {
            float scale = .75f;
            baseVideoHeight = (int) (baseVideoHeight * scale);
        } else if (screenHeight > 1280 && screenHeight <= 1920) {

        } else {
            float scale = 1.25f;
            baseVideoHeight = (int) (baseVideoHeight * scale);
        }
    }

    /**
     * The chat bar, report bubble and the three gesture overlays start hidden; later code only
     * shows them on demand.
     */
    private void initViews() {
        inflate(getContext(), R.layout.view_replay_window, this);
        keyboardLayout = (KeyboardLayout) findViewById(R.id.keyboard_layout);
        playerContent = findViewById(R.id.player_content);
        videoView = (TextureView) findViewById(R.id.sv_player);
        pullProgress = (ProgressBar) findViewById(R.id.pb_pull_loading);
        statusPanel = findViewById(R.id.status_panel);
        loadingProgress = (ProgressBar) findViewById(R.id.pb_loading);
        statusText = (TextView) findViewById(R.id.tv_status);
        statusButton = (Button) findViewById(R.id.btn_status_operate);
        operationLayout = (LiveReplayOperationLayout) findViewById(R.id.replay_operation);
        danmakuAdapter = new ChatDanmakuParser(getContext());
        operationLayout.getDanmakuController().setMaxLinesWithParser(5, danmakuAdapter);
        chatBar = (LiveChatBar) findViewById(R.id.live_chat_bar);
        chatBar.setVisibility(GONE);
        reportView = (LiveReportView) findViewById(R.id.view_report);
        reportView.setVisibility(GONE);
        brightnessView = (LiveBrightnessView) findViewById(R.id.brightness);
        brightnessView.setVisibility(View.GONE);
        volumeView = (LiveVolumeView) findViewById(R.id.volume);
        volumeView.setVisibility(View.GONE);
        progressView = (LiveProgressView) findViewById(R.id.progress_view);
        progressView.setVisibility(View.GONE);
    }

    /**
     * Wires the status button, the tap-to-dismiss area, the seek bar, danmaku clicks, the
     * operation overlay's actions, the chat bar, the texture surface and the note editor's finish
     * listener.
     */
    private void bindListeners() {
        statusButton.setOnClickListener(this);
        keyboardLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap outside the controls closes the report bubble and chat bar and asks any
                // open keyboard to hide.
                hideFloatViews();
            }
        });
        operationLayout.setSeekBarListener(seekListener);
        operationLayout.getDanmakuController().setClickListener(new master.flame.danmaku.controller.IDanmakuView.OnDanmakuClickListener() {
            @Override
            public boolean onDanmakuClick(master.flame.danmaku.danmaku.model.IDanmakus danmakus) {
                // Danmaku taps only act in the LARGE layout, and the handler always returns true
                // so the tap is consumed either way.
                if (windowStyle == WindowStyle.LARGE) {
                    final master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = danmakus.last();
                    if (danmaku != null) {
                        Object object = danmaku.getTag(1);
                        if (object instanceof DanmakuTagModel) {
                            DanmakuTagModel model = (DanmakuTagModel) object;
                            // The tag stored under key 1 by onAddDanmakuEvent carries the sender.
                            // Messages sent by the current account open no report bubble.
                            if (AccountManager.getInstance().getCurrentAccount().getUid().equals(String.valueOf(model.getSendUid()))) {
                                return true;
                            } else {
                                reportView.setContent(danmaku.text.toString());
                                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                                params.addRule(CENTER_HORIZONTAL);
                                // Places the bubble horizontally centred, 50 dp below the tapped
                                // danmaku's top edge.
                                params.setMargins(0, (int) danmaku.getTop() + DisplayUtils.dp2px(getContext(), 50), 0, 0);
                                reportView.setLayoutParams(params);
                                reportView.setVisibility(VISIBLE);
                                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                animation.setDuration(500);
                                reportView.setAnimation(animation);
                                reportView.startAnimation(animation);
                                reportHidden = false;
                                // The listener is replaced on every tap, so reporting always
                                // targets the most recently tapped danmaku.
                                reportView.setReportListener(new LiveReportView.ReportListener() {
                                    @Override
                                    public void onReport() {
                                        reportHidden = true;
                                        openGroupReport(false, danmaku);
                                        reportView.setVisibility(GONE);
                                    }
                                });
                            }
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean onViewClick(master.flame.danmaku.controller.IDanmakuView view) {
                // A tap on empty danmaku space dismisses the floating views and returns false so
                // the tap is not consumed.
                hideFloatViews();
                return false;
            }

            @Override
            public boolean onDanmakuLongClick(master.flame.danmaku.danmaku.model.IDanmakus danmakus) {
                return false;
            }
        });
        // Each override calls the adapter's default first and then runs the replay-specific
        // action.
        operationLayout.setListener(new LiveOperationAdapter() {

            @Override
            public void onBackClick() {
                super.onBackClick();
                handleBackAction();
            }

            @Override
            public void onShareClick() {
                super.onShareClick();
                shareLiveToChat();
            }

            @Override
            public void onMoreClick() {
                super.onMoreClick();
                showPopupSettings();
            }

            @Override
            public void onForwardClick() {
                super.onForwardClick();
                forwardPlainLive();
            }

            @Override
            public void onScreenshotForwardClick() {
                super.onScreenshotForwardClick();
                forwardLiveWithScreenshot();
            }

            @Override
            public void onZoomClick() {
                super.onZoomClick();
                onFullscreenClick();
            }

            @Override
            public void onRewardButtonClick() {
                super.onRewardButtonClick();
                openRewardPage();
            }

            @Override
            public void onEditClick() {
                super.onEditClick();
                showChatInput();
            }

            @Override
            public void onRewardCountClick() {
                super.onRewardCountClick();
                openRedPaperList();
            }

            @Override
            public void onPraiseButtonClick() {
                super.onPraiseButtonClick();
                showPraiseAnimation();

            }

            @Override
            public void onPlayClick() {
                super.onPlayClick();
                //播放与暂停
                togglePlayback();
            }

            @Override
            public void onReplayClick() {
                super.onReplayClick();
                togglePlayback();
            }

            @Override
            public void onPlayerAreaClick() {
                super.onPlayerAreaClick();
                // The argument is the flag's value before toggleControls flips it, so a tap shows
                // the bars when the flag is true and hides them when it is false.
                toggleControls(controlsVisible);
                EventBus.getDefault().post(new HideKeyboardEvent());
            }

            // One fade-out animation is shared by every visible overlay. Its end listener hides
            // all three overlays, including any that were not animating.
            @Override
            public void onGestureFinished() {
                super.onGestureFinished();
                Animation outAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                outAnimation.setDuration(300);
                outAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        brightnessView.setVisibility(View.GONE);
                        volumeView.setVisibility(View.GONE);
                        progressView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                if (brightnessView.getVisibility() == View.VISIBLE) {
                    brightnessView.startAnimation(outAnimation);
                }
                if (volumeView.getVisibility() == View.VISIBLE) {
                    volumeView.startAnimation(outAnimation);
                }
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.startAnimation(outAnimation);
                }
            }

            // A screenBrightness of zero or below means no window override, so 0.5 is used as the
            // base. For example, a current value of -1 with a delta of 0.2 gives 0.7, shown as 70.
            // With a delta of 0.7 the sum of 1.2 is clamped to 1.0, shown as 100; the lower clamp
            // is 0.01.
            @Override
            public void onBrightnessChange(float brightness) {
                super.onBrightnessChange(brightness);
                float mBrightness = -1;
                float maxBrightness = 1.0f;
                float minBrightness = .01f;
                float defaultBrightness = 0.5f;
                mBrightness = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
                if (mBrightness <= 0.00f) {
                    mBrightness = defaultBrightness;
                } else if (mBrightness < minBrightness) {
                    mBrightness = minBrightness;
                }

                WindowManager.LayoutParams lp = ((Activity) getContext()).getWindow().getAttributes();
                lp.screenBrightness = mBrightness + brightness;
                if (lp.screenBrightness > maxBrightness) {
                    lp.screenBrightness = maxBrightness;
                } else if (lp.screenBrightness < minBrightness) {
                    lp.screenBrightness = minBrightness;
                }

                brightnessView.setBrightness((int) (lp.screenBrightness * 100));
                if (brightnessView.getVisibility() != View.VISIBLE) {
                    brightnessView.setVisibility(View.VISIBLE);
                    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    inAnimation.setDuration(300);
                    brightnessView.startAnimation(inAnimation);
                }
                ((Activity) getContext()).getWindow().setAttributes(lp);
            }

            // The gesture fraction is scaled by three times the stream's maximum and added to the
            // current index. For example, with max 15 and current 5, a value of 0.1 adds 4 to give
            // 9, shown as 60 percent. A value of -0.2 gives -4, which clamps to 0 and shows the
            // mute icon.
            @Override
            public void onVolumeChange(float value) {
                super.onVolumeChange(value);
                int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                int index = (int) (value * maxVolume * 3) + volume;
                if (index > maxVolume) {
                    index = maxVolume;
                }
                if (index < 0) {
                    index = 0;
                }

                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
                int percent = (int) (index / (maxVolume * 1.0f) * 100);
                volumeView.setVolume(percent);
                volumeView.setVolumeImage(index <= 0 ? R.drawable.video_volume_icon_mute : R.drawable.video_volume_icon);

                if (volumeView.getVisibility() != View.VISIBLE) {
                    volumeView.setVisibility(View.VISIBLE);
                    Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                    inAnimation.setDuration(300);
                    volumeView.startAnimation(inAnimation);
                }
            }

            // Moves 2.5 times the gesture fraction of the whole duration from the current
            // position. For example, at 100000 of 600000, a value of 0.1 lands at 250000. The
            // result is clamped to [0, duration], and the player, seek bar and danmaku timeline
            // are all moved together.
            @Override
            public void onProgressChange(float value) {
                super.onProgressChange(value);
                if (LivePlayer2.getInstance().hasPlayer()) {
                    long currentPosition = LivePlayer2.getInstance().getPlayer().getCurrentPosition();
                    long duration = LivePlayer2.getInstance().getPlayer().getDuration();
                    long position = currentPosition + (long) (2.50 * value * duration);
                    if (position > duration) {
                        position = duration;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    LivePlayer2.getInstance().getPlayer().seekTo(position);
                    setVideoProgress((int) position);
                    operationLayout.getDanmakuController().seekTo(position);
                    progressView.setCurrentTime(TimeUtils.formatDuration(position));
                    progressView.setTotalTime(" / " + TimeUtils.formatDuration(duration));
                    progressView.setProgressImage(value > 0 ? R.drawable.video_forward_icon : R.drawable.video_backward_icon);

                    if (progressView.getVisibility() != View.VISIBLE) {
                        progressView.setVisibility(View.VISIBLE);
                        Animation inAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                        inAnimation.setDuration(300);
                        progressView.startAnimation(inAnimation);
                    }
                }
            }
        });
        chatBar.setChatBarListener(this);
        videoView.setSurfaceTextureListener(surfaceListener);
        // NoteLauncher holds this listener statically, so only the most recently created replay
        // view receives note completions until release clears it.
        NoteLauncher.setFinishListener(this);
    }

    /**
     * LivePlayer2 is a process-wide singleton, so an already-running player survives into this
     * view. playbackWatcher lets the player's view-status events schedule the watch report.
     */
    private void initPlayer() {
        LivePlayer2.getInstance().init(getContext());
        LivePlayer2.getInstance().addPlayerCallback(playerListener);
        LivePlayer2.getInstance().addViewStatusListener(playbackWatcher);
    }

    private void registerBus() {
        EventBus.getDefault().register(this);
    }

    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * When pendingDanmakuSend is set, the next BarrageEvent is taken as the echo of the user's own
     * message. It is drawn only in LARGE and clears the input, and the flag is cleared in every
     * case. Other events are drawn only while the view is shown in LARGE. Tag key 1 carries the
     * model that the click handler and openGroupReport read back.
     */
    @Subscribe
    public void onAddDanmakuEvent(BarrageEvent event) {
        CharSequence message = event.getMessage();
        String sendUid = event.getSendUid();
        String messageId = event.getMessageId();

        if (pendingDanmakuSend) {
            if(WindowStyle.LARGE.equals(windowStyle)) {
                master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = operationLayout.getDanmakuController().createDanmaku(message);
                DanmakuTagModel model = new DanmakuTagModel();
                model.setMessageId(messageId);
                model.setMessage(message);
                model.setSendUid(sendUid);
                danmaku.setTag(1, model);
                operationLayout.getDanmakuController().addDanmaku(danmaku);
                chatBar.setInputText("");
            }
            pendingDanmakuSend = false;
        } else {
            if (isShown() && WindowStyle.LARGE.equals(windowStyle)) {
                CharSequence text = event.getMessage();
                master.flame.danmaku.danmaku.model.BaseDanmaku danmaku = operationLayout.getDanmakuController().createDanmaku(text);
                DanmakuTagModel model = new DanmakuTagModel();
                model.setMessageId(messageId);
                model.setMessage(message);
                model.setSendUid(sendUid);
                danmaku.setTag(1, model);
                operationLayout.getDanmakuController().addDanmaku(danmaku);
            }
        }
    }

    @Subscribe
    public void updatePraiseCount(StringValue stringValue) {
        // Any StringValue posted on the bus is taken as the praise count.
        operationLayout.setPraiseCount(stringValue.getValue());
    }

    /**
     * onForbiddenClick posts the same event type, and the view is registered too, so a local
     * toggle also reaches here and refreshes the chat bar.
     */
    @Subscribe
    public void updateChatForbidden(ToggleState toggleState) {
        chatForbidden = toggleState.isOn();
        updateChatBar();
    }

    @Subscribe
    public void closeLive(CloseLiveEvent event) {
        // A close request hands a playing replay to the float window instead of stopping it; when
        // nothing is playing it does nothing.
        pauseForFloatView();
    }

    /**
     * With chat forbidden, the owner keeps input enabled with the "open silent" hint and forbidden
     * background, while others get disabled input and the silenced hint. When chat is allowed,
     * everyone gets enabled input and the normal hint, and only the owner gets the not-forbidden
     * background.
     */
    private void updateChatBar() {
        if (chatForbidden) {
            if (owner) {
                chatBar.setInputDisabled(false);
                chatBar.setInputEnabled(true);
                chatBar.setHint(R.string.open_silent);
                chatBar.setForbiddenBackground(R.drawable.live_chat_forbidden);
            } else {
                chatBar.setInputDisabled(true);
                chatBar.setInputEnabled(false);
                chatBar.setHint(R.string.silenting);
            }
        } else {
            chatBar.setInputDisabled(false);
            chatBar.setInputEnabled(true);
            chatBar.setHint(R.string.topic_not_empty);
            if (owner) {
                chatBar.setForbiddenBackground(R.drawable.live_chat_not_forbidden);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Bus registration from the constructor ends here, so events stop reaching this view once
        // it leaves the window.
        unregisterBus();
        super.onDetachedFromWindow();
    }

    /**
     * A null params argument is rejected before any state changes.
     */
    public void startLive(LiveParams liveParams, String source) throws LiveException {
        if (liveParams == null) {
            throw new LiveException("liveParams instance is null");
        }
        this.liveParams = liveParams;
        this.source = source;
        // owner must be set before resetState, which reads it to show or hide the forbidden
        // toggle.
        owner = isOwner(this.liveParams);
        if (pullListener != null) {
            // Portrait is requested before any layout work so the NORMAL layout is measured
            // against the portrait screen.
            pullListener.requestOrientation(true, false, false, false);
        }
        setWindowStyle(WindowStyle.NORMAL);
        resetState();
        showOperationButtons(getPuidText(this.liveParams), this.liveParams.getIconUrl(), this.liveParams.getUserName());

        setWindowStyle(WindowStyle.NORMAL);
        // An already-started shared player skips the loading panel and the start-time fetch. Only
        // its pause state is mirrored into the play icon and the local paused flag, and the
        // progress refresh chain restarts.
        if (!LivePlayer2.getInstance().isStarted()) {
            showLoading();
        }

        if (!LivePlayer2.getInstance().isStarted()) {
            // 获得视频开始播放时间，然后播放视频
            fetchStartTime();
        } else {
            if (LivePlayer2.getInstance().isPaused()) {
                operationLayout.setPlayImage(R.drawable.live_replay_start);
                paused = true;
            } else {
                operationLayout.setPlayImage(R.drawable.live_replay_pause);
                paused = false;
            }
            refreshProgress();
        }
        // The service is bound on every startLive; its connection loads history danmaku for the
        // params set above. release unbinds it.
        getContext().bindService(new Intent(getContext(), LiveDanmakuService.class), danmakuConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns without doing anything while LivePlayer2's paused flag is set, so a resume must
     * clear that flag first, as togglePlayback does. The icon, danmaku resume and watch report run
     * even when no started player exists.
     */
    public void play() {
        if (LivePlayer2.getInstance().isPaused()) {
            return;
        }
        if (LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().isStarted()) {
            LivePlayer2.getInstance().getPlayer().start();
            paused = false;
        }
        operationLayout.setPlayImage(R.drawable.live_replay_pause);
        operationLayout.getDanmakuController().resume();
        reportWatch();
    }

    /**
     * Only this method's player pause is gated by pauseAllowed; the icon, pending watch reports
     * and danmaku are always handled. It does not set LivePlayer2's paused flag, which callers set
     * themselves.
     */
    public void pause() {
        if (pauseAllowed && LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().isStarted()) {
            LivePlayer2.getInstance().getPlayer().pause();
            paused = true;
        }
        operationLayout.setPlayImage(R.drawable.live_replay_start);
        watchHandler.removeCallbacksAndMessages(null);
        operationLayout.getDanmakuController().pause();
    }

    /**
     * shutdownNow interrupts running fetches, and the tasks' isShutdown checks keep them from
     * posting results afterwards. The shared player is released only when its buffering flag is
     * set, which restart does before asking the host to reload; otherwise it stays alive for other
     * users of the singleton.
     */
    public void release() {
        if (startTimeExecutor != null) {
            startTimeExecutor.shutdownNow();
        }
        if (rewardExecutor != null) {
            rewardExecutor.shutdownNow();
        }
        if (extraExecutor != null) {
            extraExecutor.shutdownNow();
        }
        if (liveIdExecutor != null) {
            liveIdExecutor.shutdownNow();
        }
        getContext().unbindService(danmakuConnection);
        operationLayout.getDanmakuController().release();
        uiHandler.removeCallbacksAndMessages(null);
        watchHandler.removeCallbacksAndMessages(null);
        progressHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().removePlayerCallback(playerListener);
        LivePlayer2.getInstance().removeViewStatusListener(playbackWatcher);
        if (LivePlayer2.getInstance().isBuffering()) {
            LivePlayer2.getInstance().release();
        }
        NoteLauncher.clearFinishListener();
    }

    /**
     * Always consumes the back press; handleBackAction decides whether that means leaving LARGE,
     * opening the float window or restarting.
     */
    public boolean handleBack() {
        handleBackAction();
        return true;
    }

    /**
     * Set when the user sends from the chat bar and cleared by the next BarrageEvent.
     */
    private boolean pendingDanmakuSend = false;

    /**
     * Sending only works in the LARGE layout. The text goes out as a TextValue event, and the
     * returning BarrageEvent is drawn by onAddDanmakuEvent.
     */
    @Override
    public void onSendMessage(CharSequence message) {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            pendingDanmakuSend = true;
            EventBus.getDefault().post(new TextValue(message));
        }
    }

    @Override
    public void onInputToggled(boolean active) {
        // Any keyboard change on the chat bar hides the operation bars so they don't cover the
        // input.
        toggleControls(false);
    }

    private boolean chatForbidden = false;

    /**
     * The new state is broadcast rather than applied directly; updateChatForbidden applies it when
     * the event comes back through the bus.
     */
    @Override
    public void onForbiddenClick(Button forbidden) {
        chatForbidden = !chatForbidden;
        EventBus.getDefault().post(new ToggleState(chatForbidden));
    }

    /**
     * Reward, praise and note clicks from the chat bar are ignored here; the operation overlay's
     * listener handles those actions in replay.
     */
    @Override
    public void onRewardClick(Button reward) {

    }

    @Override
    public void onPraiseClick(Button praise) {

    }

    @Override
    public void onPraiseVisibilityChanged(boolean visible) {

    }

    @Override
    public void onNoteClick() {

    }

    /**
     * Local pause state used by togglePlayback, the retry runnable and scheduleHideRetry; it is
     * kept in step with LivePlayer2's paused flag by the callers.
     */
    private boolean paused;
    /**
     * On connect the history danmaku for the current params is loaded into the shared parser, so
     * params must be set before binding.
     */
    private ServiceConnection danmakuConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            danmakuBinder = (LiveDanmakuService.DanmakuBinder) service;
            danmakuBinder.loadHistoryDanmaku(danmakuAdapter, liveParams);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            danmakuBinder = null;
        }
    };

    public void retry() {
        onStatusClicked();
    }

    /**
     * Stops playback and resets the UI first, then cancels any queued watch report. With a host
     * listener, the buffering flag is set before the host restarts with the same params, so
     * release frees the shared player; without a listener playback stays stopped.
     */
    public void restart() {
        stopPlayback();
        resetState();
        watchHandler.removeCallbacks(watchReporter);
        if (pullListener != null) {
            LivePlayer2.getInstance().setBuffering(true);
            pullListener.onRestart(liveParams);
        }
    }

    private Runnable watchReporter = new Runnable() {
        @Override
        public void run() {
            reportWatch();
        }
    };

    /**
     * Each status event from the player cancels earlier reports and schedules a new one 10 seconds
     * later, so reports follow only after that much quiet.
     */
    private SimpleCallback playbackWatcher = new SimpleCallback() {
        @Override
        public void invoke() {
            watchHandler.removeCallbacksAndMessages(null);
            watchHandler.postDelayed(watchReporter, 10 * 1000L);
        }
    };

    /**
     * Skips when params are missing or the account is incomplete. Clearing pending messages first
     * keeps a queued report from uploading a second time.
     */
    private void reportWatch() {
        if (watchHandler == null) {
            return;
        }
        if (liveParams == null) {
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        watchHandler.removeCallbacksAndMessages(null);
        LivePlayer2.getInstance().uploadViewStatus(AccountManager.getInstance().getCurrentAccount(), liveParams.getStreamName(), liveParams.getVdoid(), liveParams.getCourseId());
    }

    private void startReplay() {
        prepareUrl(getReplayUrl());
    }

    /**
     * Returns null when the params carry no download URL; prepareUrl treats null as nothing to
     * play.
     */
    private String getReplayUrl() {
        if (liveParams == null || liveParams.getDownUrl() == null) {
            return null;
        }
        return liveParams.getDownUrl().getM3u8Url();
    }

    /**
     * Blank URLs and a missing player are ignored silently. The started flag is set as soon as
     * async preparation begins; the prepared flag waits for onPrepared. Any exception is only
     * logged.
     */
    private void prepareUrl(String url) {
        try {
            if (url == null || url.trim().length() == 0 || !LivePlayer2.getInstance().hasPlayer()) {
                return;
            }
            LivePlayer2.getInstance().setDataSource(url);
            LivePlayer2.getInstance().getPlayer().prepareAsync();
            LivePlayer2.getInstance().setStarted(true);
            operationLayout.setPlayImage(R.drawable.live_replay_pause);
        } catch (Exception e) {
            Log.e("live_tag", Log.getStackTraceString(e));
        }
    }

    /**
     * Both the avatar and the name open the anchor's profile through guardLogin.
     */
    private void showOperationButtons(final String puid, String logo, String name) {
        operationLayout.setAnchor(logo, new OnClickListener() {
            @Override
            public void onClick(View v) {
                guardLogin(puid);
            }
        }, name, new OnClickListener() {
            @Override
            public void onClick(View v) {
                guardLogin(puid);
            }
        });
    }

    /**
     * Requires a complete account. With float permission, the profile opens and the replay is
     * handed to the float window. Without it, the profile opens only while
     * LiveLauncher.isFloatViewOpen reports false; otherwise the float-window prompt is shown.
     * shareLiveToChat and both forward actions use the same three-way check.
     */
    private void guardLogin(String puid) {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            // 退出前弹出浮窗
            LoginInfoLauncher.startByUidAndPuid(getContext(), null, puid);
            pauseForFloatView();
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            LoginInfoLauncher.startByUidAndPuid(getContext(), null, puid);
        } else {
            showFloatViewTip();
        }
    }

    private void showPullLoading() {
        pullProgress.setVisibility(View.VISIBLE);
    }

    private void hidePullLoading() {
        pullProgress.setVisibility(View.GONE);
    }

    public void showLoading() {
        showLoadingMessage(null);
    }

    /**
     * A null or empty message hides the text line; the action button is always hidden while
     * loading.
     */
    public void showLoadingMessage(String message) {
        loadingProgress.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(message)) {
            statusText.setText(message);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.GONE);
        }
        statusButton.setVisibility(View.GONE);
        statusPanel.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        statusPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.GONE);
    }

    /**
     * Cancels a pending retry and clears the local pause before anything else. The anchor is
     * blanked until showOperationButtons refills it, and the forbidden toggle appears only for the
     * owner.
     */
    private void resetState() {
        uiHandler.removeCallbacks(retryRunnable);
        paused = false;
        operationLayout.setAnchor("", null, "", null);
        if (owner) {
            chatBar.setForbiddenVisibility(VISIBLE);
            chatBar.setForbiddenBackground(R.drawable.live_chat_not_forbidden);
            chatBar.setForbiddenVisible(true);
        } else {
            chatBar.setForbiddenVisibility(GONE);
            chatBar.setForbiddenVisible(false);
        }
        hidePullLoading();
        showCloseButton();
    }

    /**
     * The panel is hidden, but its children are primed with a close label and spinner. Clearing
     * the click listener detaches the onClick handler set in bindListeners, so after a reset the
     * status button no longer reaches onStatusClicked.
     */
    private void showCloseButton() {
        statusPanel.setVisibility(View.GONE);
        loadingProgress.setVisibility(View.VISIBLE);
        statusText.setText("");
        statusText.setVisibility(View.VISIBLE);
        statusButton.setText("关闭");
        statusButton.setOnClickListener(null);
        statusButton.setVisibility(View.VISIBLE);
    }

    /**
     * The LARGE switch runs 200 ms after the keyboard-hide event is posted; the NORMAL switch
     * happens synchronously.
     */
    private void setWindowStyle(WindowStyle style) {
        if (WindowStyle.LARGE.equals(style)) {
            EventBus.getDefault().post(new HideKeyboardEvent());
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyWindowStyle();
                }
            }, 200);

        } else {
            applyNormalLayout();
        }
    }

    private void toggleWindowStyle() {
        if (windowStyle.equals(WindowStyle.NORMAL)) {
            setWindowStyle(WindowStyle.LARGE);
        } else {
            setWindowStyle(WindowStyle.NORMAL);
        }
    }

    /**
     * The stored width and height come from onPrepared. A video wider than tall only gets a
     * landscape orientation request here and no layout change. Otherwise portrait is kept, the
     * large layout is applied in place and the host is told the new size.
     */
    private void applyWindowStyle() {
        if (LivePlayer2.getInstance().getVolume() > LivePlayer2.getInstance().getPosition()) {
            if (pullListener != null) {
                pullListener.requestOrientation(false, false, true, false);
            }
        } else {
            if (pullListener != null) {
                pullListener.requestOrientation(true, false, false, false);
            }
            applyLargeLayout();
            if (pullListener != null) {
                pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
            }
        }

    }

    /**
     * The video fills the screen height minus the status bar and takes its width from the aspect
     * ratio, shrinking if too wide. On a 1080x1920 screen with a 60 px bar, 720x1280 video becomes
     * 1046x1860, while 1280x720 video gives width 3306 and ends at 1080x607.
     */
    private void applyLargeLayout() {
        windowStyle = WindowStyle.LARGE;
        WindowManager wm = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE));
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;
        screenHeight -= statusBarHeight;
        ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        playerContent.setLayoutParams(layoutParams);
        playerContent.invalidate();
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        int width = (int) (screenHeight * ((float) LivePlayer2.getInstance().getVolume() / (float) LivePlayer2.getInstance().getPosition()));
        int height = screenHeight;
        if (width > screenWidth) {
            height = (int) (screenHeight * (screenWidth / (float) width));
            width = screenWidth;
        }
        params.width = width;
        params.height = height;
        videoView.setLayoutParams(params);
        // Entering LARGE shows danmaku, restores the report bubble if it was open, refreshes the
        // reward count and shows the controls.
        operationLayout.getDanmakuController().show();
        reportView.setVisibility(reportHidden ? GONE : VISIBLE);
        getRewardCount();
        toggleControls(true);
    }

    /**
     * The container height is fixed at baseVideoHeight and the video is fitted inside it. With
     * height 640 on a 1080 px wide screen, 1280x720 video first gives width 1137, then shrinks to
     * 1080x607.
     */
    private void applyNormalLayout() {
        windowStyle = WindowStyle.NORMAL;
        if (LivePlayer2.getInstance().getVolume() > 0 && LivePlayer2.getInstance().getPosition() > 0) {
            int width = (int) (baseVideoHeight * ((float) LivePlayer2.getInstance().getVolume() / (float) LivePlayer2.getInstance().getPosition()));
            int height = baseVideoHeight;
            if (width > screenWidth) {
                height = (int) (baseVideoHeight * (screenWidth / (float) width));
                width = screenWidth;
            }
            ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = baseVideoHeight;
            playerContent.setLayoutParams(layoutParams);
            playerContent.invalidate();
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = width;
            params.height = height;
            videoView.setLayoutParams(params);
            videoView.setVisibility(VISIBLE);
        } else {
            ViewGroup.LayoutParams layoutParams = playerContent.getLayoutParams();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = baseVideoHeight;
            playerContent.setLayoutParams(layoutParams);
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            params.width = (int) ((float) baseVideoHeight * screenWidth / (screenHeight - statusBarHeight));
            params.height = baseVideoHeight;
            videoView.setLayoutParams(params);
            videoView.setVisibility(VISIBLE);
            playerContent.invalidate();
        }
        // NORMAL has no danmaku, chat bar or report bubble, and forgets that the bubble was open.
        operationLayout.getDanmakuController().hide();
        chatBar.setVisibility(GONE);
        reportHidden = true;
        reportView.setVisibility(GONE);
        toggleControls(true);
        if (pullListener != null) {
            // getHeight still returns the pre-layout value until the next layout pass, so the new
            // fixed height is passed directly.
            pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), baseVideoHeight);
        }
    }

    /**
     * A puid of 0 becomes the empty string; any other value becomes its decimal text.
     */
    private String getPuidText(LiveParams liveParams) {
        long puid = liveParams.getPuid();
        return puid == 0 ? "" : puid + "";
    }

    /**
     * False for null params; otherwise compares the puid text with the current account's puid.
     */
    private boolean isOwner(LiveParams liveParams) {
        return liveParams != null && StringUtils.isEqual(getPuidText(liveParams), AccountManager.getInstance().getCurrentAccount().getPuid());
    }

    /**
     * Acts only while the player counts as started and not locally paused; otherwise it just
     * clears the spinner. A prepared player is reloaded in place, and an unprepared one is
     * prepared again from its data source.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (LivePlayer2.getInstance().isStarted() && !paused) {
                try {
                    if (LivePlayer2.getInstance().hasPlayer()) {
                        if (LivePlayer2.getInstance().isPrepared()) {
                            LivePlayer2.getInstance().getPlayer().reload(LivePlayer2.getInstance().getPlayer().getDataSource(), false);
                        } else {
                            prepareUrl(LivePlayer2.getInstance().getPlayer().getDataSource());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                hidePullLoading();
            }
        }
    };

    /**
     * Each call replaces any pending retry, so repeated errors produce one retry 3 seconds after
     * the last of them, with the spinner shown meanwhile.
     */
    private void scheduleHideRetry() {
        uiHandler.removeCallbacks(retryRunnable);
        if (LivePlayer2.getInstance().isStarted() && !paused) {
            showPullLoading();
            uiHandler.postDelayed(retryRunnable, 3000L);
        }
    }

    /**
     * Both flags are cleared before the player stops, so callbacks fired during stop see a stopped
     * player. The screen is allowed to sleep again.
     */
    private void stopPlayback() {
        LivePlayer2.getInstance().setStarted(false);
        LivePlayer2.getInstance().setPrepared(false);
        if (LivePlayer2.getInstance().hasPlayer()) {
            LivePlayer2.getInstance().getPlayer().stop();
        }
        setKeepScreenOn(false);
        operationLayout.setPlayImage(R.drawable.live_replay_start);
    }

    private long lastClickTime;

    /**
     * Clicks within 300 ms of the last accepted one are dropped. For example, a second tap 250 ms
     * after the first is ignored, one 350 ms after is handled.
     */
    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime <= 300) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        if (v.getId() == R.id.btn_status_operate) {
            onStatusClicked();
        }
    }

    /**
     * enabled is true on a landscape display. The popup size is then half the width plus 35 dp,
     * with -1 for height. In portrait it is {-1, baseVideoHeight} in NORMAL, and 25 dp taller in
     * LARGE.
     */
    private void showPopupSettings() {
        boolean enabled;
        LiveWindowParams params = new LiveWindowParams();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        enabled = width > height;
        params.setEnabled(enabled);
        params.setWindowStyle(windowStyle);
        params.setLiveType(LiveType.REPLAY);
        // The current playback speed is handed to the popup through setAlpha.
        params.setAlpha(playbackSpeed);
        int[] windowSize = enabled ? new int[]{(width / 2) + DisplayUtils.dp2px(getContext(), 35), -1} :
                (WindowStyle.NORMAL == windowStyle ? new int[]{-1, baseVideoHeight} :
                        new int[]{-1, baseVideoHeight + DisplayUtils.dp2px(getContext(), 25)});

        params.setWindowSize(windowSize);
        playbackPopup = new LivePopupController(getContext(), params, new PlaybackSpeedListener() {
            @Override
            public void onDanmakuToggled(boolean visible) {
                super.onDanmakuToggled(visible);
                if (visible) {
                    operationLayout.getDanmakuController().show();
                } else {
                    operationLayout.getDanmakuController().hide();
                }
            }

            @Override
            public void onReportClick() {
                super.onReportClick();
                if(playbackPopup!=null)
                    playbackPopup.dismiss();
                // The live report is filed against the params' live id.
                openGroupReport(true, liveParams.getLiveId());
            }

            @Override
            public void onSpeedChanged(float speed) {
                super.onSpeedChanged(speed);
                // The speed reaches the player only if one exists, but it is always kept for the
                // next popup.
                playbackSpeed = speed;
                if (LivePlayer2.getInstance().hasPlayer()) {
                    LivePlayer2.getInstance().getPlayer().setSpeed(playbackSpeed);
                }
            }

            @Override
            public void onPopupDismissed() {
                super.onPopupDismissed();
                if(playbackPopup!=null)
                    playbackPopup.dismiss();
            }
        });
        playbackPopup.show();
        // Controls are hidden behind the popup in landscape or NORMAL; portrait LARGE leaves them
        // as they are.
        if (enabled || windowStyle == WindowStyle.NORMAL) {
            toggleControls(false);
        }
    }

    private void hideFloatViews() {
        reportView.setVisibility(GONE);
        chatBar.setVisibility(GONE);
        EventBus.getDefault().post(new HideKeyboardEvent());
    }

    private void onStatusClicked() {
        // Any status-button action, and retry(), goes through a full restart.
        restart();
    }

    /**
     * In LARGE, a landscape video only requests portrait, while a portrait video also switches
     * back to NORMAL. In NORMAL, a prepared, playing replay with a host listener goes to the float
     * window; every other case, including a paused one, restarts playback.
     */
    private void handleBackAction() {
        if (WindowStyle.LARGE.equals(windowStyle)) {
            if (LivePlayer2.getInstance().getVolume() > LivePlayer2.getInstance().getPosition()) {
                if (pullListener != null) {
                    pullListener.requestOrientation(true, false, false, false);
                }
            } else {
                if (pullListener != null) {
                    pullListener.requestOrientation(true, false, false, false);
                }
                setWindowStyle(WindowStyle.NORMAL);
            }
        } else {
            if (LivePlayer2.getInstance().isPrepared()) {
                if (LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying()) {
                    if (pullListener != null) {
                        // The flag is set before the host shows the float window, so a pause
                        // triggered by that transition can read it.
                        pauseAllowed = !LiveExitHelper.hasFloatPermission(getContext());
                        pullListener.onShowFloatWindow(liveParams, source);
                    }
                } else {
                    onStatusClicked();
                }
            } else {
                onStatusClicked();
            }
        }
    }

    /**
     * Only a prepared, playing replay with a host listener is handed over. With float permission,
     * pauseAllowed becomes false, so later pause() calls leave the player running.
     */
    private void pauseForFloatView() {
        if (LivePlayer2.getInstance().isPrepared() && LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying() && pullListener != null) {
            pauseAllowed = !LiveExitHelper.hasFloatPermission(getContext());
            pullListener.onShowFloatWindow(liveParams, source);
        }
    }

    /**
     * Requires a complete account, then follows the same float-permission check as guardLogin
     * before forwarding.
     */
    private void shareLiveToChat() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            // 退出前弹出浮窗
            forwardLive();
            pauseForFloatView();
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            forwardLive();
        } else {
            showFloatViewTip();
        }
    }

    /**
     * Wraps the params and source into a chat attachment and opens the forward flow.
     */
    private void forwardLive() {
        Attachment att = ForwardHelper2.attachmentFromLiveParams(liveParams, source);
        SourceData data = new SourceData();
        data.setSourceType(9);
        data.setChatAttachment(att);
        ForwardHelper2.startForward(getContext(), data);
    }

    /**
     * Declining clears the float-view-open setting, so later actions no longer stop at this
     * prompt; accepting requests the overlay permission.
     */
    private void showFloatViewTip() {
        ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setTitleText("开启悬浮窗播放");
        dialog.setMessage(R.string.live_float_view_tip);
        dialog.setCancelable(true);
        dialog.setNegativeButton("暂不开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveLauncher.setFloatViewOpen(getContext(), false);
            }
        });
        dialog.setPositiveButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LiveExitHelper.requestFloatPermission(getContext());
            }
        });
        dialog.show();
    }

    private void onFullscreenClick() {
        toggleWindowStyle();
    }

    /**
     * Set when playback reaches the end, by completion or by seeking to it. togglePlayback then
     * restarts from zero instead of resuming.
     */
    private boolean playbackEnded = false;

    /**
     * Only user drags update seekTarget; the seek itself happens when the drag ends.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                seekTarget = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (LivePlayer2.getInstance().hasPlayer()) {
                LivePlayer2.getInstance().getPlayer().seekTo(seekTarget);
            }
            setVideoProgress(seekTarget);
            operationLayout.getDanmakuController().seekTo(seekTarget);
            // A drop at or beyond the duration is treated like completion: the end is marked and
            // the replay pauses.
            if (LivePlayer2.getInstance().hasPlayer() && seekTarget >= LivePlayer2.getInstance().getPlayer().getDuration()) {
                playbackEnded = true;
                LivePlayer2.getInstance().setPaused(true);
                pause();
            } else {
                playbackEnded = false;
            }
        }
    };

    /**
     * Host-driven exit from LARGE; any open settings popup is dismissed because its size was
     * computed for the old layout.
     */
    public void exitLargeMode() {
        if (playbackPopup != null) {
            playbackPopup.dismiss();
        }
        applyNormalLayout();
    }

    /**
     * Applies the large layout directly, skipping setWindowStyle's delay and applyWindowStyle's
     * orientation branch, then reports the new size to the host.
     */
    public void enterLargeMode() {
        if (playbackPopup != null) {
            playbackPopup.dismiss();
        }
        applyLargeLayout();
        if (pullListener != null) {
            pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
        }
    }

    /**
     * A player that is not started is prepared again from its data source. When paused, the paused
     * flag is cleared before play(), which would otherwise return early; after the end the replay
     * rewinds to zero. When playing, the paused flag is set and the replay pauses.
     */
    private void togglePlayback() {
        if (!LivePlayer2.getInstance().isStarted()) {
            if (LivePlayer2.getInstance().hasPlayer()) {
                prepareUrl(LivePlayer2.getInstance().getPlayer().getDataSource());
            }
        } else {
            if (paused) {
                LivePlayer2.getInstance().setPaused(false);
                if (playbackEnded) {
                    playbackEnded = false;
                    if (LivePlayer2.getInstance().hasPlayer()) {
                        LivePlayer2.getInstance().getPlayer().seekTo(0);
                    }
                    setVideoProgress(0);
                } else {
                    refreshProgress();
                }
                play();
            } else {
                LivePlayer2.getInstance().setPaused(true);
                pause();
            }
        }
    }

    /**
     * Every call cancels the pending auto-hide. Showing picks the button set for the current style
     * and schedules a hide 10 seconds later. NORMAL hides reward, praise, edit and note; LARGE
     * shows them, with gray, disabled reward and praise for the owner.
     */
    private void toggleControls(boolean visibility) {
        uiHandler.removeCallbacks(controlsHider);
        controlsVisible = !controlsVisible;

        if (visibility) {
            if (WindowStyle.NORMAL.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(VISIBLE)
                        .setBottomBarVisibility(VISIBLE)
                        .setRewardVisibility(GONE)
                        .setPlayVisibility(VISIBLE)
                        .setProgressVisibility(VISIBLE)
                        .setCurrentTimeVisibility(VISIBLE)
                        .setTimerVisibility(VISIBLE)
                        .setPraiseVisibility(GONE)
                        .setZoomVisibility(VISIBLE)
                        .setRewardCountVisibility(GONE)
                        .setPraiseCountVisibility(GONE)
                        .setEditVisibility(GONE)
                        .setScreenShotVisibility(VISIBLE)
                        .setNoteVisibility(GONE);
            } else if (WindowStyle.LARGE.equals(windowStyle)) {
                operationLayout.setTopBarVisibility(VISIBLE)
                        .setBottomBarVisibility(VISIBLE)
                        .setRewardVisibility(VISIBLE)
                        .setRewardBackground(owner ? R.drawable.live_gray_reward : R.drawable.live_reward)
                        .setRewardEnabled(!owner)
                        .setPlayVisibility(VISIBLE)
                        .setProgressVisibility(VISIBLE)
                        .setCurrentTimeVisibility(VISIBLE)
                        .setTimerVisibility(VISIBLE)
                        .setPraiseVisibility(VISIBLE)
                        .setPraiseBackground(owner ? R.drawable.live_chat_gray_praise : R.drawable.live_chat_praise)
                        .setPraiseEnabled(!owner)
                        .setZoomVisibility(GONE)
                        .setRewardCountVisibility(VISIBLE)
                        .setPraiseCountVisibility(VISIBLE)
                        .setEditVisibility(VISIBLE)
                        .setScreenShotVisibility(VISIBLE)
                        .setNoteVisibility(VISIBLE);
            }
            uiHandler.postDelayed(controlsHider, 10000L);
        } else {
            operationLayout.setTopBarVisibility(GONE)
                    .setBottomBarVisibility(GONE)
                    .setRewardCountVisibility(GONE)
                    .setPraiseCountVisibility(GONE)
                    .setEditVisibility(GONE)
                    .setScreenShotVisibility(GONE)
                    .setNoteVisibility(GONE);
        }
    }

    private Runnable controlsHider = new Runnable() {
        @Override
        public void run() {
            toggleControls(false);
        }
    };

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            refreshProgress();
        }
    };

    /**
     * -1 tells setVideoProgress to read the live position from the player.
     */
    private void refreshProgress() {
        setVideoProgress(-1);
    }

    /**
     * Updates the seek bar and both time labels, then keeps a 1 s refresh chain going until the
     * position reaches the duration. Any call restarts that chain, even one with an explicit
     * position. With both values still 0, the chain stops at once.
     */
    private void setVideoProgress(int position) {
        if (LivePlayer2.getInstance().hasPlayer()) {
            long duration = LivePlayer2.getInstance().getPlayer().getDuration();
            long currentPosition = position >= 0 ? position : LivePlayer2.getInstance().getPlayer().getCurrentPosition();
            String currentText = TimeUtils.formatDuration(currentPosition);
            String durationText = TimeUtils.formatDuration(duration);
            operationLayout.setProgressMax((int) duration)
                    .setProgress((int) currentPosition)
                    .setCurrentTimeText(currentText)
                    .setTimerText(durationText);
            if (currentPosition >= duration) {
                progressHandler.removeCallbacks(progressUpdater);
            } else {
                progressHandler.removeCallbacks(progressUpdater);
                progressHandler.postDelayed(progressUpdater, 1000);
            }
        }
    }

    private void openRedPaperList() {
        Intent intent = new Intent(getContext(), RedPaperListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("byUid", null);
        bundle.putString("byPuid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putInt("category", 12);
        bundle.putString("sid", liveParams.getStreamName());
        CharSequence rewardText = operationLayout.getRewardCount();
        // The reward label is set by getRewardCount with one trailing suffix character, which is
        // stripped before parsing; for example "12人" gives 12.
        int rewardNum = Integer.valueOf(rewardText.subSequence(0, rewardText.length() - 1).toString());
        bundle.putInt("redPaperCount", rewardNum);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * Requires a complete account. Without a live id in the params, the detail is fetched on
     * liveIdExecutor and the page opens on the UI thread with the returned id; failures are only
     * logged. The room id is "live" followed by the id.
     */
    private void openRewardPage() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            return;
        }
        if (StringUtils.isBlank(liveParams.getLiveId())) {
            liveIdExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (liveIdExecutor.isShutdown()) {
                        return;
                    }
                    String url = ApiUrls.liveDetailUrl(liveParams.getStreamName(), liveParams.getVdoid());
                    try {
                        String json = NetworkUtils.httpGet(url);
                        final int liveId = new JSONObject(json).getInt("liveId");
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                openRewardWebPage("live" + liveId);
                            }
                        });
                    } catch (Exception e) {
                        Log.e("live_tag", Log.getStackTraceString(e));
                    }
                }
            });
        } else {
            openRewardWebPage("live" + liveParams.getLiveId());
        }
    }

    /**
     * The reward parameters travel as JSON in the form-encoded post body, next to the puid and the
     * room id as sid. For example, room 45 gives sid=live45. Any failure, including encoding, is
     * only printed and no page opens.
     */
    private void openRewardWebPage(String roomId) {
        try {
            RedPaperParam data = new RedPaperParam();
            data.setAppid("1");
            data.setName(liveParams.getViewerName());
            data.setDiscription(getContext().getString(R.string.live_reward));
            data.setStype("8");
            data.setSid(liveParams.getStreamName());
            data.setLiveInfo(liveParams);
            Intent intent = new Intent(getContext(), WebAppCommonViewer.class);
            WebViewerParams webParams = new WebViewerParams();
            webParams.setTitle(getContext().getString(R.string.common_reward));
            webParams.setUrl(ApiUrls.defaultUrl());
            webParams.setUseClientTool(2);
            webParams.setPostData(String.format("category=%d&puid=%s&sid=%s&res=%s", 12, URLEncoder.encode(getPuidText(liveParams), "UTF-8"), URLEncoder.encode(roomId, "UTF-8"), URLEncoder.encode(GsonProvider.getGson().toJson(data), "UTF-8")));
            intent.putExtra("webViewerParams", webParams);
            getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A 300 ms pulse from 1 to 1.1 scale on the praise button; the PraiseEvent posted after it
     * notifies the bus.
     */
    private void showPraiseAnimation() {
        ScaleAnimation animation = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        operationLayout.startPraiseAnimation(animation);
        EventBus.getDefault().post(new PraiseEvent());

    }

    /**
     * Accessed only on the UI thread: set before submitting and cleared by a posted runnable.
     */
    private boolean rewardLoading = false;

    private void getRewardCount() {
        // This guard allows only one reward-count request at a time. It is cleared on the UI
        // thread once the request has finished, whether or not it succeeded.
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
                String url = ApiUrls.rewardUserListUrl(AccountManager.getInstance().getCurrentAccount().getUid(), 12, liveParams.getStreamName(), 1, 3);
                try {
                    String json = NetworkUtils.httpGet(url);
                    // Only a non-empty body whose parsed status is 1 updates the label, and the
                    // update is skipped if the activity is finishing.
                    if (!StringUtils.isEmpty(json)) {
                        Result<ListData<RedPaper>> redPaperList = new Result<>();
                        redPaperList.setRawData(json);
                        DataParser.parseList(getContext(), redPaperList, RedPaper.class);
                        if (redPaperList.getStatus() == 1) {
                            final ListData<RedPaper> list = redPaperList.getData();
                            if (uiHandler != null && getContext() != null) {
                                uiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (ActivityUtils.isFinishing(getContext())) {
                                            return;
                                        }
                                        operationLayout.setRewardCount(list.getAllCount() + "人");
                                    }
                                });
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("live_tag", Log.getStackTraceString(e));
                } finally {
                    // Posting the reset keeps it on the UI thread, where the guard is checked.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            rewardLoading = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the operation bars and opens the chat bar with the input active; toggleControls brings
     * the bars back later.
     */
    private void showChatInput() {
        operationLayout.setTopBarVisibility(GONE)
                .setBottomBarVisibility(GONE)
                .setRewardCountVisibility(GONE)
                .setPraiseCountVisibility(GONE)
                .setEditVisibility(GONE);
        chatBar.setVisibility(VISIBLE);
        chatBar.setInputActive(true);
    }

    private void forwardPlainLive() {
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            sendLiveForward(false);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            sendLiveForward(false);
        } else {
            showFloatViewTip();
        }
    }

    private void forwardLiveWithScreenshot() {
        if (LiveExitHelper.hasFloatPermission(getContext())) {
            sendLiveForward(true);
        } else if (!LiveLauncher.isFloatViewOpen(getContext())) {
            sendLiveForward(true);
        } else {
            showFloatViewTip();
        }
    }

    /**
     * When the note editor finishes, a playing replay is handed to the float window.
     */
    @Override
    public void onDone() {
        pauseForFloatView();
    }

    /**
     * The note id joins the stream name and vdoid with an underscore. With mergePicture and a
     * player present, the current frame is saved to a cache path made unique by elapsed realtime
     * and attached as a local picture.
     */
    private void sendLiveForward(boolean mergePicture) {
        String courseId = liveParams.getStreamName();
        String vdoid = liveParams.getVdoid();
        String id = courseId + "_" + vdoid;
        ArrayList<Attachment> attachmentList = new ArrayList<>(1);
        attachmentList.add(ForwardHelper2.attachmentFromLiveJson(new Gson().toJson(liveParams), liveParams.getLiveTitle()));
        ArrayList<ForwardPictureInfo> pictureInfoList = new ArrayList<>();
        if (mergePicture) {
            ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
            if (LivePlayer2.getInstance().hasPlayer()) {
                Bitmap screenshot = LivePlayer2.getInstance().getPlayer().getScreenShot();
                String path = CachePaths.getImagePath("live_screenshot_" + SystemClock.elapsedRealtime());
                ActivityUtils.saveBitmap(screenshot, path);
                pictureInfo.setLocalPath(path);
                pictureInfoList.add(pictureInfo);
            }
        }
        forwardHelper.openNoteEditor(2, id, attachmentList, false, false, true, false, true, pictureInfoList);
    }

    /**
     * The Surface is created only once per texture and attached to the player when one exists. A
     * player created later receives no surface from here.
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            if (videoSurface == null) {
                videoSurface = new Surface(surfaceTexture);
                if (LivePlayer2.getInstance().hasPlayer()) {
                    LivePlayer2.getInstance().getPlayer().setSurface(videoSurface);
                    LivePlayer2.getInstance().getPlayer().setVideoScalingMode(1);
                }
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (LivePlayer2.getInstance().hasPlayer() && LivePlayer2.getInstance().getPlayer().isPlaying()) {
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(1);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is detached before the Surface is released. Returning true lets the
            // TextureView release the SurfaceTexture itself.
            if (LivePlayer2.getInstance().hasPlayer()) {
                LivePlayer2.getInstance().getPlayer().setSurface(null);
            }
            if (videoSurface != null) {
                videoSurface.release();
                videoSurface = null;
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    /**
     * A String target is a live id sent with the serialized params; a BaseDanmaku target
     * contributes its tagged message id plus the params and message JSON. A danmaku without a
     * DanmakuTagModel tag, or any other type, gets only uid, puid and type.
     */
    private <T> void openGroupReport(boolean isLiveReport, T target) {
        Context context = getContext();
        Intent intent = new Intent(context, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getCurrentAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getCurrentAccount().getPuid());
        bundle.putString("type", isLiveReport ? "live" : "danmaku");
        //依据传入的目标对数据进行封装处理
        if (target instanceof String) {
            bundle.putString("sourceIdstr", String.valueOf(target));
            try {
                JSONObject message = new JSONObject();
                message.putOpt("liveParams", new JSONObject(GsonProvider.getGson().toJson(liveParams, LiveParams.class)));
                bundle.putString("sourceContent", message.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (target instanceof master.flame.danmaku.danmaku.model.BaseDanmaku) {
            Object object = ((master.flame.danmaku.danmaku.model.BaseDanmaku) target).getTag(1);
            if (object instanceof DanmakuTagModel) {
                DanmakuTagModel model = (DanmakuTagModel) object;
                bundle.putString("sourceIdstr", model.getMessageId());
                try {
                    JSONObject message = new JSONObject();
                    message.putOpt("liveParams", new JSONObject(GsonProvider.getGson().toJson(liveParams, LiveParams.class)));
                    message.putOpt("message", buildDanmakuJson(model));
                    bundle.putString("sourceContent", message.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        intent.putExtra("args", bundle);
        context.startActivity(intent);
    }

    /**
     * The message text is split on the full-width colon and the second part is kept. For example,
     * "name：hello" gives "hello". A null message stores an empty string, and text that does not
     * split into exactly two parts gets no message key.
     */
    private JSONObject buildDanmakuJson(DanmakuTagModel model) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sendUid", model.getSendUid());
            jsonObject.put("messageId", model.getMessageId());
            if (model.getMessage() != null) {
                String string = model.getMessage().toString();
                String[] content = string.split("：");
                if (content.length == 2) {
                    jsonObject.put("message", content[1]);
                }
            } else {
                jsonObject.put("message", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Runs on startTimeExecutor. The finally block posts startReplay unless the executor was shut
     * down, so playback starts even when the offset fetch fails, leaving videoStartTime at 0.
     */
    private void fetchStartTime() {
        startTimeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (startTimeExecutor.isShutdown()) {
                    return;
                }
                String url = ApiUrls.liveReplayTimeUrl(liveParams.getStreamName());
                try {
                    NetworkUtils.request(url, true, 3000, new NetworkUtils.ResponseHandler() {
                        @Override
                        public Object handleResponse(int statusCode, HttpEntity entity) {
                            if (startTimeExecutor.isShutdown()) {
                                return null;
                            }
                            // Only a handler status of 1 with a body is read. The whole body is
                            // buffered before parsing because the JSON parser needs a complete
                            // string.
                            if (statusCode == 1) {
                                if (entity != null) {
                                    try {
                                        InputStream is = entity.getContent();
                                        if (is != null) {
                                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                            byte[] b = new byte[1024];
                                            int n;
                                            while ((n = is.read(b)) != -1) {
                                                bos.write(b, 0, n);
                                            }
                                            JSONObject json = new JSONObject(bos.toString());
                                            // The server gives whole seconds, stored as
                                            // milliseconds; for example 90 becomes 90000. A value
                                            // that is not an Integer throws and is only printed.
                                            int start = (Integer) json.get("videoStartTime");
                                            videoStartTime.set(start * 1000L);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            return null;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (!startTimeExecutor.isShutdown()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                startReplay();
                            }
                        });
                    }
                }
            }
        });
    }

    //返回当前直播播放时间
    @Override
    public String getDanMuTime() {
        // Returns the player's current position converted by toSecondsString, or an empty string
        // when no player exists.
        long duration = 0;
        if (LivePlayer2.getInstance().hasPlayer()) {
            duration = LivePlayer2.getInstance().getPlayer().getCurrentPosition();
            return TimeUtils.toSecondsString(duration);
        }
        return "";
    }

    public void setOnPullListener(LivePullListener pullListener) {
        this.pullListener = pullListener;
    }

    /**
     * Receives the shared player's events and keeps the layout, spinners and end-of-replay state
     * in step with them.
     */
    private class PlayerCallback implements PlayerListener {

        /**
         * Completion before preparation is treated as a failed load: playback stops, then started
         * is set again so scheduleHideRetry, which only acts on a started player, retries. A real
         * end is handled once: the paused flag is set, the bar jumps to the duration, and the
         * replay pauses.
         */
        @Override
        public void onPlaybackCompleted() {
            if (!LivePlayer2.getInstance().isPrepared()) {
                stopPlayback();
                LivePlayer2.getInstance().setStarted(true);
                scheduleHideRetry();
            } else {
                if (!playbackEnded) {
                    playbackEnded = true;
                    LivePlayer2.getInstance().setPaused(true);
                    if (LivePlayer2.getInstance().hasPlayer()) {
                        setVideoProgress((int) LivePlayer2.getInstance().getPlayer().getDuration());
                    }
                    pause();
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Every player error leads to a retry 3 seconds later while the replay counts as
            // started and not paused.
            scheduleHideRetry();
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
            if (LivePlayer2.getInstance().hasPlayer()) {
                showPullLoading();
                // The reload uses the accurate mode on the same data source, with the spinner
                // shown until onReloadSucceeded.
                LivePlayer2.getInstance().getPlayer().reload(LivePlayer2.getInstance().getPlayer().getDataSource(), false, KSYMediaPlayer.KSYReloadMode.KSY_RELOAD_MODE_ACCURATE);
            }
        }

        @Override
        public void onReloadSucceeded() {
            hidePullLoading();
        }

        /**
         * The video's width is stored through setVolume and its height through setPosition; every
         * layout calculation reads them back. Once both are positive, the current style is
         * re-applied with real proportions.
         */
        @Override
        public void onPrepared() {
            LivePlayer2.getInstance().setPrepared(true);

            hidePullLoading();

            if (LivePlayer2.getInstance().hasPlayer()) {
                LivePlayer2.getInstance().setVolume(LivePlayer2.getInstance().getPlayer().getVideoWidth());
                LivePlayer2.getInstance().setPosition(LivePlayer2.getInstance().getPlayer().getVideoHeight());
                if (LivePlayer2.getInstance().getVolume() > 0 && LivePlayer2.getInstance().getPosition() > 0) {
                    setWindowStyle(windowStyle);
                }
                Log.e("live_tag", "Video Width : " + LivePlayer2.getInstance().getVolume() + " Height : " + LivePlayer2.getInstance().getPosition());
                LivePlayer2.getInstance().getPlayer().setVideoScalingMode(1);
                LivePlayer2.getInstance().getPlayer().start();
                long duration = LivePlayer2.getInstance().getPlayer().getDuration();
                // The fetched start offset is used only when it lies strictly between 0 and the
                // duration. For example, 90000 in a 3600000 replay seeks there, while 0 or
                // anything past the end starts the bar at 0.
                if (videoStartTime.get() > 0 && videoStartTime.get() < duration) {
                    setVideoProgress((int) videoStartTime.get());
                    LivePlayer2.getInstance().getPlayer().seekTo(videoStartTime.get());
                } else {
                    setVideoProgress(0);
                }
            }
            hideLoading();
        }

        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            // Reacts only to a real change to positive dimensions. In LARGE, a landscape video
            // gets the large layout plus a landscape request, while a portrait one hides the
            // keyboard first; NORMAL simply refits.
            if (width > 0 && height > 0 && (width != LivePlayer2.getInstance().getVolume() || height != LivePlayer2.getInstance().getPosition())) {

                LivePlayer2.getInstance().setVolume(mp.getVideoWidth());
                LivePlayer2.getInstance().setPosition(mp.getVideoHeight());


                if (LivePlayer2.getInstance().getVolume() > 0 && LivePlayer2.getInstance().getPosition() > 0) {
                    if (WindowStyle.LARGE.equals(windowStyle)) {
                        if (LivePlayer2.getInstance().getVolume() > LivePlayer2.getInstance().getPosition()) {
                            applyLargeLayout();
                            if (pullListener != null) {
                                pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }
                            if (pullListener != null) {
                                pullListener.requestOrientation(false, false, true, false);
                            }
                        } else {
                            EventBus.getDefault().post(new HideKeyboardEvent());
                            applyLargeLayout();
                            if (pullListener != null) {
                                pullListener.onWindowStyleChanged(liveParams, windowStyle, playerContent.getWidth(), playerContent.getHeight());
                            }

                        }
                    } else {
                        applyNormalLayout();
                    }
                }
                if (LivePlayer2.getInstance().hasPlayer()) {
                    LivePlayer2.getInstance().getPlayer().setVideoScalingMode(1);
                }
            }
        }
    }
}
