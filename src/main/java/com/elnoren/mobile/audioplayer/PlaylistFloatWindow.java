/*
 * Shows the playlist in a full-screen overlay window added through the WindowManager, with a
 * title, a list of audio items and buttons for order, repeat mode and close. showIn must run
 * before the controller-dependent methods, because it stores the AudioPlayerManager and the
 * WindowManager that item clicks, active-row lookup, updateOrderIcon and detach use. When the
 * controller's loop flag is off, the displayed rows are treated as the playlist in reverse. Row
 * positions are then mirrored to playlist indices in both directions: taps to play, and the active
 * index to the highlighted row. Showing and hiding only toggle the content's visibility; the
 * window stays added until detach.
 */
package com.elnoren.mobile.audioplayer;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.library.widget.Toaster;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 播放列表浮动窗口
 */
public class PlaylistFloatWindow extends FrameLayout {
    private TextView titleView;
    private Button closeButton;
    private ListView listView;
    private PlaylistAdapter adapter;
    /**
     * This list instance is handed to the adapter in init; setPlaylist, clear and reverseOrder
     * change it in place so the adapter keeps seeing the same list.
     */
    private List<Audio> audios = new ArrayList<>();
    /**
     * Null until showIn; the click handlers, positionProvider and updateOrderIcon all dereference
     * it.
     */
    private AudioPlayerManager controller;
    private WindowManager windowManager;
    // 播放控制点击回调
    private PlayCallbacks playCallbacks;
    private boolean visible = true;
    private View rootView;
    private ImageView orderButton;
    // 重复模式
    private ImageView repeatButton;

    /**
     * 窗口内部控件点击事件回调
     */
    private OnClickListener controlClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btn_close) {
                rootView.setVisibility(View.GONE);
            } else if (id == R.id.iv_list_order) {
                controller.toggleLoop();
            } else if (id == R.id.iv_repeat) {
                controller.switchPlayMode();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Maps a tapped row to a playlist index. With loop enabled the row is the index; otherwise the
     * shown order is reversed, so with 5 items row 0 plays index 5 - 0 - 1 = 4.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Rapid repeat taps are dropped, and the exit hook is still called so the
            // instrumentation enter and exit calls stay paired.
            if (CommonUtils.isFastClick()) {
                NBSActionInstrumentation.onItemClickExit();
                return;
            }
            if (playCallbacks != null) {
                if (controller.isLoopEnabled()) {
                    playCallbacks.onPlayIndex(position);
                } else {
                    // 非顺序播放，都需要倒序播放
                    playCallbacks.onPlayIndex(controller.getPlaylist().size() - position - 1);
                }
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * Tells the adapter which row to mark as active, converting the controller's playlist index
     * with the same mirroring as item clicks (5 items, active index 1, loop off gives row 3).
     */
    private PlaylistAdapter.PlaylistItemProvider positionProvider = new PlaylistAdapter.PlaylistItemProvider() {
        @Override
        public int getActiveIndex() {
            int position = controller.getActiveIndex();
            if (!controller.isLoopEnabled()) {
                // 如果不循环，则是倒序播放的
                position = controller.getPlaylist().size() - position - 1;
            }
            return position;
        }

        @Override
        public Audio getActiveAudio() {
            return null;
        }
    };

    public PlaylistFloatWindow(@NonNull Context context) {
        super(context);
        init();
    }

    public PlaylistFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlaylistFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        // With attachToRoot true, inflate returns this view itself, so rootView is the window's
        // own view and hiding it leaves the window attached but invisible.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.playlist_window, this, true);
        // Taps that land on the root rather than on a child that handles them close the list.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hide();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        titleView = rootView.findViewById(R.id.tv_title);
        closeButton = rootView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(controlClickListener);

        listView = rootView.findViewById(R.id.lv_playlist);
        adapter = new PlaylistAdapter(getContext(), audios);
        adapter.setItemProvider(positionProvider);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        orderButton = rootView.findViewById(R.id.iv_list_order);
        orderButton.setOnClickListener(controlClickListener);
        repeatButton = rootView.findViewById(R.id.iv_repeat);
        repeatButton.setOnClickListener(controlClickListener);
    }


    /**
     * Passes the flag to the adapter and redraws every row.
     */
    public void setAscending(boolean value) {
        adapter.setAnimationEnabled(value);
        adapter.notifyDataSetChanged();
    }

    /**
     * 窗口定位显示
     */
    public void showIn(AudioPlayerManager controller, boolean isLoopEnabled) {
        this.controller = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // Below Android O the phone window type is used; from O on, the overlay type (2038) is
        // used for windows drawn over other apps.
        int windowType;
        //The 2038 type shows that our overlay should work on Oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = 2038; //TYPE_APPLICATION_OVERLAY
        }
        // The window is full screen with an alpha-capable pixel format; flags of 0 leave it
        // focusable, which lets dispatchKeyEvent receive the back key.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, windowType, 0,
                PixelFormat.RGBA_8888);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        windowManager.addView(this, params);
        // The window is always added, but its content stays visible only when the caller passes
        // isLoopEnabled as true.
        if (!isLoopEnabled) {
            rootView.setVisibility(GONE);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing back while the content is shown hides it and consumes the event; any other
        // key, or back while hidden, goes to the default dispatch.
        if (rootView.getVisibility() == VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            rootView.setVisibility(GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 设置播放模式图标
     *
     * @param which 播放模式
     */
    public void setRepeatMode(int which) {
        // Only 0 (list order), 1 (single repeat) and 2 (shuffle) change the icon and show a toast;
        // any other value does nothing.
        switch (which) {
            case 0:
                repeatButton.setImageResource(R.drawable.ic_audio_player_repeat_list_white_24dp);
                Toaster.showText(getContext(), "已切换到顺序播放模式");
                break;
            case 2:
                repeatButton.setImageResource(R.drawable.ic_audio_player_repeat_shuffle_white_24dp);
                Toaster.showText(getContext(), "已切换到随机播放模式");
                break;
            case 1:
                repeatButton.setImageResource(R.drawable.ic_audio_player_repeat_one_white_24dp);
                Toaster.showText(getContext(), "已切换到单曲循环模式");
                break;
        }
    }

    public void setPlayCallbacks(PlayCallbacks callbacks) {
        this.playCallbacks = callbacks;
    }

    /**
     * 展示窗口
     */
    public void show() {
        rootView.setVisibility(VISIBLE);
        // Scrolls to the displayed row given by positionProvider, the same row that is highlighted.
        listView.setSelection(positionProvider.getActiveIndex());
    }

    /**
     * 隐藏窗口
     */
    public void hide() {
        rootView.setVisibility(GONE);
    }

    /**
     * 是否展示
     *
     * @return true - 展示
     */
    public boolean isShowing() {
        return rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * 播放列表数据设置
     */
    public void setPlaylist(String title, List<Audio> dataset) {
        // A null title falls back to the default heading; a null dataset makes addAll throw
        // NullPointerException.
        titleView.setText(title == null ? "播放列表" : title);
        // Clear and refill rather than reassign, since the adapter holds this list instance.
        audios.clear();
        audios.addAll(dataset);
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("ConstantConditions")
    public void reverseOrder() {
        // Reverses the shared list in place; calling it twice restores the original order.
        Collections.reverse(audios);
        refresh();
    }


    /**
     * Shows the ascending icon when loop is enabled and the descending icon otherwise, matching
     * the mirrored row order; the controller must already be set by showIn.
     */
    public void updateOrderIcon() {
        if (controller.isLoopEnabled()) {
            orderButton.setImageResource(R.drawable.ic_audio_player_list_asc_19dp);
        } else {
            orderButton.setImageResource(R.drawable.ic_audio_player_list_desc_19dp);
        }
    }

    /**
     * 清空窗口数据
     */
    public void clear() {
        // Resets to the default heading and empties the shared list, so the adapter shows no rows.
        titleView.setText("播放列表");
        audios.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Uses the WindowManager obtained in showIn, so it must follow a showIn call.
     */
    public void detach() {
        windowManager.removeView(this);
    }
}
