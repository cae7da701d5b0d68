package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A group's topic-folder tree: hosts TopicFolderListFragment, which reads "group", "mfolder",
 * "topic", "courseGroupClassInfo", the moved folders and the mode from the intent's extras
 * (select mode answers the chosen folder as "selectFolder").
 */
public class TopicFolderListActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.topic.TopicFolderListFragment");
        super.onCreate(savedInstanceState);
    }
}
