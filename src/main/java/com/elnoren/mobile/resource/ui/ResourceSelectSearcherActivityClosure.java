package com.elnoren.mobile.resource.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that reports through the activity's resultCallback with -1 when one is set,
 * otherwise sets result 0 and finishes the activity.
 */
@NBSInstrumented
class ResourceSelectSearcherActivityClosure implements View.OnClickListener {
    final ResourceSelectSearcherActivity activity;

    ResourceSelectSearcherActivityClosure(ResourceSelectSearcherActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // With a callback present the activity is not finished here, so the callback owns what
        // happens next.
        if (this.activity.resultCallback != null) {
            this.activity.resultCallback.onResult(-1);
        } else {
            this.activity.setResult(0);
            this.activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
