package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that only records the click.
 */
@NBSInstrumented
class NoteResourceActivityClosure2 implements View.OnClickListener {
    final NoteResourceActivity this$0;
    
    NoteResourceActivityClosure2(NoteResourceActivity noteResourceActivity) {
        this$0 = noteResourceActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Only the instrumentation calls run, so the click has no visible effect.
        NBSActionInstrumentation.onClickEventExit();
    }
}
