package com.elnoren.mobile.account;

import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.study.account.EmptyAccountStateListener;

/**
 * Account-state listener for the third-party login screen; only success and cancel are handled,
 * other callbacks keep the empty base behaviour.
 */
class ThirdPartyLoginActivityClosure extends EmptyAccountStateListener {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginActivityClosure(ThirdPartyLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        // On success the main tab screen is started before this screen closes, so the user lands
        // on it.
        Intent intent = new Intent(this.activity, MainTabActivity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    @Override
    public void onCancel() {
        this.activity.finish();
    }
}
