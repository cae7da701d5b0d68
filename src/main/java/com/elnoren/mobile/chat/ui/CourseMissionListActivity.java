package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.core.FragmentContainerActivity;

/**
 * The course missions entry of the messages tab: hosts MissionListFragment (its type extra
 * defaults to the missions under way) in the RoboGuice host its BaseFragment2 needs.
 */
public class CourseMissionListActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.chat.ui.MissionListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
