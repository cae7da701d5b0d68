package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class WebPageActivityClosure4 implements View.OnClickListener {
    final WebPageActivity activity;
    
    WebPageActivityClosure4(WebPageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Enter and exit calls wrap the click for instrumentation.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Leaves the web page screen.
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
