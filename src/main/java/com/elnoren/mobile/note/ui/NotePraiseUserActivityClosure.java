package com.elnoren.mobile.note.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler for the activity's back control; it hands the click to the activity's own back
 * handling, so any override there also applies.
 */
@NBSInstrumented
class NotePraiseUserActivityClosure implements View.OnClickListener {
    final NotePraiseUserActivity activity;

    NotePraiseUserActivityClosure(NotePraiseUserActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        // The enter and exit calls bracket the handler body for the instrumentation agent and must
        // stay paired around it.
        NBSActionInstrumentation.onClickEventEnter(v, this);// 统计代码
        activity.onBackPressed();
        NBSActionInstrumentation.onClickEventExit();// 统计代码
    }
}
