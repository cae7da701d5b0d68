/*
 * Shows bookmarks in a ListView with an empty view, fed by a loader. onActivityCreated starts
 * BookmarkLoader under one id, and each finished load replaces the contents of the backing list
 * and refreshes the adapter. The adapter wraps that same list, so the loader's own list is never
 * handed to the view.
 */
package com.elnoren.mobile.bookmark;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookmarks, newest as BookmarkLoader returns them: each row shows the course, the
 * chapter and the marked text.
 */
public class BookmarkFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<Bookmark>> {

    /**
     * Loader id; initLoader reuses an existing loader with this id, e.g. after a rotation, instead
     * of loading again.
     */
    private static final int LOADER_BOOKMARKS = 1;

    /**
     * Owned by this fragment and handed to the adapter at construction; only its contents change.
     */
    private final List<Bookmark> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        ListView listView = new ListView(inflater.getContext());
        emptyView = new TextView(inflater.getContext());
        // Hidden at first; ListView.setEmptyView shows it only while the list has no rows.
        emptyView.setVisibility(View.GONE);
        root.addView(listView);
        root.addView(emptyView);
        adapter = new BookmarkAdapter();
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here rather than in onCreateView so that the activity exists to give the loader
        // its context.
        getLoaderManager().initLoader(LOADER_BOOKMARKS, null, this);
    }

    @Override
    public Loader<List<Bookmark>> onCreateLoader(int id, Bundle args) {
        return new BookmarkLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Bookmark>> loader, List<Bookmark> data) {
        bookmarks.clear();
        // A null result shows as an empty list.
        if (data != null) {
            bookmarks.addAll(data);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<Bookmark>> loader) {
    }

    private class BookmarkAdapter extends ArrayAdapter<Bookmark> {

        BookmarkAdapter() {
            // The two-line system row; text1 is given so ArrayAdapter binds it, and getView then
            // overwrites both lines.
            super(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1, bookmarks);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView reuses convertView and fills text1 from the item's toString; both
            // lines are replaced right after.
            View view = super.getView(position, convertView, parent);
            Bookmark bookmark = getItem(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(
                    bookmark.getCourseName() + " · " + bookmark.getChapterName());
            ((TextView) view.findViewById(android.R.id.text2)).setText(bookmark.getContent());
            return view;
        }
    }
}
