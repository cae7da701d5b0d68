/*
 * A hub that hosts the folder chooser. When its view is created it adds a FolderChooserFragment
 * built from this hub's own arguments, so the folderKey, placeholder and held resources given here
 * reach the first level of the chooser.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;

public class ResourceFolderPageFragment extends HubFragment {
    public static ResourceFolderPageFragment newInstance(Bundle bundle) {
        ResourceFolderPageFragment fragment = new ResourceFolderPageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        FolderChooserFragment fragment = FolderChooserFragment.newInstance(getArguments());
        addFragment(fragment, false);
        return fragmentView;
    }
}
