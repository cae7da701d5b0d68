package com.elnoren.mobile.mobileoa.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

/**
 * The to-do list (JS CLIENT_OPEN_SCHEDULE, ScheduleHelper.startList): hosts ScheduleFragment.
 */
public class ScheduleListActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new ScheduleFragment())
                    .commit();
        }
    }
}
