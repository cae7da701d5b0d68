package com.elnoren.mobile.group.ui;

import android.os.Bundle;

/**
 * A group's profile and settings (the board's group-info button, ResourceTopicListFragment.openGroupInfo): hosts
 * {@link GroupProfileFragment} with the bundle under "args" ("group", "from", "searchContent").
 */
public class GroupInfoActivity extends ContainerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        getIntent().putExtra("class", GroupProfileFragment.class.getName())
                .putExtra("data", args != null ? args : new Bundle());
        super.onCreate(savedInstanceState);
    }
}
