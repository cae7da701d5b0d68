package com.elnoren.study.contacts.ui;

import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

/**
 * A user's follows or fans: extras "user" (the Account), "isCurrentUser" and "attentionType"
 * (1 the people the user follows, 2 the user's fans). Shows ContactPersonListFragment, whose
 * "isfollower" argument is 1 for follows and 0 for fans.
 */
public class PersonAttentionActivity extends BaseActivity {

    public static final int TYPE_FOLLOWS = 1;
    public static final int TYPE_FANS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        int attentionType = args.getInt("attentionType", defaultAttentionType());
        args.putInt("isfollower", attentionType == TYPE_FANS ? 0 : 1);
        ContactPersonListFragment fragment = new ContactPersonListFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    protected int defaultAttentionType() {
        return TYPE_FOLLOWS;
    }
}
