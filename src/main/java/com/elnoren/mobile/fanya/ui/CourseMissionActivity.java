package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;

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
        panel.setId(R.id.fl_operation);
        setContentView(panel);
        operationFragment = new TaskGroupFragment();
        operationFragment.setArguments(getIntent().getExtras());
        new CourseMissionActivityClosure(this).onClick(panel);
    }
}
