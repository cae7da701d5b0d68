/*
 * Opens a shared subject folder. start puts the resource in the intent, and showFragment turns it
 * into FolderInfo and a FolderShelfFragment. After a restore, the fragment the manager already
 * holds is reused instead of being added again. If the resource or its folder info is missing, the
 * screen finishes with no content.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceUtils2;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;

/**
 * A subject folder someone shared as an attachment: the folder shelf of that folder, read-only
 * unless it is the user's own (its owner is the resource's owner).
 */
public class BuildSubjectFolderActivity extends FragmentContainerActivity {

    private static final String EXTRA_RESOURCE = "resource";

    public static void start(Context context, Resource resource) {
        Intent intent = new Intent(context, BuildSubjectFolderActivity.class);
        // The cast selects putExtra(String, Parcelable), the counterpart of getParcelableExtra in
        // showFragment.
        intent.putExtra(EXTRA_RESOURCE, (Parcelable) resource);
        context.startActivity(intent);
    }

    @Override
    protected void showFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (fragment != null) {
                return;
            }
        }
        Resource resource = getIntent().getParcelableExtra(EXTRA_RESOURCE);
        FolderInfo folderInfo = resource != null ? ResourceUtils2.getFolderInfo(resource) : null;
        if (folderInfo == null) {
            finish();
            return;
        }
        fragment = FolderShelfFragment.newInstance(folderInfo, null, null);
        // The extra arguments are added to newInstance's bundle before the transaction commits, so
        // the fragment finds them once attached.
        fragment.getArguments().putString("uid", resource.getOwner());
        Account account = AccountManager.getInstance().getCurrentAccount();
        // With no account, the folder counts as someone else's and opens read-only.
        // TextUtils.equals is null-safe and counts two null uids as equal.
        boolean own = account != null && TextUtils.equals(account.getUid(), resource.getOwner());
        fragment.getArguments().putBoolean("isHisSubscripe", !own);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
