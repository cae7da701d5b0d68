package com.elnoren.mobile.sign.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The sign-in app of the resource home, for the user in extra "User_Id".
 */
public class StartSignActivity extends Activity {

    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("User_Id");
        setTitle("签到");
        TextView titleView = new TextView(this);
        titleView.setText("签到");
        setContentView(titleView);
    }
}
