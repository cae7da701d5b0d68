package com.elnoren.mobile.group;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The groups home (GroupTabFragment: my groups and folders) as a screen of its own.
 */
public class HomeGroupContainerActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", "com.elnoren.mobile.group.GroupTabFragment");
        super.onCreate(savedInstanceState);
    }
}
