package com.elnoren.mobile.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elnoren.mobile.R;

/**
 * Hosts one fragment: the class named by the "fragment" extra, created with the intent's extras
 * as its arguments. Back goes to the fragment first (BaseFragment.onBackPressed), and so do the results of screens
 * started from this activity. A RoboContext, as some fragments it
 * hosts are RoboGuice fragments (the resource shelf and market, a folder's shelf, a group's missions, a talent's page).
 */
public class FragmentContainerActivity extends KeyboardAwareActivity implements roboguice.util.RoboContext {

    private static final String TAG = "FragmentContainer";

    protected Fragment fragment;

    private final java.util.Map<com.google.inject.Key<?>, Object> scopedObjects = new java.util.HashMap<>();

    @Override
    public java.util.Map<com.google.inject.Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        showFragment(savedInstanceState);
    }

    /**
     * Adds the fragment named by the intent, or finds the one restored from savedInstanceState.
     * An unknown or missing class closes the screen.
     */
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        fragment = newFragment();
        if (fragment == null) {
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /** The fragment to show: the class named by the "fragment" extra; a host of one screen returns its own. */
    protected Fragment newFragment() {
        return createFragment(getIntent());
    }

    /** A copy of the intent's extras, to hand to the fragment as its arguments. */
    protected Bundle extras() {
        return getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
    }

    /** Gives the fragment the intent's extras as its arguments. */
    protected Fragment withExtras(Fragment fragment) {
        fragment.setArguments(extras());
        return fragment;
    }

    static Fragment createFragment(Intent intent) {
        String className = intent.getStringExtra("fragment");
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Fragment fragment = (Fragment) Class.forName(className).newInstance();
            Bundle args = intent.getExtras();
            fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
            return fragment;
        } catch (Exception e) {
            Log.e(TAG, "cannot create fragment " + className, e);
            return null;
        }
    }

    /** Shows the given bars (a SearchBar, a cancel text, tabs), top down, above the fragment's container. */
    protected void showAboveFragment(View... bars) {
        View container = findViewById(R.id.fragment_container);
        ((ViewGroup) container.getParent()).removeView(container);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View bar : bars) {
            root.addView(bar);
        }
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /** Screens the hosted fragment starts from this activity (the album's preview, its crop) answer here: hand their results on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode >> 16) == 0 && fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
