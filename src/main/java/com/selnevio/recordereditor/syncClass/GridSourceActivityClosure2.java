package com.selnevio.recordereditor.syncClass;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that calls submit on the grid activity, bracketed by the same instrumentation
 * enter and exit calls.
 */
@NBSInstrumented
class GridSourceActivityClosure2 implements View.OnClickListener {
    final GridSourceActivity activity;

    GridSourceActivityClosure2(GridSourceActivity gridSourceActivity) {
        this.activity = gridSourceActivity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.submit();
        NBSActionInstrumentation.onClickEventExit();
    }
}
