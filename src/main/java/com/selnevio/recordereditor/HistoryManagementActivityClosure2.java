package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the history screen.
 */
@NBSInstrumented
class HistoryManagementActivityClosure2 implements View.OnClickListener {
    final HistoryManagementActivity this$0;
    
    HistoryManagementActivityClosure2(HistoryManagementActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No result is set before closing.
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
