/*
 * Shows a bottom sheet with hour and minute wheels and keeps the selection on one side of a bound.
 * With useMaxLimit true, the wheels start at minTime and cannot pass maxTime. With it false, they
 * start at maxTime and cannot go below minTime. Both arrays are therefore read in either mode and
 * must hold {hour, minute}. The wheel listener keeps selectedHour and selectedMinute up to date,
 * snapping the wheels back when a move crosses the bound. The caller's listener on the submit
 * button reads the result through getSelectedTime.
 */
package com.elnoren.mobile.wifi.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.elnoren.mobile.R;
import com.elnoren.pickerview.lib.WheelView;
import com.elnoren.pickerview.view.TimeWheelPicker;

public class TimePickerDialog extends Dialog {

    /**
     * These are the builder's arrays themselves, not copies, so later changes by the caller are
     * seen here.
     */
    private int[] minTime;
    private int[] maxTime;
    private boolean useMaxLimit;

    private View.OnClickListener clickListener;
    private int selectedHour;
    private int selectedMinute;

    private TimePickerDialog(@NonNull  Context context, TimePickerBuilder builder) {
        super(context, R.style.bottom_dialog_style);

        clickListener = builder.clickListener;
        useMaxLimit = builder.useMaxLimit;
        maxTime = builder.maxTime;
        minTime = builder.minTime;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bottom_timepicker_view);
        initView();
    }

    private void initView() {
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
        // Cancel and submit share one listener, which tells them apart by view id and handles
        // dismissal.
        if (null != clickListener) {
            btnCancel.setOnClickListener(clickListener);
            btnSubmit.setOnClickListener(clickListener);
        }
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }
        WheelView hour1 = (WheelView) findViewById(R.id.hour);
        WheelView min = (WheelView) findViewById(R.id.min);
        final TimeWheelPicker picker = new TimeWheelPicker(hour1, min);
        picker.setLabelCentered(Boolean.valueOf(false));
        picker.setHourGravity(Gravity.CENTER);
        picker.setMinuteGravity(Gravity.CENTER);
        picker.setLabelGravity(Gravity.CENTER);
        picker.setCyclic(true);
        picker.setLabels("  ", " ");
        picker.setMinuteOffset(50);
        picker.setHourOffset(50);
        // The fields are set here as well as on the wheels, so getSelectedTime is correct even if
        // the user never scrolls.
        if (useMaxLimit) {
            selectedHour = minTime[0];
            selectedMinute = minTime[1];
            picker.setTime(minTime[0], minTime[1]);
        } else {
            selectedHour = maxTime[0];
            selectedMinute = maxTime[1];
            picker.setTime(maxTime[0], maxTime[1]);
        }
        // Snap the wheels back to the bound whenever the selection crosses it.
        picker.setOnTimeChangedListener(new TimeWheelPicker.OnTimeChangedListener() {
            @Override
            public void onHourChanged(int hour) {

                // Min-bound mode, for example with minTime {9, 30}. Scrolling to hour 8, or to
                // hour 9 while the minute is 15, snaps to 9:30. Scrolling to hour 10 is accepted
                // and keeps the current minute.
                if (!useMaxLimit) {
                    if (hour < minTime[0] || hour == minTime[0] && selectedMinute < minTime[1]) {
                        picker.setTime(minTime[0], minTime[1]);
                        selectedHour = minTime[0];
                        selectedMinute = minTime[1];
                    } else {
                        selectedHour = hour;
                    }
                } else {
                    // Mirror case, for example with maxTime {18, 0}. Hour 19, or hour 18 with
                    // minute 20, snaps to 18:00.
                    if (hour > maxTime[0] || hour == maxTime[0] && selectedMinute > maxTime[1]) {
                        picker.setTime(maxTime[0], maxTime[1]);
                        selectedHour = maxTime[0];
                        selectedMinute = maxTime[1];
                    } else {
                        selectedHour = hour;
                    }
                }
            }

            @Override
            public void onMinuteChanged(int minute) {

                if (!useMaxLimit) {
                    // Minutes are limited only when the hour equals the bound's hour. With minTime
                    // {9, 30} and hour 9, minute 10 snaps to 9:30. selectedHour needs no update
                    // because it already equals 9.
                    if (selectedHour == minTime[0] && minute < minTime[1]) {
                        picker.setTime(minTime[0], minTime[1]);
                        selectedMinute = minTime[1];
                    } else {
                        selectedMinute = minute;
                    }
                } else {
                    if (selectedHour == maxTime[0] && minute > maxTime[1]) {
                        picker.setTime(maxTime[0], maxTime[1]);
                        selectedMinute = maxTime[1];
                    } else {
                        selectedMinute = minute;
                    }
                }
            }
        });
    }

    /**
     * Returns a new {hour, minute} array built from the last accepted wheel values.
     */
    public int[] getSelectedTime() {
        return new int[]{selectedHour, selectedMinute};
    }

    public static class TimePickerBuilder {
        private Context context;
        private String label;
        private View.OnClickListener clickListener;
        private int[] minTime;
        private int[] maxTime;
        private boolean useMaxLimit;

        public TimePickerBuilder(Context context) {
            this.context = context;
        }

        public TimePickerBuilder setLabel(String label) {
            this.label = label;
            return this;
        }

        /**
         * True enforces maxTime as the upper bound and starts at minTime. False enforces minTime
         * and starts at maxTime.
         */
        public TimePickerBuilder setUseMaxLimit(boolean max) {
            this.useMaxLimit = max;
            return this;
        }

        public TimePickerBuilder setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public TimePickerBuilder setMinTime(int[] minTime) {
            this.minTime = minTime;
            return this;
        }

        public TimePickerBuilder setMaxTime(int[] maxTime) {
            this.maxTime = maxTime;
            return this;
        }

        public TimePickerDialog build() {
            return new TimePickerDialog(context, this);
        }
    }
}
