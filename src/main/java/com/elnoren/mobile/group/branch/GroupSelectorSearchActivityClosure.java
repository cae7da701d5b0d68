package com.elnoren.mobile.group.branch;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that refreshes the host activity when the host is usable.
 */
@NBSInstrumented
class GroupSelectorSearchActivityClosure implements android.view.View.OnClickListener {
    final GroupSelectorSearchActivity activity;

    GroupSelectorSearchActivityClosure(GroupSelectorSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Skips the refresh when there is no host or the host is finishing, so a late click does
        // not touch an activity that is being torn down.
        if (this.activity.hostActivity != null && !this.activity.hostActivity.isFinishing()) {
            this.activity.hostActivity.refresh(true);
        }
        // Runs on both paths, so the exit call still matches the enter call even when the refresh
        // is skipped.
        NBSActionInstrumentation.onClickEventExit();
    }
}
