/*
 * After the parent builds its single mission page, onCreate moves that page's container into a
 * vertical column and adds an operation panel beneath it. Equal weights give each half of the
 * height. The panel's fragment is a GroupMissionFragment for status 1 with the same groupInfo. It
 * is prepared in operationFragment and then placed by calling ShowOperationClickListener.onClick
 * directly, so the field must be set before that call.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * All of a group's missions ("groupInfo"): the page of those not yet started (as GroupMissionActivity, whose
 * status callbacks the pages make) above the operation panel, where ShowOperationClickListener puts the
 * page of the running ones (status 1). Nothing in the first commit starts it.
 */
public class GroupAllMissionActivity extends GroupMissionActivity {

    Fragment operationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must follow super.onCreate, whose content holds this container.
        View page = findViewById(R.id.fragment_container);
        ViewGroup content = (ViewGroup) page.getParent();
        // A view can have only one parent, so the page leaves the content view before joining the
        // column.
        content.removeView(page);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 on both children splits the column evenly.
        column.addView(page, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        FrameLayout panel = new FrameLayout(this);
        panel.setId(R.id.fl_operation);
        column.addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        content.addView(column);
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", getIntent().getParcelableExtra("groupInfo"));
        args.putInt("status", 1);
        // Built before the click below because onClick reads this field.
        operationFragment = new GroupMissionFragment();
        operationFragment.setArguments(args);
        // Invoked directly with the panel instead of a real tap, so the operation page shows at
        // once.
        new ShowOperationClickListener(this).onClick(panel);
    }

    @NBSInstrumented
    static class ShowOperationClickListener implements View.OnClickListener {
        final GroupAllMissionActivity activity;

        ShowOperationClickListener(GroupAllMissionActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // commitAllowingStateLoss lets the replace go through even after the state is saved,
            // losing it on restore rather than throwing.
            this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, this.activity.operationFragment).commitAllowingStateLoss();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
