package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The search screen of the resource picker: a nested ResourceSelectorFragment given this
 * intent's extras (open mode, supported types, the current selection, "from" the selector).
 * Cancelling reports -1 to resultCallback when one is set, else closes with result 0.
 */
public class ResourceSelectSearcherActivity extends FragmentContainerActivity {

    /** Told the outcome when set; then it, not this screen, decides what happens next. */
    public ResultCallback resultCallback;

    public interface ResultCallback {
        void onResult(int resultCode);
    }

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        fragment = ResourceSelectorFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
