/*
 * A transparent control overlay for a player: a top bar and a bottom bar of buttons, plus a chat
 * input, whose clicks become calls on one PlayOperationListener. The toggle buttons (play, video
 * visibility, danmaku) flip a boolean field, swap the button's left drawable and report the new
 * value; the plain buttons just forward the event. Touching the inflated root toggles the bars,
 * and showing them schedules an auto-hide after 5 seconds. A chat send must pass an empty check, a
 * repeat check delegated to the listener and a 5 second cooldown before it reaches the listener.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class RkPlayOperationLayout extends RelativeLayout implements View.OnClickListener {

    private View rootView;
    /**
     * Starts true, so init shows both bars and schedules the first auto-hide.
     */
    private boolean controlsVisible = true;
    /**
     * Tracks whether the chat input has focus; while it does, updateControls keeps the bottom bar
     * shown even when the bars are hidden.
     */
    private boolean chatFocused = false;
    private boolean videoVisible = true;
    private boolean playing = true;
    private boolean danmakuOn = true;
    private InputMethodManager inputMethodManager;
    private RelativeLayout topBar;
    private TextView backButton;
    private TextView courseNameView;
    private TextView shareButton;
    private TextView toggleVideoButton;
    private TextView switchDocButton;
    private RelativeLayout bottomBar;
    private TextView playButton;
    private TextView zoomButton;
    private TextView danmakuButton;
    private Button sendButton;
    private EditText chatEdit;
    /**
     * Time of the last accepted send, in milliseconds; because it starts at 0, the first send is
     * never blocked by the cooldown.
     */
    private long lastSendTime = 0;
    /**
     * Written by isSendCooldown and read by the cooldown toast, so its value is current only right
     * after that check.
     */
    private long sinceLastSend = 0;
    private PlayOperationListener listener;
    /**
     * Posted by updateControls 5000 ms after the bars are shown; it hides them through
     * updateControls, which also cancels any further pending run.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            controlsVisible = false;
            updateControls(controlsVisible);
        }
    };

    public RkPlayOperationLayout(Context context) {
        super(context);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RkPlayOperationLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Views must be found before listeners are bound and before updateControls touches the bars.
     * The listener is still null here, so onBarStateChanged is not called for this first update.
     */
    private void init() {
        findViews();
        bindListeners();
        updateControls(controlsVisible);
    }

    private void findViews() {
        inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Inflating with this view as root attaches the layout and returns this view itself, so
        // the touch listener below is set on the container.
        rootView = inflate(getContext(), R.layout.view_rk_operation_play, this);

        setBackgroundColor(getResources().getColor(R.color.transparent));

        topBar = (RelativeLayout) findViewById(R.id.top_bar);
        backButton = (TextView) findViewById(R.id.back);
        courseNameView = (TextView) findViewById(R.id.course_name);
        shareButton = (TextView) findViewById(R.id.share);
        toggleVideoButton = (TextView) findViewById(R.id.switch_video_visible);
        switchDocButton = (TextView) findViewById(R.id.switch_video_doc);
        bottomBar = (RelativeLayout) findViewById(R.id.bottom_bar);
        playButton = (TextView) findViewById(R.id.play);
        zoomButton = (TextView) findViewById(R.id.zoom);
        danmakuButton = (TextView) findViewById(R.id.switch_danmaku);
        sendButton = (Button) findViewById(R.id.send);
        chatEdit = (EditText) findViewById(R.id.edit_chat);
    }

    private void bindListeners() {
        // 设置根view的触摸事件监听
        rootView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard and flips the bar state; returning false leaves the event
                // unconsumed, so the layout's normal touch handling still runs.
                hideKeyboard();
                controlsVisible = !controlsVisible;
                updateControls(controlsVisible);
                return false;
            }
        });

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        toggleVideoButton.setOnClickListener(this);
        switchDocButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        danmakuButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        chatEdit.setOnClickListener(this);

        chatEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                chatFocused = hasFocus;
            }
        });
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Dispatches by view id; each branch either forwards to the listener or first toggles
        // local state and then reports it.
        int id = view.getId();
        if (id == R.id.back) {
            notifyBack();
        } else if (id == R.id.switch_video_doc) {
            notifySwitchDoc();
        } else if (id == R.id.switch_video_visible) {
            toggleVideo();
        } else if (id == R.id.share) {
            notifyShare();
        } else if (id == R.id.play) {
            togglePlay();
        } else if (id == R.id.zoom) {
            notifyZoom();
        } else if (id == R.id.switch_danmaku) {
            toggleDanmaku();
        } else if (id == R.id.send) {
            sendMessage(chatEdit.getText().toString());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void notifyBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    private void notifySwitchDoc() {
        if (listener != null) {
            listener.onSwitchDoc();
        }
    }

    /**
     * Flips the flag, updates the icon and then reports the new value to the listener.
     */
    private void toggleVideo() {
        videoVisible = !videoVisible;
        updateVideoIcon();
        if (listener != null) {
            listener.onVideoVisibleChanged(videoVisible);
        }
    }

    /**
     * Lets the owner match the icon to outside state without triggering onVideoVisibleChanged;
     * returns this for chaining.
     */
    public RkPlayOperationLayout setVideoVisible(boolean videoVisible) {
        this.videoVisible = videoVisible;
        updateVideoIcon();
        return this;
    }

    private void updateVideoIcon() {
        Drawable drawable;
        if (videoVisible) {
            drawable = getResources().getDrawable(R.drawable.rk_show_video);
            // Compound drawables set this way need explicit bounds; the drawable's minimum size is
            // used as its drawn size.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            toggleVideoButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.rk_hide_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            toggleVideoButton.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void notifyShare() {
        if (listener != null) {
            listener.onShare();
        }
    }

    /**
     * Sets the flag and icon only, with no listener call; playing shows rk_play and paused shows
     * rk_pause, the same mapping togglePlay uses.
     */
    public RkPlayOperationLayout setPlaying(boolean playing) {
        this.playing = playing;
        Drawable drawable;
        if (playing) {
            drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        return this;
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * Click path for the play button: it flips playing, redraws the icon and then reports the new
     * state through onPlayStateChanged.
     */
    private void togglePlay() {
        playing = !playing;
        Drawable drawable;
        if (playing) {
            drawable = getResources().getDrawable(R.drawable.rk_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.rk_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onPlayStateChanged(playing);
        }
    }

    private void notifyZoom() {
        if (listener != null) {
            listener.onZoom();
        }
    }

    /**
     * Danmaku starts on; each click flips it, swaps between the on and off icons and reports the
     * new value.
     */
    private void toggleDanmaku() {
        danmakuOn = !danmakuOn;
        Drawable drawable;
        if (danmakuOn) {
            drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_on);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        } else {
            drawable = getResources().getDrawable(R.drawable.rk_switch_danmaku_off);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            danmakuButton.setCompoundDrawables(drawable, null, null, null);
        }
        if (listener != null) {
            listener.onDanmakuSwitched(danmakuOn);
        }
    }

    private void sendMessage(String message) {
        // Empty input is dropped silently, with no toast and no cooldown update.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // The repeat check runs before the cooldown check, so a repeated message gets the repeat
        // toast even inside the cooldown window.
        if (isRepeatMessage(message)) {
            ToastUtils2.showResToast(getContext(), R.string.cc_chat_not_repeat);
        } else if (isSendCooldown()) {
            // The remaining seconds use long division before rounding: 1200 ms since the last send
            // gives (5000 - 1200) / 1000 = 3.
            ToastUtils2.showToast(getContext(), "您说话太快了，" + Math.round((5000 - sinceLastSend) / 1000) + "秒后才可以发言");
        } else {
            // The cooldown clock restarts only for a message that passed both checks, and it
            // restarts before the listener is called.
            lastSendTime = System.currentTimeMillis();
            if (listener != null) {
                listener.onSendMessage(message);
            }
            // The input is cleared and the keyboard hidden 200 ms later, not at once.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearInput();
                }

            }, 200);
        }
    }

    private boolean isRepeatMessage(String message) {
        // Without a listener, no message counts as a repeat.
        if (listener != null) {
            return listener.isRepeatMessage(message);
        }
        return false;
    }

    private boolean isSendCooldown() {
        // Example: a last send 4000 ms ago gives sinceLastSend 4000, which is within 5000, so
        // sending is blocked; a gap of exactly 5000 ms still blocks.
        sinceLastSend = System.currentTimeMillis() - lastSendTime;
        return sinceLastSend <= 5000;
    }

    private void clearInput() {
        chatEdit.setText("");
        hideKeyboard();
    }

    private void hideKeyboard() {
        // Called on touches of the root and after a successful send.
        inputMethodManager.hideSoftInputFromWindow(chatEdit.getWindowToken(), 0);
    }

    public RkPlayOperationLayout setCourseName(CharSequence courseName) {
        courseNameView.setText(courseName);
        return this;
    }

    public RkPlayOperationLayout setChatText(CharSequence chatText) {
        // Focus is requested first, which fires the focus listener and sets chatFocused, keeping
        // the bottom bar visible.
        chatEdit.requestFocus();
        chatEdit.setText(chatText);
        return this;
    }

    public CharSequence getChatText() {
        return chatEdit.getText();
    }

    /**
     * The index must lie within the current chat text, as EditText.setSelection requires.
     */
    public RkPlayOperationLayout setChatSelection(int index) {
        chatEdit.setSelection(index);
        return this;
    }

    public int getChatSelectionStart() {
        return chatEdit.getSelectionStart();
    }

    public RelativeLayout getBottomBar() {
        return this.bottomBar;
    }

    public RkPlayOperationLayout setChatVisible(boolean visible) {
        chatEdit.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setSendVisible(boolean visible) {
        sendButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setDanmakuVisible(boolean visible) {
        danmakuButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setZoomVisible(boolean visible) {
        zoomButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setToggleVideoVisible(boolean visible) {
        toggleVideoButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    public RkPlayOperationLayout setSwitchDocVisible(boolean visible) {
        switchDocButton.setVisibility(visible ? VISIBLE : GONE);
        return this;
    }

    private void updateControls(boolean visible) {
        topBar.setVisibility(visible ? VISIBLE : GONE);
        // The bottom bar stays visible while the chat field is focused, so hiding the bars removes
        // it only when the user is not typing.
        bottomBar.setVisibility((chatFocused || visible) ? VISIBLE : GONE);
        if (listener != null) {
            listener.onBarStateChanged(visible);
        }
        if (visible) {
            // Any pending hide is removed before reposting, so only one timer is live and the 5
            // second delay restarts from the latest show.
            removeCallbacks(hideControlsTask);
            postDelayed(hideControlsTask, 5000);
        } else {
            // Hiding cancels any pending auto-hide.
            removeCallbacks(hideControlsTask);
        }
    }

    /**
     * The listener may be null; every notify path checks for it before calling.
     */
    public void setListener(PlayOperationListener listener) {
        this.listener = listener;
    }

    public interface PlayOperationListener {
        /**
         * 返回
         */
        void onBack();

        /**
         * 切换文档
         */
        void onSwitchDoc();

        /**
         * 发送消息
         */
        void onSendMessage(String msg);

        /**
         * 分享
         */
        void onShare();

        /**
         * 显示/隐藏视频
         */
        void onVideoVisibleChanged(boolean show);

        /**
         * 发送消息时，判断是否重复消息
         */
        boolean isRepeatMessage(String msg);

        /**
         * 放大
         */
        void onZoom();

        /**
         * 播放/暂停
         */
        void onPlayStateChanged(boolean play);

        /**
         * 开启/关闭弹幕
         */
        void onDanmakuSwitched(boolean on);

        /**
         * 操作栏状态改变
         */
        void onBarStateChanged(boolean state);
    }

}
