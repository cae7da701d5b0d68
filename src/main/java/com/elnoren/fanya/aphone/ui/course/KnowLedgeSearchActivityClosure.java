package com.elnoren.fanya.aphone.ui.course;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that forwards to the activity's handleClick, wrapped in the instrumentation enter
 * and exit calls.
 */
@NBSInstrumented
class KnowLedgeSearchActivityClosure implements View.OnClickListener {

    final KnowLedgeSearchActivity activity;

    KnowLedgeSearchActivityClosure(KnowLedgeSearchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit must stay paired around the forwarded call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.activity.handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }

}
