package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * Verifies the user's account with the unit an invite code belongs to. It shows
 * InviteVerifyFragment, which binds the account and sets this screen's result; the intent's
 * extras ("accountType", "unitInfo", "inviteCode", "fromWhere") are its arguments.
 */
public class ValidInvitationCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InviteVerifyFragment fragment = (InviteVerifyFragment) getSupportFragmentManager().findFragmentByTag("inviteVerify");
        if (fragment == null) {
            fragment = new InviteVerifyFragment();
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "inviteVerify").commit();
        }
    }
}
