/*
 * Builds a swipe-to-close screen around one fragment. After recreation it reuses the fragment the
 * manager restored; otherwise it creates one through FragmentContainerActivity.createFragment and
 * commits it into the layout's container. Back is offered to the fragment first, and swiping back
 * is always allowed.
 */
package com.elnoren.mobile.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;

/**
 * Fragment container that the user can close with a swipe from the edge. Hosts the fragment
 * named by the "fragment" extra, as FragmentContainerActivity does.
 */
public class SwipeBackFragmentContainerActivity extends SwipeBackActivity {

    protected Fragment fragment;

    private final SwipeBackCallback swipeBackCallback = new AlwaysSwipeBackCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_back_fragment_container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        // This is also reached when a saved state held no fragment in the container, so a fresh
        // one is made in that case too.
        if (fragment == null) {
            fragment = FragmentContainerActivity.createFragment(getIntent());
            if (fragment == null) {
                finish();
                // Returning here keeps the transaction from being built with a null fragment.
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean canSwipeBack() {
        // The callback answers true in every case, so the fragment's state never blocks the swipe.
        return swipeBackCallback.canSwipeBack();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Swipe-back callback that always allows swiping back.
     */
    static class AlwaysSwipeBackCallback implements SwipeBackCallback {
        final SwipeBackFragmentContainerActivity activity;

        AlwaysSwipeBackCallback(SwipeBackFragmentContainerActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean canSwipeBack() {
            return true;
        }
    }
}
