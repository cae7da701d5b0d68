/*
 * Shows the signed-in user's replies as a paged list of 20 rows, loaded through a LoaderManager
 * loader that each load rebuilds with a fresh URL. Pull-to-refresh resets paging and replaces the
 * list; scrolling to the footer appends the next page. Tapping a row chooses a detail screen from
 * the reply type, and an unread row is also reported as read. When a topic, note or notice screen
 * reports a deletion, the matching row is removed locally and a delete request goes to the server.
 * When opened from search, the keyword is highlighted and opening a row records search history.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ReplyMe;
import com.elnoren.mobile.group.ReplyMeAdapter;
import com.elnoren.mobile.group.SubjectReplyMe;
import com.elnoren.mobile.group.TTopicDataList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicListLoader;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.CountRequester;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeFragment extends BaseFragment {

    /**
     * When the "from" argument equals this value, the search-bar header is left out, the adapter
     * highlights searchContent, and opening a row records search history.
     */
    public static final int FROM_SEARCH = 1;//来自搜索
    private Activity activity;
    /**
     * Total record count, taken from the server only on a successful refresh.
     */
    private int allCount;//总记录数
    /**
     * Rows requested per page; it goes into the list URL built in loadData.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * The one loader id this fragment uses; loadData destroys and recreates it on every request,
     * and handleResult destroys it again once data arrives.
     */
    private static final int LOADER_ID_REPLY = 1;//我的回复的loader id常量
    private LoaderManager loaderManager;//loader管理器

    //顶部标题栏
    private Button leftButton;//左边按钮，返回按钮
    private TextView titleView;//中间文本
    private Button rightButton2;//右边按钮2
    private Button rightButton;//右边按钮

    /**
     * Each request code tells onActivityResult how to match a deletion result. Topic results are
     * matched by getReplyId(), and note or notice results by getId(), because those are the values
     * the openers put under "replyId".
     */
    private static final int REQUEST_TOPIC = 17;//查看创建的话题的请求码
    private static final int REQUEST_NOTE = 18;//查看我发布的文章的请求码
    private static final int REQUEST_NOTICE = 19;//查看我发布的通知的请求码

    private PullToRefreshListView listView;//回复列表
    private ViewTopicListFooter footer;
    private ReplyMeAdapter adapter;//回复列表的适配器
    private RelativeLayout noDataLayout;
    private ImageView noDataImage;//为空时图标
    private TextView noDataText;//为空时文本显示

    private View reloadView;//加载失败的视图（显示“重新加载”字样）
    private View loadingView;//“加载中”视图
    private TextView loadingText;//“加载中”字样

    /**
     * The adapter holds this same list object, so removing or adding rows and then calling
     * notifyDataSetChanged updates the screen. A refresh replaces both the list and the adapter.
     */
    private List<ReplyMe> replyList;//回复列表
    /**
     * Set by onRefresh so handleResult replaces the rows instead of appending them; it is cleared
     * after every result, success or failure.
     */
    private boolean refreshing;//标识是否处于刷新状态
    /**
     * Last page loaded. Zero or less means the next loadData asks for page 1.
     */
    private int page;//页码
    private int from;//请求的来源
    private String searchContent;//搜索的内容
    private View searchBarView;

    /**
     * Reads the argument keys "from", "searchContent" and "isShowTopBar" in onCreateView and
     * initViews.
     */
    public static ReplyMeFragment newInstance(Bundle args) {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Captured here so that loadData and the loader callbacks can recreate and destroy the
        // reply loader later.
        loaderManager = getLoaderManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is built.
        if (container == null) {
            return null;
        }
        // Asks for a login and backs out of the screen. Returning null here means initViews never
        // runs, so none of the view fields are set.
        if (AccountManager.getInstance().isNotLoggedIn()) {
            AccountManager.getInstance().requestLogin();
            activity.onBackPressed();
            return null;
        }

        Bundle b = getArguments();
        if (b != null) {
            from = b.getInt("from");
            searchContent = b.getString("searchContent");
        }

        View view = inflater.inflate(R.layout.fragment_replyme_list, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View layout) {
        // Defaults to true only when there are no arguments at all. If arguments exist but lack
        // "isShowTopBar", getBoolean returns false and the title bar is hidden.
        boolean isShowTopBar = true;
        if (getArguments() != null) {
            isShowTopBar = getArguments().getBoolean("isShowTopBar");
        }
        if (isShowTopBar) {
            layout.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            leftButton = (Button) layout.findViewById(R.id.btnLeft);
            leftButton.setOnClickListener(new ClickListener());
            titleView = (TextView) layout.findViewById(R.id.tvTitle);
            titleView.setText("我的回复");
            rightButton2 = (Button) layout.findViewById(R.id.btnRight2);
            rightButton2.setOnClickListener(new ClickListener());
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.ic_go_group_info), null,
                    null, null);
            rightButton = (Button) layout.findViewById(R.id.btnRight);
            rightButton.setOnClickListener(new ClickListener());
            // Both right-hand buttons are wired but hidden, so only the back button and the title
            // show.
            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        } else {
            layout.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) layout.findViewById(R.id.lvReply);
        listView.initHeader();
        // Rows are read through parent.getItemAtPosition, so the search header and the footer are
        // accounted for by the list itself.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Repeated taps in quick succession are dropped so that one tap does not open two
                // detail screens.
                if (CommonUtils.isFastClick()) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                ReplyMe replyMe = (ReplyMe) parent.getItemAtPosition(position);
                // handleItemClick sees the row's read state first, so an unread row's read notice is
                // sent; the row is then marked read and redrawn, so the list already looks right
                // when the user comes back.
                handleItemClick(replyMe);
                replyMe.setIsRead(1);
                adapter.notifyDataSetChanged();
                NBSActionInstrumentation.onItemClickExit();
            }
        });

        // A search page has its own input, so the tappable search header that opens
        // MyReplySearcherActivity is only added to the plain list.
        if (from != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(R.drawable.search_bg_night_bg_write);
            searchBarView.setOnClickListener(new ClickListener());
            listView.addHeaderView(searchBarView);
        }

        footer = new ViewTopicListFooter(activity);
        // The footer shows the "no more" hint once all pages are loaded, and its load-more
        // listener drives paging.
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
        listView.setOnRefreshListener(new RefreshListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Paging starts only when scrolling stops with the last row visible. For example,
                // with 21 rows plus a header and a footer, the count is 23 and the last visible
                // position must be 22.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // Checking the idle state stops a second request while one is in flight, and
                    // isHasMore stops requests past the last page.
                    if (footer.getState() == ViewTopicListFooter.STATE_IDLE
                            && footer.isHasMore()) {
                        footer.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Once paging is done, the second flag passed is true only when the list holds
                // more items than fit on screen.
                if (!footer.isHasMore()) {
                    if (totalItemCount > visibleItemCount) {
                        footer.updateLoadState(false, true);
                    } else {
                        footer.updateLoadState(false, false);
                    }
                }
            }
        });
        footer.setTopicListFooterListener(new ViewTopicListFooter.ListFooterListener() {
            @Override
            public void onLoadMore() {
                // Appends the next page: loadData increments page because refreshing is false
                // here.
                loadData();
            }
        });

        reloadView = layout.findViewById(R.id.viewReload);
        // Shown only after a failed load that leaves the list empty. Tapping it hides it and
        // refreshes again.
        reloadView.setVisibility(View.GONE);
        reloadView.setOnClickListener(new ClickListener());

        // Created empty so the adapter has a list to wrap before the first response arrives.
        // handleResult swaps both on refresh.
        replyList = new ArrayList<ReplyMe>();
        adapter = new ReplyMeAdapter(activity, replyList);
        if (from == FROM_SEARCH) {
            adapter.setSearchKeyword(searchContent);
        }
        listView.setAdapter(adapter);

        noDataLayout = (RelativeLayout) layout.findViewById(R.id.rl_no_list_tip);
        noDataImage = (ImageView) layout.findViewById(R.id.iv_no_data_tip);
        noDataText = (TextView) layout.findViewById(R.id.tv_no_data_tip);
        noDataImage.setVisibility(View.GONE);
        // The no-data image is hidden, so an empty result shows only this text.
        noDataText.setText(getString(R.string.no_conversation_message));

        // Starts the first load through the pull-to-refresh control as soon as the views are
        // ready.
        listView.startRefresh();
        loadingView = layout.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);

    }

    //加载数据
    private void loadData() {
        int pictureWidth = (DensityUtils.getScreenWidth(activity) -
                DensityUtils.dp2px(activity, 36.0F)) / 3;
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old one is destroyed first to make the new URL take effect.
        loaderManager.destroyLoader(LOADER_ID_REPLY);
        Bundle bundle = new Bundle();
        // A refresh sets page to 0, so this requests page 1. After a successful page 2, a
        // load-more requests page 3.
        page = page <= 0 ? 1 : page + 1;
        // searchContent is null unless the caller passed a keyword; the same URL builder serves
        // both the plain list and search.
        String url = ApiUrls.getMyReplyListUrl(AccountManager.getInstance().getCurrentUser().getUid(), searchContent, page, PAGE_SIZE);
        bundle.putString("url", url);
        // Any reload or empty-state view from a previous attempt is hidden while the new request
        // runs.
        reloadView.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID_REPLY, bundle, new ReplyLoaderCallbacks());
    }

    private boolean needPopBackStack = false;

    @Override
    public void onResume() {
        super.onResume();
        if (needPopBackStack) {
            FragmentManager fm = getFragmentManager();
            int backStackEntryCount = fm.getBackStackEntryCount();
            if (backStackEntryCount > 0) {
                fm.popBackStack();
            }
            needPopBackStack = false;
        }
    }

    //找到目标的所有下标
    private static List<Integer> findMatchIndices(String target, String key, int fromIndex, List<Integer> matchIndices) {
        key = key.replaceAll(" ", "").toUpperCase();
        String upperTarget = target.toUpperCase();
        int tempIndex = upperTarget.indexOf(key, fromIndex);
        if (tempIndex >= 0) {
            matchIndices.add(tempIndex);
        }
        if (tempIndex >= 0 && tempIndex != target.length() - 1) {
            tempIndex = tempIndex + 1;
            return findMatchIndices(upperTarget, key, tempIndex, matchIndices);
        } else {
            return matchIndices;
        }
    }

    //查看某人的资料
    protected void openLoginInfo(int uid) {
        Intent i = new Intent(activity, LoginInfoActivity.class);
        // The uid goes in as a String extra, built by concatenation.
        i.putExtra("uid", "" + uid);
        startActivity(i);
    }

    //打开搜索页面
    private void openSearch() {
        Intent intent = new Intent(activity, MyReplySearcherActivity.class);
        // An empty bundle is passed under "args".
        Bundle b = new Bundle();
        intent.putExtra("args", b);
        startActivity(intent);
    }

    //查看创建的话题
    private void openTopic(ReplyMe replyMe) {
        // A reply without a circle opens nothing and records no history from here; getTopic() is
        // read without a check.
        if (replyMe.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId(replyMe.getCircle().getcId() + "");
        TopicArgsBean bean = new TopicArgsBean(group, topic, 3);
        bean.setShowFrom(true);
        bean.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), bean);

        // The extras mirror the bean fields: from 3, group id, topic id, replyId from getReplyId()
        // and showFrom. It is started for a result so that a topic deletion comes back under
        // REQUEST_TOPIC.
        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putString("groupId", "" + replyMe.getCircle().getcId());
        bundle.putLong("topicId", replyMe.getTopic().gettId());
        bundle.putInt("replyId", replyMe.getReplyId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    //查看我加入的群组的话题
    private void openGroupTopic(ReplyMe replyMe) {
        if (replyMe.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(replyMe.getTopic().gettId());
        Group group = new Group();
        group.setId(replyMe.getCircle().getcId() + "");
        group.setName(replyMe.getCircle().getcName() + "");
        // Same as openTopic but with from 6 and the group name added.
        TopicArgsBean bean = new TopicArgsBean(group, topic, 6);
        bean.setShowFrom(true);
        bean.setReplyId(replyMe.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), bean);

        Intent intent = new Intent(activity, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 6);
        bundle.putString("groupId", "" + replyMe.getCircle().getcId());
        bundle.putString("groupName", "" + replyMe.getCircle().getcName());
        bundle.putLong("topicId", replyMe.getTopic().gettId());
        bundle.putInt("replyId", replyMe.getReplyId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        // Started without a request code, so a deletion made on this screen never reaches
        // onActivityResult and the row stays.
        startActivity(intent);
    }

    //处理条目点击事件
    private void handleItemClick(final ReplyMe replyMe) {
        //打开之前把当前回复设为已读
        if (replyMe.getIsRead() == 0) {//如果未读
            // Only unread rows trigger a server call. The callback sets the read flag again and
            // redraws, even though the click handler has already marked the row read.
            CountRequester requester = new CountRequester();
            requester.setCallback(new CountRequester.ResultCallback() {
                @Override
                public void onResult(int result) {
                    // The request can finish after the fragment is gone, and touching the adapter
                    // then would update a list that is no longer shown.
                    if (!isAdded() || isDetached()) {
                        return;
                    }
                    replyMe.setIsRead(1);
                    adapter.notifyDataSetChanged();
                }
            });
            requester.sendAndNotify(AccountManager.getInstance().getCurrentUser().getUid(), replyMe.getMsgId());
        }
        // A reply type of 0 is treated as 1, so such rows open as a created topic.
        int replyType = replyMe.getReplyType();
        if (replyType == 0) {
            replyType = 1;
        }
        if (replyType == 1) { //查看创建的话题
            openTopic(replyMe);
        } else if (replyType == 2) {//查看发布的文章
            // A missing note ends the method here, so the search-history step at the end is also
            // skipped. The notice and special branches below behave the same way.
            if (replyMe.getNote() == null) {
                return;
            }
            //这里进入具体文章详情activity代码
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("uId", AccountManager.getInstance().getCurrentUser().getUid());
            intent.putExtra("noteId", replyMe.getNoteCid());
            // The note screen gets getId() as "replyId", and removeReplyById later matches on the
            // same field.
            intent.putExtra("replyId", replyMe.getId());
            intent.putExtra("from", CommonCodes.FROM_REPLY_ME);//表示当前处于回复的位置
            startActivityForResult(intent, REQUEST_NOTE);
        } else if (replyType == 3) {//查看发布的通知
            if (replyMe.getNotice() == null) {
                return;
            }
            //这里进入具体通知详情activity代码
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", replyMe.getNoticeId());
            intent.putExtra("replyId", replyMe.getId());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_REPLY_ME);
            startActivityForResult(intent, REQUEST_NOTICE);
        } else if (replyType == 4) {//查看加入的群组话题
            openGroupTopic(replyMe);
        } else if (replyType == 5) {//回复专题话题
            if (replyMe.getSpecial() == null) {
                return;
            }
            // Special-topic replies take the group id from the special object rather than the
            // circle, use from 10, and come back under REQUEST_TOPIC.
            SubjectReplyMe special = replyMe.getSpecial();
            Topic topic = new Topic();
            topic.setId(replyMe.getTopic().gettId());
            Group group = new Group();
            group.setId(special.getCircleId() + "");
            TopicArgsBean bean = new TopicArgsBean(group, topic, 10);
            bean.setReplyId(replyMe.getReplyId());
            TopicManager.getInstance().buildTopicIntent(getActivity(), bean);

            Bundle bundle = new Bundle();
            bundle.putString("groupId", "" + special.getCircleId());
            bundle.putLong("topicId", replyMe.getTopic().gettId());
            bundle.putInt("replyId", replyMe.getReplyId());
            bundle.putInt("from", 10);
            Intent intent = new Intent(activity, TopicBodyActivity.class);
            intent.putExtra("args", bundle);
            startActivityForResult(intent, REQUEST_TOPIC);
        }
        // Reached for types 1 and 4 and for any type outside 1 to 5. Whether anything is written
        // depends on the checks in recordSearchHistory.
        recordSearchHistory(22);
    }

    //记录搜索记录
    private void recordSearchHistory(final int type) {
        // Only searches with a non-blank keyword are recorded.
        if (!StringUtil.isBlank(searchContent) && from == FROM_SEARCH) {
            // Database work runs on a plain background thread, and nothing reports back to the
            // fragment.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HistoryDatabase db = HistoryDatabase.getInstance(activity.getApplicationContext());
                    SearchRecord record = db.findByKeyword(type, searchContent);
                    // An existing record for this type and keyword gets its count increased by one
                    // and its time refreshed. Otherwise a new record starts at count 1.
                    if (record != null) {
                        record.setCount(record.getCount() + 1);
                        record.setSearchTime(System.currentTimeMillis());
                        db.updateRecord(record);
                    } else {
                        record = new SearchRecord();
                        record.setCount(1);
                        record.setSearchTime(System.currentTimeMillis());
                        record.setKeyword(searchContent);
                        record.setType(type);
                        db.insertRecord(record);
                    }
                }
            }).start();
        }
    }

    /**
     * 处理删除后的结果返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result that carries extras can remove a row. A null intent or null extras is
        // ignored.
        if (requestCode == REQUEST_TOPIC && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            // Matches on getReplyId(), the value openTopic and the special branch put under
            // "replyId". Only the first match is removed before the loop breaks.
            if (bundle.getBoolean("isDelete", false)) {//删除了话题
                int replyId = bundle.getInt("replyId");
                for (int i = 0; i < replyList.size(); i++) {
                    ReplyMe replyMe = replyList.get(i);
                    if (replyMe.getReplyId() == replyId) {
                        replyList.remove(i);//本地移除
                        // The row leaves the screen at once, and the server call runs after it
                        // without waiting for the outcome.
                        deleteReplyRemote(replyMe.getMsgId());//服务器端执行删除
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_NOTE && resultCode == Activity.RESULT_OK) {//删除了文章后的地方
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleDeleteResult(bundle);
        } else if (requestCode == REQUEST_NOTICE && resultCode == Activity.RESULT_OK) {//删除了通知后的地方
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleDeleteResult(bundle);
        }
    }

    //处理删除了通知或文章的返回结果
    private void handleDeleteResult(Bundle bundle) {
        // The missing "isDelete" flag defaults to false, so a plain return from the detail screen
        // changes nothing.
        if (bundle.getBoolean("isDelete", false)) {//删除了通知或文章
            int replyId = bundle.getInt("replyId");
            removeReplyById(replyId);//删除本地数据
        }
    }

    //删除某条回复--执行远程操作
    private void deleteReplyRemote(final int itemId) {
        // A message id of 0 sends no server request, but the row has already been removed locally.
        if (itemId == 0) {
            return;
        }
        // Fire-and-forget: the response of the delete URL, built with the user's puid, is not
        // read, and a failure leaves the local removal in place.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetUtil.getContent(ApiUrls.getDeleteReplyMsgUrl(AccountManager.getInstance().getCurrentUser().getPuid(), itemId + ""));
            }
        }).start();
    }

    //删除本地的某条回复
    private void removeReplyById(int replyId) {
        // Compares getId() with the returned id and removes only the first match, then stops.
        for (int i = 0; i < replyList.size(); i++) {
            ReplyMe replyMe = replyList.get(i);
            if (replyMe.getId() == replyId) {
                replyList.remove(i);//本地移除
                deleteReplyRemote(replyMe.getMsgId());//远程执行
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @NBSInstrumented
    private final class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // One listener instance type handles the back button, the reload view and the search
            // header, told apart by view id.
            switch (v.getId()) {
                case R.id.btnLeft: //返回
                    getActivity().onBackPressed();
                    break;
                case R.id.viewReload: //重新加载
                    reloadView.setVisibility(View.GONE);
                    // The reload view is hidden before refreshing, so it only comes back if the
                    // new attempt also fails with no rows.
                    listView.startRefresh();
                    break;
                case R.id.searchBar:
                    openSearch();
                    break;
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    private final class RefreshListener implements PullToRefreshListView.OnRefreshListener {

        @Override
        public void onRefresh() {
            // The flag must be set before loadData so that handleResult replaces rows instead of
            // appending them, and page 0 makes the request ask for page 1.
            refreshing = true;
            page = 0;
            loadData();
        }
    }

    //创建、关闭回复Loader提供者
    private class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<TTopicDataList<ReplyMe>> {

        @Override
        public Loader<TTopicDataList<ReplyMe>> onCreateLoader(int id, Bundle args) {
            // Only the reply id gets a TopicListLoader, which is built from the "url" in the
            // bundle. Any other id yields null.
            if (id == LOADER_ID_REPLY) {
                return new TopicListLoader<ReplyMe>(getActivity(), args, ReplyMe.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TTopicDataList<ReplyMe>> loader, TTopicDataList<ReplyMe> data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TTopicDataList<ReplyMe>> loader) {
        }

        public void handleResult(Loader<TTopicDataList<ReplyMe>> loader, TTopicDataList<ReplyMe> data) {
            // The finished loader is destroyed so that the next loadData builds a new one with its
            // own URL.
            loaderManager.destroyLoader(LOADER_ID_REPLY);
            footer.reset();
            // A result of 1 means success. Any other value takes the error branch below, which
            // rolls back the page number.
            if (data.getResult() == 1) {
                // The page number is taken from the server, so the next load-more continues from
                // the page actually returned.
                page = data.getData().getPage();
                // A refresh builds a new list and adapter and records allCount, so rows from
                // before the refresh cannot remain.
                if (replyList == null || refreshing) {
                    allCount = data.getData().getAllCount();
                    replyList = new ArrayList<>();
                    adapter = new ReplyMeAdapter(activity, replyList);
                    if (from == FROM_SEARCH) {
                        adapter.setSearchKeyword(searchContent);
                    }
                    listView.setAdapter(adapter);
                }
                List<ReplyMe> list = data.getData().getList();
                if (list != null) {
                    // Appending to the existing list is what load-more relies on. A null page list
                    // leaves the rows unchanged.
                    if (refreshing) {
                        replyList.clear();
                    }
                    replyList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
                // The empty tip depends on the whole list, not this page, so an empty later page
                // does not hide rows already shown.
                if (replyList.size() > 0) {
                    noDataLayout.setVisibility(View.GONE);
                } else {
                    noDataLayout.setVisibility(View.VISIBLE);
                }
                // For example, page 3 of 3 ends paging, with the second flag true only if rows
                // exist, while page 2 of 3 leaves load-more enabled.
                if (data.getData().getPage() >= data.getData().getPageCount()) {
                    if (replyList.isEmpty()) {
                        footer.updateLoadState(false, false);
                    } else {
                        footer.updateLoadState(false, true);
                    }
                } else {
                    footer.updateLoadState(true, false);
                }
            } else {
                // Undoes the increment from loadData, so the same page is asked for again. For
                // example, a failed request for page 3 resets page to 2.
                page = page - 1;
                //没有数据时显示重新加载视图
                if (replyList == null || replyList.size() <= 0) {
                    reloadView.setVisibility(View.VISIBLE);
                }
                String errorMsg = data.getErrorMsg();
                // An empty server message falls back to a generic error string.
                if (StringUtil.isEmpty(errorMsg)) {
                    errorMsg = activity.getString(R.string.exception_data_get_error);
                }
                ToastUtil.showText(getActivity(), errorMsg);
            }
            // Cleared on both paths, and the pull-to-refresh header is closed only if it is still
            // spinning.
            refreshing = false;
            if (listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    }
}
