package com.elnoren.study.contacts.ui;

import com.elnoren.study.contacts.FriendGroup;

/**
 * Renames the friend group given in "friendGroup" (the follow lists' groups), as
 * ModifyPersonGroupActivity does for a person group.
 */
public class BuildFriendsGroupActivity extends ModifyPersonGroupActivity {

    @Override
    protected void readGroup() {
        FriendGroup group = (FriendGroup) getIntent().getSerializableExtra("friendGroup");
        if (group != null) {
            groupId = group.getId();
            nameInput.setText(group.getName());
        }
    }
}
