package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ui.PersonAttentionActivity;

/**
 * The validation and new-follower messages of the messages tab: the current user's fans (the
 * people who asked to follow them). The "args" bundle ("from", "unReadAttachCount") is not read.
 */
public class CommentValidateMsgActivity extends PersonAttentionActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!getIntent().hasExtra("user")) {
            getIntent().putExtra("user", AccountManager.getInstance().getCurrentAccount());
            getIntent().putExtra("isCurrentUser", true);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int defaultAttentionType() {
        return TYPE_FANS;
    }
}
