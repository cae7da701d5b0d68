package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The replies-to-me screen of the messages tab: hosts ReplyMeFragment2 with the intent's extras
 * ("isShowTopBar") as its arguments.
 */
public class ReplyMeAndMyReplyActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.ReplyMeFragment2");
        super.onCreate(savedInstanceState);
    }
}
