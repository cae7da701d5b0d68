/*
 * onCreateView builds a title above a read-only list whose adapter wraps the resources field
 * directly. onResume refills that same list from ResourceDao for the current account and the
 * catalogue given by cataId(), then tells the adapter. Because the reload runs on every resume,
 * items collected or removed while an opened resource was on screen show up on return. The title
 * defaults to the catalogue's name when no "title" argument is given.
 */
package com.elnoren.mobile.resource;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.ui.ResourceListAdapter2;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one catalogue that the user has collected in the resource library (argument
 * "cataId", special topics when none is given; "title" above the list), read-only; a tapped item
 * opens through ResourceOpener. The "my ..." entries of the app list open this page.
 */
public class MySpecialTopicFragment extends BaseFragment {

    public static final String ARG_CATA_ID = "cataId";
    public static final String ARG_TITLE = "title";

    /**
     * Shared with the adapter, so it is only cleared and refilled in place, never replaced.
     */
    private final List<Resource> resources = new ArrayList<>();
    private final ResourceOpener resourceOpener = new ResourceOpener();
    private ResourceListAdapter2 adapter;

    public static MySpecialTopicFragment newInstance(String cataId, String title) {
        MySpecialTopicFragment fragment = new MySpecialTopicFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATA_ID, cataId);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // An empty Bundle stands in for missing arguments, so both lookups below fall back to
        // their defaults.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        // The catalogue-name lookup uses cataId(), so a missing catalogue argument also gives the
        // special-topic name.
        titleView.setText(args.getString(ARG_TITLE, ResourceCata.cataNames.get(cataId())));
        root.addView(titleView);
        ListView listView = new ListView(getContext());
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        adapter = new ResourceListAdapter2(getContext(), resources);
        adapter.setReadOnly(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter rather than by index into resources, so a null
                // item is skipped.
                Resource resource = (Resource) parent.getItemAtPosition(position);
                if (resource != null) {
                    resourceOpener.openResource(getContext(), MySpecialTopicFragment.this, resource);
                }
            }
        });
        return root;
    }

    private String cataId() {
        String cataId = getArguments() != null ? getArguments().getString(ARG_CATA_ID) : null;
        // A missing argument or a null value selects ResourceCata.CATA_SPECIAL.
        return cataId != null ? cataId : ResourceCata.CATA_SPECIAL;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so adapter is already set when it is notified below.
        resources.clear();
        resources.addAll(ResourceDao.getInstance(getContext())
                .getByOwnerAndCata(AccountManager.getInstance().getCurrentAccount().getUid(), cataId()));
        adapter.notifyDataSetChanged();
    }
}
