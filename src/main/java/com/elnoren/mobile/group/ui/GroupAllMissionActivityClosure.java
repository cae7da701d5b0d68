package com.elnoren.mobile.group.ui;

import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GroupAllMissionActivityClosure implements View.OnClickListener {
    final GroupAllMissionActivity activity;

    GroupAllMissionActivityClosure(GroupAllMissionActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // commitAllowingStateLoss lets the replace go through after state is saved, at the cost of
        // losing it if the activity is restored.
        this.activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, this.activity.operationFragment).commitAllowingStateLoss();
        NBSActionInstrumentation.onClickEventExit();
    }
}
