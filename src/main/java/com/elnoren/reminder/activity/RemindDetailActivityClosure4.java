package com.elnoren.reminder.activity;

import android.view.View;

import com.elnoren.reminder.listener.ReminderDispatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click listener that sends the note JSON through the description path instead of the generic one.
 */
@NBSInstrumented
class RemindDetailActivityClosure4 implements View.OnClickListener {
    final RemindDetailActivity activity;

    RemindDetailActivityClosure4(RemindDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // Same payload as the other listeners, but routed to dispatchDescription.
        ReminderDispatcher.getInstance().dispatchDescription(activity, activity.remindInfo.getNoteJsonString());
        NBSActionInstrumentation.onClickEventExit();
    }
}
