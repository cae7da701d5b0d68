/*
 * On each click, this listener hands its RemindDetailActivity and the current reminder's note JSON
 * to the ReminderDispatcher singleton, with the dispatch wrapped by instrumentation enter and exit
 * calls.
 */
package com.elnoren.reminder.activity;

import android.view.View;

import com.elnoren.reminder.listener.ReminderDispatcher;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class RemindDetailActivityClosure3 implements View.OnClickListener {
    final RemindDetailActivity activity;

    RemindDetailActivityClosure3(RemindDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The exit call runs only if the dispatch returns normally; remindInfo must be set on the
        // activity before any click.
        ReminderDispatcher.getInstance().dispatchRemindJson(activity, activity.remindInfo.getNoteJsonString());
        NBSActionInstrumentation.onClickEventExit();
    }
}
