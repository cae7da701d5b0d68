/*
 * Shows a full-width popup with four radio buttons for the schedule sort order, preselected from
 * the integer preference ScheduleSortFlag (0 default, 1 happen time, 2 label, 3 priority).
 * Checking another option calls the matching SortChangeListener method. The popup only reads the
 * preference, so recording the choice is left to the listener. Tapping the close zone or outside
 * the popup dismisses it.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.elnoren.mobile.R;
import com.elnoren.mobile.util.PreferenceUtils;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ScheduleSortPopup extends PopupWindow implements View.OnClickListener,  RadioGroup.OnCheckedChangeListener {

    public Context context;
    public Activity activity;

    public RadioGroup sortGroup;

    public SortChangeListener listener;

    public void setListener(SortChangeListener listener) {
        this.listener = listener;
    }

    public ScheduleSortPopup(Activity context) {
        this.context = context;
        this.activity = context;
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_schedule_sort_data_pop, null);
        LinearLayout closeZone = (LinearLayout) view.findViewById(R.id.sort_close_zone);
        sortGroup = (RadioGroup) view.findViewById(R.id.schedule_sort_rg);

        // A flag outside 0 to 3 leaves no button checked.
        int flag = PreferenceUtils.getInt(this.context, "ScheduleSortFlag", 0);
        if (flag == 0) {
            sortGroup.check(R.id.rb_default_sort);
        } else if(flag == 1) {
            sortGroup.check(R.id.rb_happentiem_sort);
        } else if(flag == 2) {
            sortGroup.check(R.id.rb_label_sort);
        } else if(flag == 3) {
            sortGroup.check(R.id.rb_priority_sort);
        }
        // The listener is attached after the initial check, so preselecting does not fire a sort
        // callback.
        sortGroup.setOnCheckedChangeListener(this);


        closeZone.setOnClickListener(this);
        this.setOutsideTouchable(true);
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Semi-transparent black background, with alpha 0x73 in ARGB form.
        ColorDrawable dw = new ColorDrawable(0x73000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.sort_close_zone) {
            dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_default_sort) {
            // Each branch checks listener for null, so the popup works with no listener set and
            // choices are then ignored.
            if (listener != null) {
                listener.onSortByDefault();
            }
        } else if (checkedId == R.id.rb_happentiem_sort) {
            if (listener != null) {
                listener.onSortByHappentime();
            }
        } else if (checkedId == R.id.rb_label_sort) {
            if (listener != null) {
                listener.onSortByLabel();
            }
        } else if (checkedId == R.id.rb_priority_sort) {
            if (listener != null) {
                listener.onSortByPriority();
            }
        }
    }

    public void showAt(View owner) {
        // Before API 24 the popup drops down under owner; from API 24 it is placed at an absolute
        // screen position at the owner's bottom edge, e.g. owner top at y 200 with height 100
        // gives 300.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            this.showAsDropDown(owner, 0, 0);
        } else {
            int[] location = new int[2];
            owner.getLocationOnScreen(location);
            int height = owner.getHeight() + location[1];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // From API 25 the height is set to the display height minus that offset, e.g.
                // 1920 - 300 = 1620.
                this.setHeight(((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight() - height);
            }

            // Gravity 0 with x 0 puts the popup's left edge at the screen's left and its top at
            // the owner's bottom.
            this.showAtLocation(owner, 0, 0, height);
        }
    }

    /**
     * Positioning is left to PopupHelper.showAnchored, given the stored activity.
     */
    public void showAnchored(View anchor) {
        com.gartetor.widget.popup.PopupHelper.showAnchored(activity, anchor, this);
    }


    public interface SortChangeListener {
        void onSortByDefault();
        void onSortByHappentime();
        void onSortByLabel();
        void onSortByPriority();
    }
}
