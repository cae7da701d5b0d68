package com.elnoren.mobile.note.ui;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * Click handler for the reload control: it hides the reload view first, then asks the activity to
 * load data again.
 */
@NBSInstrumented
class NotePraiseUserActivityClosure2 implements View.OnClickListener {
    final NotePraiseUserActivity activity;

    NotePraiseUserActivityClosure2(NotePraiseUserActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);// 统计代码
        // Hidden before loading so a failed load can show it again without a stale copy staying on
        // screen.
        activity.reloadView.setVisibility(View.GONE);
        activity.loadData();
        NBSActionInstrumentation.onClickEventExit();// 统计代码
    }
}
