/*
 * Rebuilds its children in code from a list of approval steps. For a non-null list it adds a grey
 * 8dp strip, an approval-process title and one ApprovalFlowItemView per step, in list order.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.bean.ApproveFlow;
import com.gartetor.util.DensityUtils;

import java.util.List;

public class ApprovalFlowView extends LinearLayout {

    public ApprovalFlowView(Context context) {
        super(context);
    }


    public ApprovalFlowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setApproveFlows(List<ApproveFlow> approveFlows) {
        // Clearing first makes a repeated call replace the old rows instead of appending to them;
        // a null list leaves the view empty.
        removeAllViews();
        if (approveFlows != null) {
            ViewGroup.LayoutParams wrapParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(getContext(), 8f));
            View view = new View(getContext());
            view.setBackgroundColor(0xfff0eff5);
            view.setPadding(0, DensityUtils.dp2px(getContext(), 20f), 0, DensityUtils.dp2px(getContext(), 10f));
            addView(view, wrapParams2);

            // This one params object is shared by the title and every row, so changing it would
            // affect all of them.
            ViewGroup.LayoutParams wrapParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(getContext());
            textView.setText(R.string.approval_process);
            textView.setTextSize(15f);
            textView.setTextColor(0xff333333);
            textView.setPadding(DensityUtils.dp2px(getContext(), 15f), DensityUtils.dp2px(
                    getContext(), 20f), DensityUtils.dp2px(getContext(), 15f), DensityUtils.dp2px(getContext(), 10f));
            addView(textView, wrapParams);
            // An empty list still shows the strip and the title, just with no rows under them.
            for (int i = 0; i < approveFlows.size(); i++) {
                ApproveFlow approveFlow = approveFlows.get(i);
                ApprovalFlowItemView itemView = new ApprovalFlowItemView(getContext());
                itemView.setApproveFlow(approveFlow);
                itemView.setPadding(DensityUtils.dp2px(getContext(), 12f), 0,
                        DensityUtils.dp2px(getContext(), 12f), 0);
                addView(itemView, wrapParams);
            }
        }

        requestLayout();

    }

}
