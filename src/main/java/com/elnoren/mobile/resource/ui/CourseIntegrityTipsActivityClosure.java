package com.elnoren.mobile.resource.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that closes the activity it was built with; any click on the attached view ends
 * that screen.
 */
@NBSInstrumented
class CourseIntegrityTipsActivityClosure implements View.OnClickListener {
    final CourseIntegrityTipsActivity activity;

    CourseIntegrityTipsActivityClosure(CourseIntegrityTipsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.activity.finish();
        NBSActionInstrumentation.onClickEventExit();
    }
}
