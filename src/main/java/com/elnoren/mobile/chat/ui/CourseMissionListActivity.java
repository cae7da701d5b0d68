package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The course missions entry of the messages tab: hosts MissionListFragment (its type extra
 * defaults to the missions under way).
 */
public class CourseMissionListActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.chat.ui.MissionListFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
