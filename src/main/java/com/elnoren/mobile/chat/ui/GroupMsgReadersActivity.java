package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * Who has not read a group message yet ("groupId", "msgId"): the unread members' list, with their count in the
 * title as the list reports it.
 */
public class GroupMsgReadersActivity extends SwipeBackActivity {
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(this);
        root.addView(titleView);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fl_container);
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (savedInstanceState == null) {
            GroupMsgUnReadersFragment fragment = new GroupMsgUnReadersFragment();
            Bundle args = new Bundle();
            args.putString("groupId", getIntent().getStringExtra("groupId"));
            args.putString("msgId", getIntent().getStringExtra("msgId"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commit();
        }
    }

    /** The number of members who have not read the message. */
    public void setUnReadCount(int count) {
        titleView.setText(String.valueOf(count));
    }
}
