package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Filter handler for the image type.
 */
@NBSInstrumented
class NetResourceActivityClosure11 implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure11(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // pageIndex and resourceType are set before loadResourcesByType runs, starting the list at
        // page 1.
        this$0.pageIndex = 1;
        this$0.resourceType = "image";
        this$0.loadResourcesByType(true);
        NBSActionInstrumentation.onClickEventExit();
    }
}
