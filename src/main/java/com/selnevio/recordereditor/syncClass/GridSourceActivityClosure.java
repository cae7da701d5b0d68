package com.selnevio.recordereditor.syncClass;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the grid activity, wrapped in the instrumentation enter and exit calls
 * so the tap is recorded.
 */
@NBSInstrumented
class GridSourceActivityClosure implements View.OnClickListener {
    final GridSourceActivity activity;

    GridSourceActivityClosure(GridSourceActivity gridSourceActivity) {
        this.activity = gridSourceActivity;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
