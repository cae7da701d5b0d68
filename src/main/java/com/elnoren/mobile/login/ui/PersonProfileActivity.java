package com.elnoren.mobile.login.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * The signed-in user's own profile card, opened from the "me" tab: it shows MyQrCodeFragment, the
 * user's QR code that others scan to add them.
 */
public class PersonProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportFragmentManager().findFragmentByTag("myQrCode") == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MyQrCodeFragment(), "myQrCode").commit();
        }
    }
}
