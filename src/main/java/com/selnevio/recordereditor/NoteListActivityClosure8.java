package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.selnevio.utils.ClickThrottle;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Same launch as the editor button, but fast repeated taps are dropped.
 */
@NBSInstrumented
class NoteListActivityClosure8 implements View.OnClickListener {
    final NoteListActivity this$0;
    
    NoteListActivityClosure8(NoteListActivity noteListActivity) {
        this$0 = noteListActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Skipping the launch when isFastClick is true prevents opening the editor twice, and here
        // no slide animation is applied.
        if (!ClickThrottle.isFastClick()) {
            Intent intent = new Intent(this$0, RecorderEditorActivity.class);
            this$0.startActivityForResult(intent, 2001);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
