/*
 * Lets the user pick a timer duration from a fixed set of options in a full-screen overlay window
 * and hands the chosen value to the AudioPlayerManager. setup stores the controller and adds the
 * window. The RecyclerView adapter keeps the highlighted choice in selectedIndex, and both row
 * taps and radio checks update it. OK converts the selected minutes to milliseconds, passes them
 * to the controller and hides the content. Cancel, a tap on the root or the back key only hide the
 * content, and detach removes the window.
 */
package com.elnoren.mobile.audioplayer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 计时窗口：
 */
public class TimerFloatWindow extends FrameLayout {
    /**
     * Each row is {minutes, string resource for its label}; row 0 gives 0 minutes.
     */
    private static int[][] timeOptions = {
            {0, R.string.audio_player_timer_turn_off},
            {10, R.string.audio_player_timer_10min},
            {20, R.string.audio_player_timer_20min},
            {30, R.string.audio_player_timer_30min},
            {60, R.string.audio_player_timer_60min},
    };
    private View rootView;
    private RecyclerView recyclerView;
    private TimeAdapter adapter;
    private Button cancelButton, okButton;
    /**
     * Index into timeOptions for the highlighted row. It starts at 0 and is never reset, so
     * reopening the window shows the last choice.
     */
    private int selectedIndex = 0;
    /**
     * Set by setup; the OK handler calls it, so setup must run before OK is tapped.
     */
    private AudioPlayerManager controller;
    private WindowManager windowManager;


    public TimerFloatWindow(@NonNull Context context) {
        super(context);
        init();
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TimerFloatWindow(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // attachToRoot true makes inflate return this view, so hiding rootView hides all the
        // window content while the window stays added.
        rootView = LayoutInflater.from(getContext())
                .inflate(R.layout.float_window_audio_player_timer, this, true);
        // Taps on the root outside any child that handles them dismiss the content without
        // changing the timer.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hide();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_time);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new TimeAdapter();
        recyclerView.setAdapter(adapter);
        cancelButton = rootView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(clickListener);
        okButton = rootView.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(clickListener);
    }


    public void setup(AudioPlayerManager controller) {
        this.controller = controller;
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int windowType;
        //The 2038 type shows that our overlay should work on Oreo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            windowType = 2038; //TYPE_APPLICATION_OVERLAY
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, windowType, 0,
                PixelFormat.RGBA_8888);
        // The sum equals the bitwise OR here, because the two gravity flags share no bits.
        params.gravity = Gravity.BOTTOM + Gravity.CENTER_HORIZONTAL;
        // Content starts visible as soon as the window is added; hide only makes it invisible and
        // keeps it attached.
        windowManager.addView(this, params);

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            int id = v.getId();
            if (id == R.id.btn_cancel) {
                hide();
            } else if (id == R.id.btn_ok) {
                // Converts minutes to milliseconds. For example, the 30-minute row gives 30 * 60 *
                // 1000 = 1,800,000, and the largest row, 60, gives 3,600,000, well within int
                // range before widening to long; row 0 passes 0.
                long millis = timeOptions[selectedIndex][0] * 60 * 1000;
                controller.setRemainingMillis(millis);
                hide();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Releasing back while the content is shown hides it and consumes the event; otherwise the
        // default dispatch handles the key.
        if (rootView.getVisibility() == VISIBLE && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            rootView.setVisibility(GONE);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void show() {
        rootView.setVisibility(VISIBLE);
    }

    public void hide() {
        rootView.setVisibility(GONE);
    }

    public void detach() {
        windowManager.removeView(this);
    }


    /**
     * Binds one row per timeOptions entry and reads and writes the outer selectedIndex, redrawing
     * every row on a change so exactly one row appears selected.
     */
    class TimeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audioplayer_timer, parent, false);
            return new OptionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            int[] datum = getOption(position);
            OptionViewHolder optionHolder = (OptionViewHolder) holder;
            optionHolder.timeText.setText(datum[1]);
            // A recycled holder still carries the listener from its previous position. Removing it
            // first stops setChecked below from firing it and overwriting selectedIndex with a
            // stale position.
            optionHolder.checkBox.setOnCheckedChangeListener(null);
            // The selected row gets the highlight text color and a checked radio; every other row
            // gets the plain text color and an unchecked radio.
            if (selectedIndex == position) {
                optionHolder.timeText.setTextColor(0xFF5ABCFE);
                optionHolder.checkBox.setChecked(true);
            } else {
                optionHolder.timeText.setTextColor(0xFFFFFFFF);
                optionHolder.checkBox.setChecked(false);
            }
            optionHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a check selects a row; unchecked events are ignored.
                    if (isChecked) {
                        selectedIndex = position;
                        // A full refresh is needed because the previously selected row must also
                        // be redrawn unchecked.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            // Tapping anywhere on the row selects it, the same as checking its radio.
            optionHolder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    selectedIndex = position;
                    adapter.notifyDataSetChanged();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        @Override
        public int getItemCount() {
            return timeOptions.length;
        }

        /**
         * Returns a new two-element array, so writes to the result leave timeOptions unchanged.
         */
        public int[] getOption(int position) {
            return new int[]{timeOptions[position][0], timeOptions[position][1]};
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView timeText;
            RadioButton checkBox;

            public OptionViewHolder(View itemView) {
                super(itemView);
                timeText = itemView.findViewById(R.id.tv_time);
                checkBox = itemView.findViewById(R.id.rb_check);
            }
        }
    }
}
