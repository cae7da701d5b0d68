package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that opens search.
 */
@NBSInstrumented
class NoteListActivityClosure10 implements View.OnClickListener {
    final NoteListActivity this$0;
    
    NoteListActivityClosure10(NoteListActivity noteListActivity) {
        this$0 = noteListActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(this$0, SearchActivity.class);
        // Search is started without a request code, so nothing comes back to this list.
        this$0.startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }
}
