package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Hosts one fragment: the class named by the "class" extra, with the bundle under "data" as its
 * arguments. An unknown class closes the screen.
 */
public class ContainerFragmentActivity extends FragmentContainerActivity {

    private static final String TAG = "ContainerFragment";

    @Override
    protected Fragment newFragment() {
        String className = getIntent().getStringExtra("class");
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        Fragment fragment;
        try {
            fragment = (Fragment) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "cannot create fragment " + className, e);
            return null;
        }
        Bundle args = getIntent().getBundleExtra("data");
        fragment.setArguments(args != null ? args : new Bundle());
        return fragment;
    }
}
