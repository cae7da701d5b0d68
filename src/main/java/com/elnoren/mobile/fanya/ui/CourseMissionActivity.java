/*
 * Shows a TaskGroupFragment filling a bare FrameLayout. onCreate builds the panel, gives the
 * fragment the intent's extras as arguments, then calls ShowOperationClickListener's onClick
 * directly to place the fragment in the panel. The listener reads the activity's operationFragment
 * field, so that field must be set before onClick runs.
 */
package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * The course's tasks, grouped (TaskGroupFragment over ClassTaskManager's course), in the
 * operation panel.
 */
public class CourseMissionActivity extends BaseActivity {

    Fragment operationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout panel = new FrameLayout(this);
        // replace() finds the container by this id, so it must be set before the fragment is
        // added.
        panel.setId(R.id.fl_operation);
        setContentView(panel);
        operationFragment = new TaskGroupFragment();
        operationFragment.setArguments(getIntent().getExtras());
        // Called without a real click; the view only reaches the instrumentation hook.
        new ShowOperationClickListener(this).onClick(panel);
    }

    @NBSInstrumented
    static class ShowOperationClickListener implements View.OnClickListener {
        final CourseMissionActivity activity;

        ShowOperationClickListener(CourseMissionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            FragmentTransaction ft =
                    activity.getSupportFragmentManager().beginTransaction();

            // Swap the operation panel's fragment in
            ft.replace(R.id.fl_operation, activity.operationFragment);

            // Unlike commit(), this does not throw after the state is saved, but the swap can then
            // be lost when the activity is restored.
            ft.commitAllowingStateLoss();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
