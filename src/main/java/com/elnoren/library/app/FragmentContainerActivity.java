package com.elnoren.library.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Hosts one fragment: the class named by the "fragment" extra, with the Intent's extras as its
 * arguments. A missing or unknown class finishes the activity.
 */
public class FragmentContainerActivity extends FragmentActivity {

    public static final String EXTRA_FRAGMENT = "fragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Fragment fragment = createFragment(this, getIntent().getStringExtra(EXTRA_FRAGMENT), getIntent().getExtras());
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    /** Screens the hosted fragment starts from its activity answer here: hand their results on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    static Fragment createFragment(FragmentActivity activity, String className, Bundle args) {
        if (className == null) {
            return null;
        }
        try {
            return Fragment.instantiate(activity, className, args);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
