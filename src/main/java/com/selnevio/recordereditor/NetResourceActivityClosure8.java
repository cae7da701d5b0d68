package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the resource screen.
 */
@NBSInstrumented
class NetResourceActivityClosure8 implements View.OnClickListener {
    final NetResourceActivity this$0;
    
    NetResourceActivityClosure8(NetResourceActivity netResourceActivity) {
        this$0 = netResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No result is set, so the caller receives nothing from this path.
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
