/*
 * Handles a click in the note list by opening the recorder editor for a result, with a slide-left
 * transition, all bracketed by instrumentation enter and exit calls.
 */
package com.selnevio.recordereditor;

import android.content.Intent;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class NoteListEditorClickListener implements View.OnClickListener {
    final NoteListActivity activity;
    
    NoteListEditorClickListener(NoteListActivity noteListActivity) {
        activity = noteListActivity;
    }
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Intent intent = new Intent(activity, RecorderEditorActivity.class);
        // The editor's result returns to this activity tagged with request code 2001.
        activity.startActivityForResult(intent, 2001);
        // Called right after starting the activity so the custom animation replaces the default
        // transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        NBSActionInstrumentation.onClickEventExit();
    }
}
