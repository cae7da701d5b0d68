/*
 * Shows a paged, pull-to-refresh list of approval items for the current account and opens each one
 * in a web viewer. loadPage builds a list URL from the account's fid and puid and starts a loader.
 * ResultStatusListener marks the raw response as usable, and handleResult parses it with
 * parseApprovalList and either replaces or extends approvalList, which the adapter shares. Tapping
 * a row opens its link, reports it as read through ApprovalApi.submitUpdate, and remembers its
 * index. When the viewer returns, refreshSelectedItem reloads that one item.
 */
package com.elnoren.mobile.mobileoa.approval;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.json.GsonProvider;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

@NBSInstrumented
public class ApprovalFragment extends BaseFragment implements View.OnClickListener {
    /**
     * The same id is used for every page, so a finished loader must be destroyed before the next
     * page can start a new one.
     */
    public static final int LOADER_ID = 35225;
    /**
     * 1024 * 36 = 36864, which is below 65536 and so fits the lower 16 bits that fragment request
     * codes may use.
     */
    public static final int REQUEST_CODE = 1024*36;
    /**
     * Static, so it is shared by every instance of this fragment and is replaced each time a view
     * is created.
     */
    private static LoaderManager loaderManager;

    private TextView titleView;
    private Button leftButton;
    private PullToRefreshAndLoadListView listView;

    /**
     * Page being requested, starting at 1. handleResult reads it to choose between replacing the
     * list (page 1) and appending to it.
     */
    private int pageIndex = 1;
    /**
     * Index into approvalList of the item last opened, read by refreshSelectedItem when the web
     * viewer returns.
     */
    private int selectedIndex = 0;
    /**
     * The same list object is passed to the adapter and later to setItems, so it is cleared and
     * filled in place, never reassigned.
     */
    private List<ApprovalInfo> approvalList = null;
    private ApprovalListAdapter adapter;

    public static ApprovalFragment newInstance() {
        return new ApprovalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // loaderManager and approvalList must both be set before loadPage and initViews run below,
        // since both of them depend on these fields.
        View root = inflater.inflate(R.layout.fragment_oa_approval, null);

        loaderManager = getActivity().getSupportLoaderManager();

        approvalList = new ArrayList<>();
        initViews(root);

        loadPage(pageIndex);
        return root;
    }

    private void initViews(View root) {
        titleView = (TextView) root.findViewById(R.id.tvTitle);
        titleView.setText(R.string.message_approval_assistant);
        leftButton = (Button) root.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        listView = (PullToRefreshAndLoadListView) root.findViewById(R.id.lv_approval);
        adapter = new ApprovalListAdapter(getContext(), approvalList);
        listView.setAdapter(adapter);
        // Scrolling to the end moves pageIndex forward before loading, so handleResult sees a
        // value above 1 and appends.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadPage(++pageIndex);
            }
        });

        listView.initLoadMore();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down resets paging so the response replaces the whole list.
                pageIndex = 1;
                loadPage(pageIndex);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                WebViewerParams params = new WebViewerParams();
                // List positions run one ahead of approvalList indexes, so position - 1 picks the
                // tapped item. For example, position 1 maps to index 0.
                params.setUrl(approvalList.get(position - 1).getLinkUrl());
                params.setUseClientTool(1);
                Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
                intent.putExtra("webViewerParams", params);
                startActivityForResult(intent, REQUEST_CODE);

                // The unread counter is lowered only for items not yet marked read, so opening the
                // same item twice lowers it once.
                if (!approvalList.get(position - 1).isReadStatus()) {
                    new MessageSpeciesManager(getContext()).decrementNoReadByType(25);
                }

                // Saved so that onActivityResult can refresh this same item after the viewer
                // closes.
                selectedIndex = position - 1;

                // Sends the read update for the tapped item. Only a successful reply sets its
                // readStatus and redraws the list.
                ApprovalApi.create(getContext())
                        .submitUpdate(AccountManager.getInstance().getCurrentAccount().getFid(),
                                AccountManager.getInstance().getCurrentAccount().getPuid(),
                                approvalList.get(position - 1).getAprvTypeId(), approvalList.get(position - 1).getAprvId(),
                                new UpdateCallback() {
                                    @Override
                                    public void onSuccess() {
                                        approvalList.get(position - 1).setReadStatus(true);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // On failure a toast is shown and the item keeps its
                                        // unread state.
                                        ToastUtils2.showToast(getContext(), "");
                                    }
                                });
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only returns from the web viewer started with REQUEST_CODE trigger a reload of the
        // selected item.
        if (requestCode == REQUEST_CODE) {
            refreshSelectedItem();
        }
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == leftButton) {
            getActivity().onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public void loadPage(int page) {
        // Without both account ids no request is made, and the list keeps whatever it already
        // shows.
        if(StringUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getFid())
                || StringUtils.isEmpty(AccountManager.getInstance().getCurrentAccount().getPuid()))
            return;

        String url = ApprovalApi.buildListUrl(
                AccountManager.getInstance().getCurrentAccount().getFid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                page);
        Bundle args = new Bundle();
        args.putString("apiUrl", url);
        // LoaderManager.initLoader reuses an existing loader with this id and ignores the new
        // args. The new URL takes effect only because handleResult destroyed the previous loader.
        loaderManager.initLoader(LOADER_ID, args, new ApprovalLoaderCallbacks());
    }

    /**
     * Creates a DataLoader per request and routes each finished result into handleResult.
     */
    private class ApprovalLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The Bundle carrying the "apiUrl" string is handed straight to DataLoader.
            DataLoader approvalLoader = new DataLoader(ApprovalFragment.this.getContext(), args);
            approvalLoader.setOnCompleteListener(new ResultStatusListener());
            return approvalLoader;
        }

        /**
         * The status is set earlier by ResultStatusListener: 1 means the raw response text is in
         * data, and any other value is treated as a failed page.
         */
        public void handleResult(Loader<Result> loader, Result result) {
            // Destroyed first so that the next loadPage call with the same LOADER_ID creates a
            // fresh loader instead of reusing this one.
            loaderManager.destroyLoader(loader.getId());
            int status = result.getStatus();
            // A status of 1 guarantees only that the response text is non-empty. parseApprovalList
            // still returns null when the JSON lacks "success", "data" or "resultList".
            if (status == 1) {
                String jsonStr = (String) result.getData();
                List<ApprovalInfo> approvalArray = parseApprovalList(jsonStr);

                // A null or empty parse result falls through to the no-more-data branch, the same
                // as a failed request.
                if (approvalArray != null && approvalArray.size() > 0) {
                    // Page 1, from the first load or a refresh, replaces the list contents and
                    // ends any refresh indicator.
                    if (pageIndex == 1) {
                        approvalList.clear();
                        approvalList.addAll(approvalArray);
                        adapter.setItems(approvalList);
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }

                        // Fewer than 10 items also calls loadComplete(true, null). For example, 7
                        // items takes this path, while exactly 10 items only sets hasMoreData.
                        if (approvalArray.size() < 10) {
                            listView.setHasMoreData(true);
                            listView.loadComplete(true, null);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    } else {
                        // Later pages are appended to the existing items, and the list is told
                        // that loading finished.
                        approvalList.addAll(approvalArray);
                        adapter.setItems(approvalList);
                        listView.loadNextPageComplete(true);
                        listView.setHasMoreData(true);
                        listView.loadComplete(false, null);
                    }
                } else {
                    // An empty page or an unparsable response stops further paging.
                    listView.setHasMoreData(false);
                    listView.loadComplete(true, null);
                }
            } else {
                // A request whose raw data was empty also stops paging.
                listView.setHasMoreData(false);
                listView.loadComplete(true, null);
            }
        }
    }

    /**
     * Runs when the DataLoader completes and turns the raw response into the status and data that
     * handleResult reads.
     */
    private class ResultStatusListener implements DataLoader.OnCompleteListener {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            String data = result.getRawData();
            // Any non-empty response text counts as success at this stage. Its content is checked
            // only later, in parseApprovalList.
            if (!StringUtils.isEmpty(data)) {
                result.setStatus(1);
                result.setData(data);
            } else {
                result.setStatus(0);
            }
        }
    }

    /**
     * Returns null unless "success" is true, "data" is present and non-empty, and "data" contains
     * "resultList". Any parse exception also yields null.
     */
    public List<ApprovalInfo> parseApprovalList(String jsonStr)   {
        List<ApprovalInfo> approvalArray = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);
            if (jsonObject.has("success") && jsonObject.getBoolean("success")) {
                // The string form of "data" is parsed a second time as its own JSON object.
                if (jsonObject.has("data") && !StringUtils.isEmpty(jsonObject.getString("data"))) {
                    JSONObject resultObj = NBSJSONObjectInstrumentation.init(jsonObject.getString("data"));
                    //获取信息列表
                    if (resultObj.has("resultList")) {
                        String resultStr = resultObj.getString("resultList");
                        approvalArray = GsonProvider.fromJson(resultStr, new TypeToken<List<ApprovalInfo>>() {
                        }.getType());
                    }
                }
            }
        } catch (Exception e) {
            // Any JSON or Gson failure is treated the same as an empty page.
            approvalArray = null;
        }
        return approvalArray;
    }

    /**
     * Reloads the item at selectedIndex using fid, the item's aprvUserId and its aprvId, then
     * swaps the whole entry for the server's copy.
     */
    private void refreshSelectedItem() {
        ApprovalInfo item = approvalList.get(selectedIndex);
        ApprovalApi.create(getContext())
                .loadStatus(AccountManager.getInstance().getCurrentAccount().getFid(),
                        item.getAprvUserId(), item.getAprvId(), new ApprovalCallback() {
                            @Override
                            public void onSuccess(ApprovalInfo model) {
                                // Replaces the entry wholesale, so every field comes from the new
                                // model, including readStatus.
                                approvalList.set(selectedIndex, model);
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(String error) {
                                // Errors are only logged, and the list keeps its old entry.
                                Log.i("aaa", "" + error);
                            }
                        });
    }
}
