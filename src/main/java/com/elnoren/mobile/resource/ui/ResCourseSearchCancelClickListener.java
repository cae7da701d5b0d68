/*
 * A click listener that calls onCancelClick on the ResCourseSearchActivity it was given, wrapped
 * in the instrumentation agent's enter and exit calls.
 */
package com.elnoren.mobile.resource.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class ResCourseSearchCancelClickListener implements View.OnClickListener {
    /**
     * The activity stays referenced for as long as this listener is attached to a view.
     */
    final ResCourseSearchActivity activity;

    ResCourseSearchCancelClickListener(ResCourseSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        this.activity.onCancelClick();
        NBSActionInstrumentation.onClickEventExit();
    }
}
