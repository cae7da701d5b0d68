package com.elnoren.mobile.account;

import com.elnoren.study.account.EmptyLoginListener;

/**
 * Login listener that closes the third-party login screen whatever the outcome.
 */
class ThirdPartyLoginActivityClosure2 extends EmptyLoginListener {
    final ThirdPartyLoginActivity activity;

    ThirdPartyLoginActivityClosure2(ThirdPartyLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoginFailure(String message) {
        this.activity.finish();
    }

    @Override
    public void onLoginSuccess() {
        this.activity.finish();
    }
}
