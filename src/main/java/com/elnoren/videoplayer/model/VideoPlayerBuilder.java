/*
 * Collects player settings through chained setters that each return the builder, then pushes them
 * onto a player in one applyTo call. The three applyTo overloads form a chain. The ListVideoPlayer
 * version applies the playlist and collection button, then casts so the ExtendVideoPlayer version
 * runs. That version starts the single video and sets the clarity and upper views, then casts
 * again so the ABSBaseVideoPlayer version applies the shared controls. Values are only stored
 * until applyTo runs, so setters called afterward do not reach the player.
 */
package com.elnoren.videoplayer.model;

import android.view.View;

import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.listener.LockClickListener;
import com.elnoren.videoplayer.base.listener.VideoAllCallBack;
import com.elnoren.videoplayer.base.listener.VideoProgressListener;
import com.elnoren.videoplayer.player.ExtendVideoPlayer;
import com.elnoren.videoplayer.player.ListVideoPlayer;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 播放器参数的建造者，将参数批量设置到播放器上
 */
public class VideoPlayerBuilder {

    private boolean autoFullWithSize = false;

    protected boolean showFullAnimation = true;

    protected boolean looping = false;

    protected VideoAllCallBack videoCallback;

    protected boolean rotateViewAuto = true;

    protected boolean lockLand = false;

    protected boolean speedEnabled;

    protected float speed = 1.0f;

    protected boolean hideKey = true;

    protected boolean touchWidget = true;

    protected boolean touchWidgetFull = true;

    protected boolean needShowWifiTip = true;

    /**
     * -1 means not set: applyTo passes the resource only when it is greater than zero, so
     * otherwise the player keeps its own shrink icon.
     */
    protected int shrinkImageRes = -1;

    /**
     * Same sentinel rule as shrinkImageRes: zero or less is never applied.
     */
    protected int enlargeImageRes = -1;

    /**
     * Applied unconditionally, so the -22 default replaces whatever position tag the player held.
     */
    protected int playPositionTag = -22;

    protected int dismissControlTime = 3500;

    /**
     * -1 means no start offset. applyTo forwards only values above zero, so 0 and negatives both
     * leave the player's start position untouched.
     */
    protected long seekOnStart = -1;

    /**
     * setSeekRatio rejects negatives, so this never drops below zero, though 0 is accepted.
     */
    protected float seekRatio = 5.0f;

    /**
     * Passed to both playList and playVideo, so it decides whether playback starts on its own for
     * the playlist path and the single-video path alike.
     */
    protected boolean autoPlay = false;

    protected boolean startAfterPrepared = true;

    protected boolean releaseWhenLossAudio = true;

    protected boolean fullHideActionBar = false;

    protected boolean fullHideStatusBar = false;

    protected File cacheFile;

    protected Map<String, String> headers;

    protected VideoProgressListener progressListener;

    protected View thumbView;

    protected boolean thumbPlay;

    protected boolean needLockFull = false;

    protected LockClickListener lockClickListener;

    protected boolean showPauseCover = true;

    protected boolean rotateWithSystem = true;

    protected boolean shotscreenEnable = false;

    /**
     * Applied unconditionally, so the empty default overwrites any tag already on the player.
     */
    protected String playTag = "";

    protected boolean showCenterPlayButton = false;


    //播放列表
    protected List<VideoItem> playlist;

    //第一次播放的视频
    protected int playingPosition = 0;

    //当前播放的视频
    protected VideoItem videoItem;

    /**
     * Forwarded on every applyTo to an ExtendVideoPlayer, so the player receives MD even when
     * setDefaultClarity was never called.
     */
    protected String defaultClarity = ClarityItem.MD;

    protected boolean clarityVisible = true;

    protected View clarityView;

    protected View upperView;

    protected boolean speedVisible = true;

    protected boolean fullscreenVisible = false;

    /**
     * Attached only when the player has a fullscreen button; if this is null, any click handler
     * the button already has stays in place.
     */
    protected View.OnClickListener fullscreenClickListener;

    protected boolean backVisible = true;

    protected View.OnClickListener backClickListener;

    protected boolean collectionButtonVisible = true;

    //标题
    protected String title = null;

    public VideoPlayerBuilder setAutoFullWithSize(boolean autoFull) {
        this.autoFullWithSize = autoFull;
        return this;
    }

    public VideoPlayerBuilder setShowFullAnimation(boolean full) {
        this.showFullAnimation = full;
        return this;
    }

    public VideoPlayerBuilder setLooping(boolean looping) {
        this.looping = looping;
        return this;
    }

    public VideoPlayerBuilder setVideoCallback(VideoAllCallBack videoAllCallBack) {
        this.videoCallback = videoAllCallBack;
        return this;
    }

    public VideoPlayerBuilder setRotateViewAuto(boolean rotateViewAuto) {
        this.rotateViewAuto = rotateViewAuto;
        return this;
    }

    public VideoPlayerBuilder setLockLand(boolean lockLand) {
        this.lockLand = lockLand;
        return this;
    }


    /**
     * Only stored here; applyTo hands it to the player together with speedEnabled in a single
     * setSpeed call.
     */
    public VideoPlayerBuilder setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    public VideoPlayerBuilder setSpeedEnabled(boolean isSpeedEnabled) {
        this.speedEnabled = isSpeedEnabled;
        return this;
    }



    public VideoPlayerBuilder setHideKey(boolean hideKey) {
        this.hideKey = hideKey;
        return this;
    }


    public VideoPlayerBuilder setTouchWidget(boolean touchWidget) {
        this.touchWidget = touchWidget;
        return this;
    }


    public VideoPlayerBuilder setTouchWidgetFull(boolean touchWidgetFull) {
        this.touchWidgetFull = touchWidgetFull;
        return this;
    }


    public VideoPlayerBuilder setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
        return this;
    }


    public VideoPlayerBuilder setEnlargeImageRes(int enlargeImageRes) {
        this.enlargeImageRes = enlargeImageRes;
        return this;
    }


    public VideoPlayerBuilder setShrinkImageRes(int shrinkImageRes) {
        this.shrinkImageRes = shrinkImageRes;
        return this;
    }



    public VideoPlayerBuilder setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
        return this;
    }



    /**
     * Example: setSeekRatio(-1f) returns early and the ratio stays 5.0; setSeekRatio(0f) passes
     * the check and stores 0.
     */
    public VideoPlayerBuilder setSeekRatio(float seekRatio) {
        if (seekRatio < 0)
            return this;
        this.seekRatio = seekRatio;
        return this;
    }




    public VideoPlayerBuilder setRotateWithSystem(boolean rotateWithSystem) {
        this.rotateWithSystem = rotateWithSystem;
        return this;
    }


    public VideoPlayerBuilder setShotscreenEnable(boolean shotscreenEnable) {
        this.shotscreenEnable = shotscreenEnable;
        return this;
    }


    public VideoPlayerBuilder setPlayTag(String playTag) {
        this.playTag = playTag;
        return this;
    }



    public VideoPlayerBuilder setPlayPositionTag(int playPositionTag) {
        this.playPositionTag = playPositionTag;
        return this;
    }


    public VideoPlayerBuilder setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
        return this;
    }


    /**
     * Used only as the title argument of playVideo, so it has no effect unless a video item is
     * also set.
     */
    public VideoPlayerBuilder setTitle(String title) {
        this.title = title;
        return this;
    }


    public VideoPlayerBuilder setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }


    public VideoPlayerBuilder setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
        return this;
    }


    public VideoPlayerBuilder setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
        return this;
    }



    /**
     * 缓存文件
     */
    public VideoPlayerBuilder setCacheFile(File file) {
        // Forwarded only through playVideo, so it is ignored when no video item is set.
        this.cacheFile = file;
        return this;
    }


    public VideoPlayerBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 进度回调
     */
    public VideoPlayerBuilder setProgressListener(VideoProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /**
     * 开始出现的那张图
     */
    public VideoPlayerBuilder setThumbView(View thumbView) {
        this.thumbView = thumbView;
        return this;
    }



    public VideoPlayerBuilder setThumbPlay(boolean thumbPlay) {
        this.thumbPlay = thumbPlay;
        return this;
    }


    public VideoPlayerBuilder setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
        return this;
    }


    public VideoPlayerBuilder setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
        return this;
    }

    /**
     * 无操作后隐藏控件的时间
     */
    public VideoPlayerBuilder setDismissControlTime(int dismissControlTime) {
        this.dismissControlTime = dismissControlTime;
        return this;
    }

    /**
     * 进入全屏后是否隐藏顶部ActionBar
     */
    public VideoPlayerBuilder setFullHideActionBar(boolean fullHideActionBar) {
        this.fullHideActionBar = fullHideActionBar;
        return this;
    }

    /**
     * 进入全屏后是否隐藏状态栏
     */
    public VideoPlayerBuilder setFullHideStatusBar(boolean fullHideStatusBar) {
        this.fullHideStatusBar = fullHideStatusBar;
        return this;
    }

    /**
     * 单个播放的视频
     */
    public VideoPlayerBuilder setVideoItem(VideoItem videoItem) {
        // Acted on only by the ExtendVideoPlayer overload of applyTo, which calls playVideo with
        // this item, autoPlay, cacheFile and title.
        this.videoItem = videoItem;
        return this;
    }

    /**
     * 是否显示清晰度图标
     * 默认显示
     */
    public VideoPlayerBuilder setClarityVisible(boolean clarityVisible) {
        this.clarityVisible = clarityVisible;
        return this;
    }

    /**
     * 默认清晰度
     */
    public VideoPlayerBuilder setDefaultClarity(String defaultClarity) {
        this.defaultClarity = defaultClarity;
        return this;
    }

    /**
     * 整个播放列表
     */
    public VideoPlayerBuilder setPlaylist(List<VideoItem> playlist) {
        this.playlist = playlist;
        return this;
    }

    /**
     * 播放第一个视频的位置
     */
    public VideoPlayerBuilder setPlayingPosition(int playingPosition) {
        // With a playlist, this is the starting index given to playList; without one, it is only
        // stored on the player through setPlayingPosition. Only the ListVideoPlayer overload reads
        // it.
        this.playingPosition = playingPosition;
        return this;
    }

    /**
     * 倍速播放按钮是否可见
     */
    public VideoPlayerBuilder setSpeedVisible(boolean speedVisible) {
        this.speedVisible = speedVisible;
        return this;
    }


    /**
     * 全屏切换按钮是否可见
     */
    public VideoPlayerBuilder setFullscreenVisible(boolean fullscreenVisible) {
        this.fullscreenVisible = fullscreenVisible;
        return this;
    }

    /**
     * 全屏切换按钮的点击事件
     */
    public VideoPlayerBuilder setFullscreenClickListener(View.OnClickListener fullscreenClickListener) {
        this.fullscreenClickListener = fullscreenClickListener;
        return this;
    }


    /**
     * 点击清晰度图标后出现的清晰度view
     */
    public VideoPlayerBuilder setClarityView(View clarityView) {
        // Only a non-null view replaces the player's clarity view.
        this.clarityView = clarityView;
        return this;
    }


    /**
     * 返回按键是否可见
     */
    public VideoPlayerBuilder setBackVisible(boolean backVisible) {
        this.backVisible = backVisible;
        return this;
    }

    /**
     * 播放界面的上面区域view
     */
    public VideoPlayerBuilder setUpperView(View upperView) {
        this.upperView = upperView;
        return this;
    }



    public VideoPlayerBuilder setBackClickListener(View.OnClickListener backClickListener) {
        this.backClickListener = backClickListener;
        return this;
    }



    /**
     * 是否显示中间的播放按钮，
     * 默认不显示。
     */
    public VideoPlayerBuilder setShowCenterPlayButton(boolean showCenterPlayButton) {
        this.showCenterPlayButton = showCenterPlayButton;
        return this;
    }


    /**
     * 是否显示收藏按钮，默认显示
     */
    public VideoPlayerBuilder setCollectionButtonVisible(boolean collectionButtonVisible) {
        // Read only by the ListVideoPlayer overload of applyTo.
        this.collectionButtonVisible = collectionButtonVisible;
        return this;
    }

    /**
     * Handles the playlist first. With a list, playList receives autoPlay and the starting index;
     * without one, only the index is stored on the player. The ExtendVideoPlayer overload runs
     * after that.
     */
    public void applyTo(ListVideoPlayer videoPlayer) {
        if (playlist != null) {
            videoPlayer.playList(playlist, autoPlay, playingPosition);
        } else {
            videoPlayer.setPlayingPosition(playingPosition);
        }
        videoPlayer.setCollectionButtonVisibility(collectionButtonVisible);
        // The cast makes overload resolution pick applyTo(ExtendVideoPlayer); without it the call
        // would select this same method and recurse without end.
        applyTo((ExtendVideoPlayer) videoPlayer);
    }

    public void applyTo(ExtendVideoPlayer videoPlayer) {
        // If a ListVideoPlayer has both a playlist and a videoItem, playList runs before
        // playVideo, so the single item is the last thing handed to the player.
        if (this.videoItem != null) {
            videoPlayer.playVideo(this.videoItem, autoPlay, cacheFile, title);
        }
        // The null check lets this run on players without a clarity label; for those,
        // clarityVisible is ignored.
        if (videoPlayer.getTvClarity() != null) {
            videoPlayer.getTvClarity().setVisibility(
                    this.clarityVisible ? View.VISIBLE : View.GONE
            );
        }
        videoPlayer.setDefaultClarity(this.defaultClarity);
        if (this.clarityView != null) {
            videoPlayer.setClarityView(this.clarityView);
        }
        if (this.upperView != null) {
            videoPlayer.setUpperView(this.upperView);
        }
        // Same cast as above: it selects the ABSBaseVideoPlayer overload instead of calling this
        // method again.
        applyTo((ABSBaseVideoPlayer) videoPlayer);
    }

    /**
     * Applies the settings every player type shares. Booleans, and numbers without a sentinel, are
     * written unconditionally, so builder defaults overwrite what the player held. Views and
     * listeners are written only when non-null, so a null leaves the player's current one in
     * place.
     */
    public void applyTo(ABSBaseVideoPlayer videoPlayer) {
        // Visibility and listener are set only when the player exposes a back button; otherwise
        // backVisible and backClickListener are ignored.
        if (videoPlayer.getBackButton() != null) {
            videoPlayer.getBackButton().setVisibility(
                    backVisible ? View.VISIBLE : View.GONE
            );
            if (backClickListener != null) {
                videoPlayer.getBackButton().setOnClickListener(backClickListener);
            }
        }

        videoPlayer.setPlayTag(playTag);

        videoPlayer.setPlayPositionTag(playPositionTag);

        videoPlayer.setThumbPlay(thumbPlay);

        if (thumbView != null) {
            videoPlayer.setThumbImageView(thumbView);
        }

        videoPlayer.setNeedLockFull(needLockFull);

        if (lockClickListener != null) {
            videoPlayer.setLockClickListener(lockClickListener);
        }
        videoPlayer.setDismissControlTime(dismissControlTime);

        // Matches the -1 sentinel on the field: only a positive offset reaches the player.
        if (seekOnStart > 0) {
            videoPlayer.setSeekOnStart(seekOnStart);
        }

        videoPlayer.setShowFullAnimation(showFullAnimation);

        videoPlayer.setLooping(looping);

        // Null-checked like the other listeners, so an unset callback does not clear one already
        // registered on the player.
        if (videoCallback != null) {
            videoPlayer.setVideoAllCallBack(videoCallback);
        }

        if (progressListener != null) {
            videoPlayer.setVideoProgressListener(progressListener);
        }

        videoPlayer.setAutoFullWithSize(autoFullWithSize);

        videoPlayer.setRotateViewAuto(rotateViewAuto);

        videoPlayer.setLockLand(lockLand);

        // Speed and its enabled flag always travel together, so the player gets the 1.0f default
        // even when only setSpeedEnabled was called.
        videoPlayer.setSpeed(speed, speedEnabled);

        videoPlayer.setHideKey(hideKey);

        videoPlayer.setIsTouchWiget(touchWidget);

        videoPlayer.setIsTouchWigetFull(touchWidgetFull);

        videoPlayer.setNeedShowWifiTip(needShowWifiTip);

        videoPlayer.setStartAfterPrepared(startAfterPrepared);

        videoPlayer.setReleaseWhenLossAudio(releaseWhenLossAudio);

        videoPlayer.setFullHideActionBar(fullHideActionBar);

        videoPlayer.setFullHideStatusBar(fullHideStatusBar);

        videoPlayer.setShotscreenEnable(shotscreenEnable);

        // Resource ids of zero or less, including the -1 default, are skipped.
        if (enlargeImageRes > 0) {
            videoPlayer.setEnlargeImageRes(enlargeImageRes);
        }

        if (shrinkImageRes > 0) {
            videoPlayer.setShrinkImageRes(shrinkImageRes);
        }

        videoPlayer.setShowPauseCover(showPauseCover);

        videoPlayer.setSeekRatio(seekRatio);

        videoPlayer.setRotateWithSystem(rotateWithSystem);

        // Follows the back-button pattern: visibility changes only if the view exists.
        if (videoPlayer.getSpeedButton() != null) {
            videoPlayer.getSpeedButton().setVisibility(
                    speedVisible ? View.VISIBLE : View.GONE
            );
        }

        // For the fullscreen button, visibility is set when the view exists and the click listener
        // is attached only if one was given. fullscreenVisible defaults to false, so the button is
        // hidden unless a caller turns it on.
        if (videoPlayer.getFullscreenButton() != null) {
            videoPlayer.getFullscreenButton().setVisibility(
                    fullscreenVisible ? View.VISIBLE : View.GONE
            );
            if (this.fullscreenClickListener != null) {
                videoPlayer.getFullscreenButton().setOnClickListener(fullscreenClickListener);
            }
        }

        videoPlayer.setShowCenterPlayButton(showCenterPlayButton);
    }

}
