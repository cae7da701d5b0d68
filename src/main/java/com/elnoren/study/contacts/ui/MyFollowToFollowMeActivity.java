package com.elnoren.study.contacts.ui;

/**
 * A user's follow list opened from the flower details ("user", "isCurrentUser"); without an
 * "attentionType" extra it shows the people the user follows.
 */
public class MyFollowToFollowMeActivity extends PersonAttentionActivity {
}
