package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ViewSourceWebActivityClosure implements View.OnClickListener {
    final ViewSourceWebActivity activity;

    ViewSourceWebActivityClosure(ViewSourceWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls must stay paired around the handler body.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Closes the source page screen.
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
