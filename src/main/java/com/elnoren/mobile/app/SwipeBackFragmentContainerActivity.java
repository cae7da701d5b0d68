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

    private final SwipeBackCallback swipeBackCallback = new SwipeBackFragmentContainerActivityClosure(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swipe_back_fragment_container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            fragment = FragmentContainerActivity.createFragment(getIntent());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean canSwipeBack() {
        return swipeBackCallback.canSwipeBack();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
