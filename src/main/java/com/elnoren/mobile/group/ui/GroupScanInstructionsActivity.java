/*
 * Shows a back button above the QR-scan instructions text, with the layout built in code. The
 * button's click goes through the static nested BackClickListener, which holds the activity and
 * calls its onBackPressed. The screen therefore closes exactly as the system back key would close
 * it. The listener's enter and exit instrumentation calls bracket that handling.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Tells how to join a group or class by scanning its QR code; the back button closes it.
 */
public class GroupScanInstructionsActivity extends KeyboardAwareActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button backButton = new Button(this);
        backButton.setId(R.id.btnLeft);
        backButton.setText(R.string.back);
        TextView text = new TextView(this);
        text.setId(R.id.tvContent);
        text.setText(R.string.group_scan_instructions);
        root.addView(backButton);
        root.addView(text);
        setContentView(root);
        // The listener gets the activity passed in, because a static nested class has no implicit
        // reference to it.
        backButton.setOnClickListener(new BackClickListener(this));
    }

    /**
     * The annotation and the enter and exit calls in onClick bracket each click for the
     * instrumentation library.
     */
    @NBSInstrumented
    static class BackClickListener implements View.OnClickListener {
        /**
         * The one activity whose onBackPressed a click triggers.
         */
        final GroupScanInstructionsActivity activity;

        BackClickListener(GroupScanInstructionsActivity activity) {
            this.activity = activity;
        }

        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Handles the click the same way as the system back key.
            this.activity.onBackPressed();
            // Runs after onBackPressed returns, closing the span that the enter call opened.
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
