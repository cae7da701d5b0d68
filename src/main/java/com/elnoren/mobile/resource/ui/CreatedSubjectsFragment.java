/*
 * Shows, read-only, the subjects stored locally for the user named by "hisUid", under a title made
 * from "titleNamed" plus the special category's name. onCreateView builds the title and a list
 * whose adapter wraps the subjects list. onResume refills that same list from ResourceDao every
 * time the fragment resumes, so coming back from an opened subject shows the current rows. A tap
 * opens the resource through ResourceOpener, with this fragment as host.
 */
package com.elnoren.mobile.resource.ui;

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
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCata;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.dao.ResourceDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The subjects a user created (arguments "hisUid", "userPuid"; "titleNamed" is her/him, empty for the
 * user themself; "subjectCount" the count the flower dialog showed), read from that user's resource
 * library; a tapped subject opens through ResourceOpener. The flower dialog's subject row opens it.
 */
public class CreatedSubjectsFragment extends BaseFragment {

    private final List<Resource> subjects = new ArrayList<>();
    private final ResourceOpener resourceOpener = new ResourceOpener();
    private ResourceListAdapter2 adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle, so the title falls back to the category name
        // alone.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(getContext());
        titleView.setText(args.getString("titleNamed", "") + ResourceCata.cataNames.get(ResourceCata.CATA_SPECIAL));
        root.addView(titleView);
        ListView listView = new ListView(getContext());
        // Height 0 with weight 1 lets the list take all the height left under the title.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        adapter = new ResourceListAdapter2(getContext(), subjects);
        adapter.setReadOnly(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes through the adapter, and the null check skips positions that hold
                // no resource.
                Resource resource = (Resource) parent.getItemAtPosition(position);
                if (resource != null) {
                    resourceOpener.openResource(getContext(), CreatedSubjectsFragment.this, resource);
                }
            }
        });
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing before the reload keeps rows from piling up across resumes. With no "hisUid",
        // the list ends up empty.
        subjects.clear();
        String uid = getArguments() != null ? getArguments().getString("hisUid") : null;
        if (uid != null) {
            subjects.addAll(ResourceDao.getInstance(getContext()).getByOwnerAndCata(uid, ResourceCata.CATA_SPECIAL));
        }
        // Runs even when nothing was loaded, so rows from an earlier resume disappear. onResume
        // runs after onCreateView, so the adapter already exists.
        adapter.notifyDataSetChanged();
    }
}
