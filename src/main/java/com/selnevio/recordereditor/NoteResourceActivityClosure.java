package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the resource screen.
 */
@NBSInstrumented
class NoteResourceActivityClosure implements View.OnClickListener {
    final NoteResourceActivity this$0;
    
    NoteResourceActivityClosure(NoteResourceActivity noteResourceActivity) {
        this$0 = noteResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No result is set before finishing.
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
