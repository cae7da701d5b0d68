/*
 * Filters the resources FolderManager currently holds by the typed keyword, matching each
 * resource's title from titleOf, and shows the matches through ResourceListAdapter2 in
 * his-subscribe mode. matches is both the adapter's data and the lookup for clicks, so search
 * refills it in place and then notifies the adapter. Tapping a non-folder runs a rights check
 * through UrlLoader and opens the resource only when that check succeeds.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Search in another person's subscriptions ("args": uid, puid): the list his page loaded
 * (FolderManager) filtered by the typed words; a resource opens after the rights check. The result
 * goes back in "args" (dataChange).
 */
public class SearchHisSubscripeActivity extends FragmentActivity {

    /**
     * Shared with the adapter and never replaced; position i in the list is matches.get(i).
     */
    private final List<Resource> matches = new ArrayList<>();
    private final ResourceOpener resourceOpener = new ResourceOpener();
    private ResourceListAdapter2 adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        ListView listView = new ListView(this);
        root.addView(keywordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ResourceListAdapter2(this, matches);
        adapter.setHisSubscribe(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes matches directly, since this list adds no header views.
                open(matches.get(position));
            }
        });
        keywordView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a keyword made only of spaces counts as empty and clears the list.
                search(s.toString().trim());
            }
        });

        // Result set in advance, so leaving by Back returns RESULT_OK with dataChange false;
        // nothing in this screen changes it later.
        Bundle args = new Bundle();
        args.putBoolean("dataChange", false);
        setResult(RESULT_OK, new Intent().putExtra("args", args));
    }

    private void search(String keyword) {
        matches.clear();
        // An empty keyword shows no rows rather than every resource.
        if (keyword.length() > 0) {
            for (Resource resource : FolderManager.getInstance().getResources()) {
                String title = titleOf(resource);
                // Case-sensitive substring match; a resource with a null title never matches.
                if (title != null && title.contains(keyword)) {
                    matches.add(resource);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Folder name for FolderInfo content, app name for AppInfo, otherwise the category name.
     */
    private static String titleOf(Resource resource) {
        Object contents = ResourceUtils2.parseContent(resource);
        if (contents instanceof FolderInfo) {
            return ((FolderInfo) contents).getFolderName();
        }
        if (contents instanceof AppInfo) {
            return ((AppInfo) contents).getName();
        }
        return resource.getCataName();
    }

    private void open(final Resource resource) {
        // Folder rows (CATA_17) do nothing when tapped.
        if (ResourceCata.CATA_17.equals(resource.getCataid())) {
            return;
        }
        // A new loader for each tap, built with the rights-check URL for this resource's key and
        // category.
        UrlLoader urlLoader = new UrlLoader(this, getSupportLoaderManager(), ApiUrls.checkResdataRightsUrl(resource.getKey(), resource.getCataid()));
        urlLoader.setListener(new UrlLoader.LoadListener() {
            @Override
            public void onLoadStart() {
            }

            @Override
            public void onLoadFinished2(boolean success) {
                // When the check fails, nothing is opened and nothing is shown.
                if (success) {
                    resourceOpener.openResource(SearchHisSubscripeActivity.this, SearchHisSubscripeActivity.this, resource);
                }
            }
        });
        urlLoader.load();
    }
}
