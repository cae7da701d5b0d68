/*
 * Base fragment for a list screen with a load-more footer, plus group join and quit requests run
 * through the LoaderManager. onCreateView inflates the views, then setupList attaches a ListFooter
 * to the adapter, and onViewCreated starts the first load. Scrolling re-checks whether the footer
 * may load more, and the footer's listener forwards to the overridable onLoadMore. loadGroupDetail
 * and requestJoin each start a loader whose GroupLoaderCallbacks hides the overlay and dispatches
 * by loader id. On status 1 the handlers update GroupManager and call a subclass hook, and the
 * server message is shown as a toast.
 */
package com.elnoren.mobile.login.personalInfo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.GroupApplyDialog;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.to.TData;
import com.gartetor.ui.DividerDecoration;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PersonInfoListFragment extends BaseFragment implements View.OnClickListener {

    protected static final int PAGE_SIZE = 20;

    /**
     * These ids select the handler in handleLoadResult. LOADER_ID_EXTRA is not read in this class.
     */
    private static final int LOADER_ID_GROUP_DETAIL = 64005;
    private static final int LOADER_ID_JOIN = 64006;
    private static final int LOADER_ID_EXTRA = 64007;

    private Button leftButton;
    protected TextView titleView;
    protected View loadingView;
    protected RecyclerView recyclerView;
    protected ListFooter footer;
    protected TextView noDataView;
    /**
     * Both fields are set in onAttach, so views and loader callbacks may rely on them only after
     * attachment.
     */
    protected Activity activity;
    protected LoaderManager loaderManager;

    /**
     * setupList calls addFooterView on this right after onListReset, so it must be non-null by
     * then or a NullPointerException follows.
     */
    protected FooterWrapperAdapter adapter;

    private View rootView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Cached so that handleLoadResult can destroy finished loaders from inside the callback
        // class.
        this.loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against the container.
        rootView = inflater.inflate(R.layout.fragment_personinfo_list, null);
        // Order matters: setupList sets the adapter on recyclerView, which initViews assigns.
        initViews(rootView);
        setupList();
        return rootView;
    }

    private void initViews(View rootView) {
        leftButton = rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        titleView = rootView.findViewById(R.id.tvTitle);
        loadingView = rootView.findViewById(R.id.viewLoading);
        recyclerView = rootView.findViewById(R.id.rvList);
        noDataView = rootView.findViewById(R.id.tvNoDataTip);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // When scrolling settles with the last adapter position (the footer) in view, the footer
        // is started.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int state) {
                // Example: 20 rows plus the footer give itemCount 21, so the load starts when the
                // last visible position is 20.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager.findLastVisibleItemPosition() ==
                            layoutManager.getItemCount() - 1) {
                        footer.startLoad();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Rechecks on every scroll step whether the list now overflows the screen.
                checkLoadMore();
            }
        });
        recyclerView.addItemDecoration(new DividerDecoration(activity,
                0, 1,
                ContextCompat.getDrawable(activity, R.drawable.list_divider_line_style_70dp)));
        leftButton.setOnClickListener(this);
    }

    private void checkLoadMore() {
        // Only acts while the footer reports status 2.
        if (footer.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int last = layoutManager.findLastVisibleItemPosition();
            int first = layoutManager.findFirstVisibleItemPosition();
            // 列表内容超出一屏时才允许加载更多
            if (recyclerView.getAdapter().getItemCount() - adapter.getFooterCount() > last - first) {
                footer.setLoadEnable(true);
                footer.showLoadMore();
            } else {
                footer.setLoadEnable(false);
            }
        }
    }

    private void setupList() {
        // Runs before the footer is built so that adapter can be assigned here.
        onListReset();
        footer = new ListFooter(getActivity());
        footer.setOnLoadMoreListener(new ListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                PersonInfoListFragment.this.onLoadMore();
            }
        });
        // Kept disabled until loadNextPage or checkLoadMore turns it on.
        footer.setLoadEnable(false);
        adapter.addFooterView(footer);
        recyclerView.setAdapter(adapter);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first page is requested only after onCreateView has created the footer.
        loadNextPage();
    }

    protected void loadNextPage() {
        // Turns loading back on, because setupList and checkLoadMore may have disabled it, then
        // starts the footer.
        footer.setLoadEnable(true);
        footer.startLoad();
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls bracket the handler, and exit runs on every path because
        // nothing returns early.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    protected void onListReset() {
    }

    protected void loadGroupDetail(Group obj) {
        // initLoader reuses an existing loader with the same id and ignores the new args, so
        // destroying it first makes the new URL take effect.
        getLoaderManager().destroyLoader(LOADER_ID_GROUP_DETAIL);
        Bundle args = new Bundle();
        String url;
        // A group with dismiss == 1 uses the creator variant of the quit URL with the account's
        // puid. Any other value uses the plain quit URL with uid.
        if (obj.getGroupAuth().getDismiss() == 1) {
            url = ApiUrls.quitCircleToCreaterUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                    obj.getId());
        } else {
            url = ApiUrls.quitCircleUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                    obj.getId());
        }
        args.putString("apiUrl", url);
        getLoaderManager().initLoader(LOADER_ID_GROUP_DETAIL, args, new GroupLoaderCallbacks(obj));
        // The transparent overlay stays visible until handleLoadResult hides it.
        loadingView.setBackgroundColor(Color.TRANSPARENT);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void requestJoin(Group obj) {
        // A group with isCheck == 1 goes through the apply dialog. Any other value sends the join
        // request directly with the same destroy-then-init pattern.
        if (obj.getIsCheck() == 1) {//需要审核
            showApplyDialog(obj);
        } else {//不需要审核
            getLoaderManager().destroyLoader(LOADER_ID_JOIN);
            Bundle args = new Bundle();
            String url = ApiUrls.joinCircle(AccountManager.getInstance().getCurrentAccount().getPuid(), obj.getId());
            args.putString("apiUrl", url);
            getLoaderManager().initLoader(LOADER_ID_JOIN, args, new GroupLoaderCallbacks(obj));
            loadingView.setBackgroundColor(Color.TRANSPARENT);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void showApplyDialog(Group obj) {
        Bundle args = new Bundle();
        args.putParcelable("group", obj);
        GroupApplyDialog dialog = GroupApplyDialog.newInstance(args);
        dialog.setApplyListener(new GroupApplyDialog.ApplyListener() {
            @Override
            public void onApplySuccess(Group group, String msg) {
                // Clears the check flag on the Group returned by the dialog and redraws the list
                // so rows reflect it.
                group.setCheck(0);
                adapter.notifyDataSetChanged();
                // An empty server message falls back to a fixed success text. onApplyFailed does
                // the same with a failure text.
                if (StringUtils.isEmpty(msg)) {
                    msg = "您的申请已发送成功";
                }
                ToastUtils2.showToast(getActivity(), msg);
            }

            @Override
            public void onApplyFailed(String error) {
                if (StringUtils.isEmpty(error)) {
                    error = "请求发送失败";
                }
                ToastUtils2.showToast(getActivity(), error);
            }

            @Override
            public void onApplyResponse(TData<String> result) {

            }

            @Override
            public void onApplyFinish() {

            }

            @Override
            public void onApplyStart() {

            }
        });
        dialog.show(getFragmentManager(), "tag");
    }

    /**
     * The three hooks below are empty here. A subclass overrides them to react to a join, a quit,
     * or a page request.
     */
    protected void onGroupJoined(Group group) {
    }

    protected void onGroupLoaded(Group group) {
    }

    protected void onLoadMore() {
    }

    private void handleJoinResult(Result result, Group group) {
        // Only status 1 refreshes the group list and calls onGroupJoined. The message toast below
        // is shown for every status.
        if (result.getStatus() == 1) {
            GroupManager.getInstance(getActivity()).loadGroupList(getActivity(), GroupManager.LoadMode.REFRESH);
            onGroupJoined(group);
        }
        ToastUtils2.showShortToast(getActivity(), result.getMessage());
    }

    private void handleDetailResult(Result result, Group group) {
        if (result.getStatus() == 1) {
            // After a successful quit request, the group is removed through GroupManager before
            // the subclass hook runs.
            GroupManager.getInstance(getActivity()).deleteGroup(getActivity(), group);
            onGroupLoaded(group);
        }
        ToastUtils2.showShortToast(getActivity(), result.getMessage());
    }

    /**
     * Each instance holds the Group its request is about, so the result handler can pass that
     * group on.
     */
    private class GroupLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        private Group group;

        public GroupLoaderCallbacks(Group group) {
            this.group = group;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The DataLoader gets the args bundle carrying apiUrl. parseResultStatus runs in
            // onCompleteInBackground, before the result reaches onLoadFinished.
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int id, Result result) {
                    DataParser.parseResultStatus(context, result);
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleLoadResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        public void handleLoadResult(Loader<Result> loader, Result result) {
            // Destroying the loader keeps LoaderManager from delivering the same result again and
            // frees the id for the next request.
            loaderManager.destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Any other loader id only hides the overlay.
            switch (loader.getId()) {
                case LOADER_ID_GROUP_DETAIL:
                    handleDetailResult(result, group);
                    break;
                case LOADER_ID_JOIN:
                    handleJoinResult(result, group);
                    break;
                default:
                    break;
            }
        }
    }
}
