/*
 * Holds a source address and a state code, and drives the shared PlayerEngine singleton for this
 * view. setUp stores the source, startPlayLogic makes this view the engine's listener and prepares
 * it, and the engine's callbacks (prepared, info, completion, error) move currentState. Each
 * change goes through setStateAndUi to the subclass's updateStateUi. Because many views share one
 * engine, most queries and commands first check that the engine's listener is this view and give 0
 * or do nothing otherwise. The picture reaches the engine through the Surface that
 * RenderViewWrapper reports in onSurfaceAvailable.
 */
package com.elnoren.videoplayer.base;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnoren.videoplayer.base.listener.PlayerCallback;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.engine.PlayerEngine;
import com.elnoren.videoplayer.util.callback.VideoCallback;
import com.elnoren.videoplayer.view.RenderViewWrapper;
import com.elnoren.videoplayer.view.render.RenderConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The playing core of the player view: the source it plays (setUp), its state, and its link to the
 * shared {@link PlayerEngine}, whose reports it receives as the engine's listener. The video is drawn
 * on a TextureView (RenderViewWrapper's, as its VideoCallback) in the layout's surface container. The controls are ABSBaseVideoPlayer's.
 */
public abstract class ABSVideoPlayer extends FrameLayout implements PlayerCallback, VideoCallback, RenderConfig {

    /**
     * Codes stored in currentState. isInPlayback counts playing, paused and buffering.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
    public static final int CURRENT_STATE_PLAYING_BUFFERING = 5;
    public static final int CURRENT_STATE_ERROR = 7;

    protected Context playerContext;
    protected int currentState = CURRENT_STATE_NORMAL;
    protected String url;
    protected String originUrl;
    protected String title;
    protected Map<String, String> headers = new HashMap<>();
    protected boolean looping;
    protected float speed = 1.0f;
    protected boolean localVideo;
    protected File cacheFile;
    /**
     * -1 means no start position. onPrepared seeks only when this is above 0, then sets it to 0.
     */
    protected long seekOnStart = -1;
    /**
     * When false, a prepared video waits in the pause state instead of starting.
     */
    protected boolean startAfterPrepared = true;
    /**
     * Set once by the constructor. It is true only for instances built through the (Context,
     * Boolean) constructor with TRUE.
     */
    protected boolean isFullscreen;
    /**
     * The last percent reported by onBufferingUpdate, shown as the seek bar's secondary progress.
     */
    protected int bufferPercent;
    protected VideoAllCallBack videoAllCallBack;

    protected ViewGroup textureContainer;
    protected Surface surface;
    /**
     * handleCompletion replaces this with a new wrapper, so each play run renders through a fresh
     * one.
     */
    protected RenderViewWrapper renderProxy = new RenderViewWrapper();

    public ABSVideoPlayer(Context context) {
        this(context, (AttributeSet) null);
    }

    public ABSVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, false);
    }

    public ABSVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        // A null Boolean counts as false.
        init(context, fullFlag != null && fullFlag);
    }

    private void init(Context context, boolean fullscreen) {
        playerContext = context;
        isFullscreen = fullscreen;
        // initViews runs from this constructor, before a subclass's own field initializers. Any
        // field it assigns must not also have an initializer in the subclass, or that initializer
        // would overwrite it afterwards.
        initViews(context);
    }

    /** Inflates the player's layout and looks its views up. */
    protected abstract void initViews(Context context);

    /** Shows the given state on the controls. */
    protected abstract void updateStateUi(int state);

    protected abstract void startProgressTimer();

    protected abstract void cancelProgressTimer();

    /** Takes the video back from the player that showed it in its place (container, laid on decor). */
    protected abstract void restoreFrom(View container, ViewGroup decor, ABSVideoPlayer player);

    protected void setStateAndUi(int state) {
        // The state is stored before the UI update, so the subclass routines read the new value.
        currentState = state;
        updateStateUi(state);
    }

    public boolean setUp(String url, boolean local, String title) {
        return setUp(url, local, null, title);
    }

    /**
     * Takes the address to play (nothing starts yet: startPlayLogic does). The same address given
     * again while it plays keeps playing. Returns false for an empty address.
     */
    public boolean setUp(String url, boolean local, File cacheFile, String title) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        this.title = title;
        // The same address while this view still plays it on the engine keeps playing; only the
        // title is updated.
        if (isInPlayback() && url.equals(this.url) && PlayerEngine.getInstance().getListener() == this) {
            return true;
        }
        this.url = url;
        this.originUrl = url;
        this.localVideo = local;
        this.cacheFile = cacheFile;
        // A new source resets the state to normal, so the controls show their stopped form.
        setStateAndUi(CURRENT_STATE_NORMAL);
        return true;
    }

    protected boolean isInPlayback() {
        return currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                || currentState == CURRENT_STATE_PLAYING_BUFFERING;
    }

    /** Prepares the address on the shared engine; the view that played on it before stops. */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        PlayerEngine engine = PlayerEngine.getInstance();
        PlayerCallback previous = engine.getListener();
        // The view that owned the engine is told it completed, so it clears its picture and timers
        // before this view takes over.
        if (previous != null && previous != this) {
            previous.onCompletion();
        }
        engine.setListener(this);
        // The engine is handed the application context rather than this view's activity.
        engine.initContext(getContext().getApplicationContext());
        // A fresh TextureView is built. Its surface may arrive after prepare begins, so onPrepared
        // also sets the display if it is already there.
        addTextureView();
        setStateAndUi(CURRENT_STATE_PREPARING);
        if (videoAllCallBack != null) {
            videoAllCallBack.onStartPrepared(originUrl, title);
        }
        engine.prepare(url, headers, looping, speed, localVideo, cacheFile, null);
    }

    protected void addTextureView() {
        if (textureContainer == null) {
            return;
        }
        textureContainer.removeAllViews();
        renderProxy.init(getContext(), textureContainer, 0, this, this);
    }

    @Override
    public void onSurfaceAvailable(Surface available) {
        surface = available;
        // The surface is kept even when another view owns the engine; onPrepared later hands it
        // over.
        if (PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().setDisplay(surface);
        }
    }

    @Override
    public void onSurfaceSizeChanged(Surface changed, int width, int height) {
    }

    @Override
    public boolean onSurfaceDestroyed(Surface destroyed) {
        // The engine's display is detached before the surface is released, while this view still
        // owns it.
        if (PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().setDisplay(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceUpdated(Surface updated) {
    }

    /** The size of this view's video, once the engine plays it. */
    @Override
    public int getCurrentVideoWidth() {
        // This is 0 whenever another view, or none, owns the engine.
        return PlayerEngine.getInstance().getListener() == this ? PlayerEngine.getInstance().getVideoWidth() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        return PlayerEngine.getInstance().getListener() == this ? PlayerEngine.getInstance().getVideoHeight() : 0;
    }

    /** Milliseconds played, while this view's video plays or pauses; else 0. */
    public int getCurrentPositionWhenPlaying() {
        if (isInPlayback() && PlayerEngine.getInstance().getListener() == this) {
            return (int) PlayerEngine.getInstance().getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        return PlayerEngine.getInstance().getListener() == this ? (int) PlayerEngine.getInstance().getDuration() : 0;
    }

    public void seekTo(long position) {
        if (PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().seekTo(position);
        }
    }

    public void onPause() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING) {
            PlayerEngine.getInstance().pause();
            // Buffering counts as playing here, so a pause during a stall also takes effect.
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
    }

    public void onResume() {
        // Resumes only while this view still owns the engine; otherwise it stays paused.
        if (currentState == CURRENT_STATE_PAUSE && PlayerEngine.getInstance().getListener() == this) {
            PlayerEngine.getInstance().start();
            setStateAndUi(CURRENT_STATE_PLAYING);
            onResumed();
        }
    }

    protected void onResumed() {
    }

    /** Stops this view's video and frees the engine. */
    public void release() {
        PlayerEngine engine = PlayerEngine.getInstance();
        // Only the owning view may free the engine, so releasing a view that lost it does nothing.
        if (engine.getListener() == this) {
            engine.releaseMediaPlayer();
            engine.setListener(null);
        }
    }

    @Override
    public void onPrepared() {
        // Ignores a prepared report unless this view is still preparing, for example after setUp
        // reset it to normal.
        if (currentState != CURRENT_STATE_PREPARING) {
            return;
        }
        PlayerEngine engine = PlayerEngine.getInstance();
        if (surface != null) {
            engine.setDisplay(surface);
        }
        if (startAfterPrepared) {
            engine.start();
            // A seekOnStart of 15000 starts playback and then seeks to 15 s. Setting it to 0 makes
            // a later prepare start from the beginning.
            if (seekOnStart > 0) {
                engine.seekTo(seekOnStart);
                seekOnStart = 0;
            }
            setStateAndUi(CURRENT_STATE_PLAYING);
        } else {
            setStateAndUi(CURRENT_STATE_PAUSE);
        }
        // The tick also runs in the pause state, so the times and seek bar show where the video
        // stands.
        startProgressTimer();
        if (videoAllCallBack != null) {
            videoAllCallBack.onPrepared(originUrl, title);
        }
    }

    /** The video ended: the state shows it, the host is told, and the engine is given back. */
    @Override
    public void onAutoCompletion() {
        cancelProgressTimer();
        setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        if (videoAllCallBack != null) {
            videoAllCallBack.onAutoComplete(originUrl, title);
        }
        // The host callback runs while this view still owns the engine; release then frees the
        // engine.
        release();
    }

    @Override
    public void onCompletion() {
        handleCompletion();
    }

    /** This view no longer plays: timers stop and the picture goes. */
    protected void handleCompletion() {
        cancelProgressTimer();
        // Keeps the auto-complete state set by onAutoCompletion instead of resetting it to normal.
        if (currentState != CURRENT_STATE_AUTO_COMPLETE) {
            setStateAndUi(CURRENT_STATE_NORMAL);
        }
        if (textureContainer != null) {
            textureContainer.removeAllViews();
        }
        // The next addTextureView starts from a new wrapper.
        renderProxy = new RenderViewWrapper();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        cancelProgressTimer();
        setStateAndUi(CURRENT_STATE_ERROR);
        if (videoAllCallBack != null) {
            videoAllCallBack.onPlayError(originUrl, title);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        // Buffering start only moves a playing view to buffering, and buffering end only moves it
        // back; other info codes change nothing.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START && currentState == CURRENT_STATE_PLAYING) {
            setStateAndUi(CURRENT_STATE_PLAYING_BUFFERING);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && currentState == CURRENT_STATE_PLAYING_BUFFERING) {
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        renderProxy.requestLayout();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }
}
