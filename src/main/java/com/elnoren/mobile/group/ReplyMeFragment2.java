/*
 * Shows a paged, pull-to-refresh list of reply messages for the current account. When the "from"
 * argument equals FROM_SEARCH it shows search results for a keyword; otherwise it shows the inbox
 * with a search-bar header and a praise header. onCreateView reads the arguments, builds the
 * views, sets up the list, binds the listeners and then starts a refresh. A refresh or a load-more
 * calls loadNextPage, which restarts a DataLoader; its result reaches onDataLoaded through
 * ReplyLoaderCallbacks. pageIndex and refreshing are shared across these steps. Tapping a row
 * opens the matching screen, and a screen that reports a deletion causes the row to be removed
 * locally and on the server.
 */
package com.elnoren.mobile.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.elnoren.mobile.group.branch.TopicListActivity;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.ui.PariseListActivity;
import com.elnoren.mobile.group.ui.ReplyMeSearcherActivity;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.ViewTopicListFooter;
import com.elnoren.mobile.group.ui.UnreadCountTask;
import com.elnoren.mobile.group.ui.CountRequester;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.search.SearchRecord;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.DismissCallback;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.ListData;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeFragment2 extends BaseFragment {

    /**
     * The id of the only loader this fragment runs. loadNextPage destroys and re-creates it, and
     * onLoadResult dispatches on it. loadCompleteListener switches on the literal 1, which must
     * stay equal to this value.
     */
    private static final int LOADER_ID = 1;
    /**
     * Sent to the list URL as the number of items to request per page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Compared with the "from" argument. It hides the title bar, leaves out the search-bar and
     * praise headers, passes the keyword to the adapter and turns on search-history recording.
     */
    public static final int FROM_SEARCH = 1; // 从搜索进入

    /**
     * Request codes for startActivityForResult. onActivityResult looks at extras only for these
     * four codes.
     */
    private static final int REQUEST_TOPIC_REPLY = 17;
    private static final int REQUEST_NOTE = 18;
    private static final int REQUEST_NOTICE = 19;
    private static final int REQUEST_TOPIC = 20;

    private Context context;
    private LoaderManager loaderManager;
    private View reloadView;
    private View loadingView;

    /**
     * The list that backs the adapter, which is built on this same instance. Every change here
     * must be followed by adapter.notifyDataSetChanged().
     */
    private ArrayList<ReplyMe> replyMes = new ArrayList<>();
    private ReplyMeAdapter adapter;
    private ViewTopicListFooter listFooter;
    private PullToRefreshListView listView;
    /**
     * Last page requested or loaded. The value 0 makes the next loadNextPage request page 1.
     */
    private int pageIndex = 0;
    /**
     * Set by the pull-to-refresh listener so that onDataLoaded replaces the items instead of
     * appending. It is cleared only when the list view reports that it is refreshing.
     */
    private boolean refreshing;
    /**
     * Stays true unless the arguments set "isShowTopBar" to false.
     */
    private boolean showTopBar = true;

    private TextView loadingText;
    private RelativeLayout noListTipLayout;
    private ImageView noDataIcon;
    private TextView noDataText;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton2;
    private Button rightButton;
    private View headerView;
    private View headerContainer;
    private TextView unreadCountView;

    /**
     * Read from the "from" argument. It is 0 when the key is absent, which means inbox mode.
     */
    private int fromType;
    private String searchContent;
    private View searchBarView;

    /**
     * Routes taps on parts of a row rather than on the whole row. Avatar taps open the user
     * profile, content taps open a list screen by reply type, and action taps open a message.
     */
    private ReplyMeAdapter.OnReplyActionListener replyActionListener = new ReplyMeAdapter.OnReplyActionListener() {
        @Override
        public void onAvatarClick(int creatorUid) {
            openUserInfo(creatorUid);
        }

        @Override
        public void onContentClick(ReplyMe message) {
            // Reply types 1 and 4 open the circle's topic list, type 2 opens the shared note list
            // and type 3 opens the notice list. Any other type does nothing.
            int type = message.getReplyType();
            if (type == 1) {
                TopicListActivity.openTopicList(getContext(), message.getCircle().getcId() + "", null, message.getCircle().getcName());
            } else if (type == 2) {
                Intent intent = new Intent(context, ShareNoteListActivity.class);
                intent.putExtra("noteBookCid", message.getNotebook().getCid());
                intent.putExtra("noteBookName", message.getNotebook().getName());
                context.startActivity(intent);
            } else if (type == 3) {
                Intent intent = new Intent(context, NoticeListActivity.class);
                context.startActivity(intent);
            } else if (type == 4) {
                TopicListActivity.openTopicList(context, message.getCircle().getcId() + "", null,
                        message.getCircle().getcName());
            }
        }

        @Override
        public void onActionClick(ReplyMe message) {
            // Type 5 opens the special's web page directly, without going through the login check
            // that the other types use.
            if (message == null) {
                return;
            }
            int type = message.getReplyType();
            if (type == 5) {
                openSpecialPage(message);
            } else {
                checkLoginAndOpen(message);
            }
        }
    };

    /**
     * A pull-down starts a reload from the first page.
     */
    private PullToRefreshListView.OnRefreshListener refreshListener = new PullToRefreshListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            // With refreshing set, onDataLoaded clears the old items. Resetting pageIndex to 0
            // makes loadNextPage request page 1.
            refreshing = true;
            pageIndex = 0;
            loadNextPage();
        }
    };

    /**
     * Runs on the loader's background thread before the result is delivered. onDataLoaded casts
     * result.getData() to ListData<ReplyMe>, so the parsing for this id must stay consistent with
     * that cast.
     */
    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {

        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result data) {
            switch (loaderId) {
                case 1:
                    DataParser.parseList(context, data, ReplyMe.class);
                    break;
            }
        }
    };

    /**
     * A load-more request from the footer advances to the next page, because loadNextPage adds one
     * to pageIndex.
     */
    private ViewTopicListFooter.ListFooterListener footerListener = new ViewTopicListFooter.ListFooterListener() {

        @Override
        public void onLoadMore() {
            loadNextPage();
        }
    };

    /**
     * Starts a footer load when scrolling stops at the last row. It also updates the footer once
     * no more pages remain.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                // 判断滚动到底部
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // A load starts only when the footer state is 0 and the footer reports that
                    // more data exists.
                    if (listFooter.getState() == 0 && listFooter.isHasMore()) {
                        listFooter.startLoading();
                    }
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Once no more pages remain, the second footer flag depends on whether the list is
            // longer than the screen. For example, 25 items with 10 visible gives (false, true),
            // and 5 items with 5 visible gives (false, false).
            if (!listFooter.isHasMore()) {
                if (totalItemCount > visibleItemCount) {
                    listFooter.updateLoadState(false, true);
                } else {
                    listFooter.updateLoadState(false, false);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps that come too fast after the previous one are dropped.
            if (CommonUtils.isFastClick()) {
                return;
            }
            ReplyMe msg = (ReplyMe) parent.getItemAtPosition(position);
            // Rows with no item behind them give null and are ignored.
            if (msg == null) {
                return;
            }
            checkLoginAndOpen(msg);
        }
    };

    /**
     * Recognised argument keys are "from", "searchContent" and "isShowTopBar".
     */
    public static ReplyMeFragment2 newInstance(Bundle args) {
        ReplyMeFragment2 fragment = new ReplyMeFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context and loader manager are kept for use by the listeners. onAttach runs before
        // onCreateView, so both are set before the first load starts.
        this.context = context;
        loaderManager = getLoaderManager();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // readArguments has to run first, because initViews and setupList branch on fromType and
        // showTopBar. startRefresh is called last, after bindListeners has attached the refresh
        // listener.
        readArguments();
        View rootView = inflater.inflate(R.layout.fragment_replyme_list, null);
        initViews(rootView);
        setupList();
        bindListeners();
        listView.startRefresh();
        return rootView;
    }

    /**
     * Returns false and keeps the defaults when there are no arguments: fromType 0, a null
     * searchContent and showTopBar true.
     */
    private boolean readArguments() {
        Bundle arg = getArguments();
        if (arg == null) {
            return false;
        }
        fromType = arg.getInt("from");
        searchContent = arg.getString("searchContent");
        showTopBar = getArguments().getBoolean("isShowTopBar", true);
        return true;
    }

    private void initViews(View rootView) {
        // The title bar is visible only when the top bar is enabled and the fragment is not in
        // search mode. Both right-hand buttons stay hidden in every case.
        if (showTopBar) {
            if (fromType != FROM_SEARCH) {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.VISIBLE);
            } else {
                rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
            }
            leftButton = (Button) rootView.findViewById(R.id.btnLeft);
            titleView = (TextView) rootView.findViewById(R.id.tvTitle);
            titleView.setText(getResources().getString(R.string.message_reply));
            rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
            rightButton2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_go_group_info), null, null, null);
            rightButton = (Button) rootView.findViewById(R.id.btnRight);
            rightButton2.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            leftButton.setOnClickListener(new ViewClickListener());
            rightButton2.setOnClickListener(new ViewClickListener());
            rightButton.setOnClickListener(new ViewClickListener());
        } else {
            rootView.findViewById(R.id.viewTitleBar).setVisibility(View.GONE);
        }
        listView = (PullToRefreshListView) rootView.findViewById(R.id.lvReply);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);

        noListTipLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_list_tip);
        noDataIcon = (ImageView) rootView.findViewById(R.id.iv_no_data_tip);
        noDataText = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        // The empty-state text differs between search mode and the inbox.
        if (fromType == FROM_SEARCH) {
            noDataText.setText(R.string.common_no_search_result);
        } else {
            noDataText.setText(getString(R.string.no_conversation_message));
        }
        noDataIcon.setVisibility(View.GONE);

        loadingView = rootView.findViewById(R.id.viewLoading);
        loadingText = (TextView) loadingView.findViewById(R.id.tvLoading);
        // The praise header stays hidden until the first successful load makes it visible, and
        // only in inbox mode. Its count badge shows only when the count is above zero.
        headerView = LayoutInflater.from(context).inflate(R.layout.view_valudate_attachhead, null);
        unreadCountView = (TextView) headerView.findViewById(R.id.tvReadCount);
        headerContainer = headerView.findViewById(R.id.rlContener);
        TextView titleView = (TextView) headerView.findViewById(R.id.tvTag);
        titleView.setText(getString(R.string.pcenter_myreply_receive_like));
        unreadCountView.setVisibility(View.GONE);
        headerView.setVisibility(View.GONE);
    }

    private void setupList() {
        listView.setupRefresh();
        adapter = new ReplyMeAdapter(context, replyMes);
        // Search mode is turned on for the adapter in both modes. Only search mode also passes the
        // keyword to it.
        adapter.setSearchMode(true);
        // Inbox mode adds the search bar above the praise header and fetches the unread praise
        // count. The headers are added before setAdapter.
        if (fromType != FROM_SEARCH) {
            searchBarView = LayoutInflater.from(context).inflate(R.layout.search_bar_normal, null);
            SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
            searchBar.setContainerColor(Color.parseColor("#f9f9f9"));
            searchBar.setCenterContainerResource(R.drawable.search_bg_night_bg_write);
            searchBarView.setOnClickListener(new ViewClickListener());
            listView.addHeaderView(searchBarView);
            listView.addHeaderView(headerView);
            loadUnreadCount();
        } else {
            adapter.setSearchContent(searchContent);
        }
        listView.setAdapter(adapter);
        // The footer is created here. bindListeners relies on it, so setupList must run before
        // bindListeners.
        listFooter = new ViewTopicListFooter(context);
        listFooter.setPublishHint(getString(R.string.public_list_no_more_hint));
        listView.addFooterView(listFooter);
    }

    private void bindListeners() {
        reloadView.setOnClickListener(new ViewClickListener());
        headerView.setOnClickListener(new ViewClickListener());
        headerContainer.setOnClickListener(new ViewClickListener());
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnScrollListener(scrollListener);
        listView.setOnRefreshListener(refreshListener);
        listFooter.setTopicListFooterListener(footerListener);
        adapter.setOnReplyActionListener(replyActionListener);
    }

    /**
     * Requests the unread praise count for the current account's puid. Start and error callbacks
     * do nothing, so a failed request leaves the badge hidden.
     */
    private void loadUnreadCount() {
        final String url = ApiUrls.unreadPraiseCountUrl(AccountManager.getInstance().getCurrentAccount().getPuid());
        UnreadCountTask task = new UnreadCountTask(url, context);
        task.setCallback(new UnreadCountTask.UnreadCountCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(String msg) {
            }

            @Override
            public void onCountLoaded(int count) {
                // The callback can arrive after the fragment has left its activity, so it stops
                // here in that case.
                if (!isAdded()) {
                    return;
                }
                if (count > 0 && unreadCountView != null) {
                    unreadCountView.setText(count + "");
                    unreadCountView.setVisibility(View.VISIBLE);
                }
            }
        });
        task.execute();
    }

    /**
     * Opens the special's URL in the common web viewer, titled with the course name. Nothing
     * happens if the message has no special.
     */
    private void openSpecialPage(ReplyMe message) {
        SubjectReplyMe subject = message.getSpecial();
        if (subject == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getOpenUrl());
        params.setTitle(subject.getCourseName());
        params.setUseClientTool(2);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * handleReply runs only from the dismiss callback of the account manager's login check.
     */
    private void checkLoginAndOpen(final ReplyMe replyMe) {
        AccountManager.getInstance().checkLogin(this, new DismissCallback() {

            @Override
            public void onDismiss() {
                handleReply(replyMe);
            }
        });
    }

    private void handleReply(final ReplyMe replyMe) {
        // 标记消息已读
        if (replyMe.getIsRead() == 0) {
            // The read request is sent only for messages whose read flag is 0. The callback sets
            // the flag to 1 whatever code it receives, but only while the fragment is still
            // attached.
            CountRequester requester = new CountRequester();
            requester.setCallback(new CountRequester.ResultCallback() {
                @Override
                public void onResult(int code) {
                    if (isAdded() && !isDetached()) {
                        replyMe.setIsRead(1);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            requester.sendAndNotify(AccountManager.getInstance().getCurrentAccount().getUid(), replyMe.getMsgId());
        }

        // Messages with business type 1 open their web URL and return early. That skips both the
        // reply-type dispatch and the search-hit recording. An empty URL opens nothing.
        if (replyMe.getBizType() == 1) {
            String webUrl = replyMe.getWebUrl();
            if (webUrl.isEmpty()) {
                return;
            }
            WebViewerParams params = new WebViewerParams();
            params.setUrl(replyMe.getWebUrl());
            params.setUseClientTool(3);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
            return;
        }

        // Reply type 0 is handled like type 1. Type 4 opens a circle topic and type 5 opens a
        // special topic. Other values open nothing, but the search hit is still recorded.
        int type = replyMe.getReplyType();
        if (type == 0) {
            type = 1;
        }

        if (type == 1) { // 帖子回复
            openReplyTopic(replyMe);
        } else if (type == 2) { // 笔记回复
            openNote(replyMe);
        } else if (type == 3) { // 公告回复
            openNotice(replyMe);
        } else if (type == 4) {
            openCircleTopic(replyMe);
        } else if (type == 5) {
            openSpecialTopic(replyMe);
        }

        // This is a no-op unless the fragment is in search mode with a non-empty keyword.
        recordSearchHit(15);
    }

    /**
     * Counts uses of a keyword for a search type on a background thread. An existing record gets
     * its count raised by one and its time refreshed; for example, a count of 3 becomes 4. A new
     * keyword is inserted with count 1.
     */
    private void recordSearchHit(final int searchType) {
        if (StringUtils.isEmpty(searchContent) || fromType != FROM_SEARCH) {
            return;
        }
        // The database is opened with the application context, which stays valid after the
        // fragment is detached.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {

            @Override
            public void run() {
                HistoryDatabase db = HistoryDatabase.getInstance(appContext);
                SearchRecord record = db.findByKeyword(searchType, searchContent);
                if (record != null) {
                    record.setCount(record.getCount() + 1);
                    record.setSearchTime(System.currentTimeMillis());
                    db.updateRecord(record);
                } else {
                    record = new SearchRecord();
                    record.setCount(1);
                    record.setSearchTime(System.currentTimeMillis());
                    record.setKeyword(searchContent);
                    record.setType(searchType);
                    db.insertRecord(record);
                }
            }
        }).start();
    }

    /**
     * Opens the note with its note id, reply id and message id. A deletion reported back under
     * REQUEST_NOTE removes this row. Nothing happens if the message carries no note.
     */
    private void openNote(ReplyMe message) {
        if (message.getNote() == null) {
            return;
        }
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra("uId", AccountManager.getInstance().getCurrentAccount().getUid());
        intent.putExtra("noteId", message.getNoteCid());
        intent.putExtra("replyId", message.getId());
        intent.putExtra("msgId", message.getMsgId());
        intent.putExtra("from", CommonCodes.CODE_29);
        startActivityForResult(intent, REQUEST_NOTE);
    }

    /**
     * Works like openNote, but for notices and with REQUEST_NOTICE.
     */
    private void openNotice(ReplyMe message) {
        if (message.getNotice() == null) {
            return;
        }
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", message.getNoticeId());
        intent.putExtra("replyId", message.getId());
        intent.putExtra("msgId", message.getMsgId());
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_29);
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    /**
     * Opens the special topic twice over: once through TopicManager with from-type 10, and once by
     * starting TopicBodyActivity for a result under REQUEST_TOPIC.
     */
    private void openSpecialTopic(ReplyMe message) {
        if (message.getSpecial() == null) {
            return;
        }
        final SubjectReplyMe special = message.getSpecial();

        Topic topic = new Topic();
        topic.setId(special.getCourseId());
        Group group = new Group();
        group.setId(message.getReplyId() + "");
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 10);
        argsBean.setMsgId(message.getMsgId());
        argsBean.setReplyId(message.getReplyId());
        TopicManager.getInstance().openTopic(getActivity(), argsBean);

        Bundle arg = new Bundle();
        arg.putString("groupId", special.getCircleId() + "");
        arg.putLong("topicId", message.getReplyId());
        arg.putInt("replyId", message.getReplyId());
        arg.putInt("msgId", message.getMsgId());
        arg.putInt("from", 10);
        Intent intent = new Intent(context, TopicBodyActivity.class);
        intent.putExtra("args", arg);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Requires a circle. The topic is opened through TopicManager with from-type 6 and also
     * through TopicBodyActivity under REQUEST_TOPIC, with the circle name included.
     */
    private void openCircleTopic(ReplyMe message) {
        if (message.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(message.getTopic().gettId());
        Group group = new Group();
        group.setId(message.getCircle().getcId() + "");
        group.setName(message.getCircle().getcName() + "");
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 6);
        argsBean.setMsgId(message.getMsgId());
        argsBean.setShowFrom(true);
        TopicManager.getInstance().openTopic(getActivity(), argsBean);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 6);
        args.putString("groupId", message.getCircle().getcId() + "");
        args.putString("groupName", message.getCircle().getcName() + "");
        args.putLong("topicId", message.getTopic().gettId());
        args.putInt("msgId", message.getMsgId());
        args.putBoolean("showFrom", true);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC);
    }

    /**
     * Requires a circle. The topic is opened with from-type 3 and the reply id, both through
     * TopicManager and through TopicBodyActivity under REQUEST_TOPIC_REPLY.
     */
    private void openReplyTopic(ReplyMe message) {
        if (message.getCircle() == null) {
            return;
        }
        Topic topic = new Topic();
        topic.setId(message.getTopic().gettId());
        Group group = new Group();
        group.setId(message.getCircle().getcId() + "");
        TopicArgsBean argsBean = new TopicArgsBean(group, topic, 3);
        argsBean.setMsgId(message.getMsgId());
        argsBean.setReplyId(message.getReplyId());
        argsBean.setShowFrom(true);
        TopicManager.getInstance().openTopic(getActivity(), argsBean);

        Intent intent = new Intent(context, TopicBodyActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("groupId", message.getCircle().getcId() + "");
        args.putLong("topicId", message.getTopic().gettId());
        args.putInt("replyId", message.getReplyId());
        args.putInt("msgId", message.getMsgId());
        args.putBoolean("showFrom", true);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_TOPIC_REPLY);
    }

    private void openUserInfo(int uid) {
        Intent intent = new Intent(context, LoginInfoActivity.class);
        // The user id is passed as a string extra.
        intent.putExtra("uid", uid + "");
        context.startActivity(intent);
    }

    private void loadNextPage() {
        // Gives one third of the screen width minus 36dp, sent to the list URL. For example, a
        // 1080px screen at density 3 gives (1080 - 108) / 3 = 324.
        int w = (DensityUtils.getScreenWidth(context) - DensityUtils.dipToPx(context, 36.0f)) / 3;
        final String url;
        // initLoader reuses an existing loader that has the same id, so the old one is destroyed
        // first. This makes the new arguments and URL take effect.
        loaderManager.destroyLoader(LOADER_ID);
        Bundle args = new Bundle();
        // A refresh (0) requests page 1, and a load-more requests the page after the last one. For
        // example, 2 becomes 3.
        if (pageIndex <= 0) {
            pageIndex = 1;
        } else {
            pageIndex = pageIndex + 1;
        }
        url = ApiUrls.replyMeListUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                6, searchContent, w, pageIndex, PAGE_SIZE);
        args.putString("apiUrl", url);
        // Hides the reload and empty views while the request is in flight.
        reloadView.setVisibility(View.GONE);
        noListTipLayout.setVisibility(View.GONE);
        loaderManager.initLoader(LOADER_ID, args, new ReplyLoaderCallbacks());
    }

    private void openPraiseList() {
        Intent intent = new Intent(context, PariseListActivity.class);
        startActivity(intent);
        // The badge is hidden locally as soon as the praise list is opened.
        if (unreadCountView != null) {
            unreadCountView.setVisibility(View.GONE);
        }
    }

    private void onDataLoaded(Result result) {
        // The footer is reset before its new state is set below.
        listFooter.reset();
        // Status 1 is the success branch. Any other status is treated as a failure.
        if (result.getStatus() == 1) {
            ListData<ReplyMe> listData = (ListData<ReplyMe>) result.getData();
            // pageIndex takes the page number reported by the server.
            pageIndex = listData.getPage();
            if (fromType != FROM_SEARCH && headerView != null) {
                headerView.setVisibility(View.VISIBLE);
            }

            List<ReplyMe> list = listData.getList();
            // A refresh replaces the items, while a load-more appends to them.
            if (refreshing) {
                replyMes.clear();
            }
            if (list != null) {
                replyMes.addAll(list);
            }
            adapter.notifyDataSetChanged();

            if (replyMes.size() > 0) {
                noListTipLayout.setVisibility(View.GONE);
            } else {
                noListTipLayout.setVisibility(View.VISIBLE);
            }

            // On the last page, for example page 3 of 3, the footer shows no more loading, with
            // the second flag set only if any items exist. Otherwise more pages are offered.
            if (pageIndex >= listData.getPageCount()) {
                if (replyMes.isEmpty()) {
                    listFooter.updateLoadState(false, false);
                } else {
                    listFooter.updateLoadState(false, true);
                }
            } else {
                listFooter.updateLoadState(true, false);
            }
        } else {
            // The page is stepped back so that the next load requests it again. For example, a
            // load that moved 2 to 3 fails, pageIndex returns to 2, and the next call asks for 3
            // again.
            pageIndex = pageIndex - 1;
            reloadView.setVisibility(View.VISIBLE);
            String message = result.getMessage();
            // A blank server message falls back to the generic load-error string.
            if (StringUtils.isBlank(message)) {
                message = context.getString(R.string.exception_data_get_error);
            }
            ToastUtils2.showToast(getActivity(), message);
        }

        // The refresh indicator is finished, and the refreshing flag cleared, only while the list
        // view reports it is refreshing.
        if (listView.isRefreshing()) {
            refreshing = false;
            listView.onRefreshComplete();
        }
    }

    /**
     * One click handler shared by several views, dispatched on the view id. An id that matches
     * none of the branches does nothing.
     */
    private final class ViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btnLeft) {
                getActivity().onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                // A retry goes through startRefresh, so it reloads from page 1.
                listView.startRefresh();
            } else if (id == R.id.searchBar) {
                openSearch();
            } else if (id == R.id.rlContener) {
                openPraiseList();
            }
        }
    }

    private void openSearch() {
        Intent intent = new Intent(context, ReplyMeSearcherActivity.class);
        Bundle bundle = new Bundle();
        // The search screen receives an empty "args" bundle.
        intent.putExtra("args", bundle);
        startActivity(intent);
    }

    /**
     * A new instance is passed on each initLoader call in loadNextPage.
     */
    private class ReplyLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // The loader reads the request URL from the "apiUrl" entry that loadNextPage puts in
            // args.
            DataLoader dataLoader = new DataLoader(context, args);
            dataLoader.setOnCompleteListener(loadCompleteListener);
            return dataLoader;
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            onLoadResult(loader, result);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed once its result arrives, so the next initLoader for this id
            // builds a fresh loader.
            loaderManager.destroyLoader(id);
            switch (id) {
                case LOADER_ID:
                    onDataLoaded(result);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive while the fragment is not added are ignored.
        if (!isAdded()) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // Only the four request codes are handled, and only with RESULT_OK and non-null extras.
        if ((requestCode == REQUEST_TOPIC_REPLY
                || requestCode == REQUEST_NOTE
                || requestCode == REQUEST_NOTICE
                || requestCode == REQUEST_TOPIC) && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                return;
            }
            Bundle bundle = data.getExtras();
            if (bundle == null) {
                return;
            }
            handleResultExtras(bundle);
        }
    }

    private void handleResultExtras(Bundle bundle) {
        // Only an "isDelete" flag of true removes anything. A missing "msgId" reads as 0.
        if (bundle.getBoolean("isDelete", false)) {
            int msgId = bundle.getInt("msgId");
            removeMessage(msgId);
        }
    }

    private void deleteRemoteMessage(int msgId) {
        // Message id 0 is skipped. Otherwise a DELETE request is sent on a new thread and its
        // result is not checked.
        if (msgId == 0) {
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = ApiUrls.delMessageNewsUrl(AccountManager.getInstance().getCurrentAccount().getPuid(), msgId + "");
                NetworkUtils.sendDelete(url);
            }
        }).start();
    }

    /**
     * Removes the first row whose message id equals the argument, then deletes the message on the
     * server and refreshes the list. If nothing matches, nothing changes.
     */
    private void removeMessage(int noticeId) {
        for (int i = 0; i < replyMes.size(); i++) {
            ReplyMe message = replyMes.get(i);
            if (message.getMsgId() == noticeId) {
                replyMes.remove(i);
                deleteRemoteMessage(message.getMsgId());
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
