/*
 * Shows the current account's built-in shelf apps in a plain ListView. onCreate loads them once
 * from SystemAppResourceDao by the account uid into the apps list and hands that same list to a
 * read-only ResourceListAdapter2. A tapped entry opens through the activity's one ResourceOpener.
 */
package com.elnoren.mobile.resource.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.dao.SystemAppResourceDao;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The shelf's built-in apps (bookmarks, courses, cloud disk, downloads) the user keeps, as the
 * local table holds them; a tap opens one.
 */
public class SystemAppActivity extends FragmentActivity {

    private final List<Resource> apps = new ArrayList<>();
    private final ResourceOpener resourceOpener = new ResourceOpener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        // The list is loaded once and never refreshed; the adapter and the click handler read this
        // one list, so a clicked position indexes the row that was shown.
        apps.addAll(SystemAppResourceDao.getInstance(this).listByOwner(AccountManager.getInstance().getAccount().getUid()));
        ResourceListAdapter2 adapter = new ResourceListAdapter2(this, apps);
        adapter.setReadOnly(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resourceOpener.openResource(SystemAppActivity.this, SystemAppActivity.this, apps.get(position));
            }
        });
        setContentView(listView);
    }
}
