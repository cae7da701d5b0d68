package com.elnoren.mobile.attention.sharedlist;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.gartetor.widget.ListFooter;
import com.gartetor.widget.PullToRefreshListView;

/**
 * Base of the attention page's paged lists (SharedDataFragment): an optional title bar, a
 * pull-to-refresh list with a load-more footer, and the loading, failed and no-data views over it.
 * A pull or a tap on the failed view reloads from the first page (isRefreshing), the footer asks
 * for the next page; subclasses set up the list (initView, initAdapter) and load a page (loadData).
 */
public abstract class BaseAttentionFragment extends BaseFragment implements View.OnClickListener {

    protected Activity activity;
    protected LoaderManager loaderManager;
    protected RefreshListView listView;
    protected ListFooter footer;
    protected View titleLayout;
    protected TextView titleView;
    protected View loadingView;
    protected View emptyView;
    protected View noDataView;
    /** True while a pull (or a reload) asks for the first page again. */
    protected boolean isRefreshing;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button friendButton = new Button(context);
        friendButton.setId(R.id.btnMyFriend);
        friendButton.setVisibility(View.GONE);
        titleBar.addView(friendButton);
        titleLayout = titleBar;
        root.addView(titleBar);

        FrameLayout content = new FrameLayout(context);
        listView = new RefreshListView(context);
        footer = new ListFooter(context);
        listView.addFooterView(footer, null, false);
        content.addView(listView);

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(View.GONE);
        content.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        TextView failedView = new TextView(context);
        failedView.setText(R.string.exception_data_get_error);
        failedView.setGravity(Gravity.CENTER);
        failedView.setVisibility(View.GONE);
        failedView.setOnClickListener(this);
        emptyView = failedView;
        content.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout noData = new LinearLayout(context);
        noData.setGravity(Gravity.CENTER);
        TextView noDataTip = new TextView(context);
        noDataTip.setId(R.id.tv_no_data_tip);
        noData.addView(noDataTip);
        noData.setVisibility(View.GONE);
        noDataView = noData;
        content.addView(noDataView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loaderManager = getLoaderManager();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadData();
            }
        });
        footer.setOnLoadMoreListener(new ListFooter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadData();
            }
        });
        initView(view);
        initAdapter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadData();
    }

    /** A tap on the failed view loads the first page again. */
    @Override
    public void onClick(View v) {
        if (v == emptyView) {
            emptyView.setVisibility(View.GONE);
            isRefreshing = true;
            loadData();
        }
    }

    protected abstract void initView(View view);

    protected abstract void initAdapter();

    protected abstract void loadData();

    /**
     * The list of these pages: its pull header rests once a page is in (onRefreshDone) and a
     * running pull ends with resetRefresh.
     */
    public static class RefreshListView extends PullToRefreshListView {

        public RefreshListView(Context context) {
            super(context);
        }

        /** A page has been handled: the pull header goes back to rest unless a pull is running. */
        public void onRefreshDone() {
            if (!isRefreshing()) {
                initState();
            }
        }

        /** Ends the running pull. */
        public void resetRefresh() {
            onRefreshComplete();
        }
    }
}
