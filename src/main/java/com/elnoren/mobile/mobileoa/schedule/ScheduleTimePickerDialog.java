/*
 * Bottom sheet with a 24-hour TimePicker that returns the chosen hour and minute to an
 * OnHappenTimeChosenListener when OK is tapped; back just closes it. Views are inflated and bound
 * in the constructor, so setTime and setListener work before or after show(). Window width, height
 * and gravity are applied in onCreate.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ScheduleTimePickerDialog extends Dialog implements View.OnClickListener {
    public Context context;
    //返回按钮
    public TextView backButton;
    //确定
    public TextView okButton;

    //时间控件
    public TimePicker timePicker;

    //回调
    public OnHappenTimeChosenListener listener;

    public long lastTime;

    public ScheduleTimePickerDialog(Context context) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
    }

    public ScheduleTimePickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        View root = getLayoutInflater().inflate(R.layout.dialog_schedule_happen_time_picker, null);
        // requestWindowFeature has to come before setContentView, or Android rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        bindViews(root);
    }

    /**
     * Expects hour 0–23 and minute 0–59, matching the 24-hour mode set in bindViews.
     */
    public void setTime(int hour, int minute) {
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    public void setListener(OnHappenTimeChosenListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }

    public void setupWindow() {
        Window window = getWindow();
        // Anchored at the bottom, full width, with height wrapping the picker.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    public void bindViews(View root) {
        backButton = root.findViewById(R.id.dialog_happen_time_back);
        timePicker = root.findViewById(R.id.schedule_happen_time_picker);
        okButton = root.findViewById(R.id.happen_time_ok);

        timePicker.setIs24HourView(true);

        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        if (id == R.id.dialog_happen_time_back) {
            dismiss();
        } else if (id == R.id.happen_time_ok) {
            //回调
            listener.onTimeChosen(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnHappenTimeChosenListener {
        void onTimeChosen(int hour, int minute);
    }
}
