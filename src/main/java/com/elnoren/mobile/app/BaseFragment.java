package com.elnoren.mobile.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's fragments. The host activity (FragmentContainerActivity and the others in this
 * package) asks the shown fragment first when back is pressed.
 */
public class BaseFragment extends Fragment {

    /**
     * True when the fragment can no longer touch its activity: not added, detached, or the
     * activity is gone or finishing. Async callbacks check this before updating views.
     */
    public boolean isFinishing() {
        FragmentActivity activity = getActivity();
        return activity == null || activity.isFinishing() || isDetached() || !isAdded();
    }

    /**
     * Whether the fragment has a page of its own to go back to before its host closes.
     */
    public boolean canGoBack() {
        return false;
    }

    /**
     * Called by the host when back is pressed; returns true when the fragment has handled it, so
     * the host does nothing more.
     */
    public boolean onBackPressed() {
        return false;
    }
}
