package com.elnoren.mobile.group.branch;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that hands the click on to the activity's handleClick.
 */
@NBSInstrumented
class GroupSearchActivityClosure implements android.view.View.OnClickListener {
    final GroupSearchActivity activity;

    GroupSearchActivityClosure(GroupSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit calls bracket the handler for instrumentation and must stay paired around
        // it.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.activity.handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }
}
