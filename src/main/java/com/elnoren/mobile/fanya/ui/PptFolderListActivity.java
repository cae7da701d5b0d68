package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * Picks the folder to move courseware into: a FolderSelectionFragment over the "course",
 * "parentFolder" and "moveList" extras; the picked folder comes back as the result.
 */
public class PptFolderListActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FolderSelectionFragment.class.getName());
        super.onCreate(savedInstanceState);
    }
}
