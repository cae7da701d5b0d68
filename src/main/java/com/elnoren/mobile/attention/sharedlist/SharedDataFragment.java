/*
 * Shows a paged list of friends' shared activity for the account returned by getListAccount.
 * loadData works out the next page, builds the request URL and starts a fresh loader under a fixed
 * id. handleResult either replaces the list on a refresh or appends to it, then updates the page
 * counters, the footer hint and the empty or no-data views. The dataList object is shared with the
 * adapter. Account events trigger a reload, and a tap on a row opens a web viewer or a book detail
 * screen depending on the item's type and source.
 */
package com.elnoren.mobile.attention.sharedlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.document.Book;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.attention.model.SharedDataList;
import com.elnoren.mobile.resource.ui.ResourceListFragment;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.elnoren.study.account.EmptyAccountStateListener;
import com.elnoren.study.account.StatusCallback;
import com.elnoren.study.account.model.Account;
import com.gartetor.bookstore.ui.OpdsBookDetailActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.scholarship.ui.BookDetailActivity;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * 分享的数据
 */
public class SharedDataFragment extends BaseAttentionFragment implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult, which reopens sharedData only if that field is
     * non-null.
     */
    public static final int REQUEST_LOGIN = 52377;
    /**
     * initLoader returns an existing loader with the same id and ignores new args, so loadData and
     * handleResult destroy it first and each request gets a new loader with the current URL.
     */
    private static final int LOADER_ID_LIST = 65432;
    private static final int PAGE_SIZE = 20;
    private SharedDataAdapter adapter;
    private List<SharedData> dataList;
    /**
     * Both are set from each successful response; the next page asked for is currentPage + 1, and
     * the list counts as finished once currentPage >= totalPages, for example page 3 of 3.
     */
    private int currentPage = 1;
    private int totalPages = 0;
    private SharedData sharedData;
    private Button mBtnMyFriend;


    /**
     * The flag stored here is read back in initView to decide whether the title bar and the friend
     * button appear.
     */
    public static SharedDataFragment newInstance(boolean isShowTitle) {
        SharedDataFragment fragment = new SharedDataFragment();
        Bundle args = new Bundle();
        args.putBoolean("isShowTitle", isShowTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccountManager.getInstance().registerAccountListener(this, accountListener);
    }

    /**
     * A successful account change loads data, which appends a further page when the list is not
     * empty and no refresh is running. A cancel first empties the list so the reload starts again
     * at page 1.
     */
    private StatusCallback accountListener = new EmptyAccountStateListener() {
        @Override
        public void onSuccess() {
            SharedDataFragment.this.loadData();
        }

        @Override
        public void onCancel() {
            dataList.clear();
            adapter.notifyDataSetChanged();
            loadData();
        }
    };

    @Override
    protected void initView(View v) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Because the adapter's id is the row position, a valid id indexes dataList
                // directly; rows reporting INVALID_ROW_ID are ignored.
                if (id == AdapterView.INVALID_ROW_ID) {
                    return;
                }
                SharedData shareData = dataList.get((int) id);
                // The numeric type is compared as a string: 100000001 and 100000006 open the
                // simple web viewer, 100000004 opens the item as a book, and any other type does
                // nothing.
                if (StringUtils.isEqual(shareData.getType() + "", "100000001") ||
                        StringUtils.isEqual(shareData.getType() + "", "100000006")
                ) {
                    openWebViewer(shareData, 2);
                } else if (StringUtils.isEqual(shareData.getType() + "", "100000004")) {
                    openSharedData(shareData);
                }
            }
        });
        boolean isShowTitle = false;
        if (getArguments() != null) {
            isShowTitle = getArguments().getBoolean("isShowTitle");
        }
        if (isShowTitle) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(R.string.focus_friendAction);//好友动态
        } else {
            titleLayout.setVisibility(View.GONE);
        }
        if (isShowTitle) {
            mBtnMyFriend = (Button) v.findViewById(R.id.btnMyFriend);
            mBtnMyFriend.setVisibility(View.VISIBLE);
            mBtnMyFriend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });


        }
    }

    /**
     * Sources 0 and 2 go through two nested checks, account first and login only after that dialog
     * is dismissed, then open BookDetailActivity with type 6 and the item's detail URL. Sources
     * accepted by Book.isFromShuCheng open the OPDS detail screen by book uid, and any other
     * source is ignored.
     */
    private void openSharedData(final SharedData data) {
        int source = data.getSource();
        if (source == 0 || source == 2) {//默认的图书馆类型
            AccountManager.getInstance().checkAccount(SharedDataFragment.this, new DismissCallback() {
                @Override
                public void onDismiss() {
                    AccountManager.getInstance().checkLogin(1, SharedDataFragment.this, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            Bundle args = new Bundle();
                            args.putInt("type", 6);
                            args.putString("detailUrl", data.getInterfdetailurl());
                            Intent intent2 = new Intent(activity, BookDetailActivity.class);
                            intent2.putExtras(args);
                            activity.startActivity(intent2);
                            sharedData = null;
                        }
                    });
                }
            });
        } else if (Book.isFromShuCheng(source)) {//书城源
            Intent intent = new Intent(activity, OpdsBookDetailActivity.class);
            intent.putExtra(OpdsBookDetailActivity.KEY_BOOK_UID, data.getBookuid());
            activity.startActivity(intent);
        }

    }

    /**
     * 打开webViewer
     * 原分享数据是以简单viewer形式打开
     *
     * @param data
     * @param useClientTool 2 打开简单viewer   3打开完整viewer
     */
    private void openWebViewer(SharedData data, int useClientTool) {
        Intent intent = null;
        // Any value other than 2 opens the full viewer.
        if (useClientTool == 2) {
            intent = new Intent(activity, WebAppCommonViewer.class);
        } else {
            intent = new Intent(activity, WebAppViewerActivity.class);
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(useClientTool);
        params.setUrl(data.getInterfdetailurl());
        params.setTitle(data.getTitle());

        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    @Override
    protected void initAdapter() {
        // The adapter keeps this same list object, so the clear and addAll calls in this class
        // change what it shows once notifyDataSetChanged is called.
        dataList = new ArrayList<>();
        adapter = new SharedDataAdapter(activity, dataList);
        adapter.setItemListener(new SharedDataAdapter.OnSharedDataClickListener() {
            @Override
            public void onUserClick(SharedData data) {
                // Opens the chosen user's resource list through ActivityLauncher, with uid and
                // puid passed as strings.
                Intent intent = new Intent(activity, ResourceListFragment.class);
                intent.putExtra("uid", "" + data.getUid());
                intent.putExtra("puid", "" + data.getPuid());
                intent.putExtra("name", data.getUname());
                ActivityLauncher.launchFragment(getContext(), intent);
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loaderManager.destroyLoader(LOADER_ID_LIST);
        Bundle args = new Bundle();
        // Page 1 is requested when the list is empty or a refresh is running, otherwise
        // currentPage + 1; for example, with currentPage 2, a non-empty list and no refresh, page
        // 3 is fetched.
        int page = 1;
        if (dataList != null && !dataList.isEmpty() && !isRefreshing) {
            page = currentPage + 1;
        }
        Account account = getListAccount();
        String url = ApiUrls.dataActivity(account.getUid(), account.getPuid(), page, PAGE_SIZE);
        args.putString("url", url);
        // The full-screen loading view appears only on a first, non-refresh load; appending a page
        // or refreshing leaves it hidden.
        if (page == 1 && !isRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Both empty views are hidden before the request, and handleResult shows whichever one
        // fits the result.
        emptyView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID_LIST, args, new DataLoaderCallbacks());
    }

    /**
     * The user whose shared data is listed: the current account here.
     */
    protected Account getListAccount() {
        return AccountManager.getInstance().getCurrentAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reopens the pending item only after a successful login result for this request code.
        if (requestCode == REQUEST_LOGIN && resultCode == Activity.RESULT_OK && sharedData != null) {
            openSharedData(sharedData);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so the account callbacks no longer reach this
        // fragment once it is destroyed.
        AccountManager.getInstance().unregisterAccountListener(this);
        super.onDestroy();
    }

    private class DataLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<SharedDataList>> {

        @Override
        public Loader<TData<SharedDataList>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<>(activity, args, SharedDataList.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<SharedDataList>> loader, TData<SharedDataList> data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<SharedDataList>> arg0) {
        }

        public void handleResult(Loader<TData<SharedDataList>> loader, TData<SharedDataList> data) {
            // Destroying the loader here stops the finished result from being delivered again and
            // lets the next loadData start a new loader.
            loaderManager.destroyLoader(LOADER_ID_LIST);
            if (data != null) {
                // A result of 1 is handled as success; any other value takes the error branch.
                if (data.getResult() == 1) {
                    // The old rows are cleared only after a successful response, so a failed
                    // refresh keeps the list that was already shown.
                    if (isRefreshing) {//刷新页面，清除旧列表
                        dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    if (data.getData() != null) {
                        totalPages = data.getData().getPageCount();
                        currentPage = data.getData().getPage();
                        if (data.getData().getList() != null && !data.getData().getList().isEmpty()) {
                            dataList.addAll(data.getData().getList());
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // Before any response totalPages is 0, so a success with no page data still
                    // shows the end hint.
                    if (currentPage >= totalPages) {
                        footer.showEndHint(getString(R.string.list_end));
                    } else {
                        footer.showLoadMoreHint();
                    }
                    // With nothing to show after a success, the no-data view appears, and a
                    // non-empty server message replaces its tip text.
                    if (dataList == null || dataList.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                        if (!StringUtils.isEmpty(data.getMsg())) {
                            TextView tvNoData = (TextView) noDataView.findViewById(R.id.tv_no_data_tip);
                            tvNoData.setText(data.getMsg());
                        }
                    }
                } else {
                    // On failure the footer keeps offering more loading, the empty view appears
                    // only if no rows exist, and a general error string stands in when the server
                    // gives no message.
                    footer.showLoadMoreHint();
                    if (dataList == null || dataList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils.isEmpty(errorMsg)) {
                        errorMsg = activity.getString(R.string.exception_data_get_error);
                    }
                    ToastUtils2.show(activity, errorMsg);
                }
            }
            // This runs for null results as well, so the spinner is always hidden and any
            // pull-to-refresh is ended and isRefreshing reset.
            if (loadingView.getVisibility() == View.VISIBLE) {
                loadingView.setVisibility(View.GONE);
            }
            listView.onRefreshDone();
            if (listView.isRefreshing()) {
                listView.resetRefresh();
                isRefreshing = false;
            }
        }
    }
}
