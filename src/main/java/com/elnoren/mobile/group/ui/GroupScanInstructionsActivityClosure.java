package com.elnoren.mobile.group.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class GroupScanInstructionsActivityClosure implements View.OnClickListener {
    final GroupScanInstructionsActivity activity;

    GroupScanInstructionsActivityClosure(GroupScanInstructionsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Handles the click the same way as the system back key.
        this.activity.onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }
}
