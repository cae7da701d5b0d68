package com.elnoren.mobile.group.ui;

import android.os.Bundle;

/**
 * Opens a course group by its bbsid (PageRouter.openUrl): hosts {@link ReplyMeAdapter} with the
 * bundle under "args" ("groupInfo", "intent_from").
 */
public class GroupMemberActivity extends ContainerFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        getIntent().putExtra("class", ReplyMeAdapter.class.getName())
                .putExtra("data", args != null ? args : new Bundle());
        super.onCreate(savedInstanceState);
    }
}
