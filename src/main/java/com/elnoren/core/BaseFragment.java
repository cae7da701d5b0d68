package com.elnoren.core;

import android.support.v4.app.Fragment;

/**
 * Base fragment of the core screens (BaseFragment2's helpers), with the callbacks through which a
 * host shows a fragment a screen asks for.
 */
public class BaseFragment extends BaseFragment2 {

    /** Adds a fragment on top of the current one. */
    public interface Callback {
        void addFragment(Fragment fragment);
    }

    /** Shows a fragment in the host in place of opening a new screen. */
    public interface FragmentListener {
        void showFragment(Fragment fragment);
    }

    /** Told of actions in a screen; no action is defined yet. */
    public interface ActionListener {
    }

    /** The listener a host hands on to the screen's parts; none unless the host sets one. */
    protected ActionListener actionListener;

    /** Called when the page shows again after it was hidden (a page added above it went away). */
    public void onShow() {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onShow();
        }
    }

    /** Back was pressed on this page; unless the page keeps it, its screen closes. */
    public void onBackKeyPressed() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
