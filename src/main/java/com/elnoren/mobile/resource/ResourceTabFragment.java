/*
 * A tab hub that adds PersonCenterFragment as its first child when its view is created. Each time
 * the tab is shown it tells that child it became visible, provided the child is added; hiding the
 * tab does nothing.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.elnoren.mobile.main.branch.PersonCenterFragment;
import com.gartetor.widget.FragmentTabHost;

public class ResourceTabFragment extends HubFragment implements FragmentTabHost.OnTabVisibilityListener {
    private PersonCenterFragment homeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        homeFragment = PersonCenterFragment.newInstance();
        addFragment(homeFragment, false);
        return fragmentView;
    }

    @Override
    public void onTabShown() {
        // The child exists only after onCreateView, and the visibility call is skipped until the
        // child is attached.
        if (homeFragment != null && homeFragment.isAdded()) {
            homeFragment.onVisibilityChanged(true);
        }
    }

    @Override
    public void onTabHidden() {
    }
}
