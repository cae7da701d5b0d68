package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ViewImageActivityClosure2 implements View.OnClickListener {
    final ViewImageActivity activity;
    
    ViewImageActivityClosure2(ViewImageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler so the click is timed; keep them first and
        // last.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Closes the image viewer.
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
