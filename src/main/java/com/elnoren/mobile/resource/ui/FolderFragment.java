package com.elnoren.mobile.resource.ui;

import android.os.Bundle;

import com.elnoren.mobile.resource.FolderInfo;

/**
 * A folder of the user's library opened from a link (name and folder id only): the folder shelf
 * of that folder, loaded as a normal load does.
 */
public class FolderFragment extends FolderShelfFragment {

    public static FolderFragment newInstance(String name, long pid) {
        FolderInfo folderInfo = new FolderInfo();
        folderInfo.setFolderName(name);
        folderInfo.setCfid(pid);
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putParcelable("folder", folderInfo);
        fragment.setArguments(args);
        return fragment;
    }
}
