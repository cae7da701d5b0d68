/*
 * Builds its whole view in code, with no layout resource: a vertical column with the tips text
 * above an OK button, whose listener finishes the activity.
 */
package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The tips the my-courses screen shows on course integrity; any tap on its button closes it.
 */
public class CourseIntegrityTipsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView tipsView = new TextView(this);
        tipsView.setText(R.string.course_integrity_tips);
        layout.addView(tipsView);
        Button closeButton = new Button(this);
        closeButton.setText(android.R.string.ok);
        closeButton.setOnClickListener(new CloseClickListener(this));
        layout.addView(closeButton);
        setContentView(layout);
    }

    /**
     * A static nested class holds no reference to the activity, so the listener is given the
     * activity it must finish.
     */
    @NBSInstrumented
    static class CloseClickListener implements View.OnClickListener {
        final CourseIntegrityTipsActivity activity;

        CloseClickListener(CourseIntegrityTipsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket the click for the tracking library's hooks.
            // finish() only asks the system to close the screen, so the exit call still runs
            // afterwards.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.finish();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
