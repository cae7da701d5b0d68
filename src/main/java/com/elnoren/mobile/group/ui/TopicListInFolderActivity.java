package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.topic.TopicFolderManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

/**
 * The topics of one topic folder of a group: hosts GroupTopicFragment (TopicListFragment taking the
 * group a board hands on as "groupInfo"), which reads "folder" and "courseGroupClassInfo" from the
 * intent's extras. A topic's folder link (GroupNavigator.openTopicListInFolder) knows only the group's
 * id and the folder's id: the group's bbsid comes first from the group's info (as the board loads it),
 * the folder's uuid from the group's folder tree, and then the list.
 */
public class TopicListInFolderActivity extends FragmentContainerActivity {

    private static final int LOADER_GROUP_INFO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", GroupTopicFragment.class.getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void showFragment(final Bundle savedInstanceState) {
        final Group group = getIntent().getParcelableExtra("group");
        final TopicFolder folder = getIntent().getParcelableExtra("folder");
        if (group != null && StringUtils.isEmpty(group.getBbsid())) {
            Bundle args = new Bundle();
            args.putString("url", ApiUrls.getGroupInfoUrl(group.getId(), null,
                    AccountManager.getInstance().getCurrentAccount().getPuid(), 256));
            getSupportLoaderManager().initLoader(LOADER_GROUP_INFO, args, new LoaderManager.LoaderCallbacks<TData<Group>>() {
                @Override
                public Loader<TData<Group>> onCreateLoader(int id, Bundle args) {
                    return new DepDataLoader<Group>(TopicListInFolderActivity.this, args, Group.class, false);
                }

                @Override
                public void onLoadFinished(Loader<TData<Group>> loader, TData<Group> data) {
                    getSupportLoaderManager().destroyLoader(LOADER_GROUP_INFO);
                    if (data.getResult() == 1 && data.getData() != null) {
                        getIntent().putExtra("group", data.getData());
                        showFragment(savedInstanceState);
                    } else {
                        ToastUtils2.showText(TopicListInFolderActivity.this, data.getErrorMsg());
                    }
                }

                @Override
                public void onLoaderReset(Loader<TData<Group>> loader) {
                }
            });
        } else if (group != null && folder != null && StringUtils.isEmpty(folder.getFolder_uuid())) {
            TopicFolderManager.getInstance().loadFolders(this, group, null, new TopicFolderManager.FolderLoadCallback() {
                @Override
                public void onLoadStart() {
                }

                @Override
                public void onLoaded(TopicFolder root) {
                    TopicFolder found = find(root, folder.getId());
                    if (found != null) {
                        getIntent().putExtra("folder", found);
                        showFragment(savedInstanceState);
                    }
                }

                @Override
                public void onLoadFailed(TopicFolder rootFolder, String message) {
                    ToastUtils2.showText(TopicListInFolderActivity.this, message);
                }
            });
        } else {
            super.showFragment(savedInstanceState);
        }
    }

    /** The folder of that id in the tree under root, or null. */
    private static TopicFolder find(TopicFolder root, int id) {
        for (int i = 0; root != null && root.getFolders() != null && i < root.getFolders().size(); i++) {
            TopicFolder sub = root.getFolders().get(i);
            TopicFolder found = sub.getId() == id ? sub : find(sub, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
