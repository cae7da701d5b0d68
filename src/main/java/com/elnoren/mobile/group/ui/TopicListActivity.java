package com.elnoren.mobile.group.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A group's topic board: hosts ResourceTopicListFragment, which reads the group from "group" or
 * from the ids "groupId", "bbsId" and "name" (plus "courseGroupInfo", "validateMsgId",
 * "groupInfo4Res" and "from") in the intent's extras.
 */
public class TopicListActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.group.branch.ResourceTopicListFragment";

    /**
     * Opens the board of the group given by its ids.
     */
    public static void openTopicList(Context context, String groupId, String bbsId, String name) {
        Intent intent = new Intent(context, TopicListActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("bbsId", bbsId);
        intent.putExtra("name", name);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
