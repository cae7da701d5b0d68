/*
 * Tab page that hosts a GroupListFragment2 and forwards the tab host's shown and hidden events to
 * it.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.group.branch.GroupListFragment2;
import com.gartetor.widget.FragmentTabHost;

public class GroupTabFragment extends HubFragment implements FragmentTabHost.OnTabVisibilityListener {

    private GroupListFragment2 branchFragment;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        branchFragment = GroupListFragment2.newInstance();
        // The child is created each time the view is built, and the field keeps the latest
        // instance for the visibility callbacks.
        addFragment(branchFragment, false);
        return view;
    }

    @Override
    public void onTabShown() {
        // Events that arrive before onCreateView, or while the child is not attached, are dropped.
        if (null != branchFragment && branchFragment.isAdded()) {
            branchFragment.onVisibilityChanged(true);
        }
    }

    @Override
    public void onTabHidden() {
        if (null != branchFragment && branchFragment.isAdded()) {
            branchFragment.onVisibilityChanged(false);
        }
    }
}
