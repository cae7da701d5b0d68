package com.selnevio.recordereditor.syncClass;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the list activity; the enter call must come before finish and the exit
 * call after.
 */
@NBSInstrumented
class PptListActivityClosure implements View.OnClickListener {
    final PptListActivity activity;

    PptListActivityClosure(PptListActivity pptListActivity) {
        this.activity = pptListActivity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
