/*
 * Hosts a CloudFolderFragment built from this fragment's own arguments and keeps the files chosen
 * through it. onCreateView lets the base class build the view first, then creates the child and
 * adds it with addFragment. addFile and getSelectedFiles share the selectedFiles list.
 */
package com.elnoren.mobile.clouddisk.ui;

import com.elnoren.mobile.clouddisk.bean.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.app.HubFragment;

public class CloudDiskFragment extends HubFragment implements FolderChooserActivity {
    private CloudFolderFragment model;
    private final List<CloudDiskFile1> selectedFiles = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        model = (CloudFolderFragment) CloudFolderFragment.newInstance(getArguments());
        addFragment(model, false);
        return view;
    }

    public static CloudDiskFragment newInstance(Bundle args) {
        CloudDiskFragment fragment = new CloudDiskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void addFile(CloudDiskFile1 file) {
        // Null files and files already present (by equals) are skipped, so each file appears once,
        // in the order it was added.
        if (file != null && !selectedFiles.contains(file)) {
            selectedFiles.add(file);
        }
    }

    @Override
    public List<CloudDiskFile1> getSelectedFiles() {
        // Returns the live list, so callers see later additions and their own changes affect the
        // selection.
        return selectedFiles;
    }
}
