package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.group.branch.TopicListFragment;

/**
 * A group's topic list for callers that pass the group as "groupInfo" (a course's group, known by
 * its bbsid); TopicListFragment reads it as "group".
 */
public class GroupTopicFragment extends TopicListFragment {

    public static GroupTopicFragment newInstance(Bundle args) {
        GroupTopicFragment fragment = new GroupTopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args.getParcelable("group") == null) {
            args.putParcelable("group", args.getParcelable("groupInfo"));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
