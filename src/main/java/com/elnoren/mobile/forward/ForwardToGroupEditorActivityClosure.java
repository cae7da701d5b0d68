package com.elnoren.mobile.forward;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ForwardToGroupEditorActivityClosure implements View.OnClickListener {
    final ForwardToGroupEditorActivity activity;

    ForwardToGroupEditorActivityClosure(ForwardToGroupEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.handleClick();
        NBSActionInstrumentation.onClickEventExit();
    }
}
