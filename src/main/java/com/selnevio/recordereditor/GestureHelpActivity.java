/*
 * Shows the gesture help text with a back label below it, built in code as one vertical layout,
 * and finishes the activity when that label is tapped.
 */
package com.selnevio.recordereditor;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Explains the voice-note editor's gestures; the close button ends the screen without a result
 * (CloseClickListener).
 */
public class GestureHelpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are created in code, so R.string.gesture_help and R.string.back are the only
        // resources this screen reads.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView help = new TextView(this);
        help.setText(R.string.gesture_help);
        root.addView(help);
        TextView close = new TextView(this);
        close.setText(R.string.back);
        close.setOnClickListener(new CloseClickListener(this));
        root.addView(close);
        setContentView(root);
    }

    @NBSInstrumented
    static class CloseClickListener
        implements View.OnClickListener
    {
        final GestureHelpActivity activity;

        CloseClickListener(GestureHelpActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // finish only asks the system to end the activity, so onClickEventExit still runs
            // after it.
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
