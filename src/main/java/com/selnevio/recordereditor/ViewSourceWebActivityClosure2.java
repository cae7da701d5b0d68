package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ViewSourceWebActivityClosure2 implements View.OnClickListener {
    final ViewSourceWebActivity activity;

    ViewSourceWebActivityClosure2(ViewSourceWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit stay paired around the reload.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Reloads the activity's stored url in its web view, acting as a retry or refresh.
        this.activity.webView.loadUrl(this.activity.url);
        NBSActionInstrumentation.onClickEventExit();
    }
}
