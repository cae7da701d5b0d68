package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;

/**
 * The mission (activity) editing screen of a class: EditTaskActivity's pages under the extras the
 * course page and the group missions send (course, clazz, group, position, status, type,
 * editMode). Page 0 edits the mission groups (TaskGroupFragment), page 1 sorts and edits the
 * missions (EditTaskFragment).
 */
public class EditMissionActivity extends EditTaskActivity {

    public void showPage(int page) {
        fragment = page == 0 ? new TaskGroupFragment() : new EditTaskFragment();
        Bundle args = getIntent().getExtras();
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss();
    }
}
