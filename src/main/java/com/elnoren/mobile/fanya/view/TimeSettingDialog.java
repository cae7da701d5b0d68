/*
 * A bottom-anchored dialog for choosing a duration on three wheels: days, hours and minutes. The
 * first day entry stands for no time limit; choosing it hides the hour and minute wheels behind
 * cover views. The day and hour listeners add or remove the "0分钟" entry at the head of the minute
 * list, so a total of zero days and zero hours cannot also have zero minutes. lastMinuteIndex
 * keeps the chosen minute value while that list changes length. setDuration preloads the wheels
 * from milliseconds, and the confirm button reports wheel positions to TimeSelectListener before
 * dismissing.
 */
package com.elnoren.mobile.fanya.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.core.AppContextHolder;
import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论时间设置对话框
 */
public class TimeSettingDialog {
    /**
     * Marker compared with the first minute item to tell whether the zero-minute entry is
     * currently in minuteItems.
     */
    private static final String zeroMinuteText = "0分钟";
    private TimeSelectListener listener;
    private View hourCoverView, minCoverView;
    private final Context context;
    private Dialog dialog;

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    private List<String> dayItems = new ArrayList<>();
    private List<String> hourItems = new ArrayList<>();
    private List<String> minuteItems = new ArrayList<>();

    /**
     * Holds the selected minute value, not the wheel position. For example, if "5分钟" sits at
     * position 4 because the zero entry was removed, this is 5.
     */
    private int lastMinuteIndex = 0;

    /**
     * initView must run first, because initData fills the wheels that initView looks up.
     */
    public TimeSettingDialog(@NonNull Context context) {
        this.context = context;
        initView();
        initData();
    }

    private void initView() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_topic_discussion_time_setting, null);
        dialog = new Dialog(context, R.style.NoBoundDialog);
        Window window = dialog.getWindow();
        dialog.setContentView(root);
        // Closing by an outside touch also goes through the dismiss listener, so onDismiss fires
        // for every way of closing.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        // getWindow can return null, so the bottom gravity and full-width sizing are applied only
        // when a window exists.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.FILL_PARENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        root.findViewById(R.id.btnCancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dayWheel = root.findViewById(R.id.wvDay);
        hourWheel = root.findViewById(R.id.wvHour);
        minuteWheel = root.findViewById(R.id.wvMin);
        hourCoverView = root.findViewById(R.id.tvHourCoverView);
        minCoverView = root.findViewById(R.id.tvMinCoverView);
        root.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (listener != null) {
                    int dayIndex = dayWheel.getCurrentItem();
                    int hourIndex = hourWheel.getCurrentItem();
                    int minuteIndex = minuteWheel.getCurrentItem();
                    // without the "0分钟" entry the index is one below the minute value
                    if (!StringUtils.isEqual(minuteItems.get(0), zeroMinuteText)) {
                        minuteIndex += 1;
                    }
                    // Index 0 means no limit. The hidden wheels may still hold earlier positions,
                    // so hour and minute are forced to 0.
                    if (dayIndex == 0) {
                        minuteIndex = 0;
                        hourIndex = 0;
                    }
                    // dayIndex is still shifted by one: index 1 is the zero-days entry.
                    listener.onTimeSelected(dayIndex, hourIndex, minuteIndex);
                }
                // Dismissing after the callback means onTimeSelected always reaches the listener
                // before onDismiss.
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        dayWheel.setOnItemSelectedListener(new com.elnoren.pickerview.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                if (i == 0) {
                    hourCoverView.setVisibility(View.VISIBLE);
                    hourWheel.setVisibility(View.GONE);
                    minCoverView.setVisibility(View.VISIBLE);
                    minuteWheel.setVisibility(View.GONE);
                } else {
                    // Index 1 is the zero-days entry. Together with hour 0, the zero-minute option
                    // has to go, or the user could pick an empty duration.
                    if (i == 1) {
                        if (hourWheel.getCurrentItem() == 0) {
                            if (StringUtils.isEqual(minuteItems.get(0), zeroMinuteText)) {
                                minuteItems.remove(0);
                                setupWheel(minuteWheel, minuteItems);
                                // With value 0 there is no matching entry left, so the first item
                                // (1 minute) is selected. Otherwise the position is one below the
                                // value.
                                if (lastMinuteIndex == 0) {
                                    minuteWheel.setCurrentItem(0);
                                } else {
                                    minuteWheel.setCurrentItem(lastMinuteIndex - 1);
                                }
                            }
                        }
                    } else {
                        // Day counts above zero allow zero minutes again. The entry is restored at
                        // position 0, so the stored value is once more the wheel position.
                        if (!StringUtils.isEqual(minuteItems.get(0), zeroMinuteText)) {
                            minuteItems.add(0, zeroMinuteText);
                            setupWheel(minuteWheel, minuteItems);
                            minuteWheel.setCurrentItem(lastMinuteIndex);
                        }
                    }
                    hourCoverView.setVisibility(View.GONE);
                    hourWheel.setVisibility(View.VISIBLE);
                    minCoverView.setVisibility(View.GONE);
                    minuteWheel.setVisibility(View.VISIBLE);
                }
            }
        });
        hourWheel.setOnItemSelectedListener(new com.elnoren.pickerview.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                if (i == 0) {//小时为0
                    // Only the combination of zero days and zero hours removes the zero-minute
                    // entry.
                    if (dayWheel.getCurrentItem() == 1) {//并且天为1
                        if (StringUtils.isEqual(minuteItems.get(0), zeroMinuteText)) {
                            minuteItems.remove(0);
                            setupWheel(minuteWheel, minuteItems);
                            if (lastMinuteIndex == 0) {
                                minuteWheel.setCurrentItem(lastMinuteIndex);
                            } else {
                                // Example: lastMinuteIndex 5 becomes position 4 once "0分钟" is
                                // gone.
                                minuteWheel.setCurrentItem(lastMinuteIndex - 1);
                            }
                        }
                    }
                } else {
                    if (!StringUtils.isEqual(minuteItems.get(0), zeroMinuteText)) {
                        minuteItems.add(0, zeroMinuteText);
                        setupWheel(minuteWheel, minuteItems);
                        minuteWheel.setCurrentItem(lastMinuteIndex);
                    }
                }
            }
        });
        minuteWheel.setOnItemSelectedListener(new com.elnoren.pickerview.listener.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int i) {
                // This records the minute value, so one is added when "0分钟" is not currently in
                // the list.
                lastMinuteIndex = StringUtils.isEqual(minuteItems.get(0), zeroMinuteText) ? i : i + 1;
            }
        });
    }

    private void initData() {
        dayItems.add(AppContextHolder.getString(R.string.stop_by_self));
        // Day positions 1 to 31 hold 0 to 30 days, after the no-limit entry at position 0.
        for (int i = 0; i <= 30; i++) {
            dayItems.add(i + AppContextHolder.getString(R.string.persioninfo_userflower_day));
        }
        for (int i = 0; i < 24; i++) {
            hourItems.add(i + AppContextHolder.getString(R.string.persioninfo_userflower_hour));
        }
        for (int i = 0; i < 60; i++) {
            minuteItems.add(i + AppContextHolder.getString(R.string.persioninfo_userflower_min));
        }

        setupWheel(dayWheel, dayItems);
        setupWheel(hourWheel, hourItems);
        setupWheel(minuteWheel, minuteItems);
    }

    /**
     * A fresh adapter is built on every call, so changes to minuteItems show only after this runs
     * again. Null or empty lists leave the wheel as it is.
     */
    private void setupWheel(com.elnoren.pickerview.lib.WheelView wheel, List<String> itemData) {
        if (wheel == null || itemData == null || itemData.isEmpty()) {
            return;
        }
        com.elnoren.pickerview.adapter.ListWheelAdapter<String> adapter = new com.elnoren.pickerview.adapter.ListWheelAdapter<>(itemData, itemData.size());
        wheel.setAdapter(adapter);
        wheel.setCyclic(false);
        wheel.setGravity(Gravity.CENTER);
        wheel.setTextColorOut(Color.parseColor("#808080"));
        wheel.setTextColorCenter(Color.parseColor("#0099ff"));
        wheel.setTextSize(20);
        wheel.setDividerColor(Color.parseColor("#FFFFFFFF"));
    }

    public void setDuration(long duration) {
        // A negative duration selects the no-limit entry and hides the hour and minute wheels,
        // just as picking day index 0 does.
        if (duration < 0) {
            dayWheel.setCurrentItem(0);
            hourCoverView.setVisibility(View.VISIBLE);
            hourWheel.setVisibility(View.GONE);
            hourWheel.setCurrentItem(0);
            minCoverView.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.GONE);
            minuteWheel.setCurrentItem(0);
        } else {
            long dayInt = 0, hourInt = 0, minInt = 0;
            // Example: 90,061,000 ms gives 1 day, then 3,661,000 ms remains, giving 1 hour and 1
            // minute. The wheels land on day position 2, hour 1 and minute 1.
            if (duration >= 24 * 3600 * 1000) {
                dayInt = duration / (24 * 3600 * 1000);
            }
            // day index 0 is the "stop by self" entry, so days are shifted by one
            dayInt += 1;
            duration = duration % (24 * 3600 * 1000);
            if (duration >= 3600 * 1000) {
                hourInt = duration / (3600 * 1000);
            }
            duration = duration % (3600 * 1000);
            if (duration >= 60 * 1000) {
                minInt = duration / (60 * 1000);
            }
            // lastMinuteIndex is always updated, so a zero-minute duration resets it to 0.
            lastMinuteIndex = (int) minInt;
            minuteWheel.setCurrentItem((int) minInt);
            dayWheel.setCurrentItem((int) dayInt);
            hourWheel.setCurrentItem((int) hourInt);
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void setListener(TimeSelectListener listener) {
        this.listener = listener;
    }

    public interface TimeSelectListener {
        void onDismiss();

        void onTimeSelected(int day, int hour, int min);
    }
}
