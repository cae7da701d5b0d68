package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Filter handler for the doc type.
 */
@NBSInstrumented
class NetResourceActivityClosure12 implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure12(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // pageIndex and resourceType are set before loadResourcesByType runs, starting the list at
        // page 1.
        this$0.pageIndex = 1;
        this$0.resourceType = "doc";
        this$0.loadResourcesByType(true);
        NBSActionInstrumentation.onClickEventExit();
    }
}
