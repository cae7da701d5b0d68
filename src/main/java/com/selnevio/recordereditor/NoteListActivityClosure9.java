package com.selnevio.recordereditor;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that closes the note list.
 */
@NBSInstrumented
class NoteListActivityClosure9 implements View.OnClickListener {
    final NoteListActivity this$0;
    
    NoteListActivityClosure9(NoteListActivity noteListActivity) {
        this$0 = noteListActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // No result is set before finishing.
        this$0.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
