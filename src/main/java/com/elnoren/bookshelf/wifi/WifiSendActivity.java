package com.elnoren.bookshelf.wifi;

import android.os.Bundle;

import com.elnoren.core.BaseFragmentActivity;

/**
 * Imports books sent from a computer over Wi-Fi: hosts WifiSendFragment, which runs the small web
 * server the computer's browser uploads to.
 */
public class WifiSendActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new WifiSendFragment()).commit();
        }
    }
}
