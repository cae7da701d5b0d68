package com.selnevio.recordereditor.syncClass;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that calls submitSelection on the list activity, between the instrumentation enter
 * and exit calls.
 */
@NBSInstrumented
class PptListActivityClosure2 implements View.OnClickListener {
    final PptListActivity activity;

    PptListActivityClosure2(PptListActivity pptListActivity) {
        this.activity = pptListActivity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.submitSelection();
        NBSActionInstrumentation.onClickEventExit();
    }
}
