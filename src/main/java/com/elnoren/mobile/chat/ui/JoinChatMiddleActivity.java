/*
 * Builds a screen showing the group's name (or its id when no name is given) and a join button.
 * The button hands the id to a ChatGroupCreator with an empty person selection, and the screen
 * closes when the creator reports it is done.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.chat.manager.ChatGroupCreator;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.task.TaskCallbackAdapter;

/**
 * Shown before joining a group chat from its card ("chatGroupId", "chatGroupName", "picList"): the group's name
 * and a join button; joining goes through the group creator, which opens the chat when it is done.
 */
public class JoinChatMiddleActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String groupId = getIntent().getStringExtra("chatGroupId");
        // Without a group id there is nothing to join, so the screen closes before any view is
        // built.
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        String groupName = getIntent().getStringExtra("chatGroupName");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(this);
        nameView.setText(TextUtils.isEmpty(groupName) ? groupId : groupName);
        root.addView(nameView);
        final Button joinButton = new Button(this);
        joinButton.setText(R.string.join_chat_group);
        root.addView(joinButton);
        setContentView(root);

        joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled at once so further taps do not start a second join while
                // the first is under way.
                joinButton.setEnabled(false);
                // No people are picked on this screen, so the creator gets an empty selection.
                new ChatGroupCreator(JoinChatMiddleActivity.this, new SelPersonInfo(), new TaskCallbackAdapter() {
                    @Override
                    public void onPostExecute(Object result) {
                        finish();
                    }
                }).joinGroupById(groupId);
            }
        });
    }
}
