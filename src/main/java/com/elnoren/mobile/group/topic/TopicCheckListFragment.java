/*
 * Shows a paged list of topics awaiting review for one group, with pull-to-refresh, a load-more
 * footer, an optional search header, and per-item delete and release actions. Arguments supply the
 * group, an optional course-group item and a display mode, and onCreateView wires the views, list
 * and listeners before starting the first load. Every network call goes through LoaderManager with
 * its URL in the args bundle. A completion listener parses each response by loader id, and
 * TopicLoaderCallbacks routes the parsed Result to the list or delete handler. The shared
 * pageCursor decides whether a result replaces or extends topicList, and the changed flag records
 * edits so the host activity gets a result on back.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.fanya.HeaderFooterAdapter;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.CourseGroupClassItem;
import com.elnoren.mobile.group.topic2.TopicFolderArgs;
import com.elnoren.mobile.group.module.GroupListResultParser;
import com.elnoren.mobile.group.module.TopicOffsetData;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListFooter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 话题审核列表
 */
public class TopicCheckListFragment extends BaseFragment {
    /**
     * Loader ids and activity request codes are separate id spaces, so the list loader and the
     * topic-body request can share one value, as can the delete loader and the search request.
     */
    private static final int LOADER_TOPIC_LIST = 65280;
    private static final int REQUEST_TOPIC_BODY = 65280;
    private static final int LOADER_TOPIC_DELETE = 65281;
    private static final int LOADER_TOPIC_OPERATE = 65282;
    private static final int REQUEST_SEARCH = 65281;

    /**
     * Embedded mode hides the toolbar and skips the search header; openSearch passes the embedded
     * mode on to the search activity.
     */
    private static final String EXTRA_FROM_TYPE = "fromType";
    private static final int FROM_TYPE_DEFAULT = 0;
    private static final int FROM_TYPE_EMBEDDED = 1;
    private static final int PAGE_SIZE = 20;

    private Activity activity;
    private int fromType;
    private View toolbar;
    private View backButton;
    private TextView titleView;
    private View rightButton;

    private Group group;
    private CourseGroupClassItem courseGroupItem;
    private View emptyView;
    private View progressBar;
    private View reloadView;

    private RecyclerView recyclerView;
    private ListFooter listFooter;
    private SmartRefreshLayout refreshLayout;

    private TopicCheckAdapter adapter;
    /**
     * Passed to the adapter in setupList; the code below mutates it in place and then calls
     * notifyDataSetChanged.
     */
    private List<TopicCheck> topicList = new ArrayList<>();

    private int itemWidth;

    private Handler handler = new Handler();
    /**
     * Set after any delete or release result and after a topic is removed on return from the body
     * screen; onBackPressed uses it to report a change to the caller.
     */
    private boolean changed = false;

    /**
     * The activity kept here is used later for inflating, sizing, dialogs, toasts and loaders.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a group no list URL can be built, so a missing bundle or group closes the screen
        // and returns no view.
        if (!loadArguments()) {
            activity.onBackPressed();
            return null;
        }

        View rootView = inflater.inflate(R.layout.fragment_topic_check_list, null);
        bindViews(rootView);
        setupList();
        bindListeners();
        loadTopics();

        return rootView;
    }

    private boolean loadArguments() {
        Bundle argument = getArguments();
        if (null == argument) return false;

        // "group" is required; "courseGroupItem" may be absent, and fromType falls back to the
        // normal mode.
        group = argument.getParcelable("group");
        if (null == group) return false;

        courseGroupItem = argument.getParcelable("courseGroupItem");
        fromType = argument.getInt(EXTRA_FROM_TYPE, FROM_TYPE_DEFAULT);

        return true;
    }

    private void bindViews(View rootView) {
        backButton = rootView.findViewById(R.id.btnLeft);
        titleView = rootView.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.topiccheck_list_title);
        rightButton = rootView.findViewById(R.id.btnRight);
        recyclerView = rootView.findViewById(R.id.rvList);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        toolbar = rootView.findViewById(R.id.toolbar);
        emptyView = rootView.findViewById(R.id.tvEmptyMessage);
        progressBar = rootView.findViewById(R.id.pbWait);
        progressBar.setVisibility(View.VISIBLE);
        reloadView = rootView.findViewById(R.id.reload);
        reloadView.setVisibility(View.GONE);
        if (fromType == FROM_TYPE_EMBEDDED) {
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    private void setupList() {
        // 半屏宽度减去边距，作为接口参数
        itemWidth = (DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 36.0f)) / 2;
        adapter = new TopicCheckAdapter(topicList, activity);
        // 普通列表
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // 搜索吗当做header添加
        if (fromType != FROM_TYPE_EMBEDDED) addSearchBar();
        // 列表底部view
        setupFooter();
        // 绑定数据适配器
        recyclerView.setAdapter(adapter);
    }

    private void bindListeners() {
        backButton.setOnClickListener(new BackClickListener());
        rightButton.setOnClickListener(new BackClickListener());
        adapter.setActionListener(adapterListener);
        adapter.setItemClickListener(footerListener);
        // Every scroll state change re-runs checkLoadMore, which acts only while the footer
        // reports status 2.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                checkLoadMore();
            }
        });
        // Pull-to-refresh resets the cursor, so the result replaces the list instead of appending
        // to it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                            @Override
                            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                                reloadTopics();
                            }
                        }
        );
    }

    /**
     * 添加搜索栏作为header
     */
    private void addSearchBar() {
        // Tapping this header opens the search screen through openSearch.
        View searchView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal_parent, null);
        searchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        });
        adapter.addHeaderView(searchView);
    }

    /**
     * 底部加载更多
     */
    private void setupFooter() {
        listFooter = new ListFooter(activity);
        listFooter.setOnLoadMoreListener(new ListFooter.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadTopics();
            }
        });
        // Load more starts disabled; onTopicListResult enables it once a page has arrived.
        listFooter.setLoadEnable(false);
        adapter.addFooterView(listFooter);
    }

    /**
     * Example: first visible position 0 and last visible 9 give a count of 9; with 12 real items
     * the footer enables loading and shows the no-more hint, and with 9 or fewer it disables
     * loading.
     */
    private void checkLoadMore() {
        if (listFooter.getStatus() == 2) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            int visibleCount = lastVisiblePosition - firstVisiblePosition;
            if (adapter.getRealItemCount() > visibleCount) {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreHint();
            } else {
                listFooter.setLoadEnable(false);
            }
        }
    }

    /**
     * 打开话题审核搜索页
     */
    private void openSearch() {
        Intent intent = new Intent(activity, TopicCheckSearchActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_FROM_TYPE, FROM_TYPE_EMBEDDED);
        bundle.putParcelable("group", group);
        bundle.putParcelable("courseGroupItem", courseGroupItem);
        intent.putExtras(bundle);
        // The search screen's result code and its "change" extra decide in onActivityResult
        // whether to reload.
        startActivityForResult(intent, REQUEST_SEARCH);
    }

    /**
     * 支持在搜索框搜索
     */
    private String keyword = "";

    /**
     * An empty keyword is ignored and the current one stays; a non-empty one resets the cursor so
     * its first page replaces the list.
     */
    public void search(String keyword) {
        if (StringUtils.isEmpty(keyword)) return;
        this.keyword = keyword;
        pageCursor = "";
        loadTopics();
    }

    /**
     * 分页游标，为空时加载第一页
     */
    private String pageCursor = "";

    private void reloadTopics() {
        pageCursor = "";
        loadTopics();
    }

    private void loadTopics() {
        reloadView.setVisibility(View.GONE);
        // initLoader reuses an existing loader with the same id and ignores new args, so the old
        // one is destroyed first to make the new URL take effect.
        getLoaderManager().destroyLoader(LOADER_TOPIC_LIST);
        // Without a course-group item, groupId is passed as an empty string.
        String groupId = courseGroupItem != null
                ? GroupIdUtil.buildGroupId(courseGroupItem, 1)
                : "";
        String apiUrl = ApiUrls.topicCheckListUrl(group.getBbsid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(),
                itemWidth, groupId, keyword, PAGE_SIZE, pageCursor);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        getLoaderManager().initLoader(LOADER_TOPIC_LIST, args, new TopicLoaderCallbacks());
    }

    /**
     * Handles both delete and release results: on status 1 the topic is dropped locally and a
     * TopicFolderArgs event is posted on the default EventBus; the server message is shown as a
     * toast either way.
     */
    private void onDeleteResult(Result result, TopicCheck topic) {
        if (result.getStatus() == 1) {
            removeTopic(topic);
            updateEmptyView();
            postTopicChanged();
            adapter.notifyDataSetChanged();
        }
        ToastUtils2.showText(activity, result.getMessage());
    }

    /**
     * Removes only the first entry whose id matches; a null topic or no match leaves the list
     * unchanged.
     */
    private void removeTopic(TopicCheck removeTopic) {
        if (null == removeTopic) return;

        for (int i = 0; i < topicList.size(); i++) {
            TopicCheck topic = topicList.get(i);
            if (removeTopic.getId() == topic.getId()) {
                topicList.remove(i);
                break;
            }
        }
    }

    /**
     * An empty cursor means a first-page load, so old rows are cleared before adding; null data
     * returns early and leaves the list and footer as they were.
     */
    private void onTopicListResult(Result result) {
        refreshLayout.finishRefresh();//隐藏下拉更新图标
        if (result.getStatus() == 1) {
            TopicOffsetData topicData = (TopicOffsetData) result.getData();
            if (topicData == null)
                return;
            if (StringUtils.isEmpty(pageCursor))
                topicList.clear();
            refreshLayout.finishRefresh();//隐藏下拉更新图标
            // The next request continues from the last value the server returned.
            pageCursor = topicData.getLastValue();
            List<TopicCheck> resultList = topicData.getList();
            if (resultList != null && !resultList.isEmpty()) {
                topicList.addAll(resultList);
            }
            // Flower lookups are reloaded for every creator in the whole list, not just the new
            // page.
            updateFlowers();
            adapter.notifyDataSetChanged();
            updateEmptyView();
            // A lastPage of 0 means more pages exist; otherwise the footer shows the no-more hint
            // and checkLoadMore runs 100 ms later through the handler.
            if (topicData.getLastPage() == 0) {
                listFooter.setLoadEnable(true);
                listFooter.showLoadMoreHint();
            } else {
                listFooter.setLoadEnable(true);
                listFooter.showNoMoreHint();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        checkLoadMore();
                    }
                }, 100);
            }
        } else {
            // On failure the list keeps its rows, and the reload view retries with the same cursor
            // and keyword.
            reloadView.setVisibility(View.VISIBLE);
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadTopics();
                }
            });
            ToastUtils2.showText(activity, result.getMessage());
        }
    }

    private void updateEmptyView() {
        if (topicList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Deletion starts only from the positive button; the negative button has no listener.
     */
    private void confirmDelete(final TopicCheck topic) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setMessage(getString(R.string.common_delete_message));
        dialog.setPositiveButton(R.string.common_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteTopic(topic);
            }
        }).setNegativeButton(R.string.comment_cancle, null);
        dialog.show();
    }

    /**
     * Adapter callbacks; the flower lookup returns null for a null item and before the first list
     * result has created the FlowerManager.
     */
    private TopicCheckAdapter.OnTopicActionListener adapterListener = new TopicCheckAdapter.OnTopicActionListener() {
        @Override
        public void onTopicClick(TopicCheck item) {
            openTopic(item);
        }

        @Override
        public void onUserClick(String uid) {
            openUserInfo(uid);
        }

        @Override
        public UserFlower getUserFlower(TopicCheck item) {
            if (item == null) return null;
            return TopicCheckListFragment.this.getUserFlower(item.getCreate_puid());
        }

        @Override
        public void onDeleteClick(TopicCheck item) {
            confirmDelete(item);
        }

        @Override
        public void onReleaseClick(TopicCheck item) {
            // Release has its own loader id but shares the delete result path, so a successful
            // release also removes the topic from this list.
            sendTopicOperation(item);
        }

        @Override
        public CourseGroupClassItem getCourseClassItem() {
            return null;
        }
    };

    private void openTopic(TopicCheck topic) {
        if (isFinishing()) return;
        Bundle bundle = new Bundle();
        bundle.putParcelable("topic", topic);
        bundle.putParcelable("group", group);
        Intent intent = new Intent(activity, TopicCheckBodyActivity.class);
        intent.putExtras(bundle);
        // A RESULT_OK return carrying the topic removes it locally without reloading, as handled
        // in onActivityResult.
        startActivityForResult(intent, REQUEST_TOPIC_BODY);
    }

    private void deleteTopic(TopicCheck topic) {
        if (null == topic) return;

        // As in loadTopics, destroying first makes initLoader use the new URL; the spinner stays
        // up until onLoadComplete hides it.
        getLoaderManager().destroyLoader(LOADER_TOPIC_DELETE);
        String apiUrl = ApiUrls.deleteTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_TOPIC_DELETE, args, new TopicLoaderCallbacks(topic));
    }

    private void sendTopicOperation(TopicCheck topic) {
        if (null == topic) return;
        getLoaderManager().destroyLoader(LOADER_TOPIC_OPERATE);
        String apiUrl = ApiUrls.addTopicUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), topic.getUuid(), topic.getBbsid());
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        progressBar.setVisibility(View.VISIBLE);
        getLoaderManager().initLoader(LOADER_TOPIC_OPERATE, args, new TopicLoaderCallbacks(topic));
    }

    private FlowerManager flowerManager;

    private UserFlower getUserFlower(String uid) {
        if (flowerManager == null)
            return null;
        return flowerManager.getFlower(uid);
    }

    /**
     * The manager is created once, on the first list result, and then reused; its change listener
     * redraws all rows when flower data arrives.
     */
    private void updateFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerManager(getActivity(), getLoaderManager());
            flowerManager.setOnFlowerChangeListener(new FlowerManager.FlowerChangeListener() {
                @Override
                public void onFlowerChanged() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        List<String> puids = collectPuids();
        flowerManager.loadFlowers(puids);
    }

    /**
     * Creator ids are turned into strings in list order, and duplicates are kept.
     */
    private List<String> collectPuids() {
        List<String> puids = new ArrayList<String>();
        for (TopicCheck topic : topicList) {
            puids.add(topic.getCreate_puid() + "");
        }
        return puids;
    }

    protected void openUserInfo(String uid) {
        Intent intent = new Intent(getActivity(), LoginInfoActivity.class);
        intent.putExtra("puid", uid);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_TOPIC_BODY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                TopicCheck topic = bundle.getParcelable("topic");
                if (topic != null) {
                    removeTopic(topic);
                    updateEmptyView();
                    adapter.notifyDataSetChanged();
                    changed = true;
                }
            }
        } else if (requestCode == REQUEST_SEARCH) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getExtras();
                boolean change = bundle.getBoolean("change");
                if (change) reloadTopics();
            }
        }
    }

    private void postTopicChanged() {
        EventBus.getDefault().post(new TopicFolderArgs());
    }

    /**
     * When something changed, the activity is finished with RESULT_OK and a "change" extra and
     * true is returned; otherwise nothing happens and false is returned.
     */
    @Override
    public boolean onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("change", changed);
            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * The args must carry a "group" parcelable and may carry "courseGroupItem" and "fromType"; see
     * loadArguments.
     */
    public static TopicCheckListFragment newInstance(Bundle args) {
        TopicCheckListFragment topicListFragment = new TopicCheckListFragment();
        topicListFragment.setArguments(args);
        return topicListFragment;
    }

    /**
     * Forwards clicks on the footer view to its loadMore; clicks on other views are ignored.
     */
    private HeaderFooterAdapter.OnItemClickListener footerListener = new HeaderFooterAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View v) {
            if (v != null && v instanceof ListFooter) {
                ((ListFooter) v).loadMore();
            }
        }
    };

    /**
     * One class serves all three loaders; topic is null for list loads and holds the item to
     * remove for delete and release.
     */
    private class TopicLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        private TopicCheck topic;

        public TopicLoaderCallbacks() {
        }

        public TopicLoaderCallbacks(TopicCheck topic) {
            this.topic = topic;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            DataLoader loader = new DataLoader(activity, args);
            loader.setOnCompleteListener(loaderCompleteListener);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            onLoadComplete(loader, data);
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {

        }

        public void onLoadComplete(@NonNull Loader<Result> loader, Result data) {
            int loaderId = loader.getId();
            // Destroying the finished loader means a later initLoader with the same id builds a
            // new one with fresh args.
            getLoaderManager().destroyLoader(loaderId);
            progressBar.setVisibility(View.GONE);
            if (loaderId == LOADER_TOPIC_LIST) {
                onTopicListResult(data);
            } else if (loaderId == LOADER_TOPIC_DELETE || loaderId == LOADER_TOPIC_OPERATE) {
                // Delete and release both mark the list as changed, whatever status the server
                // returned.
                changed = true;
                onDeleteResult(data, topic);
            }
        }
    }

    /**
     * Keyed by loader id: list responses go through GroupListResultParser with TopicCheck as the
     * item type, and onTopicListResult casts their data to TopicOffsetData; delete and release
     * responses only get their status parsed.
     */
    private DataLoader.OnCompleteListener loaderCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_TOPIC_LIST) {
                GroupListResultParser.parseListResult(context, result, TopicCheck.class);
            } else if (id == LOADER_TOPIC_DELETE || id == LOADER_TOPIC_OPERATE) {
                DataParser.parseResultStatus(context, result);
            }
        }
    };

    /**
     * Only the back button's id triggers navigation; clicks from any other view do nothing.
     */
    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btnLeft) {
                activity.onBackPressed();
            }
        }
    }
}
