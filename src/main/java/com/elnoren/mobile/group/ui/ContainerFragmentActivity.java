package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Hosts one fragment: the class named by the "class" extra, with the bundle under "data" as its
 * arguments. An unknown class closes the screen.
 */
public class ContainerFragmentActivity extends KeyboardAwareActivity {

    private static final String TAG = "ContainerFragment";

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        String className = getIntent().getStringExtra("class");
        if (TextUtils.isEmpty(className)) {
            finish();
            return;
        }
        try {
            fragment = (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create fragment " + className, e);
            finish();
            return;
        }
        Bundle args = getIntent().getBundleExtra("data");
        fragment.setArguments(args != null ? args : new Bundle());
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
