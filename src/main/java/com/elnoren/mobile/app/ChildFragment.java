/*
 * Fragment that lives inside a HubFragment, which sets parentHub when it adds it. It forwards
 * activity results to its own nested fragments and offers a visibility hook.
 */
package com.elnoren.mobile.app;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * ChildFragment，和HubFragment结合使用，并且本身依赖HubFragment的lifecycle.
 *
 */

public class ChildFragment extends BaseFragment {

    /**
     * Stays null until HubFragment adds or replaces this fragment.
     */
    private HubFragment parentHub;

    public HubFragment getParentHub() {
        return parentHub;
    }

    public void setParentHub(HubFragment parentHub) {
        this.parentHub = parentHub;
    }

    @Override
    public void onActivityResult(int requestCode, int hubpoint, Intent data) {
        super.onActivityResult(requestCode, hubpoint, data);
        FragmentManager fm = getChildFragmentManager();
        // Passes requestCode, hubpoint and data unchanged to every fragment in the child manager,
        // so nested fragments also receive the result.
        for (Fragment fragment : fm.getFragments()) {
            fragment.onActivityResult(requestCode, hubpoint, data);
        }
    }

    /**
     * Empty hook that subclasses override. HubFragment.notifyChildFragments calls it with true for
     * each added ChildFragment.
     */
    public void onVisibilityChanged(boolean visible) {
    }

}
