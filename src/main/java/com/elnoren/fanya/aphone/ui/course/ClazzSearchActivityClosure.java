package com.elnoren.fanya.aphone.ui.course;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that wraps the activity's handleClick in NBS enter and exit calls.
 */
@NBSInstrumented
class ClazzSearchActivityClosure implements View.OnClickListener {
    final ClazzSearchActivity activity;

    ClazzSearchActivityClosure(ClazzSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // If handleClick throws, onClickEventExit is not reached.
        this.activity.handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }
}
