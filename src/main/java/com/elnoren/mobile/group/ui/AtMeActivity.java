package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The "@ me" entry of the messages tab. No service in this build lists the mentions, so the screen
 * shows its empty list; the caller clears the entry's unread count.
 */
public class AtMeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(GroupMessageActivity.createEmptyList(this));
    }
}
