package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The topic settings of a group: its topic-folder tree to create, rename, move and delete
 * folders. Hosts TopicFolderListFragment with the "group" and "folder" extras.
 */
public class GroupTopicSettingActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.topic.TopicFolderListFragment");
        super.onCreate(savedInstanceState);
    }
}
