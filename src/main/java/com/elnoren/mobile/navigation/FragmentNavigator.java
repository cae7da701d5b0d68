/*
 * Declares tab operations keyed by a string tab id (select, scroll to a position, update a count)
 * plus FragmentManager binding.
 */
package com.elnoren.mobile.navigation;

import android.support.v4.app.FragmentManager;

public interface FragmentNavigator {
    void bindFragmentManager(FragmentManager fragmentManager);

    void selectTab(String tabId);

    void scrollToTab(String tabId, int position);

    void updateTabCount(String tabId, int count);
}
