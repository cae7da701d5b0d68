package com.elnoren.mobile.live;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that closes the activity. The enter and exit calls must stay paired around the
 * work for the instrumentation.
 */
@NBSInstrumented
class LaunchLiveActivityClosure implements android.view.View.OnClickListener {
    final LaunchLiveActivity activity;

    LaunchLiveActivityClosure(LaunchLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
