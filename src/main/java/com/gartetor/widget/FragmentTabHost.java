package com.gartetor.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;

/**
 * FragmentTabHost that tells the tab fragments when they are shown or hidden: a tab's fragment
 * that implements {@link OnTabVisibilityListener} hears onTabHidden when another tab is chosen and
 * onTabShown when its own tab is.
 */
public class FragmentTabHost extends android.support.v4.app.FragmentTabHost {

    private FragmentManager fragmentManager;
    private String currentTag;

    public FragmentTabHost(Context context) {
        super(context);
    }

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setup(Context context, FragmentManager manager) {
        super.setup(context, manager);
        fragmentManager = manager;
    }

    @Override
    public void setup(Context context, FragmentManager manager, int containerId) {
        super.setup(context, manager, containerId);
        fragmentManager = manager;
    }

    @Override
    public void onTabChanged(String tabId) {
        OnTabVisibilityListener previous = findListener(currentTag);
        super.onTabChanged(tabId);
        if (previous != null && !tabId.equals(currentTag)) {
            previous.onTabHidden();
        }
        currentTag = tabId;
        if (fragmentManager != null) {
            fragmentManager.executePendingTransactions();
        }
        OnTabVisibilityListener current = findListener(tabId);
        if (current != null) {
            current.onTabShown();
        }
    }

    private OnTabVisibilityListener findListener(String tag) {
        if (tag == null || fragmentManager == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        return fragment instanceof OnTabVisibilityListener ? (OnTabVisibilityListener) fragment : null;
    }

    /**
     * Told when its tab is shown or hidden. Implementers override onTabShown/onTabHidden, or
     * onTabSelected/onTabUnselected, which the first two call by default.
     */
    public interface OnTabVisibilityListener {
        default void onTabShown() {
            onTabSelected();
        }

        default void onTabHidden() {
            onTabUnselected();
        }

        default void onTabSelected() {
        }

        default void onTabUnselected() {
        }
    }

    /** Another name of {@link OnTabVisibilityListener}. */
    public interface TabVisibilityListener extends OnTabVisibilityListener {
    }
}
