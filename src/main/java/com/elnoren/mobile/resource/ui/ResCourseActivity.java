package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.ResCourseFragment;

/**
 * The my-courses screen on its own: ResCourseFragment with this intent's extras as arguments
 * ("mode", "openType", "from", "resource"). The fragment reports whether the user may create
 * courses through setCreateCourseFlag.
 */
public class ResCourseActivity extends FragmentContainerActivity {

    private int createCourseFlag;

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        fragment = ResCourseFragment.newInstance();
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public void setCreateCourseFlag(int createCourseFlag) {
        this.createCourseFlag = createCourseFlag;
    }

    public int getCreateCourseFlag() {
        return createCourseFlag;
    }
}
