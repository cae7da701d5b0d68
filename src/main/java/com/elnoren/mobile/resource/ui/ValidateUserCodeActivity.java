package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.login.ui.InviteCodeFragment;

/**
 * A scanned user invite code: shows InviteCodeFragment with the code of the "args" bundle
 * ("inviteCode") filled in; the fragment verifies and binds it as for a typed code.
 */
public class ValidateUserCodeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InviteCodeFragment fragment = (InviteCodeFragment) getSupportFragmentManager().findFragmentByTag("inviteCode");
        if (fragment == null) {
            Bundle args = getIntent().getBundleExtra("args");
            fragment = new InviteCodeFragment();
            fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, "inviteCode").commit();
        }
    }
}
