package com.elnoren.mobile.group.branch;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The groups of one group folder (the "folder" extra): hosts GroupListFragment2.
 */
public class GroupListActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.group.branch.GroupListFragment2";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
