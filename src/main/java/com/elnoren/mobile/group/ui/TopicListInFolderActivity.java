package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The topics of one topic folder of a group: hosts GroupTopicFragment (TopicListFragment taking the
 * group a board hands on as "groupInfo"), which reads "folder" and "courseGroupClassInfo" from the
 * intent's extras.
 */
public class TopicListInFolderActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", GroupTopicFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
