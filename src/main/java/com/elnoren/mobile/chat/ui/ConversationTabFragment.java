/*
 * Hosts one ConversationListFragment, added in onActivityCreated, and forwards tab show and hide
 * events to its onVisibilityChanged.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elnoren.mobile.app.HubFragment;
import com.gartetor.widget.FragmentTabHost;

public class ConversationTabFragment extends HubFragment implements FragmentTabHost.TabVisibilityListener {

    private ConversationListFragment listFragment;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listFragment = ConversationListFragment.newInstance((Bundle) null);
        addFragment(listFragment, ConversationListFragment.class.getName(), true, false);
    }

    @Override
    public void onTabShown() {
        // Events arriving before the child exists or while it is not added are ignored.
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onVisibilityChanged(true);
        }
    }

    @Override
    public void onTabHidden() {
        if (listFragment != null && listFragment.isAdded()) {
            listFragment.onVisibilityChanged(false);
        }
    }
}
