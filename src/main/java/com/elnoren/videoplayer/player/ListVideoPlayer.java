/*
 * Adds a playlist to the clarity-aware player: a list of VideoItem, an index into it, and buttons
 * for a fullscreen list menu and for the next item. playList copies the items, stores the headers
 * and plays the item at the index through playVideo. playNext and playItem later move within the
 * list, set the title, start playback and notify the menu and rightTabListener. Clone, restore and
 * state copying carry the list and index across, so a copy shows the same item and title.
 */
package com.elnoren.videoplayer.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.videoplayer.R;
import com.elnoren.videoplayer.base.ABSBaseVideoPlayer;
import com.elnoren.videoplayer.base.ABSVideoPlayer;
import com.elnoren.videoplayer.model.VideoItem;
import com.elnoren.videoplayer.view.CXVideoRightTab;
import com.elnoren.videoplayer.view.ENDownloadView;
import com.elnoren.videoplayer.view.listener.RightTabListener;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListVideoPlayer extends ExtendVideoPlayer {
    /**
     * Items of the current playlist; playList refills it in place, while copyPlayingState makes
     * the target share this list object.
     */
    protected List<VideoItem> playList = new ArrayList<>();
    /**
     * Index into playList of the item playing; the menu callback and setPlayingPosition also set
     * it directly.
     */
    protected int playingIndex = 0;

    private TextView collectionButton;
    private ImageView playNextButton;
    /**
     * Menu shown in rightContainer; created by showRightMenu when none was set.
     */
    private View rightMenu;
    protected RightTabListener rightTabListener;

    public ListVideoPlayer(Context context) {
        super(context);
    }

    public ListVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListVideoPlayer(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    protected void initViews(Context context) {
        super.initViews(context);
        collectionButton = (TextView) findViewById(R.id.collection);
        playNextButton = (ImageView) findViewById(R.id.play_next);
        // Each button gets its own handler instance; onClick tells them apart by comparing the
        // view.
        collectionButton.setOnClickListener(new ClickHandler());
        playNextButton.setOnClickListener(new ClickHandler());
    }

    @Override
    protected int getBottomLandViewId() {
        return R.layout.view_video_land_list_bottom;
    }

    /**
     * The overloads fill in defaults in turn: index 0, no cache file, an empty header map and
     * fullscreen true.
     */
    public boolean playList(List<VideoItem> mVideoItemList, boolean local) {
        return playList(mVideoItemList, local, 0);
    }

    public boolean playList(List<VideoItem> mVideoItemList, boolean local, int index) {
        return playList(mVideoItemList, local, index, null);
    }

    public boolean playList(List<VideoItem> mVideoItemList, boolean local, int index, File cacheFile) {
        return playList(mVideoItemList, local, index, cacheFile, new HashMap<String, String>());
    }

    public boolean playList(List<VideoItem> mVideoItemList, boolean local, int index, File cacheFile, Map<String, String> params) {
        return playList(mVideoItemList, local, index, cacheFile, params, true);
    }

    protected boolean playList(List<VideoItem> videoItems, boolean local, int index, File cacheFile, Map<String, String> params, boolean fullscreen) {
        // The list is refilled rather than replaced, so the caller's list object is not kept.
        // index must lie within the items, since List.get throws otherwise.
        this.playList.clear();
        this.playList.addAll(videoItems);
        this.playingIndex = index;
        // Stored headers are also what switchClarity passes to the temporary engine.
        this.headers = params;
        VideoItem item = playList.get(index);
        boolean playing = playVideo(item, local, cacheFile, item.getName());
        // An empty name leaves the existing title.
        if (!TextUtils.isEmpty(item.getName())) {
            this.titleTextView.setText(item.getName());
        }
        return playing;
    }

    @Override
    protected void copyPlayingState(ABSBaseVideoPlayer from, ABSBaseVideoPlayer target) {
        super.copyPlayingState(from, target);
        ListVideoPlayer fromListPlayer = (ListVideoPlayer) from;
        ListVideoPlayer toListPlayer = (ListVideoPlayer) target;
        // The target gets the same list object, not a copy, so a later playList on either player
        // changes both.
        toListPlayer.playingIndex = fromListPlayer.playingIndex;
        toListPlayer.playList = fromListPlayer.playList;
    }

    @Override
    public ABSBaseVideoPlayer clonePlayer(Context context, boolean releaseCurrent, boolean sharePlayer) {
        ABSBaseVideoPlayer player = super.clonePlayer(context, releaseCurrent, sharePlayer);
        if (player != null) {
            ListVideoPlayer videoPlayer = (ListVideoPlayer) player;
            // The clone shows the title of the playing item; playingIndex must be in range here.
            VideoItem item = playList.get(playingIndex);
            if (!TextUtils.isEmpty(item.getName())) {
                videoPlayer.titleTextView.setText(item.getName());
            }
        }
        return player;
    }

    @Override
    protected void restoreFrom(View container, ViewGroup decor, ABSVideoPlayer player) {
        // The title is set before super.restoreFrom, which sets the video up again through
        // playVideo.
        if (player != null) {
            ListVideoPlayer videoPlayer = (ListVideoPlayer) player;
            VideoItem item = videoPlayer.playList.get(videoPlayer.playingIndex);
            if (!TextUtils.isEmpty(item.getName())) {
                titleTextView.setText(item.getName());
            }
        }
        super.restoreFrom(container, decor, player);
    }


    @Override
    public void onCompletion() {
        // handleCompletion always runs. The base completion, which also releases a switch engine,
        // runs only when playingIndex is at or beyond the list size.
        handleCompletion();
        if (playingIndex < playList.size()) {
            return;
        }
        super.onCompletion();
    }

    @Override
    public void onAutoCompletion() {
        // While a next item exists, the end of an item plays it. The player completes and is
        // released only at the last item.
        if (playNext()) {
            return;
        }
        super.onAutoCompletion();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void showDownloadButton() {
        super.showDownloadButton();
        // In fullscreen with the index in range, the loading view is shown and its animation
        // started when it is an ENDownloadView.
        if (isFullscreen && playingIndex < playList.size()) {
            setViewVisibility(loadingView, VISIBLE);
            if (loadingView instanceof ENDownloadView) {
                ((ENDownloadView) loadingView).start();
            }
        }
    }

    @Override
    protected void onPreparing() {
        super.onPreparing();
        // While a fullscreen list item is prepared, the lock, start and bottom progress views are
        // gone and the top, bottom and thumbnail views are hidden. Only the loading view shows.
        if (isFullscreen && playingIndex < playList.size()) {
            setViewVisibility(lockScreenButton, GONE);
            setViewVisibility(topContainer, INVISIBLE);
            setViewVisibility(bottomContainer, INVISIBLE);
            setViewVisibility(startButton, GONE);
            setViewVisibility(loadingView, VISIBLE);
            setViewVisibility(thumbImageContainer, INVISIBLE);
            setViewVisibility(bottomProgressBar, GONE);
            if (loadingView instanceof ENDownloadView) {
                ((ENDownloadView) loadingView).start();
            }
        }
    }

    //  播放列表中的下一个视频
    public boolean playNext() {
        // Example with three items: at index 1 it moves to 2 and plays that item. At index 2
        // nothing changes and false is returned, which lets onAutoCompletion fall through to the
        // base completion.
        if (playingIndex < playList.size() - 1) {
            playingIndex++;
            VideoItem item = playList.get(playingIndex);
            // seekOnStart is reset so the next item starts from its beginning rather than from a
            // stored offset.
            seekOnStart = 0L;
            playVideo(item, localVideo, cacheFile, item.getName());
            if (!TextUtils.isEmpty(item.getName())) {
                this.titleTextView.setText(item.getName());
            }
            startPlayLogic();
            // The menu highlight follows the new index only for the default menu type.
            if (rightMenu instanceof CXVideoRightTab) {
                ((CXVideoRightTab) rightMenu).setSelectedPosition(playingIndex);
            }
            if (rightTabListener != null) {
                rightTabListener.onItemSelected(item, playingIndex);
            }
            return true;
        }
        return false;
    }

    /**
     * playingIndex is not changed here. showRightMenu sets it before this is called, so
     * rightTabListener receives the index of the item.
     */
    public boolean playItem(VideoItem item) {
        // The check tests only the stored index, not the item passed in; seekOnStart is reset so
        // the item starts at its beginning.
        if (playingIndex < playList.size()) {
            seekOnStart = 0L;
            playVideo(item, localVideo, cacheFile, item.getName());
            if (!TextUtils.isEmpty(item.getName())) {
                this.titleTextView.setText(item.getName());
            }
            startPlayLogic();
            if (rightTabListener != null) {
                rightTabListener.onItemSelected(item, playingIndex);
            }
            return true;
        }
        return false;
    }

    @NBSInstrumented
    private class ClickHandler implements OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // The play-next button also fires on the last item; playNext then returns false and
            // nothing changes.
            if (v == collectionButton) {
                showRightMenu();
            } else if (v == playNextButton) {
                //播放下一个视频
                playNext();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    public void setRightMenu(View rightMenu) {
        this.rightMenu = rightMenu;
    }

    public void showRightMenu() {
        // The default menu is built only once, with the list and index of that moment; later calls
        // reuse it without refreshing its data.
        if (rightMenu == null) {
            CXVideoRightTab videoRightTab = new CXVideoRightTab(getContext());
            videoRightTab.setChangedListener(new CXVideoRightTab.TabChangeListener() {
                @Override
                public void onItemChanged(VideoItem item, int position) {
                    // Runs before playItem, so the index points at the item that is now playing.
                    playingIndex = position;
                    playItem(item);
                }
            });
            videoRightTab.setDataList(playList);
            videoRightTab.setSelectedPosition(playingIndex);
            rightMenu = videoRightTab;
        }
        // The container is cleared first because it also hosts the clarity panel.
        if (rightContainer != null) {
            rightContainer.removeAllViews();
            rightContainer.addView(rightMenu);
            rightContainer.setVisibility(View.VISIBLE);
        }
    }

    public void setRightTabListener(RightTabListener rightTabListener) {
        this.rightTabListener = rightTabListener;
    }

    public int getPlayingPosition() {
        return playingIndex;
    }

    public void setPlayingPosition(int playingIndex) {
        // No range check here; later calls that read playList at this index need it in range.
        this.playingIndex = playingIndex;
    }

    public void setCollectionButtonVisibility(boolean visible) {
        if (collectionButton != null) {
            collectionButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
