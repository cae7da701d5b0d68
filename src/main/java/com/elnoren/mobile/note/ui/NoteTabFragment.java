/*
 * Hosts one ShareDynamicListFragment inside the hub fragment and passes the tab host's show and
 * hide notifications on to it.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;

/**
 * Tab页， 笔记
 */
public class NoteTabFragment extends HubFragment implements FragmentTabHost.OnTabVisibilityListener {

    /**
     * Created in onCreateView. The tab callbacks check it for null and for isAdded, so a
     * notification that arrives before the child is attached is ignored.
     */
    private ShareDynamicListFragment listFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        listFragment = new ShareDynamicListFragment();
        addFragment(listFragment, false);
        return v;
    }

    @Override
    public void onTabShown() {
        if (this.listFragment != null && this.listFragment.isAdded()) {
            this.listFragment.onVisibilityChanged(true);
        }
    }

    @Override
    public void onTabHidden() {
        if (this.listFragment != null && this.listFragment.isAdded()) {
            this.listFragment.onVisibilityChanged(false);
        }
    }

    @Override
    public boolean canGoBack() {
        // This tab never handles back navigation itself.
        return false;
    }
}
