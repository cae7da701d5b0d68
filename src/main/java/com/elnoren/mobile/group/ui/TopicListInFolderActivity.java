package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The topics of one topic folder of a group: hosts TopicListFragment, which reads "group",
 * "folder" and "courseGroupClassInfo" from the intent's extras.
 */
public class TopicListInFolderActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.branch.TopicListFragment");
        super.onCreate(savedInstanceState);
    }
}
