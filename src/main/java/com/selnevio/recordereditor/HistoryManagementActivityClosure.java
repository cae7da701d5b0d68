package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that selects every tag of the tag list (selectTagView on each index).
 */
@NBSInstrumented
class HistoryManagementActivityClosure implements View.OnClickListener {
    final HistoryManagementActivity this$0;
    
    HistoryManagementActivityClosure(HistoryManagementActivity activity) {
        this$0 = activity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        int i = 0;
        // The size is read again on every pass, so if selecting changes the tag count, the indices visited
        // change with it.
        while (i < this$0.tagContainer.getTags().size()) {
            this$0.tagContainer.selectTagView(i);
            i++;
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
