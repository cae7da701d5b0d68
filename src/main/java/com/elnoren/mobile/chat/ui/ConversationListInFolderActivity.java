package com.elnoren.mobile.chat.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;

/**
 * The conversations of one messages folder (the "folder" extra, a ConversationFolder): hosts
 * FolderDetailFragment.
 */
public class ConversationListInFolderActivity extends FragmentContainerActivity {

    static final String FRAGMENT = "com.elnoren.mobile.chat.ui.FolderDetailFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", FRAGMENT);
        super.onCreate(savedInstanceState);
    }
}
