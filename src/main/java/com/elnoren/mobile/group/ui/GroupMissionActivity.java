package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.R;

/**
 * A group's missions (the board's mission menu item): hosts GroupMissionFragment with the "groupInfo" extra. Its one
 * page holds the missions not yet started (status 0).
 */
public class GroupMissionActivity extends ContainerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", getIntent().getParcelableExtra("groupInfo"));
        getIntent().putExtra("class", "com.elnoren.mobile.group.ui.GroupMissionFragment").putExtra("data", args);
        super.onCreate(savedInstanceState);
    }

    /** A page whose missions changed on the server (a mission started or ended) loads them again if it shows that status. */
    public void reloadStatusPage(int status) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page instanceof GroupMissionFragment && page.getArguments().getInt("status") == status) {
            ((GroupMissionFragment) page).loadMissionList();
        }
    }

    /** A pull on the list: the page loads its missions again. */
    public void refreshData(boolean refresh) {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (page instanceof GroupMissionFragment) {
            ((GroupMissionFragment) page).loadMissionList();
        }
    }
}
