/*
 * Overlay for the live player that inflates the top and bottom bars, chat bar, counters, video
 * control view and danmaku view, and relays their events to one LiveOperationListener. Button
 * clicks go through onClick, which picks a handler by view id; gestures from the video control
 * view arrive through a LiveOperationAdapter and are relayed the same way. Each relay checks for a
 * null listener, so events before setOnLiveOperationListener, or after it is set to null, are
 * dropped. The setters return this so callers can chain visibility and text changes.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ActivityUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import master.flame.danmaku.ui.widget.DanmakuView;

//直播播放器操作层

@NBSInstrumented
public class LivePlayerOperationLayout extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout topBar;
    private ImageButton backButton;
    private RoundedImageView anchorAvatar;
    private TextView anchorName;
    private ImageButton forwardButton;
    private ImageButton rightButton;
    private RelativeLayout bottomBar;
    private ImageButton zoomButton;
    private Button screenShotButton;
    private Button writeNoteButton;
    private LiveChatBar chatBar;
    private TextView rewardCountView;
    private TextView praiseCountView;
    private LiveVideoControlView videoControlView;

    /**
     * Built once from the inflated DanmakuView and handed out through getDanmakuProxy.
     */
    private DanmakuManager danmakuProxy;

    /**
     * Only one receiver is kept; setting a new one replaces the previous one.
     */
    private LiveOperationListener operationListener;

    public LivePlayerOperationLayout(Context context) {
        super(context);
        init();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LivePlayerOperationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Views must be found before binding, since bindListeners calls methods on them.
     */
    private void init() {
        findViews();
        bindListeners();
    }

    private void findViews() {
        // Inflating with this as root attaches the layout directly to this view before the lookups
        // below.
        inflate(getContext(), R.layout.view_player_operation, this);
        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (ImageButton) findViewById(R.id.ibtn_left);
        anchorAvatar = (RoundedImageView) findViewById(R.id.iv_anchor);
        anchorName = (TextView) findViewById(R.id.tv_anchor);
        forwardButton = (ImageButton) findViewById(R.id.ibtn_forward);
        rightButton = (ImageButton) findViewById(R.id.ibtn_right);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        zoomButton = (ImageButton) findViewById(R.id.ibtn_zoom);
        screenShotButton = (Button) findViewById(R.id.screen_shot);
        writeNoteButton = (Button) findViewById(R.id.write_note);
        chatBar = (LiveChatBar) findViewById(R.id.live_chat_bar);
        rewardCountView = (TextView) findViewById(R.id.reward_count);
        praiseCountView = (TextView) findViewById(R.id.praise_count);
        rewardCountView = (TextView) findViewById(R.id.reward_count);
        praiseCountView = (TextView) findViewById(R.id.praise_count);
        videoControlView = (LiveVideoControlView) findViewById(R.id.control_view);
        danmakuProxy = DanmakuManager.create((DanmakuView) findViewById(R.id.danmaku_view));
    }

    private void bindListeners() {
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        screenShotButton.setOnClickListener(this);
        writeNoteButton.setOnClickListener(this);
        // Each override calls the adapter's own method first, then relays the same value to
        // operationListener.
        videoControlView.setOnLiveOperationListener(new LiveOperationAdapter() {
			@Override
			public void onTap() {
				super.onTap();
				notifyTap();
			}
		
			@Override
			public void onBrightnessChanged(float percent) {
				super.onBrightnessChanged(percent);
				dispatchBrightness(percent);
			}
		
			@Override
			public void onVolumeChanged(float percent) {
				super.onVolumeChanged(percent);
				dispatchVolume(percent);
			}
		
			@Override
			public void onFullscreen() {
				super.onFullscreen();
				notifyFullscreen();
			}
        });
    }

    /**
     * Each visibility and text setter returns this, so calls can be chained.
     */
    public LivePlayerOperationLayout setTopBarVisibility(int visibility) {
        this.topBar.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setBottomBarVisibility(int visibility) {
        this.bottomBar.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setScreenShotVisibility(int visibility) {
        this.screenShotButton.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setWriteNoteVisibility(int visibility) {
        this.writeNoteButton.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setChatBarVisibility(int visibility) {
        this.chatBar.setVisibility(visibility);
        return this;
    }

    public LiveChatBar getChatBar() {
        return chatBar;
    }

    public DanmakuManager getDanmakuProxy() {
        return danmakuProxy;
    }

    public LivePlayerOperationLayout setRewardCountVisibility(int visibility) {
        this.rewardCountView.setVisibility(visibility);
        return this;
    }

    /**
     * Returns whatever text the counter currently shows, including text set through
     * setRewardCount.
     */
    public CharSequence getRewardCount() {
        return this.rewardCountView.getText();
    }

    public LivePlayerOperationLayout setRewardCount(CharSequence count) {
        this.rewardCountView.setText(count);
        return this;
    }

    public LivePlayerOperationLayout setPraiseCountVisibility(int visibility) {
        this.praiseCountView.setVisibility(visibility);
        return this;
    }

    public LivePlayerOperationLayout setPraiseCount(CharSequence count) {
        this.praiseCountView.setText(count);
        return this;
    }

    /**
     * A null or empty icon shows the default head portrait; otherwise the icon is loaded with that
     * drawable passed as the fallback. Either listener may be null.
     */
    public LivePlayerOperationLayout setAnchor(String icon, OnClickListener avatarListener,
                                               CharSequence name, OnClickListener nameListener) {
        if (!TextUtils.isEmpty(icon)) {
            ActivityUtils.loadImage(getContext(), icon, anchorAvatar, R.drawable.icon_user_head_portrait);
        } else {
            anchorAvatar.setImageResource(R.drawable.icon_user_head_portrait);
        }
        anchorAvatar.setOnClickListener(avatarListener);
        anchorName.setText(name);
        anchorName.setOnClickListener(nameListener);
        return this;
    }

    /**
     * The handler is chosen by view id; ids not listed are ignored. The instrumentation enter and
     * exit calls bracket the whole dispatch.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.ibtn_left) {
            onBackTap();
        } else if (id == R.id.ibtn_forward) {
            onForwardTap();
        } else if (id == R.id.ibtn_right) {
            onRightTap();
        } else if (id == R.id.ibtn_zoom) {
            onZoomTap();
        } else if (id == R.id.screen_shot) {
            onScreenShotTap();
        } else if (id == R.id.write_note) {
            onWriteNoteTap();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Each tap handler forwards to the matching listener method and does nothing while no listener
     * is set.
     */
    private void onBackTap() {
        if (operationListener != null) {
            operationListener.onBackClick();
        }
    }

    private void onForwardTap() {
        if (operationListener != null) {
            operationListener.onForwardClick();
        }
    }

    private void onRightTap() {
        if (operationListener != null) {
            operationListener.onRightClick();
        }
    }

    private void onZoomTap() {
        if (operationListener != null) {
            operationListener.onZoomClick();
        }
    }

    private void onScreenShotTap() {
        if (operationListener != null) {
            operationListener.onScreenShotClick();
        }
    }

    private void onWriteNoteTap() {
        if (operationListener != null) {
            operationListener.onWriteNoteClick();
        }
    }

    /**
     * Relays a tap from the video control view.
     */
    private void notifyTap() {
        if (operationListener != null) {
            operationListener.onTap();
        }
    }

    /**
     * Passes the brightness percent from the video control view on unchanged.
     */
    private void dispatchBrightness(float percent) {
        if (operationListener != null) {
            operationListener.onBrightnessChanged(percent);
        }
    }

    /**
     * Passes the volume percent from the video control view on unchanged.
     */
    private void dispatchVolume(float percent) {
        if (operationListener != null) {
            operationListener.onVolumeChanged(percent);
        }
    }

    /**
     * Relays a fullscreen request from the video control view.
     */
    private void notifyFullscreen() {
        if (operationListener != null) {
            operationListener.onFullscreen();
        }
    }

    /**
     * Passing null stops all relaying without unbinding the child listeners.
     */
    public void setOnLiveOperationListener(LiveOperationListener operationListener) {
        this.operationListener = operationListener;
    }

}
