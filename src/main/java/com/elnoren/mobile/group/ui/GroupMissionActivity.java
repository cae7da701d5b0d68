package com.elnoren.mobile.group.ui;

import android.os.Bundle;

/**
 * A group's missions (the board's mission menu item): hosts GroupMissionFragment with the "groupInfo" extra. The
 * fragment is named, not linked: while it is not built the screen closes (ContainerFragmentActivity).
 */
public class GroupMissionActivity extends ContainerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = new Bundle();
        args.putParcelable("groupInfo", getIntent().getParcelableExtra("groupInfo"));
        getIntent().putExtra("class", "com.elnoren.mobile.group.ui.GroupMissionFragment").putExtra("data", args);
        super.onCreate(savedInstanceState);
    }
}
