package com.elnoren.mobile.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;

import com.elnoren.core.BaseFragmentActivity;
import com.elnoren.mobile.R;

/**
 * The main screen: one tab per area (home, messages, notes, groups, me). A tab whose screen is not
 * joined yet shows an empty page.
 */
public class MainTabActivity extends BaseFragmentActivity {

    public static final String TAB_HOME = "home";
    public static final String TAB_MESSAGE = "message";
    public static final String TAB_NOTE = "note";
    public static final String TAB_GROUP = "group";
    public static final String TAB_ME = "me";

    private FragmentTabHost tabHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager(), R.id.main_tab_content);
        addTab(TAB_HOME, R.string.main_tab_home, Fragment.class);
        addTab(TAB_MESSAGE, R.string.main_tab_message, Fragment.class);
        addTab(TAB_NOTE, R.string.main_tab_note, Fragment.class);
        addTab(TAB_GROUP, R.string.main_tab_group, Fragment.class);
        addTab(TAB_ME, R.string.main_tab_me, Fragment.class);
        switchTab(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        switchTab(intent);
    }

    private void switchTab(Intent intent) {
        if (intent.getBooleanExtra("switchToHomeTab", false)) {
            setCurTab(TAB_HOME);
        }
    }

    private void addTab(String tag, int titleId, Class<?> fragmentClass) {
        tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(titleId)), fragmentClass, null);
    }

    @Override
    public void setCurTab(String tag) {
        tabHost.setCurrentTabByTag(tag);
    }
}
