/*
 * Extends the standard player with a choice between clarity variants of one video, and with a
 * fullscreen panel for picking one. playVideo takes the URL from the item's clarity list,
 * preferring the type in defaultClarity, and passes it to setUp. A switch made while playing or
 * buffering prepares a temporary PlayerEngine on the new URL. Once that engine has seeked to the
 * current position, it replaces the shared engine instance; on error the previous clarity is
 * restored. State callbacks show or hide the right button, and clone and restore carry the clarity
 * across player instances.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.engine.EngineSession;
import com.elnoren.videoplayer.engine.PlayerEngine;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.base.listener.BasePlayerCallback;
import com.elnoren.videoplayer.base.listener.PlayerCallback;
import com.elnoren.videoplayer.model.ClarityItem;
import com.elnoren.videoplayer.model.VideoAddress;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXClarityView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ExtendVideoPlayer extends StandardVideoPlayer {
    protected TextView tvClarity;
    protected View rightButton;
    protected ImageView writeNoteButton;
    /**
     * Clarity shown in tvClarity; null until a video with a non-empty clarity list has been
     * resolved.
     */
    protected ClarityItem currentClarity;
    /**
     * Clarity to fall back to when a switch fails; set when a URL is resolved, and when a switch
     * starts with no pending engine.
     */
    protected ClarityItem previousClarity;
    private VideoItem videoItem;
    //  当前清晰度默认为高清
    private String defaultClarity = "HD";
    private boolean clarityChanging;
    /**
     * Temporary engine of a clarity switch; non-null from switchClarity until the switch finishes
     * or fails, and saveSource writes only while it is set.
     */
    private PlayerEngine engine;

    /**
     * Panel placed in rightContainer by toggleClarityPanel; built lazily with
     * getDefaultClarityView when no custom view was set.
     */
    protected View clarityView;

    public ExtendVideoPlayer(Context context) {
        super(context);
    }

    public ExtendVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }


    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        bindViews();
    }

    private void bindViews() {
        tvClarity = (TextView) findViewById(R.id.clarity);
        tvClarity.setVisibility(View.VISIBLE);
        tvClarity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                toggleClarityPanel();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        rightButton = findViewById(R.id.right_button);
        writeNoteButton = (ImageView) findViewById(R.id.write_note);
    }

    @Override
    protected int getTopViewId() {
        return R.layout.view_video_extend_top;
    }

    @Override
    protected int getBottomLandViewId() {
        return R.layout.view_video_land_extend_bottom;
    }

    @Override
    protected int getControlContainerId() {
        return R.layout.view_video_extend_control;
    }

    /**
     * 播放多清晰度视频
     *
     * @param videoItem 视频数据
     * @param local     是否是播放本地视频
     * @param title     视频标题
     * @return 是否正确开始播放视频
     */
    public boolean playVideo(VideoItem videoItem, boolean local, String title) {
        String url;
        this.videoItem = videoItem;
        // The item is kept so refreshClarityView and clonePlayer can read its clarity list later;
        // an item with no address yields an empty URL, which is still passed to setUp.
        url = resolveClarityUrl(videoItem);
        return setUp(url, local, title);
    }

    /**
     * 播放多清晰度视频，并指定本地文件
     *
     * @param videoItem 视频数据
     * @param local     是否是播放本地视频
     * @param cache     本地视频的路径
     * @param title     视频标题
     * @return 是否正确开始播放视频
     */
    public boolean playVideo(VideoItem videoItem, boolean local, File cache, String title) {
        String url;
        this.videoItem = videoItem;
        url = resolveClarityUrl(videoItem);
        return setUp(url, local, cache, title);
    }

    /**
     * 根据视频数据分辨播放的地址
     *
     * @param videoItem 视频数据
     * @return 返回的地址
     */
    private String resolveClarityUrl(VideoItem videoItem) {
        // Example with defaultClarity "HD": list [SD, HD] picks HD; list [SD, FHD] has no HD, so
        // SD, the first entry, is used. A null address, or a null or empty list, returns the empty
        // string and leaves currentClarity unchanged.
        String url = "";
        VideoAddress address = videoItem.getAddress();
        if (address == null) {
            return url;
        }
        List<ClarityItem> clarityList = address.getCarityList();
        if (clarityList != null && !clarityList.isEmpty()) {
            currentClarity = findClarityByType(defaultClarity, clarityList);
            if (currentClarity == null) {
                currentClarity = clarityList.get(0);
            }
            if (currentClarity != null) {
                // Both fields point at the same item, so a switch that fails later rolls back to
                // it.
                previousClarity = currentClarity;
                // The label keeps its previous text when the item has no display string.
                if (currentClarity.getClarityString() != null) {
                    tvClarity.setText(currentClarity.getClarityString());
                }

                url = currentClarity.getUrl();
            }
        }

        return url;
    }

    /**
     * Returns the first item whose type equals type; TextUtils.equals treats two nulls as equal,
     * so a null type matches an item with a null type.
     */
    private ClarityItem findClarityByType(String type, List<ClarityItem> clarityList) {
        for (ClarityItem item : clarityList) {
            if (TextUtils.equals(type, item.getType())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public ABSBaseVideoPlayer clonePlayer(Context context, boolean releaseCurrent, boolean sharePlayer) {
        // The super call creates the copy and it is cast here, so every clone of this class must
        // be an ExtendVideoPlayer.
        ExtendVideoPlayer player = (ExtendVideoPlayer) super.clonePlayer(context, releaseCurrent, sharePlayer);
        player.currentClarity = this.currentClarity;
        player.autoRotate = autoRotate;
        player.lockLandscape = lockLandscape;
        player.videoItem = videoItem;
        // currentClarity is set only for a video with a clarity list.
        if (currentClarity != null) {
            player.tvClarity.setText(currentClarity.getClarityString());
        }
        return player;
    }

    @Override
    protected void restoreFrom(View container, ViewGroup decor, ABSVideoPlayer player) {
        super.restoreFrom(container, decor, player);
        // The clarity of the restored player replaces this one's, then the video is set up again
        // from this instance's item, local flag, cache file and title; playVideo resolves the URL
        // again from defaultClarity, which sets currentClarity once more.
        if (player != null) {
            currentClarity = ((ExtendVideoPlayer) player).currentClarity;
            if (currentClarity != null) {
                tvClarity.setText(currentClarity.getClarityString());
            }
            playVideo(videoItem, localVideo, cacheFile, title);
        }
    }

    @Override
    public void release() {
        super.release();
        // A temporary engine from an unfinished switch is released along with the player.
        releaseEngine();
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        releaseEngine();
    }

    @Override
    protected void onPlaying() {
        super.onPlaying();
        // The clarity label takes taps only while playing; buffering disables it below.
        if (tvClarity != null) {
            tvClarity.setEnabled(true);
        }
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onBuffering() {
        super.onBuffering();
        if (tvClarity != null) {
            tvClarity.setEnabled(false);
        }
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onStopped() {
        super.onStopped();
        // toggleClarityPanel and switchClarity call this too, to hide the right button;
        // switchClarity shows it again through onStarted.
        setViewVisibility(rightButton, GONE);
    }

    @Override
    protected void onPreparing() {
        super.onPreparing();
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onResumed() {
        super.onResumed();
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onPaused() {
        super.onPaused();
        setViewVisibility(rightButton, GONE);
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onPlayProgress() {
        super.onPlayProgress();
        setViewVisibility(rightButton, VISIBLE);
    }

    @Override
    protected void onControlsHidden() {
        super.onControlsHidden();
        setViewVisibility(rightButton, GONE);
    }

    /**
     * 设置右侧弹出的更多清晰度菜单
     *
     * @param clarityView 清晰度菜单视图
     */
    public void setClarityView(View clarityView) {
        this.clarityView = clarityView;
    }

    protected void toggleClarityPanel() {
        // The panel opens only in fullscreen; otherwise a tap does nothing.
        if (!isFullscreen) {
            return;
        }
        if (rightContainer != null) {
            if (rightContainer.getVisibility() == View.VISIBLE) {
                rightContainer.setVisibility(View.GONE);
            } else {
                // Opening hides the right button through onStopped. The container is cleared first
                // because it may already hold this panel or another menu, and a view can have only
                // one parent.
                onStopped();
                rightContainer.removeAllViews();
                if (clarityView == null) {
                    clarityView = getDefaultClarityView();
                }
                // Data is refreshed on each opening, so the panel shows the current item's list
                // and selection.
                refreshClarityView();
                rightContainer.addView(clarityView);
                rightContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 默认的清晰度切换视图
     */
    public View getDefaultClarityView() {
        CXClarityView view = new CXClarityView(getContext());
        view.setClarityListener(getClarityListener());
        return view;
    }

    public void refreshClarityView() {
        // Only the default panel type is filled in; a custom view set through setClarityView gets
        // no data here. A missing address or list shows an empty list.
        if (clarityView instanceof CXClarityView) {
            CXClarityView clarityView = (CXClarityView) this.clarityView;
            List<ClarityItem> clarityList;
            if (videoItem == null
                    || videoItem.getAddress() == null
                    || videoItem.getAddress().getCarityList() == null) {
                clarityList = new ArrayList<>();
            } else {
                clarityList = videoItem.getAddress().getCarityList();
            }
            clarityView.setClarityData(clarityList);
            clarityView.setSelectedClarity(currentClarity);
        }
    }

    /**
     * 获取清晰度选择监听
     */
    public CXClarityView.ClarityListener getClarityListener() {
        return new CXClarityView.ClarityListener() {
            @Override
            public void onClaritySelected(ClarityItem clarityItem) {
                // A null selection returns before switchClarity, so the panel stays open.
                if (clarityItem == null) {
                    return;
                }
                switchClarity(clarityItem);
            }
        };
    }

    public void switchClarity(ClarityItem clarityItem) {
        // 只在播放中或缓冲中切换清晰度
        if (currentState == 2 || currentState == 5) {
            // Example: playing at HD, the user picks SD. The loading view shows and progress
            // stops; previousClarity becomes HD and the label shows SD. A temporary engine then
            // prepares the SD URL, and the current session is released only once the new one has
            // seeked.
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
            cancelProgressTimer();
            onStopped();

            clarityChanging = true;
            // The old value is kept so onError can roll back. A pending switch keeps the clarity
            // that is still playing, and its temporary engine is released.
            if (engine == null) {
                previousClarity = currentClarity;
            }
            releaseEngine();
            currentClarity = clarityItem;
            // Updating defaultClarity makes later playVideo calls prefer the chosen type.
            defaultClarity = currentClarity.getType();
            tvClarity.setText(currentClarity.getClarityString());
            engine = PlayerEngine.newTempInstance(engineCallback);
            engine.initContext(getContext().getApplicationContext());
            // saveSource must run after engine is set, since it does nothing while engine is null,
            // and before prepare, which reads the url field it updates.
            saveSource(localVideo, cacheFile, clarityItem.getUrl());
            engine.prepare(url, headers, looping, speed,
                    localVideo, cacheFile, null);
            onStarted();
        }
        // The panel closes whether or not a switch was started.
        rightContainer.setVisibility(View.GONE);
    }

    /**
     * Ends a switch either way: brings the label and the stored source in line with
     * currentClarity, which onError has already rolled back. saveSource still sees the engine
     * because the reference is cleared only at the end, and it is dropped without being released.
     */
    private void restoreClarity() {
        clarityChanging = false;
        tvClarity.setText(currentClarity.getClarityString());
        saveSource(localVideo, cacheFile, currentClarity.getUrl());
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
        engine = null;
    }

    /**
     * Source fields change only during a switch; with no engine they keep their values.
     */
    private void saveSource(boolean isLocal, File cacheFile, String url) {
        if (engine != null) {
            localVideo = isLocal;
            this.cacheFile = cacheFile;
            originUrl = url;
            this.url = url;
        }
    }

    private void releaseEngine() {
        if (engine != null) {
            engine.releaseMediaPlayer();
            engine = null;
        }
    }

    private PlayerCallback engineCallback = new BasePlayerCallback() {
        @Override
        public void onPrepared() {
            // The temporary engine starts and jumps to the position of the session still playing,
            // so the picture continues from the same point.
            if (engine != null) {
                engine.start();
                engine.seekTo((long) getCurrentPositionWhenPlaying());
            }
        }

        @Override
        public void onSeekComplete() {
            if (engine != null) {
                // The swap happens only after the seek. The new engine becomes the shared instance
                // and takes over both listeners of the old session. It draws onto the current
                // surface, or onto a new one built from the TextureView's SurfaceTexture when the
                // old surface is no longer valid. The old session is released last.
                EngineSession session = PlayerEngine.getInstance();
                PlayerEngine.changeInstance(engine);
                engine.setLastListener(session.getLastListener());
                engine.setListener(session.getListener());
                if (surface.isValid()) {
                    engine.setDisplay(surface);
                } else {
                    surface = new Surface(((TextureView) renderProxy.getRenderView()).getSurfaceTexture());
                    engine.setDisplay(surface);
                }

                hideAllWidget();
                restoreClarity();
                session.releaseMediaPlayer();
                startProgressTimer();
            }
        }

        @Override
        public void onError(int what, int extra) {
            // Rolls back to the clarity saved when the switch began. The UI reset and the toast go
            // through View.post, so they run on the UI thread.
            currentClarity = previousClarity;
            defaultClarity = previousClarity.getType();
            if (engine != null) {
                engine.releaseMediaPlayer();
            }

            post(new Runnable() {
                @Override
                public void run() {
                    restoreClarity();
                    Toast.makeText(playerContext, "change Fail", Toast.LENGTH_LONG).show();
                }
            });
        }
    };


    public ImageView getWriteNoteButton() {
        return writeNoteButton;
    }

    public TextView getTvClarity() {
        return tvClarity;
    }

    /**
     * Sets the type preferred by the next playVideo; the clarity already playing is not changed.
     */
    public void setDefaultClarity(String defaultClarity) {
        this.defaultClarity = defaultClarity;
    }
}
