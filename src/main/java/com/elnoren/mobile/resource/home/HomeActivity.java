package com.elnoren.mobile.resource.home;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The home page on a screen of its own: hosts HomeFragment, which keeps its swipe-back gesture
 * off in this screen.
 */
public class HomeActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", HomeFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
