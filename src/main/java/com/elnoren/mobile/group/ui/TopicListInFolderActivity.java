package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.os.Parcelable;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The topics of one topic folder of a group: hosts TopicListFragment, which reads "group",
 * "folder" and "courseGroupClassInfo" from the intent's extras. A board opening one of its folders
 * hands the group on as "groupInfo".
 */
public class TopicListInFolderActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.branch.TopicListFragment");
        if (!getIntent().hasExtra("group")) {
            getIntent().putExtra("group", (Parcelable) getIntent().getParcelableExtra("groupInfo"));
        }
        super.onCreate(savedInstanceState);
    }
}
