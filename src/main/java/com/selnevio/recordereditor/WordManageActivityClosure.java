package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class WordManageActivityClosure implements View.OnClickListener {
    final WordManageActivity activity;
    
    WordManageActivityClosure(WordManageActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit stay paired around the finish call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Closes the phrase management screen without a result.
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
