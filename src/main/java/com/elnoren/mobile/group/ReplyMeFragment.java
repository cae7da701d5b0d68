/*
 * Shows a paged list of replies addressed to the signed-in account, either as a normal screen with
 * a search-bar header or, when the "from" argument equals FROM_SEARCH, as a search-result list for
 * a keyword. onCreateView reads the arguments, builds the views and starts a pull-to-refresh; the
 * refresh listener resets the page and calls loadPage, which restarts one DataLoader. That loader
 * parses the response in the background, and its finish callback merges the items into replyList,
 * which the adapter displays. Tapping a row marks it read, opens a detail screen chosen by reply
 * type and, in search mode, counts the keyword in search history. A detail screen that returns
 * RESULT_OK with isDelete drops the row locally and on the server.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.CountRequester;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Built through newInstance so that the arguments bundle (from, searchContent, isShowTopBar) is in
 * place before onCreateView calls readArguments.
 */
public class ReplyMeFragment extends BaseFragment implements SearchFragment {
    /**
     * Value of the "from" argument that selects search-result mode: no title bar, no search
     * header, keyword highlighting in the adapter, a different empty text and search-history
     * recording.
     */
    public static final int FROM_SEARCH = 1;
    /**
     * Page size sent with every list request.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Single loader id, reused for every page. loadPage destroys it before each init so that the
     * new URL takes effect.
     */
    private static final int LOADER_ID = 1;
    /**
     * REQUEST_TOPIC_REPLY, REQUEST_NOTE, REQUEST_NOTICE and REQUEST_TOPIC are all accepted by
     * onActivityResult to detect a deleted reply.
     */
    private static final int REQUEST_TOPIC_REPLY = 17;
    private static final int REQUEST_NOTE = 18;
    private static final int REQUEST_NOTICE = 19;
    private static final int REQUEST_TOPIC = 20;

    private Context context;
    private LoaderManager loaderManager;

    private PullToRefreshListView listView;
    private ReplyMeAdapter adapter;

    private Button leftButton;
    private TextView titleView;
    private Button rightButton2;
    private Button rightButton;

    private View searchBarHeader;

    private View reloadView;
    private RelativeLayout noListTip;
    private ImageView noDataIcon;
    private TextView noDataText;
    private ViewTopicListFooter footer;
    private View loadingView;
    private TextView loadingText;

    /**
     * Backing list, passed to the adapter when it is built. Every change to it here is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<ReplyMe> replyList = new ArrayList<ReplyMe>();
    /**
     * Last page loaded; 0 means none yet. loadPage increments it before the request, a successful
     * result overwrites it with the server's page, and a failure steps it back by one.
     */
    private int page = 0;
    /**
     * Set by pull-to-refresh so that the next successful result replaces replyList instead of
     * appending to it.
     */
    private boolean refreshing;

    /**
     * Defaults to true when the arguments omit isShowTopBar or there are no arguments at all.
     */
    private boolean showTopBar = true;
    private int from;// 用于判断搜索界面进入该界面
    private String searchContent;// 搜索关键字

    public static ReplyMeFragment newInstance(Bundle args) {
        ReplyMeFragment fragment = new ReplyMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for building intents, views and the adapter; later code uses it instead of calling
        // getActivity.
        this.context = activity;
        this.loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Must run before initViews and setupList, because both branch on from and showTopBar.
        // Without arguments, from stays 0, searchContent stays null and showTopBar stays true.
        readArguments();
        View view = inflater.inflate(R.layout.fragment_replyme_list, null);
        initViews(view);
        setupList();
        bindListeners();
        // Triggers the pull-to-refresh path, the same path that resets page to 0 and replaces the
        // list contents.
        listView.autoRefresh();
        return view;
    }

    private boolean readArguments() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        }
        // A missing key yields 0, which is not FROM_SEARCH, so the screen falls back to normal
        // mode.
        from = args.getInt("from");
        searchContent = args.getString("searchContent");
        showTopBar = getArguments().getBoolean("isShowTopBar", true);
        return true;
    }

    private void initViews(View view) {

        // The title bar shows only when showTopBar is set and the screen was not opened from
        // search. If showTopBar is false, the button fields are never assigned and stay null.
        if (showTopBar) {
            if (from != FROM_SEARCH) {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            leftButton = (Button) view.findViewById(R.id.btnLeft);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            titleView.setText("我的回复");
            rightButton2 = (Button) view.findViewById(R.id.btnRight2);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_go_group_info);
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            rightButton = (Button) view.findViewById(R.id.btnRight);

            // Both right-hand buttons are hidden even though listeners are attached, and
            // ClickListener has no case for them.
            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);

            leftButton.setOnClickListener(new ClickListener());
            rightButton2.setOnClickListener(new ClickListener());
            rightButton.setOnClickListener(new ClickListener());
        } else {
            view.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }

        listView = (PullToRefreshListView) view.findViewById(R.id.lvReply);
        reloadView = view.findViewById(R.id.viewReload);

        reloadView.setVisibility(View.GONE);

        noListTip = (RelativeLayout) view.findViewById(R.id.rl_no_list_tip);
        noDataIcon = (ImageView) view.findViewById(R.id.iv_no_data_tip);
        noDataText = (TextView) view.findViewById(R.id.tv_no_data_tip);
        // The empty-state text depends on mode: "no search result" in search mode, otherwise the
        // no-message text.
        if (from == FROM_SEARCH) {
            noDataText.setText(getString(R.string.common_no_search_result));
        } else {
            noDataText.setText(getString(R.string.no_conversation_message));
        }
        // The empty-state tip shows only text; its icon is always hidden here.
        noDataIcon.setVisibility(View.GONE);

        loadingView = view.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
    }

    private void setupList() {
        listView.initHeader();
        adapter = new ReplyMeAdapter(context, replyList);
        adapter.setShowDivider(false);
        // Only normal mode gets the search bar header, which opens ReplyMeSearcherActivity. Search
        // mode instead passes the keyword to the adapter for highlighting.
        if (from != FROM_SEARCH) {
            searchBarHeader = LayoutInflater.from(context).inflate(R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchBarHeader.findViewById(R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(R.drawable.search_bg_night_bg_write);
            searchBarHeader.setOnClickListener(new ClickListener());
            listView.addHeaderView(searchBarHeader);
        } else {
            adapter.setSearchKeyword(searchContent);
        }
        listView.setAdapter(adapter);

        // The footer drives load-more through footerListener and shows the "no more" hint once the
        // last page has arrived.
        footer = new ViewTopicListFooter(context);
        footer.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(footer);
    }

    /**
     * Has to run after setupList and initViews, because footer, adapter and reloadView must
     * already exist.
     */
    private void bindListeners() {
        reloadView.setOnClickListener(new ClickListener());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(new RefreshListener());
        footer.setTopicListFooterListener(footerListener);
        adapter.setOnReplyActionListener(itemListener);
    }

    /**
     * One listener class serves the back button, the reload view and the search header,
     * dispatching on view id. Ids without a case are ignored.
     */
    private final class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    getActivity().onBackPressed();
                    break;
                case R.id.viewReload:
                    // Retrying hides the reload view and restarts from page one through the
                    // refresh path.
                    reloadView.setVisibility(View.GONE);
                    listView.autoRefresh();
                    break;
                case R.id.searchBar:
                    openSearch();
                    break;
            }
        }
    }

    /**
     * Callbacks from individual row widgets. The action callback takes the same path as tapping
     * the row itself.
     */
    private ReplyMeAdapter.OnReplyActionListener itemListener = new ReplyMeAdapter.OnReplyActionListener() {
        @Override
        public void onActionClick(ReplyMe reply) {
            handleReply(reply);
        }

        @Override
        public void onAvatarClick(int uid) {
            openUserInfo(uid);
        }

        @Override
        public void onContentClick(ReplyMe reply) {
            // Routes by replyType: 1 and 4 open the circle's topic list, 2 the notebook's shared
            // notes, 3 the notice list. Any other type, including 0 and 5, does nothing here,
            // unlike handleReply.
            int replyType = reply.getReplyType();
            if (replyType == 1) {// 群讨论
                GroupNavigator.openTopicList(getContext(), reply.getCircle().getcId() + "", null, reply.getCircle().getcName());
            } else if (replyType == 2) {// 笔记
                Intent intent = new Intent(context, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", reply.getNotebook().getCid());
                intent.putExtra("noteBookName", reply.getNotebook().getName());
                context.startActivity(intent);
            } else if (replyType == 3) {// 通知
                Intent intent = new Intent(context, NoticeListActivity.class);
                context.startActivity(intent);
            } else if (replyType == 4) {// 圈子讨论
                GroupNavigator.openTopicList(context, reply.getCircle().getcId() + "", null, reply.getCircle().getcName());
            }
        }
    };

    /**
     * Marks the reply read if needed, then opens its detail screen, then records a search hit;
     * each step is independent of the others' outcome.
     */
    private void handleReply(final ReplyMe reply) {
        // Only unread rows (isRead 0) contact the server; already-read rows go straight to
        // navigation.
        if (reply.getIsRead() == 0) {
            CountRequester requester = new CountRequester();
            requester.setCallback(new CountRequester.ResultCallback() {
                @Override
                public void onResult(int status) {
                    // The callback can arrive after the user has left this screen. The guard keeps
                    // it from touching the adapter of a fragment that is no longer attached.
                    if (!ReplyMeFragment.this.isAdded() ||
                            ReplyMeFragment.this.isDetached()) {
                        return;
                    }

                    // The status value is not inspected, so any callback marks the row read
                    // locally and redraws it.
                    reply.setIsRead(1);
                    adapter.notifyDataSetChanged();
                }
            });
            requester.sendAndNotify(AccountManager.getInstance().getAccount().getUid(), reply.getMsgId());
        }

        int replyType = reply.getReplyType();

        // Type 0 is treated as group discussion. For example, a reply with type 0 opens through
        // openTopicReply, just like type 1.
        if (replyType == 0) replyType = 1;

        // Types outside 0 to 5 open nothing, but the search hit below is still recorded.
        if (replyType == 1) {// 群讨论
            openTopicReply(reply);
        } else if (replyType == 2) {// 笔记
            openNote(reply);
        } else if (replyType == 3) {// 通知
            openNotice(reply);
        } else if (replyType == 4) {// 圈子讨论
            openCircleTopic(reply);
        } else if (replyType == 5) {// 专题讨论
            openSpecialTopic(reply);
        }

        // Called after navigation; recordSearchHit itself returns early unless in search mode with
        // a non-blank keyword.
        recordSearchHit(15);
    }

    /**
     * 把搜索历史记录保存到数据库
     */
    private void recordSearchHit(final int type) {
        // Only taps on results inside search mode count as keyword usage; normal mode never writes
        // history.
        if (StringUtils.isBlank(searchContent) ||
                from != FROM_SEARCH) {
            return;
        }
        // The application context is captured so that the background thread holds no reference to
        // the activity.
        final Context appContext = context.getApplicationContext();
        // Database work runs on a plain thread off the main thread; nothing reports back to the
        // UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HistoryDatabase historyDatabase = HistoryDatabase.getInstance(appContext);
                // One record per type and keyword pair. A hit on an existing record bumps its
                // count and timestamp; otherwise a record starts at count 1. Three taps on results
                // for the same keyword leave count 3.
                SearchRecord record = historyDatabase.findByKeyword(type, searchContent);
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    historyDatabase.updateRecord(record);
                } else {
                    record = new SearchRecord();
                    record.setCount(1);
                    record.setSearchTime(System.currentTimeMillis());
                    record.setKeyword(searchContent);
                    record.setType(type);
                    historyDatabase.insertRecord(record);
                }
            }
        }).start();
    }

    /**
     * Skips rows without note data. Opens for result with REQUEST_NOTE so that a deletion on the
     * note screen can come back here.
     */
    private void openNote(ReplyMe reply) {
        if (reply.getNote() == null) {
            return;
        }

        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getAccount().getUid());
        intent.putExtra("noteId", reply.getNoteCid());
        intent.putExtra("replyId", reply.getId());
        intent.putExtra("msgId", reply.getMsgId());
        intent.putExtra("from", CommonCodes.CODE_29);
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Skips rows without notice data. The notice screen receives the reply and message ids, and
     * its result can report a deletion.
     */
    private void openNotice(ReplyMe reply) {
        if (reply.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", reply.getNoticeId());
        intent.putExtra("replyId", reply.getId());
        intent.putExtra("msgId", reply.getMsgId());
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_29);
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Special-topic replies use from value 10 and the circle id of the special, not of a circle.
     * The same ids go into both the TopicArgsBean and the "args" bundle.
     */
    private void openSpecialTopic(ReplyMe reply) {
        if (reply.getSpecial() == null) {
            return;
        }

        SubjectReplyMe subject = reply.getSpecial();
        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());
        Group group = new Group();
        // Ids are turned into strings by concatenation, because group ids and the "groupId" extra
        // are strings.
        group.setId(subject.getCircleId() + "");
        TopicArgsBean args = new TopicArgsBean(group, topic, 10);
        args.setReplyId(reply.getReplyId());
        args.setMsgId(reply.getMsgId());

        TopicManager.getInstance().buildTopicIntent(getActivity(), args);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", subject.getCircleId() + "");
        bundle.putLong("topicId", reply.getTopic().gettId());
        bundle.putInt("replyId", reply.getReplyId());
        bundle.putInt("msgId", reply.getMsgId());
        bundle.putInt("from", 10);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", bundle);

        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Circle discussion: from value 6, carries the group name and showFrom but no reply id, and
     * returns under REQUEST_TOPIC.
     */
    private void openCircleTopic(ReplyMe reply) {
        if (reply.getCircle() == null) {
            return;
        }

        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());
        Group group = new Group();
        group.setId(reply.getCircle().getcId() + "");
        group.setName(reply.getCircle().getcName() + "");
        TopicArgsBean args = new TopicArgsBean(group, topic, 6);
        args.setShowFrom(true);
        args.setMsgId(reply.getMsgId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 6);
        bundle.putString("groupId", reply.getCircle().getcId() + "");
        bundle.putString("groupName", reply.getCircle().getcName() + "");
        bundle.putLong("topicId", reply.getTopic().gettId());
        bundle.putInt("msgId", reply.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Group discussion: from value 3, carries the reply id so that the topic screen can locate the
     * reply, and returns under REQUEST_TOPIC_REPLY.
     */
    private void openTopicReply(ReplyMe reply) {
        if (reply.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(reply.getTopic().gettId());
        Group group = new Group();
        group.setId(reply.getCircle().getcId() + "");
        TopicArgsBean args = new TopicArgsBean(group, topic, 3);
        args.setShowFrom(true);
        args.setMsgId(reply.getMsgId());
        args.setReplyId(reply.getReplyId());
        TopicManager.getInstance().buildTopicIntent(getActivity(), args);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("from", 3);
        bundle.putString("groupId", reply.getCircle().getcId() + "");
        bundle.putLong("topicId", reply.getTopic().gettId());
        bundle.putInt("replyId", reply.getReplyId());
        bundle.putInt("msgId", reply.getMsgId());
        bundle.putBoolean("showFrom", true);
        intent.putExtra("args", bundle);
        startActivityForResult(intent, REQUEST_TOPIC_REPLY);
    }

    /**
     * The uid is passed as a string extra. It is started through the context, not for a result, so
     * nothing comes back to this fragment.
     */
    private void openUserInfo(int id) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        intent.putExtra("uid", id + "");
        context.startActivity(intent);
    }

    /**
     * Setting page to 0 makes loadPage request page 1. The refreshing flag makes the result
     * replace the list rather than append to it.
     */
    private final class RefreshListener implements PullToRefreshListView.OnRefreshListener {
        @Override
        public void onRefresh() {
            refreshing = true;
            page = 0;
            loadPage();
        }
    }

    /**
     * Opens the separate search screen with an empty "args" bundle; no result is expected.
     */
    private void openSearch() {
        Intent intent = new Intent(context, ReplyMeSearcherActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * Shared by refresh and load-more. The difference lies only in the current page value and the
     * refreshing flag.
     */
    private void loadPage() {
        // initLoader reuses an existing loader with the same id and ignores new arguments.
        // Destroying it first forces a fresh loader with the new URL.
        loaderManager.destroyLoader(LOADER_ID);

        Bundle bundle = new Bundle();
        // Moves to the next page number. For example, page 0 after a refresh becomes 1, and page 2
        // after a load becomes 3.
        if (page <= 0) {
            page = 1;
        } else {
            page = page + 1;
        }

        // searchContent is null in normal mode and the keyword in search mode; the same URL
        // builder handles both.
        String url = ApiUrls.getReplyMeListUrl(AccountManager.getInstance().getAccount().getUid(), searchContent, page, PAGE_SIZE);
        bundle.putString("apiUrl", url);

        // Hides the error and empty states while a request is in flight. onLoadResult decides
        // which state to show next.
        reloadView.setVisibility(View.GONE);
        noListTip.setVisibility(View.GONE);

        loaderManager.initLoader(LOADER_ID, bundle, new LoaderCallback());
    }

    private class LoaderCallback implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // The bundle carries the request URL under "apiUrl". The complete listener parses the
            // response in the background before onLoadFinished runs.
            DataLoader loader = new DataLoader(context, args);
            loader.setOnCompleteListener(loaderListener);
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            handleLoadResult(loader, (Result) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Destroys the loader as soon as its result is delivered, so the next initLoader with this
         * id always builds a new one.
         */
        public void handleLoadResult(Loader<Result> loader, Result data) {
            int id = loader.getId();
            loaderManager.destroyLoader(id);

            switch (id) {
                case LOADER_ID:
                    onLoadResult(data);
                    break;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onLoadResult(Result data) {
        footer.reset();
        // Status 1 means success; any other status goes to the error branch.
        if (data.getStatus() == 1) {
            ListData<ReplyMe> listData = (ListData<ReplyMe>) data.getData();
            // The server's page number replaces the local counter, so the next load-more continues
            // from what was actually returned.
            page = listData.getPage();
            List<ReplyMe> list = listData.getList();
            // A refresh clears old rows before adding; load-more only appends. A null list adds
            // nothing but still updates the UI.
            if (refreshing) {
                replyList.clear();
            }
            if (list != null) {
                replyList.addAll(list);
            }
            adapter.notifyDataSetChanged();

            // The empty tip is based on the whole list, not on the page just received.
            if (replyList.size() > 0) {
                noListTip.setVisibility(View.GONE);
            } else {
                noListTip.setVisibility(View.VISIBLE);
            }

            // More pages remain while page is below pageCount. For example, page 1 of 3 enables
            // load-more, while page 3 of 3 ends it, with a different end state for an empty and a
            // non-empty list.
            if (page >= listData.getPageCount()) {
                if (replyList.isEmpty()) {
                    footer.updateLoadState(false, false);
                } else {
                    footer.updateLoadState(false, true);
                }
            } else {
                footer.updateLoadState(true, false);
            }

        } else {
            // Undoes the increment from loadPage, so a retry requests the same page. For example,
            // a load-more from page 2 asked for 3, fails and returns to 2, and the next attempt
            // asks for 3 again.
            page = page - 1;
            reloadView.setVisibility(View.VISIBLE);
            String message = data.getMessage();
            // Falls back to a generic error string when the server gives no message.
            if (StringUtils.isEmpty(message)) {
                message = context.getString(R.string.exception_data_get_error);
            }
            ToastUtils2.showToast(getActivity(), message);
        }

        // refreshing is cleared only here, together with ending the list's refresh animation.
        if (listView.isRefreshing()) {
            refreshing = false;
            listView.onRefreshComplete();
        }
    }

    /**
     * Runs off the main thread. onLoadResult casts getData to ListData<ReplyMe>, which relies on
     * this parsing step having run for LOADER_ID.
     */
    private DataLoader.OnCompleteListener loaderListener = new DataLoader.OnCompleteListener() {
        @SuppressWarnings("unchecked")
        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            switch (id) {
                case LOADER_ID:
                    DataParser.parseList(context, result, ReplyMe.class);
                    break;
            }
        }
    };

    /**
     * Load-more calls loadPage without resetting page, so it asks for the page after the last one
     * loaded.
     */
    private ViewTopicListFooter.ListFooterListener footerListener = new ViewTopicListFooter.ListFooterListener() {
        @Override
        public void onLoadMore() {
            loadPage();
        }
    };

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Starts loading only when scrolling has stopped with the last row visible, the footer
            // is idle and more pages exist. The idle check prevents a second request while one is
            // running.
            if ((scrollState == SCROLL_STATE_IDLE) && (view.getLastVisiblePosition() == view.getCount() - 1)
                    && (footer.getState() == ViewTopicListFooter.STATE_IDLE && footer.isHasMore())) {
                footer.startLoading();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once no more pages exist, the end state depends on whether the list is longer than
            // the screen.
            if (!footer.isHasMore()) {
                if (totalItemCount > visibleItemCount) {
                    footer.updateLoadState(false, true);
                } else {
                    footer.updateLoadState(false, false);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Ignores rapid repeated taps, so a detail screen or read request is not triggered
            // twice.
            if (CommonUtils.isFastClick()) {
                return;
            }

            // The position includes the header row, so the adapter view's own lookup is used
            // instead of indexing replyList directly.
            ReplyMe reply = (ReplyMe) parent.getItemAtPosition(position);
            if (reply == null) {
                return;
            }

            handleReply(reply);
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the four detail screens opened from here, and only on RESULT_OK, can report a
        // deletion.
        if ((requestCode == REQUEST_TOPIC_REPLY
                || requestCode == REQUEST_NOTE
                || requestCode == REQUEST_NOTICE
                || requestCode == REQUEST_TOPIC)
                && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleDelete(bundle);
        }

    }

    private void handleDelete(Bundle bundle) {
        // A missing flag counts as not deleted. A missing msgId would read as 0.
        boolean isDelete = bundle.getBoolean("isDelete", false);
        if (isDelete) {
            removeReply(bundle.getInt("msgId"));
        }
    }

    /**
     * Fire-and-forget server deletion on a background thread; the response is not checked, and the
     * local row is already gone by then.
     */
    private void deleteRemote(final int msgId) {
        // msgId 0 is never sent to the server.
        if (msgId == 0) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = ApiUrls.getDeleteReplyMeUrl(AccountManager.getInstance().getAccount().getPuid(), msgId + "");
                NetworkUtils.request(url);
            }
        }).start();
    }

    /**
     * Removes only the first row whose msgId matches, then stops; the break also avoids walking
     * indexes that shifted after the removal.
     */
    private void removeReply(int msgId) {
        for (int i = 0; i < replyList.size(); i++) {
            ReplyMe reply = replyList.get(i);
            if (reply.getMsgId() == msgId) {
                replyList.remove(i);
                deleteRemote(reply.getMsgId());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setCallback(SearchCallback callback) {

    }

    @Override
    public void search(String historyContent) {

    }
}
