/*
 * Hosts one fragment in a container made in code, creating it from the intent's extras on first
 * start and keeping the restored one after recreation. The back key is offered to the fragment
 * before the activity handles it.
 */
package com.elnoren.mobile.note.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * The note screens' plain host: one fragment filling the window, given the starting intent's
 * extras as its arguments (an "args" bundle extra is unpacked into them). Back goes to the
 * fragment first.
 */
public abstract class NoteHostActivity extends KeyboardAwareActivity {

    private Fragment fragment;

    protected abstract Fragment createFragment(Bundle args);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        // After recreation the fragment manager has already restored the fragment, so adding
        // another would stack a second copy; only when none is found is a new one made.
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        Bundle packed = args.getBundle("args");
        if (packed != null) {
            // Keys in the packed bundle overwrite top-level extras of the same name; the "args"
            // entry itself stays.
            args.putAll(packed);
        }
        fragment = createFragment(args);
        // Arguments a factory already set are kept; otherwise the merged extras are used.
        if (fragment.getArguments() == null) {
            fragment.setArguments(args);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
