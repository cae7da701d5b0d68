package com.elnoren.mobile.fanya.ui;

import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class CourseMissionActivityClosure implements View.OnClickListener {
    final CourseMissionActivity activity;

    CourseMissionActivityClosure(CourseMissionActivity activity) {
        this.activity = activity;
    }

    /**
     * commitAllowingStateLoss lets the replace go through even after the activity has saved its
     * state; the change is lost if that state is later restored.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        FragmentTransaction ft =
                activity.getSupportFragmentManager().beginTransaction();

        // Swap the operation panel's fragment in
        ft.replace(R.id.fl_operation, activity.operationFragment);

        ft.commitAllowingStateLoss();
        NBSActionInstrumentation.onClickEventExit();
    }
}
