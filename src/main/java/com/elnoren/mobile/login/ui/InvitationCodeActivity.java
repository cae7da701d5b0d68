package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * The screen where the user enters the institution's invite code. It shows InviteCodeFragment,
 * which verifies and binds the code and sets this screen's result; the intent's extras
 * ("fromWhere", "mustBindHome", "accountType") are its arguments.
 */
public class InvitationCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InviteCodeFragment fragment = (InviteCodeFragment) getSupportFragmentManager().findFragmentByTag("inviteCode");
        if (fragment == null) {
            fragment = new InviteCodeFragment();
            fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "inviteCode").commit();
        }
    }
}
