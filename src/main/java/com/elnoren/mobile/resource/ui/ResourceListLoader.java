package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceManager;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the current account's collected resources from the local library: the items of the folder
 * whose cfid is the "folderId" argument, or, for folderId -2, the whole library as a tree whose
 * top-level items are returned (each item's parent is the root, folders hold their children).
 * The list returned is a new one the caller may clear.
 */
public class ResourceListLoader extends AsyncTaskLoader<List<Resource>> {

    /** folderId asking for the whole library tree. */
    public static final long ALL_FOLDERS = -2L;

    private final long folderId;

    public ResourceListLoader(Context context, Bundle args) {
        super(context);
        folderId = args != null ? args.getLong("folderId", -1L) : -1L;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    public List<Resource> loadInBackground() {
        String uid = AccountManager.getInstance().getCurrentAccount().getUid();
        ResourceDao dao = ResourceDao.getInstance(getContext());
        if (folderId == ALL_FOLDERS) {
            Resource root = ResourceManager.createRootResource();
            ResourceManager.buildTree(root, dao.getByOwner(uid));
            return new ArrayList<>(root.getSubResource());
        }
        return new ArrayList<>(dao.getByOwnerAndFolder(uid, folderId));
    }
}
