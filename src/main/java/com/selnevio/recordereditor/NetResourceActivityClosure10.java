package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Filter handler for all types.
 */
@NBSInstrumented
class NetResourceActivityClosure10 implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure10(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Paging restarts at page 1 whenever the filter changes.
        this$0.pageIndex = 1;
        // An empty type clears the filter, and this path calls loadResources, not
        // loadResourcesByType.
        this$0.resourceType = "";
        this$0.loadResources(true);
        NBSActionInstrumentation.onClickEventExit();
    }
}
