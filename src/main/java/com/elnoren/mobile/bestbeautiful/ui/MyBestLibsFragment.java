/*
 * Builds a list view of the user's submissions and loads the first page through PosterLoader,
 * replacing the rows only when that load succeeds. Each row's delete button reaches delete through
 * the BookTypeChecker given to MyBestLibsAdapter. delete allows one request at a time and marks
 * the row through setSelectedPosition while the request runs. On any non-null answer it removes
 * that item. The deleting flag and the selected position are the state shared between a delete and
 * its answer.
 */
package com.elnoren.mobile.bestbeautiful.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.bestbeautiful.BestLibsInfo;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's own best-libraries submissions (ApiUrls2.myPostersUrl) with their review state; a row's delete
 * button removes the submission on the server (delMyPosterUrl) and, once the server agrees, from the list.
 */
public class MyBestLibsFragment extends Fragment {

    /** What a row's delete button calls with the row's position. */
    public interface BookTypeChecker {
        void onDelete(int position);
    }

    /**
     * Shared with the adapter; it is changed in place and the adapter is notified after each
     * change.
     */
    private final List<Map<String, BestLibsInfo>> items = new ArrayList<>();
    private MyBestLibsAdapter adapter;
    /**
     * True while a delete request is outstanding; further taps are ignored until its answer
     * arrives.
     */
    private boolean deleting;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        adapter = new MyBestLibsAdapter(getActivity(), items);
        adapter.setDeleteListener(new BookTypeChecker() {
            @Override
            public void onDelete(int position) {
                delete(position);
            }
        });
        listView.setAdapter(adapter);
        PosterLoader.load(String.format(ApiUrls2.myPostersUrl, 1, PosterLoader.PAGE_SIZE), new PosterLoader.Callback() {
            @Override
            public void onLoaded(List<Map<String, BestLibsInfo>> loaded) {
                if (loaded != null) {
                    items.clear();
                    items.addAll(loaded);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return listView;
    }

    /** One delete at a time: the row shows its progress until the server answers. */
    private void delete(int position) {
        // A position past the end, e.g. from a row removed meanwhile, is ignored.
        if (deleting || position >= items.size()) {
            return;
        }
        deleting = true;
        // The entry itself is kept rather than its position, so the removal after the answer hits
        // the same item even if the list changed in between.
        final Map<String, BestLibsInfo> item = items.get(position);
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        // PosterLoader answers a list, possibly empty, for result 1 and null otherwise, so only
        // null counts as a failed delete.
        PosterLoader.load(String.format(ApiUrls2.delMyPosterUrl, item.get(PosterLoader.KEY_INFO).getId()), new PosterLoader.Callback() {
            @Override
            public void onLoaded(List<Map<String, BestLibsInfo>> answer) {
                deleting = false;
                // -1 clears the row's progress marker whether or not the delete succeeded.
                adapter.setSelectedPosition(-1);
                if (answer != null) {
                    items.remove(item);
                } else if (getActivity() != null) {
                    ToastUtils.showToastResource(getActivity(), R.string.best_libs_delete_failed);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}
