/*
 * Lets the user pick a schedule priority from three rows, none (0), medium (1) and high (2), each
 * backed by a CheckBox. Views are built in onCreate, so setPriority works only after the dialog
 * has been created, for example after show(). Tapping a row updates the boxes, reports that value
 * at once through OnPriorityChosenListener and closes the dialog; Done instead reports the value
 * given to setPriority.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 日程优先级设置dialog
 * */
@NBSInstrumented
public class SchedulePriorityDialog extends Dialog implements View.OnClickListener {
    public Context context;

    //三个选项
    public CheckBox noCheckBox;
    public CheckBox highCheckBox;

    public CheckBox midCheckBox;

    public TextView cancelButton;
    public TextView doneButton;

    /**
     * Value last given to setPriority; it is what Done reports.
     */
    public int priority;

    public OnPriorityChosenListener listener;

    public SchedulePriorityDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public SchedulePriorityDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * Any value other than 0 or 1 checks high. Only the matching box is set here; the other two
     * are not cleared.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        if (this.priority == 0) {
            noCheckBox.setChecked(true);
        } else if (priority == 1) {
            midCheckBox.setChecked(true);
        } else {
            highCheckBox.setChecked(true);
        }
    }

    public void setListener(OnPriorityChosenListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
    }



    public void setupWindow() {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_priority_check_layout, null);
        setContentView(root);
        bindViews(root);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    void bindViews(View root) {
        RelativeLayout highLayout = root.findViewById(R.id.rl_priority_high);
        RelativeLayout midLayout = root.findViewById(R.id.rl_priority_mid);
        RelativeLayout noLayout = root.findViewById(R.id.rl_priority_no);
        highCheckBox = root.findViewById(R.id.priority_high_cb);
        midCheckBox = root.findViewById(R.id.priority_mid_cb);
        noCheckBox = root.findViewById(R.id.priority_no_cb);
        cancelButton = root.findViewById(R.id.set_priority_cancle);
        doneButton = root.findViewById(R.id.set_priority_done);
        highLayout.setOnClickListener(this);
        midLayout.setOnClickListener(this);
        noLayout.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int id = v.getId();
        // Each row unchecks the other two so only one box is ticked, then reports 2, 1 or 0 at
        // once.
        if (id == R.id.rl_priority_high) {
            highCheckBox.setChecked(true);
            midCheckBox.setChecked(false);
            noCheckBox.setChecked(false);
            listener.onPriorityChosen(2);
        } else if (id == R.id.rl_priority_mid) {
            highCheckBox.setChecked(false);
            midCheckBox.setChecked(true);
            noCheckBox.setChecked(false);
            listener.onPriorityChosen(1);
        } else if (id == R.id.rl_priority_no) {
            highCheckBox.setChecked(false);
            midCheckBox.setChecked(false);
            noCheckBox.setChecked(true);
            listener.onPriorityChosen(0);
        } else if (id == R.id.set_priority_cancle) {
            dismiss();
        } else if (id == R.id.set_priority_done) {
            listener.onPriorityChosen(priority);
            dismiss();
        }
        // Runs after every branch, so any click, rows included, closes the dialog; the extra
        // dismiss after cancel or done has no further effect.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnPriorityChosenListener {
        void onPriorityChosen(int priority);
    }
}
