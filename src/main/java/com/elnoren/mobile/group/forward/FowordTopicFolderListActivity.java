package com.elnoren.mobile.group.forward;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The topic folders of the "group" extra to pick a target folder in: hosts
 * TopicFolderMoveFragment, which answers the chosen folder as "selectFolder".
 */
public class FowordTopicFolderListActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.forward.TopicFolderMoveFragment");
        super.onCreate(savedInstanceState);
    }
}
