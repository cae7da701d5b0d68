/*
 * Creates the topic search screen. newInstance attaches the given arguments bundle, onAttach keeps
 * the host activity, and onCreateView inflates the search layout without attaching it to the
 * container and passes the root to initViews.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.core.BaseFragment2;
import com.elnoren.mobile.R;

public class TopicSearchFragment extends BaseFragment2 {

    private Activity activity;

    /**
     * Factory that sets the arguments bundle on the fragment before it is attached.
     */
    public static TopicSearchFragment newInstance(Bundle bundle) {
        TopicSearchFragment fragment = new TopicSearchFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_topic_search, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
    }
}
