package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * The user's group chats, to open one or, with "choiceModel", to pick some: hosts the group-chat picker with the
 * intent's extras as its arguments; the picker sets the result.
 */
public class MyChatGroupsActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState == null) {
            GroupChatPickerFragment fragment = new GroupChatPickerFragment();
            Bundle args = getIntent().getExtras();
            fragment.setArguments(args == null ? new Bundle() : args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
