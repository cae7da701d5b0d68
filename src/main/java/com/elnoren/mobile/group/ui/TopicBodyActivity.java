package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * A topic with its replies: hosts TopicBodyFragment with the bundle callers put under "args" as
 * its arguments. Back goes to the fragment first, and hands the opener the fragment's deleteIntent.
 */
public class TopicBodyActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.group.ui.TopicBodyFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            getIntent().putExtras(args);
        }
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // the fragment's deleteIntent tells the opener that the topic or the reply is gone (isDelete, msgId)
        if (fragment instanceof TopicBodyFragment && ((TopicBodyFragment) fragment).getDeleteIntent().hasExtra("isDelete")) {
            setResult(RESULT_OK, ((TopicBodyFragment) fragment).getDeleteIntent());
        }
        super.onBackPressed();
    }
}
