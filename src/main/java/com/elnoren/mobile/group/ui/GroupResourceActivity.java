package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A group's resource folder: hosts GroupResourceFragment, which reads "group" (or "groupId" and
 * "bbsId"), "folder" and "from" from the intent's extras.
 */
public class GroupResourceActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.group.branch.GroupResourceFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
