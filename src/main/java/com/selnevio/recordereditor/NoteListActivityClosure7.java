package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler that opens the recorder editor for a result.
 */
@NBSInstrumented
class NoteListActivityClosure7 implements View.OnClickListener {
    final NoteListActivity this$0;
    
    NoteListActivityClosure7(NoteListActivity noteListActivity) {
        this$0 = noteListActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(this$0, RecorderEditorActivity.class);
        // Request code 2001 identifies this result in the list's onActivityResult.
        this$0.startActivityForResult(intent, 2001);
        // The slide animation must be applied right after the activity starts to take effect.
        this$0.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        NBSActionInstrumentation.onClickEventExit();
    }
}
