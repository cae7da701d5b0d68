/*
 * Opens the libraries list: it puts MySpecialTopicFragment and catalogue ResourceCata.CATA_LIBRARY
 * into its own intent for FragmentContainerActivity to use.
 */
package com.elnoren.mobile.main.home.ui;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.MySpecialTopicFragment;
import com.elnoren.mobile.resource.ResourceCata;

/**
 * The user's libraries: MySpecialTopicFragment on the library's items of catalogue ResourceCata.CATA_LIBRARY.
 */
public class MyLibrary extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Written before super.onCreate so the extras are already in the intent when the base
        // class's onCreate runs.
        getIntent().putExtra("fragment", MySpecialTopicFragment.class.getName());
        getIntent().putExtra(MySpecialTopicFragment.ARG_CATA_ID, ResourceCata.CATA_LIBRARY);
        super.onCreate(savedInstanceState);
    }
}
