package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Picks images from the device's albums: hosts ImageAlbumFragment, which reads the intent's extras
 * (imgMaxSize, albumChooseModle, crop, ...) and sets the result.
 */
public class AlbumActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ImageAlbumFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
