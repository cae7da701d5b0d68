package com.elnoren.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Hosts one fragment (usually a BaseFragment2) in a BaseFragmentActivity: the class named by the
 * "fragment" extra, with the Intent's extras as its arguments. A missing or unknown class finishes
 * the activity.
 */
public class FragmentContainerActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            String className = getIntent().getStringExtra("fragment");
            Fragment fragment = null;
            try {
                if (className != null) {
                    fragment = Fragment.instantiate(this, className, getIntent().getExtras());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragment == null) {
                finish();
                return;
            }
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
