package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * A topic with its replies: hosts TopicBodyFragment with the bundle callers put under "args".
 */
public class TopicBodyActivity extends KeyboardAwareActivity {

    private TopicBodyFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        setContentView(container);
        if (savedInstanceState != null) {
            fragment = (TopicBodyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
        if (fragment == null) {
            Bundle args = getIntent().getBundleExtra("args");
            fragment = TopicBodyFragment.newInstance(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
