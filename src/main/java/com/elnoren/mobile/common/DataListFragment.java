/*
 * A subclass supplies each page's URL, the item class and the adapter, and the fragment keeps the
 * loaded items in items for that adapter to show. loadNextPage is the single entry for fetching:
 * it runs from onActivityCreated, from the scroll listener when the last row comes into view, and
 * from reloadPages. The loading and hasMore flags keep requests from overlapping or going past the
 * end. Each finished page goes through onPageLoaded, which appends items, advances page, decides
 * whether more remain, switches between the list and the no-data tip, and calls the two hooks.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.loader.DataListLoader;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;

import java.util.ArrayList;
import java.util.List;

/**
 * List of items loaded page by page (pages numbered from 1) from the URL buildUrl gives. The first
 * page loads in onActivityCreated; scrolling to the end loads the next one until a page comes back
 * shorter than pageSize or the server's total is reached.
 */
public abstract class DataListFragment<T> extends BaseFragment {

    /**
     * One loader id serves every page; the loader is destroyed and made anew for each request.
     */
    private static final int LOADER_LIST = 0x7D10;

    protected int pageSize = 20;

    protected FragmentActivity activity;
    protected LoaderManager loaderManager;

    protected TitleBarView titleBar;
    protected ListView listView;
    protected View loadingView;
    protected NoDataTipView noDataTip;

    protected BaseAdapter adapter;
    protected final List<T> items = new ArrayList<T>();
    /** The server's count of all items, from the last page loaded. */
    protected int totalCount;

    /**
     * Number of the next page to ask for; it starts at 1 and rises only after a page succeeds.
     */
    private int page = 1;
    private boolean loading = false;
    private boolean hasMore = true;
    private String emptyMessage;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        this.loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_paged_list, container, false);
        titleBar = (TitleBarView) view.findViewById(R.id.viewTitleBar);
        listView = (ListView) view.findViewById(R.id.listView);
        loadingView = view.findViewById(R.id.viewLoading);
        noDataTip = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noDataTip.hideArrow();
        noDataTip.setVisibility(View.GONE);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires on every scroll event while the last row is visible; the loading flag
                // makes repeated calls return at once.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    /**
     * Text shown in place of the list when there are no items.
     */
    protected void setEmptyMessage(String message) {
        emptyMessage = message;
        // Before onCreateView there is no view yet; the stored text is applied in onPageLoaded
        // when a successful load comes back empty.
        if (noDataTip != null) {
            noDataTip.setTipText(message);
        }
    }

    /**
     * Drops the loaded pages and loads the first one again.
     */
    protected void reloadPages() {
        // Destroying the loader first drops any page still in flight, so its result can't be added
        // after the clear. loading is reset because that request will never answer.
        loaderManager.destroyLoader(LOADER_LIST);
        items.clear();
        adapter.notifyDataSetChanged();
        page = 1;
        hasMore = true;
        loading = false;
        loadNextPage();
    }

    protected void loadNextPage() {
        if (loading || !hasMore || isFinishing()) {
            return;
        }
        loading = true;
        // The full-screen loading view shows only while the list is empty; later pages load under
        // the existing rows.
        if (items.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        Bundle args = new Bundle();
        args.putString("url", buildUrl(page, pageSize));
        // initLoader would reuse an existing loader with this id and its old URL, so the loader is
        // destroyed first to make onCreateLoader run with the new args.
        loaderManager.destroyLoader(LOADER_LIST);
        loaderManager.initLoader(LOADER_LIST, args, new LoaderManager.LoaderCallbacks<TDataList<T>>() {
            @Override
            public Loader<TDataList<T>> onCreateLoader(int id, Bundle bundle) {
                return new DataListLoader<T>(activity, bundle, getItemClass(), false);
            }

            @Override
            public void onLoadFinished(Loader<TDataList<T>> loader, TDataList<T> data) {
                // Destroyed once its page is delivered, so the finished loader is not kept to hand
                // the same page back again.
                loaderManager.destroyLoader(LOADER_LIST);
                onPageLoaded(data);
            }

            @Override
            public void onLoaderReset(Loader<TDataList<T>> loader) {
            }
        });
    }

    private void onPageLoaded(TDataList<T> data) {
        loading = false;
        loadingView.setVisibility(View.GONE);
        // Only a result code of 1 counts; a null answer or any other code takes the failure
        // branch.
        TList<T> list = data != null && data.getResult() == 1 ? data.getData() : null;
        if (list != null) {
            List<T> pageItems = list.getList();
            if (pageItems != null) {
                items.addAll(pageItems);
            }
            totalCount = list.getAllCount();
            page++;
            // More pages remain only when this page was full and the total isn't reached; a total
            // of 0 or less counts as unknown. With pageSize 20 and a total of 45, two pages of 20
            // leave 40 items and hasMore true, and the next page of 5 sets it false.
            hasMore = pageItems != null && pageItems.size() >= pageSize
                    && (totalCount <= 0 || items.size() < totalCount);
            adapter.notifyDataSetChanged();
            onTotalCountLoaded(totalCount);
            onDataLoaded();
        } else {
            // A failed page stops paging; the message shows when nothing is listed.
            hasMore = false;
            if (items.isEmpty() && data != null && !TextUtils.isEmpty(data.getErrorMsg())) {
                noDataTip.setTipText(data.getErrorMsg());
            }
        }
        if (items.isEmpty()) {
            // The set empty text replaces the tip only on success, so a server error set above
            // stays visible.
            if (list != null && emptyMessage != null) {
                noDataTip.setTipText(emptyMessage);
            }
            noDataTip.setVisibility(View.VISIBLE);
        } else {
            noDataTip.setVisibility(View.GONE);
        }
    }

    /**
     * Called with the server's total after each page.
     */
    void onTotalCountLoaded(int totalCount) {
    }

    /**
     * Called after each page is added to items.
     */
    protected void onDataLoaded() {
    }

    protected abstract String buildUrl(int page, int pageSize);

    protected abstract Class<T> getItemClass();

    protected abstract BaseAdapter createAdapter();
}
