package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseManager;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.group.dao.UnreadMessageDao;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicOpenedEvent;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.login.ui.LoginInfoLauncher;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.DynamicDataLoader;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteHolder;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.TopicHolder;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetworkUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动态列表，包括共享笔记列表、笔记本笔记列表、个人主页笔记列表
 */
@NBSInstrumented
public class ShareDynamicListFragment2 extends BaseFragment implements
        View.OnClickListener, NightModeHelper.NightModeListener, SearchFragment {

    /**
     * Spinner shown while a request is running; the action callbacks hide it when their result
     * arrives, and loadList shows it only while the adapter has no rows yet.
     */
    protected View loadingView;
    private TextView emptyText;
    /**
     * Uid of the person whose list is shown; together with puid it switches the header to a back
     * button plus title, and it decides whether the own-profile praise header is added.
     */
    protected String fuid;
    private String title;
    private ShareDynamicListAdapter adapter;

    /**
     * Width of one of three image cells, set in onActivityCreated as (screen width - 36 dp) / 3.
     */
    private int itemWidth;
    private int screenHeight;
    private LoaderManager loaderManager;
    private DynamicListTitleBar titleBar;

    /**
     * Row count recorded after the third page loads; while it is zero the back-to-top button stays
     * hidden. Every path that restarts paging sets it back to zero.
     */
    private int backTopThreshold = 0;
    private Handler handler = new Handler();

    /**
     * Loader ids, one per kind of request. Each request destroys its id before initLoader, because
     * initLoader returns an existing loader with the same id and ignores new arguments.
     * LOADER_ACTION is used by both the shield-user request and the praise-count request, so only
     * one of those two can be outstanding at a time.
     */
    private static final int LOADER_LIST = 66;
    private static final int LOADER_UNUSED = 68;
    protected static final int LOADER_CIRCLE_ATTENTION = 34;
    private static final int LOADER_DELETE_TOPIC = 5;
    private static final int LOADER_ACTION = 2;
    private static final int LOADER_CIRCLE_CLOSE = 6;
    private static final int LOADER_NOTE_REFRESH = 18;
    private static final int LOADER_TOPIC_REFRESH = 19;

    /**
     * Paging cursors copied from each successful list response and sent with the next request.
     * Empty strings request the first page, and a returned update time of "-1" marks the last
     * page.
     */
    private String lastUpdateTime = "";
    private String lastId = "";
    /**
     * Set in bindViews when the praise and read count header is added for the user's own profile.
     */
    private boolean hasSelfHeader;
    private String noticeText = "";
    private NoteImageDao noteImageDao;
    private View noticeBar;
    private View noticeBarView;
    /**
     * Rows backing the adapter, holding DynamicDataInfo items and possibly recommendation objects.
     * Several paths replace this reference with a new list, so the list callback points the
     * adapter at it again through setItems whenever it is empty.
     */
    private List<Parcelable> items;
    private FloatListRelativeLayout floatLayout;
    private FloatListView listView;


    /**
     * Search keyword. When a search callback is set, an empty keyword makes loadList return
     * without loading; a non-empty keyword makes row taps post a ConversationSelectedEvent.
     */
    protected String keyword;

    private HistoryDatabase historyDatabase;
    /**
     * True while the search bar is a list header; the list callback clears it when a page leaves
     * the list empty or the bar was never added.
     */
    private boolean searchBarAdded;

    private ContactManager contactManager;

    /**
     * Number of the next page to load, starting at 1. A successful page 1 clears the old rows
     * first, page 3 fixes backTopThreshold, and each successful load adds one.
     */
    protected int pageIndex = 1;
    protected boolean hasLoaded = false;
    /**
     * Stays -1 unless passed in the arguments; bindViews uses 1, 0 or anything else to pick the
     * pronoun in the notice-bar text.
     */
    private int gender = -1;
    /**
     * Row type codes returned by DynamicDataInfo.getType(). Rows of type 3 or 4 open a subject
     * page instead of a topic or note.
     */
    private static final int TYPE_TOPIC = 1;
    private View containerView;
    private Button backButton;
    private TextView titleView;
    private ImageView backTopButton;
    private Button rightButton;
    private Button rightButton2;
    private static final int LOADER_UNUSED_3 = 3;
    /**
     * Request code that makes onActivityResult reload the list from the top when the result is
     * RESULT_OK.
     */
    public static final int REQUEST_REFRESH = 1004;
    private View reloadView;
    private View reloadView2;
    public static final int REQUEST_NOTE_LIST = 1085;
    protected static final int REQUEST_TOPIC_LIST = 62227;
    /**
     * 添加好友验证结果
     */
    public static final int REQUEST_VALIDATE_FRIEND = 65059;
    public static final int REQUEST_UNUSED = 65320;

    private Activity activity;
    private NoteDao noteDao;
    /**
     * Person id whose list is shown; it is sent with every list URL and, with fuid, drives the
     * title and the own-profile checks.
     */
    protected String puid;
    /**
     * Sort value read from the arguments and forwarded to the list URL; a value of 1 also keeps
     * the search header out of the list.
     */
    protected int order;
    protected static final int REQUEST_TOPIC_BODY = 62228;
    /**
     * Number of rows requested per page.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * Time of the last successful local note delete, in milliseconds since the epoch.
     */
    private long lastDeleteTime = 0;

    private String noteBookCid;
    private String noteBookName;
    private SearchBar searchBar;
    private NoteSyncManager syncManager;
    /**
     * 点赞，阅读总数单元
     */
    private View praiseBar;
    private TextView praiseCountText;
    private TextView readCountText;
    /**
     * List kind from the arguments. "note" and "topic" pick the list URL type, and "note_topic",
     * "note" or "topic" enable openDynamicItem. It stays "" when no value is given.
     */
    private String tag = "";
    /**
     * Set through setCallback when this fragment serves search results. It hides the title bar
     * and, if set before the views are built, keeps the search and praise headers out. Pages are
     * then appended without merging, and the callback is told whenever a result is clicked.
     */
    private SearchCallback searchCallback;
    private View coverView;
    /**
     * Extra query value forwarded unchanged to the list URL.
     */
    protected String extraParam;
    protected LiveStatusManager liveStatusManager;
    protected static final int LOADER_TOP_FRIEND = 33;
    private View contentContainer;
    private NoteBookDao noteBookDao;
    private static final int REQUEST_UNUSED_V = 62241;
    private static final int REQUEST_MOVE_FOLDER = 662;
    private static final int TYPE_NOTE = 2;

    /**
     * Arguments are attached only for a non-empty notebook cid. Otherwise the fragment has no
     * argument bundle, so onAttach leaves every argument-backed field at its default. The extra
     * parameter is not stored.
     */
    public static ShareDynamicListFragment2 newInstance(String noteBookCid, String noteBookName, String extra) {
        ShareDynamicListFragment2 fragment = new ShareDynamicListFragment2();
        if (!StringUtil.isEmpty(noteBookCid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteBookCid);
            args.putString("noteBookName", noteBookName);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Resolves the shared managers and DAOs and copies the launch arguments into fields before any
     * view exists. Live status is paused and its entries cleared so nothing from an earlier screen
     * carries over; onResume resumes it. gender defaults to -1 and tag to "" when their keys are
     * absent.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        liveStatusManager = LiveStatusManager.getInstance(activity);
        liveStatusManager.pause();
        liveStatusManager.clearEntries();
        noteImageDao = NoteImageDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(activity);
        noteDao = NoteDao.getInstance(activity);
        historyDatabase = HistoryDatabase.getInstance(activity);
        contactManager = ContactManager.getInstance(activity);
        if (getArguments() != null) {
            noteBookCid = getArguments().getString("noteBookCid");
            noteBookName = getArguments().getString("noteBookName");
            fuid = getArguments().getString("fuid");
            title = getArguments().getString("title");
            order = getArguments().getInt("order");
            puid = getArguments().getString("puid");
            gender = getArguments().getInt("gender", -1);
            tag = getArguments().getString("tag", "");
        }
        syncManager = NoteSyncManager.getInstance(activity);
    }

    /**
     * The search bar, notice bar and praise bar are inflated without a parent because bindViews
     * may add them to the list as headers. They must exist before bindViews runs, since it looks
     * up child views inside them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        noticeBar = inflater.inflate(R.layout.note_bar_less_notice, null);
        praiseBar = inflater.inflate(R.layout.flowernote_praisecount_readcount_bar,
                null);
        searchBar.setMode(NightModeHelper.getCurrentMode());
        View view = inflater.inflate(getLayoutId(), null);
        bindViews(view);
        return view;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs after bindViews, so the title views and list exist. It creates the adapter, sets up the
     * title for notebook or profile mode, wires the listeners and loads the first page. The
     * adapter only gets its row list later, through setItems in the list callback.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        items = new ArrayList<Parcelable>();
        adapter = new ShareDynamicListAdapter(activity);
        adapter.setFromNoteBook(!StringUtil.isEmpty(noteBookCid));

        // Example: a 1080 px wide screen at 3x density subtracts 108 px for 36 dp, giving (1080 -
        // 108) / 3 = 324 px per cell.
        itemWidth = (DisplayUtil.getScreenWidth(activity) - DisplayUtil.dp2px(activity, 36.0F)) / 3;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        // In search mode the whole title bar is hidden. Otherwise a notebook cid, fuid or puid
        // replaces the radio-group header with a back button and a plain title and hides the right
        // button.
        if (searchCallback != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            if (!StringUtil.isEmpty(noteBookCid)
                    || !StringUtil.isEmpty(fuid)
                    || !StringUtil.isEmpty(puid)) {
                adapter.setFromHomeDynamic(false);
                titleBar.radioGroup.setVisibility(View.GONE);
                titleView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                String aboutUserName = "";
                if (getArguments() != null) {
                    aboutUserName = getArguments().getString("aboutUserName", "");
                }
                // Title priority: the notebook name, then the title argument, then aboutUserName
                // with a topic or note suffix, and finally the tab_note string.
                if (!StringUtil.isEmpty(noteBookCid)) {
                    titleView.setText(noteBookName);
                } else if (!StringUtil.isEmpty(fuid)
                        || !StringUtil.isEmpty(puid)) {
                    if (!StringUtil.isEmpty(title)) {
                        titleView.setText(title);
                    } else if (!StringUtil.isEmpty(aboutUserName)) {
                        if (tag.equals("topic")) {
                            String str = aboutUserName + "的话题";
                            // Only the name part is coloured. For aboutUserName "ab" the text
                            // becomes "ab的话题" and the span covers indices 0 to 2, end exclusive,
                            // leaving the suffix in the normal colour.
                            SpannableString styledText = new SpannableString(str);
                            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 0, aboutUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleView.setText(styledText);
                        } else {
                            String str = aboutUserName + "的笔记";
                            SpannableString styledText = new SpannableString(str);
                            styledText.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 0, aboutUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleView.setText(styledText);
                        }
                        // Tapping the coloured title opens the listed person's profile, by uid
                        // when fuid is set and otherwise by puid.
                        titleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!StringUtil.isEmpty(fuid)) {
                                    LoginInfoLauncher.startByUid(activity, fuid);
                                } else if(!StringUtil.isEmpty(puid)) {
                                    LoginInfoLauncher.startByPuid(activity, puid);
                                }
                            }
                        });
                    } else {
                        titleView.setText(activity.getString(R.string.tab_note));
                    }
                }
                rightButton.setVisibility(View.GONE);
            }
        }
        // The join-group and load-more listeners are cleared and adapter paging is turned off,
        // because paging here is driven by the list view's own next-page listener set in
        // bindViews.
        adapter.setContentItemListener(contentItemListener);
        adapter.setJoinGroupListener(null);
        adapter.setLoadMoreListener(null);
        adapter.setHasMoreData(false);
        adapter.setTag(tag);
        listView.setAdapter(adapter);
        bindItemListeners();

        // First load: pageIndex is 1 and both cursors are empty, so the first page of the feed is
        // requested.
        loadList(false);
    }

    /**
     * Live status is paused whenever the fragment leaves the foreground and resumed in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        liveStatusManager.pause();
    }


    /**
     * Follows the source of a row. Topic rows follow their circle through updateCircleAttention,
     * and note rows mark the creator as a top friend through updateTopFriend; other types do
     * nothing.
     */
    public void followDynamic(DynamicDataInfo item) {

        int type = item.getType();
        switch (type) {
            case TYPE_TOPIC:
                updateCircleAttention(item, true);
                break;
            case TYPE_NOTE:
                updateTopFriend(item.getCreateId(), true);
                break;
        }
    }

    //屏蔽
    private void shieldDynamic(DynamicDataInfo item) {
        // Hides future content from a row's source. Topic rows close the row's circle and note
        // rows shield the creator; any other type returns at once.
        int type = item.getType();
        if (type != TYPE_TOPIC && type != TYPE_NOTE) {
            return;
        }
        switch (type) {
            case TYPE_TOPIC:
                shieldCircle(item);
                break;
            case TYPE_NOTE:
                shieldUser(item);
                break;
        }
    }

    /**
     * Handles the answer to a circle follow or unfollow started by updateCircleAttention. It keeps
     * the tapped row and the requested state so the success path can copy that state onto matching
     * rows.
     */
    private class GroupAttentionCallback implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        DynamicDataInfo item;
        Boolean attention;

        public GroupAttentionCallback(DynamicDataInfo item, Boolean attention) {
            this.item = item;
            this.attention = attention;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<String>> loader = null;
            // Returns null for any other id, since this callback is only registered under
            // LOADER_CIRCLE_ATTENTION.
            if (id == LOADER_CIRCLE_ATTENTION) {
                loader = new MsgLoader<String>(activity, args, String.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader,
                                   TMsg<String> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TMsg<String>> loader, TMsg<String> msg) {
            // Destroying the loader as soon as the result arrives means the next request with this
            // id builds a new loader with its own URL instead of redelivering this result.
            loaderManager.destroyLoader(LOADER_CIRCLE_ATTENTION);
            loadingView.setVisibility(View.GONE);
            int result = msg.getResult();
            if (result == 1) {

                // On success every topic row from the same circle gets the new attention value (1
                // followed, 0 not followed), not just the tapped row, so all of them show the same
                // state.
                int attentionI = attention ? 1 : 0;
                for (Parcelable item : items) {
                    if (!(item instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) item;
                    int type = dynamicDataInfo.getType();
                    if (type == TYPE_TOPIC && dynamicDataInfo.getCircle() != null
                            && dynamicDataInfo.getCircle().getId().equals(this.item.getCircle().getId())) {
                        dynamicDataInfo.getCircle().setAttention(attentionI);
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // A blank server message falls back to a generic "try again later" text.
                String errorMsg = msg.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "加载失败了，稍候再试吧";
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }

    /**
     * Null rows are ignored. Topic rows copy the id, logo, name and check flag of the row's circle
     * into a new Group and attach it to the topic; a check flag of 1 asks for confirmation first.
     * Note rows look up the local copy by cid and refuse to forward when its edit status is 5 or
     * 3, with a toast asking the user to sync first.
     */
    private void forwardDynamic(DynamicDataInfo item) {
        if (item == null) {
            return;
        }
        if (item.getType() == TYPE_TOPIC) {
            Topic4Newest t = item.getTopic();
            Group4Newest g = item.getCircle();
            Group group = new Group();
            group.setId(g.getId());
            group.setLogo(g.getLogo());
            group.setName(g.getName());
            group.setIsCheck(g.getIsCheck());
            t.setGroup(group);
            if (g.getIsCheck() == 1) {
                // 审核话题
                confirmShareTopic(t);
            } else {
                forwardTopic(t);
            }
        } else {
            NoteInfo noteInfo = item.getNote();
            Note note = noteDao.getNote(noteInfo.getCid());
            if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                ToastUtil.showToast(activity, "笔记未同步，请同步后再转发");
            } else {
                forwardNoteInfo(noteInfo);
            }
        }
    }

    /**
     * Shown before forwarding a topic from a circle whose check flag is 1; the message warns that
     * people outside the group may read it. Only the positive button forwards.
     */
    private void confirmShareTopic(final Topic4Newest t) {
        ConfirmDialog dlg = new ConfirmDialog(activity);
        dlg.setMessage("该话题分享后可能会被非本小组成员阅读，确定分享吗？");
        dlg.setNegativeButton(R.string.cancel, null);
        dlg.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardTopic(t);
                    }
                });
        dlg.show();
    }

    /**
     * Forwarding source type 1 carries a topic; forwardNoteDirectly uses type 2 for a note.
     */
    private void forwardTopic(Topic t) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(t);
        ForwardHelper2.forward(activity, data);
    }

    /**
     * Notes created by another person, meaning the creator puid differs from the account's, ask
     * for confirmation when their opened state is 0 or 2. The user's own notes and other states
     * forward straight away.
     */
    private void forwardNoteInfo(NoteInfo info) {
        if (info == null) {
            return;
        }
        // 转发别人的私有笔记时，需要提示
        if (!StringUtil.isEqual(info.getCreaterPuid(), AccountManager.getInstance().getAccount()
                .getPuid())
                && (info.getOpenedState() == 0
                || info.getOpenedState() == 2)) {
            confirmShareNote(info);
        } else {
            forwardNoteDirectly(info);
        }
    }

    private void forwardNoteDirectly(NoteInfo info) {
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(info);
        ForwardHelper2.forward(activity, data);
    }

    /**
     * State 0 gets the private-note message and state 2 the limited-note message. Confirming
     * forwards the note; cancelling does nothing.
     */
    private void confirmShareNote(final NoteInfo info) {
        ConfirmDialog dlg = new ConfirmDialog(activity);
        if (info.getOpenedState() == 0) {
            dlg.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (info.getOpenedState() == 2) {
            dlg.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dlg.setNegativeButton(R.string.cancel, null);
        dlg.setPositiveButton(R.string.ok,
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        forwardNoteDirectly(info);
                    }
                });
        dlg.show();
    }



    /**
     * Acts only when tag is "note_topic", "note" or "topic". Topic rows open the topic list of the
     * circle's parent group, provided its id parses to a positive integer; a blank, non-numeric or
     * non-positive id returns quietly. Note rows open a new instance of this fragment scoped to
     * the note's notebook.
     */
    public void openDynamicItem(DynamicDataInfo item) {
        if (tag.equals("note_topic") || tag.equals("note") || tag.equals("topic")) {
            int type = item.getType();
            switch (type) {
                case TYPE_TOPIC:
                    item.getTopic();
                    Group4Newest circle = item.getCircle();
                    if (circle != null) {
                        Group group = circle.getParent();
                        if (group != null) {
                            try {
                                if (StringUtil.isBlank(group.getId())) {
                                    return;
                                }
                                if (Integer.parseInt(group.getId()) <= 0) {
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                            GroupNavigator.openTopicListFromGroup(getActivity(), group);
                            // Opening the group also marks its unread messages as read when it has
                            // any, using the current user's unread table.
                            if (group.getGroupUnReadMsgCount() > 0) {
                                getUnreadDao().markRead(toGroupUnreadMessage(group));
                            }
                        }
                    }
                    break;
                case TYPE_NOTE:
                    // The bundle is this fragment's own argument bundle with the notebook cid and
                    // name overwritten. The new fragment therefore also gets fuid, puid, tag and
                    // the other keys as they are, and this fragment's arguments now hold the new
                    // notebook values.
                    Bundle args = getArguments();
                    NoteInfo noteInfo = item.getNote();
                    if (noteInfo != null) {
                        args.putString("noteBookCid", noteInfo.getNotebookCid());
                        args.putString("noteBookName", noteInfo.getNotebookName());
                    }
                    FragmentLauncher.startFragment(activity, ShareDynamicListFragment2.class, args, true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds the record that markRead needs from a group. The group's bbsid, not its id, becomes
     * the group id, along with its name and last update time.
     */
    private GroupUnreadMessage toGroupUnreadMessage(Group o) {
        GroupUnreadMessage n = new GroupUnreadMessage();
        n.setGroupId(o.getBbsid());
        n.setGroupName(o.getName());
        n.setLastUpdateTime(o.getLastUpdateTime());
        return n;
    }

    /**
     * The DAO is scoped to the logged-in account's uid, so read state is kept per user.
     */
    private UnreadMessageDao getUnreadDao() {
        return UnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getAccount().getUid());
    }

    /**
     * Full-screen bottom popup with a shield entry whose label depends on the row type ("don't
     * show this group" for topics, "don't show their items" otherwise). The follow entry is always
     * hidden. Tapping shield, cancel or the surrounding area dismisses the popup.
     */
    private void showMoreMenu(final DynamicDataInfo info, View anchor) {
        View popWindowView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popup = new PopupWindow(popWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        TextView tvAddAttention = (TextView) popWindowView.findViewById(R.id.tvAddAttention);
        TextView tvShield = (TextView) popWindowView.findViewById(R.id.tvShield);
        TextView tvReport = (TextView) popWindowView.findViewById(R.id.tvReport);
        TextView tvCancel = (TextView) popWindowView.findViewById(R.id.tvCancel);
        popWindowView.findViewById(R.id.llReport);
        View rlPop = popWindowView.findViewById(R.id.rlpop);
        View llShield = popWindowView.findViewById(R.id.llShield);

        tvAddAttention.setVisibility(View.GONE);

        if (info.getType() == TYPE_TOPIC) {
            tvShield.setText("不显示该小组动态");
        } else {
            tvShield.setText("不显示Ta的动态");
        }

        llShield.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                shieldDynamic(info);
                popup.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        popup.setOutsideTouchable(true);
        // 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
        popup.setBackgroundDrawable(new BitmapDrawable());
        // 设置此参数获得焦点，否则无法点击
        popup.setFocusable(true);
        // 设置弹出位置
        popup.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        DialogManager.getInstance().register(popup);
    }

    /**
     * Sends follow (1) or unfollow (0) for the row's circle with the current uid, so the row must
     * have a circle. A previous request under this id is discarded, and the loading view stays up
     * until GroupAttentionCallback gets the answer.
     */
    private void updateCircleAttention(DynamicDataInfo item, boolean attention) {
        loaderManager.destroyLoader(LOADER_CIRCLE_ATTENTION);
        String url = ApiUrls.getCircleAttentionUrl(item.getCircle().getId(), AccountManager.getInstance().getAccount()
                .getUid(), attention ? 1 : 0);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_CIRCLE_ATTENTION, args, new GroupAttentionCallback(item, attention));
    }

    /**
     * Installs the tap and long-press handlers on the list. Both drop taps within 500 ms of the
     * previous one and taps made while the activity is finishing.
     */
    private void bindItemListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (CommonUtils.isFastClick(500L)
                        || ActivityUtil.isFinishing(activity)) {
                    return;
                }
                // A position with no row returns without any action.
                Parcelable p = (Parcelable) parent.getItemAtPosition(position);
                if (p == null) {
                    return;
                }
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) p;
                    // Action 1 is a plain open; editDynamic passes 2 and commentDynamic passes 3
                    // into the same dispatcher.
                    handleDynamicAction(dynamicInfo, 1);
                } else if (p instanceof DynamicRecommend) {
                    DynamicRecommend recommend = (DynamicRecommend) p;
                    openRecommend(recommend);
                } else if(p instanceof DynamicRecommendList) {
                    return;
                }

                // In a search, a ConversationSelectedEvent is posted for the tapped result, and
                // the search callback is told that a result was clicked.
                if (!StringUtil.isEmpty(keyword)) {
                    EventBus.getDefault().post(new ConversationSelectedEvent(activity));
                }
                if (searchCallback != null) {
					searchCallback.onResultClicked();
				}
            }
        });

        // Returns true to consume the long press, so no click follows. Only the fast-click and
        // finishing guard returns false. Only topic and note rows get a menu.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonUtils.isFastClick(500L)
                        || ActivityUtil.isFinishing(activity)) {
                    return false;
                }
                Parcelable p = (Parcelable) parent.getItemAtPosition(position);
                if (p == null) {
                    return true;
                }
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicInfo = (DynamicDataInfo) p;
                    int type = dynamicInfo.getType();
                    switch (type) {
                        case TYPE_TOPIC:
                        case TYPE_NOTE:
                            // The menu needs the row's ShareDynamicItemView for its cover view and
                            // position. When the view passed in is of another type, the row is
                            // looked up through getViewAtPosition instead.
                            if (view instanceof ShareDynamicItemView) {
                                showLongPressMenu(dynamicInfo, (ShareDynamicItemView) view, type);
                            } else {
                                View childAtPosition = getViewAtPosition(position);
                                if (childAtPosition instanceof ShareDynamicItemView) {
                                    showLongPressMenu(dynamicInfo, (ShareDynamicItemView) childAtPosition, type);
                                }
                            }
                            break;
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds and shows a small toolbar popup above a row with move, delete and add-to-schedule
     * buttons. Which buttons show depends on the row type, on ownership and on whether the note's
     * local notebook allows changes.
     */
    private void showLongPressMenu(final DynamicDataInfo info, final ShareDynamicItemView itemView, int itemType) {
        if (info == null) {
            return;
        }
        // 判断是否需要显示长按菜单，这里只针对自己创建的话题
        if (itemType == TYPE_TOPIC) {
            Topic4Newest topic = info.getTopic();
            if (topic == null) {
                return;
            }
            // A topic counts as the user's own when either the account puid equals the topic's
            // creator puid or the account uid equals the creator id turned into a string.
            if (!StringUtil.isEqual(AccountManager.getInstance().getAccount().getPuid(), topic.getCreate_puid())
                    && !StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), "" + topic.getCreaterId())) {
                return;
            }
        }
        // Dims the row while the menu is open. The dismiss listener hides the cover again,
        // whatever closes the popup.
        itemView.coverView.setVisibility(View.VISIBLE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View popWindowView = inflater.inflate(R.layout.pw_toolbar_3, null);
        // The last constructor argument makes the popup focusable so its buttons receive taps. The
        // transparent background drawable lets touches outside the popup dismiss it.
        final PopupWindow popup = new PopupWindow(popWindowView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources()
                .getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                itemView.coverView.setVisibility(View.GONE);
            }
        });

        // Each button dismisses the popup before acting, which also clears the row's cover through
        // the dismiss listener.
        Button btn0 = (Button) popWindowView.findViewById(R.id.btn0);
        btn0.setText(getString(R.string.common_move));
        btn0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                openMoveFolder(info);
            }
        });
        View line0 = popWindowView.findViewById(R.id.line0);
        final View line1 = popWindowView.findViewById(R.id.line1);

        Button btn1 = (Button) popWindowView.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_delete));

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                confirmDeleteDynamic(info);
            }
        });
        Button btn2 = (Button) popWindowView.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.pcenter_notice_daiban));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                addNoteToSchedule(info.getNote());
            }
        });

        // Note rows show all three buttons, but move and delete disappear when neither the account
        // puid nor the uid matches the note's creator. Topic rows show only delete.
        if (itemType == TYPE_NOTE) {
            btn0.setVisibility(View.VISIBLE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);

            btn2.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);

            NoteInfo noteInfo = info.getNote();
            if (noteInfo != null && !StringUtil.isEqual(AccountManager.getInstance().getAccount().getPuid(), noteInfo.getCreaterPuid())
                    && !StringUtil.isEqual(AccountManager.getInstance().getAccount().getUid(), noteInfo.getCreaterId())) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else if (itemType == TYPE_TOPIC) {
            btn0.setVisibility(View.GONE);
            btn1.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);

            btn2.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // A note whose notebook is known locally with operable 0 also loses move and delete. Notes
        // with an empty notebook cid or no local notebook keep them.
        NoteInfo noteInfo = info.getNote();
        if (noteInfo != null) {
            NoteBook noteBook = null;
            if (!StringUtil.isEmpty(noteInfo.getNotebookCid())) {
                noteBook = noteBookDao.getNoteBook(noteInfo.getNotebookCid());
            }
            if (noteBook != null && noteBook.getOperable() == 0) {
                btn0.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }

        // The popup is measured with unspecified specs to get its natural size before it is shown.
        // That size is needed both for the touch bounds below and for the vertical position.
        popWindowView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = popWindowView.getMeasuredWidth();
        final int measuredHeight = popWindowView.getMeasuredHeight();

        // Touches inside the popup pass through by returning false. A down event outside the
        // measured width and height, or an outside event, dismisses the popup and is consumed.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popup != null && popup.isShowing()) {
                        popup.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        // The rect stays all zero when the row is not visible, which puts the popup at the minimum
        // offset.
        Rect rect = new Rect();
        if (itemView.getVisibility() == View.VISIBLE) {
            itemView.getGlobalVisibleRect(rect);
        }
        // The popup's top is placed at rect.top minus the popup height, with a floor of 30 dp.
        // Example at 3x density: rect.top 400 px and height 150 px give 250 px. rect.top 100 px
        // gives -50, so the 90 px floor is used.
        int offsetY = -measuredHeight + rect.top;
        int offset = DisplayUtil.dp2px(getContext(), 30.0F);
        popup.showAtLocation(itemView, Gravity.TOP, 0, offsetY >= offset ? offsetY : offset);
        DialogManager.getInstance().register(popup);
    }

    /**
     * Turns the note into a forward Attachment, serializes it to JSON with Gson and opens the
     * schedule detail with that content and type 1. A null note, as on a topic row, is ignored.
     */
    private void addNoteToSchedule(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        Attachment attachment = ForwardHelper2.toAttachment(activity, noteInfo);
        Gson gson = new Gson();
        String resultInfo = !(gson instanceof Gson) ? gson.toJson(attachment) : NBSGsonInstrumentation.toJson(gson, attachment);

        ScheduleHelper.startDetailWithContent(activity, 1, resultInfo);
    }

    /**
     * Opens the folder picker for the row's note under REQUEST_MOVE_FOLDER. The row itself is
     * updated in onMoveNote when a NoteHolder event for that note arrives.
     */
    public void openMoveFolder(DynamicDataInfo baseNoteInfo) {
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNote", baseNoteInfo.getNote());
        startActivityForResult(intent, REQUEST_MOVE_FOLDER);
    }

    /**
     * Returns the on-screen child for a visible position and otherwise builds a detached view from
     * the adapter. Example: first visible 5 with 8 children covers 5 to 12, so position 7 maps to
     * child 2, while position 20 gets a fresh view that is not on screen.
     */
    public View getViewAtPosition(int position) {
        int fPos = listView.getFirstVisiblePosition();
        int lPos = fPos + listView.getChildCount() - 1;
        if (position < fPos || position > lPos) {
            return listView.getAdapter().getView(position, null, listView);
        }

        return listView.getChildAt(position - fPos);
    }


    /**
     * Opens a recommendation by its type code. Type 1 opens a topic body, 4 a note, and 5 a
     * group's topic list when the id is positive. 100000001 and 100000006 open the subject web
     * page, and 200000001 opens a person's profile. Other codes do nothing.
     */
    private void openRecommend(DynamicRecommend item) {
        int type = item.getType();
        if (type == 1) {
            DynamicTopic dt = item.getDynamicTopic();
            if (dt != null) {
                Group group = new Group();
                group.setId(dt.getCircleId() + "");
                group.setName(dt.getCircleName());
                Topic topic = new Topic();
                topic.setId(dt.getId());
                // The args bean and the bundle both carry from-value 5 and CODE_23. The topic body
                // screen is started for a result under REQUEST_TOPIC_BODY.
                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                args.setExtraFrom(CommonCodes.CODE_23);
                TopicManager.getInstance().buildTopicIntent(
                        getActivity(), args);
                Bundle bundle = new Bundle();
                bundle.putLong("topicId", dt.getId());
                bundle.putString("groupId", "" + dt.getCircleId());
                bundle.putString("groupName", dt.getCircleName());
                bundle.putInt("from", 5);
                bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
            }
        } else if (type == 4) {
            DynamicNote dn = item.getDynamicNote();
            if (dn != null) {
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", "" + dn.getCid());
                intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                intent.putExtra("createrPuId", item.getPuid());
                intent.putExtra("notebookCid", dn.getNotebookCid());
                // An empty notebook name is replaced with the root-folder label before it is
                // passed on.
                if (TextUtils.isEmpty(dn.getNotebookName())) {
                    dn.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", dn.getNotebookName());
                startActivity(intent);
            }
        } else if (type == 5) {
            DynamicGroup dg = item.getDynamicGroup();
            if (dg != null) {
                int groupId = dg.getId();
                // Group ids of zero or less are not opened.
                if (groupId <= 0) {
                    return;
                }
                GroupNavigator.openTopicList(getActivity(), "" + groupId, null, dg.getName());
            }
        } else if(type == 100000001) {
            DynamicSubject ds = item.getDynamicSubject();
            if (ds == null) {
                return;
            }
            openSubject(ds);
        } else if(type == 100000006) {
            DynamicSubject ds = item.getDynamicSubject();
            if (ds == null) {
                return;
            }
            openSubject(ds);
        } else if(type == 200000001) {
            // Opens the profile screen by puid; the person info must be present for this type.
            DynamicPersonInfo dynamicPersonInfo = item.getDynamicPersonInfo();
            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
            intent.putExtra("puid",dynamicPersonInfo.getPuid() + "");
            getContext().startActivity(intent);
        }
    }


    /**
     * Shows the subject's resource URL and title in the common web viewer, with the client tool
     * and the close button on forwarded pages both turned on.
     */
    private void openSubject(DynamicSubject item) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(item.getResUrl());
        params.setTitle(item.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }



    /**
     * Routes the adapter's per-row buttons to this fragment's handlers. Content clicks do nothing
     * here, because opening a row goes through the list item click listener.
     */
    private ContentItemListener contentItemListener = new ContentItemListener() {

        @Override
        public void onContentClick(DynamicDataInfo item, View sourceView) {
        }

        @Override
        public void onPraiseClick(DynamicDataInfo item) {
            togglePraise(item);
        }

        @Override
        public void onOpenClick(DynamicDataInfo item) {
            openGroupOrNotebook(item);
        }

        @Override
        public void onValidateFriendClick(DynamicDataInfo item) {
            validateFriend(item, true);
        }

        @Override
        public void onFollowClick(DynamicDataInfo item) {
            followDynamic(item);
        }

        @Override
        public void onDeleteClick(DynamicDataInfo item) {
            confirmDeleteDynamic(item);
        }

        @Override
        public void onReplyClick(DynamicDataInfo item) {
            commentDynamic(item);
        }

        @Override
        public void onEditClick(DynamicDataInfo item) {
            editDynamic(item);
        }

        @Override
        public void onForwardClick(DynamicDataInfo item) {
            forwardDynamic(item);
        }

        // The more button goes to the shield or unfollow confirmation in confirmShieldDynamic.
        @Override
        public void onMoreClick(DynamicDataInfo item, View view) {
            confirmShieldDynamic(item);
        }

        @Override
        public void onSpecialAttentionClick(DynamicDataInfo item) {
            openDynamicItem(item);
        }

        @Override
        public void onNotebookClick(DynamicDataInfo item) {
            // An empty notebook cid opens the user's own note list for a result. A notebook known
            // locally opens by id, and any other notebook opens the shared list through
            // openGroupOrNotebook.
            String notebookCid = item.getNote().getNotebookCid();
            if (StringUtil.isEmpty(notebookCid)) {
                openNoteList();
            } else if (NoteBookDao.getInstance(activity).getNoteBook(notebookCid) != null) {
                NoteListFragment.openNoteBookById(activity, notebookCid);
            } else {
                openGroupOrNotebook(item);
            }
        }

        @Override
        public void onNoteInfoClick(NoteInfo noteInfo) {
            togglePraiseNote(noteInfo);
        }

        @Override
        public void onNoteBookClick(String noteBookCid, String noteBookName) {
            openShareNoteList(noteBookCid, noteBookName);
        }
    };

    /**
     * Dispatches by action and row type. Action 1 opens the row, action 2 opens it for editing,
     * and action 3 jumps to its latest reply. Every launch marks the source as CODE_22 when the
     * row's isRecom is 1 and CODE_23 otherwise.
     */
    private void openDynamicByAction(DynamicDataInfo item, int action) {
        int type = item.getType();
        if (action == 1) {
            if (type == TYPE_NOTE) {
                NoteInfo note = item.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (item.getIsRecom() == 1) {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("notebookCid", note.getNotebookCid());
                if (TextUtils.isEmpty(note.getNotebookName())) {
                    note.setNotebookName(getString(R.string.comment_root_folder));
                }
                intent.putExtra("notebookName", note.getNotebookName());
                startActivity(intent);
            } else if (type == TYPE_TOPIC) {
                Topic4Newest topic = item.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (item.getCircle() != null) {
                    group.setBbsid(item.getCircle().getBbsid());
                }

                TopicArgsBean args = new TopicArgsBean(group, topic, 5);
                if (item.getIsRecom() == 1) {
                    args.setExtraFrom(CommonCodes.CODE_22);
                } else {
                    args.setExtraFrom(CommonCodes.CODE_23);
                }
                TopicManager.getInstance().buildTopicIntent(
                        getActivity(), args);
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", item.getTopic());
                bundle.putLong("topicId", item.getTopic().getId());
                bundle.putString("groupId", item.getTopic().getCircleId() + "");
                bundle.putString("groupName", item.getTopic().getCircleName());
                if (item.getCircle() != null) {
                    bundle.putString("groupBBSId", item.getCircle().getBbsid());
                }
                bundle.putInt("from", 5);
                if (item.getIsRecom() == 1) {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                startActivityForResult(intent, REQUEST_TOPIC_BODY);
            }
        } else if (action == 2) {
            if (type == TYPE_TOPIC) {
                Topic4Newest topic = item.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (item.getCircle() != null) {
                    group.setBbsid(item.getCircle().getBbsid());
                }

                TopicArgsBean args = new TopicArgsBean(group, topic, 9);
                if (item.getIsRecom() == 1) {
                    args.setExtraFrom(CommonCodes.CODE_22);
                } else {
                    args.setExtraFrom(CommonCodes.CODE_23);
                }
                TopicManager.getInstance().buildTopicIntent(
                        getActivity(), args);
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", item.getTopic());
                bundle.putLong("topicId", item.getTopic().getId());
                bundle.putString("groupId", item.getTopic().getCircleId() + "");
                bundle.putString("groupName", item.getTopic().getCircleName());
                if (item.getCircle() != null) {
                    bundle.putString("groupBBSId", item.getCircle().getBbsid());
                }
                bundle.putInt("from", 9);
                if (item.getIsRecom() == 1) {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }

                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                activity.startActivity(intent);
            } else if (type == TYPE_NOTE) {
                NoteInfo note = item.getNote();
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                if (item.getIsRecom() == 1) {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                intent.putExtra("edit", true);
                intent.putExtra("isScrollToReply", true);
                activity.startActivity(intent);
            }
        } else if (action == 3) {
            if (type == TYPE_TOPIC) {
                Topic4Newest topic = item.getTopic();
                Group group = new Group();
                group.setId(topic.getCircleId() + "");
                group.setName(topic.getCircleName());
                if (item.getCircle() != null) {
                    group.setBbsid(item.getCircle().getBbsid());
                }

                TopicArgsBean args = new TopicArgsBean(group, topic, 3);
                if (item.getIsRecom() == 1) {
                    args.setExtraFrom(CommonCodes.CODE_22);
                } else {
                    args.setExtraFrom(CommonCodes.CODE_23);
                }
                TopicManager.getInstance().buildTopicIntent(
                        getActivity(), args);
                Topic4Newest t = item.getTopic();
                LastReply lr = t.getLastReply();
                if (lr == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", t);
                bundle.putLong("topicId", t.getId());
                bundle.putString("groupId", t.getCircleId() + "");
                bundle.putString("groupName", t.getCircleName());
                if (item.getCircle() != null) {
                    bundle.putString("groupBBSId", item.getCircle().getBbsid());
                }
                bundle.putInt("from", 3);
                bundle.putInt("replyId", lr.getReplyId());
                if (item.getIsRecom() == 1) {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }
                Intent intent = new Intent(activity, TopicBodyActivity.class);
                intent.putExtra("args", bundle);
                activity.startActivity(intent);
            } else if (type == TYPE_NOTE) {
                NoteInfo note = item.getNote();
                LastReply lr = note.getLastReply();
                if (lr == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", note.getCid());
                intent.putExtra("from", CommonCodes.CODE_29);
                intent.putExtra("replyId", lr.getReplyId());
                if (item.getIsRecom() == 1) {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_22);
                } else {
                    intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
                }
                intent.putExtra("createrPuId", note.getCreaterPuid());
                intent.putExtra("createrId", note.getCreaterId());
                intent.putExtra("notebookCid", note.getNotebookCid());
                intent.putExtra("notebookName", note.getNotebookName());
                activity.startActivity(intent);
            }
        }
    }
    //编辑
    private void editDynamic(DynamicDataInfo item) {
        // Null rows are ignored; action 2 routes to the edit variant of each screen.
        if (item == null) {
            return;
        }
        handleDynamicAction(item, 2);
    }

    //删除
    private void confirmDeleteDynamic(final DynamicDataInfo item) {
        // Asks before deleting. Topic deletes go to the server through deleteTopicDynamic, and
        // note deletes run locally through deleteNoteDynamic. Other types show no dialog.
        int type = item.getType();
        if (type == TYPE_TOPIC) {
            new ConfirmDialog(activity)
                    .setMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete),
                            (dialog, which) -> deleteTopicDynamic(item)).show();
        } else if (type == TYPE_NOTE) {
            new ConfirmDialog(activity)
                    .setMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(
                            getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete),
                            (dialog, which) -> deleteNoteDynamic(item)).show();
        }
    }

    /**
     * Asks, then unfollows: topic rows unfollow their circle and note rows remove the creator from
     * top friends. The dialog is created before the type check but only shown for these two types.
     */
    private void cancelSpecialAttention(final DynamicDataInfo item) {
        ConfirmDialog dlg = new ConfirmDialog(activity);
        int type = item.getType();
        if (type != TYPE_TOPIC && type != TYPE_NOTE) {
            return;
        }
        if (type == TYPE_TOPIC) {
            dlg.setMessage(getString(R.string.Timeline_Donotshowatta));
        } else if (type == TYPE_NOTE) {
            dlg.setMessage("确定取消特别关注？");
        }
        dlg.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dlg.setPositiveButton(getString(R.string.Timeline_code_Sure),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(type == TYPE_TOPIC) {
                            updateCircleAttention(item, false);
                        } else if(type == TYPE_NOTE){
                            updateTopFriend(item.getCreateId(), false);
                        }
                    }
                });
        dlg.show();
    }
    //屏蔽确认
    private void confirmShieldDynamic(final DynamicDataInfo item) {
        // When the row's source is followed (circle attention 1, or the creator is a top friend),
        // the dialog uses the "followed" wording and confirming unfollows. Otherwise confirming
        // shields. The state is checked again when the user confirms, so a change in between
        // follows the current state.
        ConfirmDialog dlg = new ConfirmDialog(activity);
        int type = item.getType();
        if (type != TYPE_TOPIC && type != TYPE_NOTE) {
            return;
        }
        if (type == TYPE_TOPIC) {
            Group4Newest g = item.getCircle();
            boolean isAttention = g != null && g.getAttention() == 1;
            if (isAttention) {
                dlg.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dlg.setMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == TYPE_NOTE) {
            if (contactManager.isTopFriend(item.getCreateId())) {
                dlg.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                dlg.setMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        dlg.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        dlg.setPositiveButton(getString(R.string.Timeline_code_Sure),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (type == TYPE_TOPIC) {
                            Group4Newest g = item.getCircle();
                            boolean isAttention = g != null
                                    && g.getAttention() == 1;
                            if (isAttention) {
                                updateCircleAttention(item, false);
                            } else {
                                shieldCircle(item);
                            }
                        } else if (type == TYPE_NOTE) {
                            if (contactManager.isTopFriend(item.getCreateId())) {
                                updateTopFriend(item.getCreateId(), false);
                            } else {
                                shieldUser(item);
                            }
                        }

                    }
                });
        dlg.show();
    }

    /**
     * Sends topsign 1 with the creator id of the row.
     */
    private void shieldUser(DynamicDataInfo item) {
        requestShieldUser(item, item.getCreateId(), 1);
    }

    /**
     * Sends the shield request for the given user id under LOADER_ACTION. NoteCloseLoaderCallback
     * then removes every note row by that creator.
     */
    private void requestShieldUser(final DynamicDataInfo item, String id,  int topsign) {
        loaderManager.destroyLoader(LOADER_ACTION);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getShieldUserUrl(AccountManager.getInstance().getAccount().getUid(), id, "", topsign);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ACTION, args,
                new NoteCloseLoaderCallback(item));
    }

    /**
     * Starts a fresh search. It clears the rows in place, resets paging and both cursors, and
     * loads the first page with the new keyword.
     */
    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        items.clear();
        pageIndex = 1;
        backTopThreshold = 0;
        lastId = "";
        lastUpdateTime = "";
        loadList(true);
    }

    @Override
    public void setCallback(SearchCallback callback) {
        this.searchCallback = callback;
    }

    /**
     * Closes the circle of the row's topic for the current uid. Any exception while building the
     * request, such as a row without a topic, is printed and not rethrown.
     */
    private void shieldCircle(final DynamicDataInfo item) {
        try {
            loaderManager.destroyLoader(LOADER_CIRCLE_CLOSE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getCloseCircleUrl(
                    item.getTopic().getCircleId(), AccountManager.getInstance().getAccount().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_CIRCLE_CLOSE, args, new CircleCloseLoaderCallback(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the note from the local store first and stops with a toast if that fails. On success
     * it removes the row, posts a NoteRef, records the delete time, refreshes the empty state and
     * queues the deletion for sync by cid.
     */
    private void deleteNoteDynamic(DynamicDataInfo item) {
        boolean isDelCale = noteDao.deleteNote(item.getNote());
        if (!isDelCale) {
            ToastUtil.showToast(activity, "删除失败！");
            return;
        }
        this.items.remove(item);
        adapter.notifyDataSetChanged();
        // This fragment's own onNoteDel also receives the NoteRef but finds no match, since the
        // row is already gone.
        EventBus.getDefault().post(new NoteRef(item.getNote()));
        lastDeleteTime = System.currentTimeMillis();
        updateEmptyState();
        NoteSyncManager.getInstance(activity).commit("type_commit_note", item.getNote().getCid());
    }

    /**
     * With no rows it shows the default empty text and ends the pull-refresh state after 500 ms.
     * Otherwise it hides the empty text and finishes loading after 500 ms.
     */
    private void updateEmptyState() {
        if (items.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.refreshComplete();
                }
            }, 500);
            setEmptyText("");
        } else {
            emptyText.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.finishLoading(true, null);
                }
            }, 500);
        }
    }

    /**
     * Null rows are ignored; action 3 opens the row at its latest reply.
     */
    public void commentDynamic(DynamicDataInfo item) {
        if (item == null) {
            return;
        }
        handleDynamicAction(item, 3);
    }

    /**
     * Asks the server to delete the topic, identified by circle id, bbsid, uuid and topic id for
     * the current puid. TopicDeleteLoaderCallback removes the row on success, and exceptions while
     * building the request are printed and dropped.
     */
    private void deleteTopicDynamic(DynamicDataInfo item) {
        try {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest t = item.getTopic();
            String url = ApiUrls.getDeleteTopicUrl(AccountManager.getInstance().getAccount().getPuid(),
                    String.valueOf(t.getCircleId()), t.getBbsid(), t.getUuid(),
                    String.valueOf(t.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_DELETE_TOPIC, args,
                    new TopicDeleteLoaderCallback(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refresh() {
    }

    /**
     * Protected so a subclass can supply another layout. That layout must contain every id that
     * bindViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_share_group_list;
    }

    /**
     * Clears the rows in place and redraws before the list null check. It then scrolls to the
     * first row, shows the loading view, resets paging and both cursors, and loads the first page.
     */
    public void reloadFromTop() {
        items.clear();
        adapter.notifyDataSetChanged();
        if (listView == null) {
            return;
        }
        listView.refreshComplete();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        lastUpdateTime = "";
        lastId = "";
        backTopThreshold = 0;
        loadList(true);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroy, so the event handlers below run for the
        // whole life of the fragment.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Refetches one topic after a TopicOpenedEvent asked for a refresh. It swaps the first topic
     * row with the same id for the fresh item at the same index.
     */
    private final class TopicRefreshLoaderCallback implements
            LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        String topicId;

        public TopicRefreshLoaderCallback(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<DynamicDataInfo>> loader = null;
            if (id == LOADER_TOPIC_REFRESH) {
                loader = new MsgLoader<DynamicDataInfo>(activity, args,
                        DynamicDataInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TMsg<DynamicDataInfo>> loader,
                             TMsg<DynamicDataInfo> msg) {
            loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
            int result = msg.getResult();
            if (result == 1) {
                DynamicDataInfo newItem = msg.getMsg();
                if (newItem == null) {
                    return;
                }
                int type = newItem.getType();
                for (int i = 0; i < items.size(); i++) {
                    Parcelable p = items.get(i);
                    if (!(p instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                    if (type == TYPE_TOPIC
                            && dynamicDataInfo.getType() == TYPE_TOPIC) {

                        Topic4Newest topic = dynamicDataInfo.getTopic();
                        // Ids are compared as strings: the row's id joined with "" against the
                        // requested id.
                        if (topicId.equals(topic.getId() + "")) {
                            // Removing and then inserting at i keeps the row's position. Returning
                            // at once leaves the loop before the changed list is read again.
                            items.remove(p);
                            items.add(i, newItem);
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }
    }

    /**
     * Opens the friend-validation screen for the creator of a topic or note row, passing
     * !bAddFriend as the last flag and expecting a result under REQUEST_VALIDATE_FRIEND. Note rows
     * need a creator puid; without one nothing opens.
     */
    public void validateFriend(DynamicDataInfo dynamicInfo, boolean bAddFriend) {
        if (dynamicInfo == null) {
            return;
        }
        int type = dynamicInfo.getType();
        if (type == TYPE_TOPIC) {
            Topic4Newest topicInfo = dynamicInfo.getTopic();
            if (topicInfo == null) {
                return;
            }

            String uid = topicInfo.getCreaterId() + "";
            String puid = topicInfo.getCreate_puid();
            if (!StringUtil.isEmpty(uid)) {
                ValidateFriendActivity.startForUid(activity,
                        REQUEST_VALIDATE_FRIEND, uid, !bAddFriend);
            } else if (!StringUtil.isEmpty(puid)) {
                ValidateFriendActivity.startForPuid(activity,
                        REQUEST_VALIDATE_FRIEND, puid, !bAddFriend);
            }
        } else if (type == TYPE_NOTE) {
            NoteInfo noteInfo = dynamicInfo.getNote();
            if (noteInfo == null) {
                return;
            }
            String puid = noteInfo.getCreaterPuid();
            if (StringUtil.isEmpty(puid)) {
                return;
            }
            ValidateFriendActivity.startForPuid(activity,
                    REQUEST_VALIDATE_FRIEND, puid, !bAddFriend);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful friend validation only redraws the rows. REQUEST_REFRESH with RESULT_OK
        // reloads from the top.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_TOPIC_BODY) {

        } else if (requestCode == REQUEST_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                reloadFromTop();
            }
        }
    }


    /**
     * 移动笔记
     *
     * @param holder
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NoteHolder holder) {
        // Finds the note row with the moved note's cid and sets its notebook cid. The name and
        // opened state come from the local notebook; when that notebook is not found, the
        // root-folder label and state 0 are used. Only the first match is updated.
        Note n = holder.getNote();
        if (n != null) {
            Note back = n;
            for (int i = 0; i < items.size(); i++) {
                Parcelable p = items.get(i);
                if (p instanceof DynamicDataInfo) {
                    DynamicDataInfo info = (DynamicDataInfo) p;
                    if (info.getType() == TYPE_NOTE && StringUtil.isEqual(info.getNote().getCid(), n.getCid())) {

                        NoteInfo noteInfo = info.getNote();
                        noteInfo.setNotebookCid(back.getNotebookCid());
                        NoteBook book = noteBookDao.getNoteBook(back.getNotebookCid());
                        if (book != null) {
                            noteInfo.setNotebookName(book.getName());
                            noteInfo.setOpenedState(book.getOpenedState());
                        } else {
                            noteInfo.setNotebookName(getString(R.string.comment_root_folder));
                            noteInfo.setOpenedState(0);
                        }
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        liveStatusManager.resume();
    }

    /**
     * 笔记打开后通知
     *
     * @param inf
     */
    @Subscribe
    public void onNoteOpend(NoteInfoStatus inf) {
        // When the event asks for a refresh, the note is refetched from the server. Otherwise
        // praise, read and reply counts, the praise flag and a non-empty notebook name are copied
        // onto every note row with the same cid.
        NoteInfo noteInfo = inf.getNoteInfo();
        boolean refresh = inf.getFlag();
        String cid = noteInfo.getCid();
        if (refresh) {
            fetchNoteDetail(noteInfo);
        } else {
            for (Parcelable item : items) {
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo di = (DynamicDataInfo) item;
                int type = di.getType();
                if (type == TYPE_NOTE) {
                    NoteInfo note = di.getNote();
                    if (note.getCid().equals(cid)) {
                        note.setPraise_count(noteInfo.getPraise_count());
                        note.setReadPersonCount(noteInfo.getReadPersonCount());
                        note.setReply_count(noteInfo.getReply_count());
                        if (noteInfo.getReply_count() == 0) {
                            // 删除了所有回复
                            note.setLastReply(null);
                        }
                        if (!StringUtil.isEmpty(noteInfo
                                .getNotebookName())) {
                            note.setNotebookName(noteInfo
                                    .getNotebookName());
                        }
                        note.setIsPraise(noteInfo.getIsPraise());
                        di.setNote(note);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 话题打开后通知，更新列表中对应话题的点赞、阅读和回复数
     *
     * @param to
     */
    @Subscribe
    public void onTopicOpend(TopicOpenedEvent to) {
        // When the event asks for a refresh, the topic is refetched by id. Otherwise praise, read
        // and reply counts and the praise flag are copied onto every topic row with the same
        // numeric id.
        boolean refresh = to.isRefresh();
        Topic topic = to.getTopic();
        if (refresh) {
            loadTopicRefresh(topic.getId() + "");
        } else {
            for (int i = 0; i < items.size(); i++) {
                Parcelable item = items.get(i);
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo di = (DynamicDataInfo) item;
                int type = di.getType();
                if (type == TYPE_TOPIC) {
                    Topic4Newest t = di.getTopic();
                    if (t.getId() == topic.getId()) {
                        t.setPraise_count(topic.getPraise_count());
                        t.setReadPersonCount(topic.getReadPersonCount());
                        t.setReply_count(topic.getReply_count());
                        t.setIsPraise(topic.getIsPraise());
                        di.setTopic(t);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empty ids are ignored. Any earlier topic refresh is discarded before the new one starts.
     */
    private void loadTopicRefresh(String topicId) {
        if (StringUtil.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
        String url = ApiUrls.getTopicDetailUrl(activity, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_REFRESH, args,
                new TopicRefreshLoaderCallback(topicId));
    }

    /**
     * Null notes are ignored. Any earlier note refresh is discarded, and the note's detail is
     * requested by cid.
     */
    private void fetchNoteDetail(NoteInfo inf) {
        if (inf == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
        String url = ApiUrls.getNoteDetailUrl(activity, inf.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_REFRESH, args,
                new NoteRefreshLoaderCallback());
    }

    /**
     * Receives a note's fresh detail and puts its note data into the first note row with the same
     * cid.
     */
    private final class NoteRefreshLoaderCallback implements
            LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<DynamicDataInfo>> loader = null;
            if (id == LOADER_NOTE_REFRESH) {
                loader = new MsgLoader<DynamicDataInfo>(activity, args,
                        DynamicDataInfo.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TMsg<DynamicDataInfo>> loader,
                             TMsg<DynamicDataInfo> msg) {
            loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
            int result = msg.getResult();
            if (result == 1) {
                DynamicDataInfo newItem = msg.getMsg();
                if (newItem == null) {
                    return;
                }
                int type = newItem.getType();
                for (Parcelable p : items) {
                    if (!(p instanceof DynamicDataInfo)) {
                        continue;
                    }

                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                    if (type == TYPE_NOTE
                            && dynamicDataInfo.getType() == TYPE_NOTE
                            && dynamicDataInfo.getNote().getCid()
                            .equals(newItem.getNote().getCid())) {
                        // The listed note's flower data and opened state are carried over onto the
                        // fetched note before the swap, so these two values survive the refresh.
                        newItem.getNote().setFlowerData(dynamicDataInfo.getNote().getFlowerData());
                        newItem.getNote().setOpenedState(dynamicDataInfo.getNote().getOpenedState());
                        dynamicDataInfo.setNote(newItem.getNote());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }

                        return;
                    }

                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }
    }

    @Subscribe
    public void onNoteDel(NoteRef ev) {
        // Skips the work once the activity is finishing, and also when there are no rows.
        if (ActivityUtil.isFinishing(activity)) {
            return;
        }
        Note n = ev.getNote();
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Parcelable p : items) {
            if (!(p instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) p;
            if (info.getType() != TYPE_NOTE) {
                continue;
            }
            NoteInfo ninfo = info.getNote();
            if (ninfo == null) {
                continue;
            }
            // Only the first matching row is removed. The break right after the removal is needed
            // because the for-each iterator throws on its next step after the list changes.
            if (StringUtil.isEqual(n.getCid(), ninfo.getCid())) {
                items.remove(info);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除当前选中的话题
     */
    @Subscribe
    public void onTopicDel(TopicHolder ev) {
        // Removes the first topic row whose id equals the deleted topic's id, then redraws. The
        // break also keeps the for-each iterator from going on after the list changes.
        Topic topic = ev.getTopic();
        for (Parcelable p : items) {
            if (!(p instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo info = (DynamicDataInfo) p;
            if (info.getType() != TYPE_TOPIC) {
                continue;
            }
            Topic t = info.getTopic();
            if (t == null) {
                continue;
            }
            if (topic.getId() == t.getId()) {
                items.remove(info);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 绑定各个View
     *
     * @param view
     */
    private void bindViews(View view) {
        /**
         * 搜索背景栏，用于修改背景色
         */
        containerView = searchBar.findViewById(R.id.container);

        // Looks up views inside the detached bars and the fragment layout, wires refresh, paging
        // and scrolling, and adds the optional headers. The theme is applied last because
        // applyTheme needs titleView, contentContainer, the title bar and the search bar already
        // assigned.
        noticeBarView = noticeBar.findViewById(R.id.noteNoticeBar);

        titleBar = (DynamicListTitleBar) view
                .findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls back to the top, which also reloads the list.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });

        /**
         * 点赞，阅读总数单元
         */
        praiseCountText = (TextView) praiseBar.findViewById(R.id.tvPraiseCount);
        readCountText = (TextView) praiseBar.findViewById(R.id.tvReadCount);


        floatLayout = (FloatListRelativeLayout) view.findViewById(R.id.vgFloat);
        listView = (FloatListView) view.findViewById(R.id.listView);
        // Gives the loading footer a light grey background and 8 dp of bottom padding.
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtil.dp2px(activity, 8.0F));
        TextView tvNotice = (TextView) noticeBar.findViewById(R.id.tvNotice);

        String temp;
        // Gender 1 picks "他", 0 picks "她", and any other value, including the default -1, picks
        // "TA" for the notice text.
        if (gender == 1) {
            temp = "他";
        } else if (gender == 0) {
            temp = "她";
        } else {
            temp = "TA";
        }
        noticeText = temp + "的部分笔记，不在查看权限范围内哦";
        tvNotice.setText(noticeText);

        coverView = view.findViewById(R.id.viewCover);
        coverView.setVisibility(View.GONE);
        loadingView = view.findViewById(R.id.viewLoading);
        reloadView = view.findViewById(R.id.viewReload);
        reloadView2 =  view.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        emptyText = (TextView) view.findViewById(R.id.tvNoDataTip);

        emptyText.setText("亲，小伙伴还没有共享笔记哦");

        reloadView.setOnClickListener(this);
        listView.resetState();
        // Pull-to-refresh restarts from the first page through reloadList. Reaching the end loads
        // the next page with the current cursors.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadList();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadList(false);
            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // The button shows once the rows seen so far pass the recorded threshold. Example:
                // a threshold of 60 with first visible 52 and 9 visible gives 61 > 60, so it
                // shows. A threshold of 0 keeps it hidden.
                if (firstVisibleItem + visibleItemCount > backTopThreshold
                        && totalItemCount > 0 && backTopThreshold > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);

                }

            }
        });



        // 仅在无搜索回调、不固定notebook且非order为1时添加搜索栏
        if (searchCallback == null
                && TextUtils.isEmpty(noteBookCid)
                && order != 1) {
            // searchCallback must be set before onCreateView for this check to see it.
            listView.addSearchHeader(searchBar);
            searchBarAdded = true;
        }

        /**
         * 仅当查看自己的个人主页列表时，显示点赞，阅读总数单元
         */
        if (( !TextUtils.isEmpty(fuid) || !TextUtils.isEmpty(puid))
                && searchCallback == null
        ) {
            // The praise header is added only when the account uid equals fuid or the account puid
            // equals puid, and its counts are loaded right away.
            if (AccountManager.getInstance().getAccount()
                    .getUid().equals(fuid) || AccountManager.getInstance().getAccount()
                    .getPuid().equals(puid)) {
                listView.addHeaderView(praiseBar);
                hasSelfHeader = true;
                loadPraiseCount();
            }
        }
        searchBar.setOnClickListener(this);
        backButton = (Button) view.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        backButton.setText("");
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        backTopButton = (ImageView) view.findViewById(R.id.ivBackTop);
        contentContainer = view.findViewById(R.id.container);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Swaps in a new, empty row list, resets paging and both cursors, and reloads page one. The
     * list callback then points the adapter at the new list. On the user's own profile outside a
     * search, the praise counts are reloaded too.
     */
    private void reloadList() {
        items = new ArrayList<Parcelable>();
        pageIndex = 1;
        backTopThreshold = 0;
        lastUpdateTime = "";
        lastId = "";
        loadList(false);
        if (( !TextUtils.isEmpty(fuid) || !TextUtils.isEmpty(puid))
                && TextUtils.isEmpty(keyword)) {
            String muid = AccountManager.getInstance().getAccount().getUid();
            String mpuid = AccountManager.getInstance().getAccount().getPuid();
            if (StringUtil.isEqual(muid, fuid)
                    || StringUtil.isEqual(mpuid, puid)) {
                loadPraiseCount();
            }
        }
    }

    /**
     * When the list is far down, it first jumps to row 10 so the smooth scroll has a short way to
     * go. The scroll and reload run 20 ms later, and the back-to-top button is hidden at once.
     */
    private void scrollToTop() {
        if(listView != null) {
            int fPos = listView.getFirstVisiblePosition();
            int lPos = listView.getLastVisiblePosition();
            if (fPos > 10 && lPos > 10) {
                listView.setSelection(10);
            }
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    reloadList();
                }
            }, 20);
            backTopButton.setVisibility(View.GONE);
        }
    }


    /**
     * 加载点赞总人数与阅读总数
     */
    private void loadPraiseCount() {
        // Requests the account's total praise and read counts under LOADER_ACTION. Any pending
        // shield-user request under that id is discarded first.
        loaderManager.destroyLoader(LOADER_ACTION);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getPraiseReadCountUrl(AccountManager.getInstance()
                .getAccount().getPuid()));
        loaderManager.initLoader(LOADER_ACTION, args,
                new PraiseCountLoaderCallback());
    }

    /**
     * An empty message restores the default "no shared notes yet" text.
     */
    private void setEmptyText(String msg) {
        if (StringUtil.isEmpty(msg)) {
            emptyText.setText("亲，小伙伴还没有共享笔记哦");
        } else {
            emptyText.setText(msg);
        }
    }

    /**
     * Parses the praise-count response and fills the two counters in the praise header.
     */
    @NBSInstrumented
    private class PraiseCountLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {
        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            onResult(loader, data);
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_ACTION) {
                loader = new DepDataLoader<String>(getActivity(), args,
                        String.class, false);
            }
            return loader;
        }

        /**
         * Both counters fall back to 0 when the request fails, the body is empty, the JSON cannot
         * be parsed or a field is missing. That way the header always shows numbers.
         */
        public void onResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_ACTION);
            int result = data.getResult();
            int praiseCount = 0;
            int readCount = 0;
            if (result == 1) {
                String str = data.getData();
                if (!StringUtil.isEmpty(str)) {
                    try {
                        JSONObject jso = NBSJSONObjectInstrumentation.init(str);
                        praiseCount = jso
                                .optInt("totalPraiseCount",0);
                        readCount = jso.optInt("totalReadCount",0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            praiseCountText.setText(String.valueOf(praiseCount));
            readCountText.setText(String.valueOf(readCount));
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }


    /**
     * Tag "note" uses list type 5, "topic" uses 4, and anything else uses 1. The URL also carries
     * puid, order, page size, keyword, extraParam, an image width of screen width minus 30 dp, and
     * the two paging cursors.
     */
    protected String buildListUrl(boolean boolRefresh) {
        int imgSize = DisplayUtil.getScreenWidth(activity) - DisplayUtil.dp2px(activity, 30.0F);
        String url = "";
        if (tag.equals("note")) {
            url = ApiUrls.getDynamicListUrl(activity, 5, "", puid, order, PAGE_SIZE, keyword, extraParam, null, imgSize, lastUpdateTime, lastId);
        } else if (tag.equals("topic")) {
            url = ApiUrls.getDynamicListUrl(activity, 4, "", puid, order, PAGE_SIZE, keyword, extraParam, null, imgSize, lastUpdateTime, lastId);
        } else {
            url = ApiUrls.getDynamicListUrl(activity, 1, "", puid, order, PAGE_SIZE, keyword, extraParam, null, imgSize, lastUpdateTime, lastId);
        }

        return url;
    }

    /**
     * Merges a fetched page into items. For a topic or note already listed, the old row is removed
     * so the fetched copy takes its place at the end (or top). For types 3 and 4 with the same
     * resource URL, the fetched copy is dropped instead. Example: items [T1, N2] and page [N2',
     * T3] give [T1, N2', T3].
     */
    private void mergeDynamicList(List<DynamicDataInfo> dynamicInfoList, boolean toTop) {
        if (dynamicInfoList == null) {
            return;
        }
        for (int i = 0; i < dynamicInfoList.size(); i++) {
            DynamicDataInfo item = dynamicInfoList.get(i);
            int type = item.getType();
            for (int j = 0; j < items.size(); j++) {
                Parcelable p = items.get(j);
                if (!(p instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                if (type != dynamicDataInfo.getType()) {
                    continue;
                }
                if (type == TYPE_TOPIC) {
                    if (item.getTopic().getId() == dynamicDataInfo.getTopic().getId()) {
                        items.remove(dynamicDataInfo);
                        break;
                    }
                } else if (type == TYPE_NOTE) {
                    if (StringUtil.isEqual(item.getNote().getCid(), dynamicDataInfo.getNote().getCid())) {
                        items.remove(dynamicDataInfo);
                        break;
                    }
                } else if (type == 3 || type == 4) {
                    if (StringUtil.isEqual(item.getData().getResUrl(), dynamicDataInfo.getData().getResUrl())) {
                        // Removing from the incoming list and stepping i back makes the outer loop
                        // look next at the item that moved into this index.
                        dynamicInfoList.remove(item);
                        i--;
                        break;
                    }
                }
            }
        }
        if (toTop) {
            if(dynamicInfoList!=null&&!dynamicInfoList.isEmpty())
            items.addAll(0, dynamicInfoList);
        } else {
            if(dynamicInfoList!=null&&!dynamicInfoList.isEmpty())
            items.addAll(dynamicInfoList);
        }
    }

    /**
     * Loads the next page with the current cursors. It returns early for an empty keyword in
     * search mode, for guest accounts, and without network, in which case the reload view is
     * shown. The loading view appears only while the adapter has no rows.
     */
    private void loadList(boolean boolRefresh) {
        // 有搜索回调时，关键字为空则不加载
        if (StringUtil.isEmpty(keyword) && searchCallback != null) {
            return;
        }
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            reloadView.setVisibility(View.VISIBLE);
            return;
        }
        loaderManager.destroyLoader(LOADER_LIST);

        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }

        reloadView.setVisibility(View.GONE);
        String url = buildListUrl(boolRefresh);
        Bundle args = new Bundle();
        args.putString("url", url);

        if (!tag.equals("note") && !tag.equals("topic") && !tag.equals("note_topic")) {
            SearchCallback callback = searchCallback;
        }
        loaderManager.initLoader(LOADER_LIST, args, new DynamicListLoaderCallback());
    }

    /**
     * Handles each list page: it updates the cursors, merges the rows, decides whether more pages
     * exist, sets the empty and reload views, and finally ends the list's refresh or footer state.
     */
    private final class DynamicListLoaderCallback implements
            LoaderManager.LoaderCallbacks<TDataDynamicList<DynamicDataInfo>> {
        public DynamicListLoaderCallback() {
        }

        @Override
        public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            Loader<TDataDynamicList<DynamicDataInfo>> loader = null;
            if (id == LOADER_LIST) {
                loader = new DynamicDataLoader(activity, args);
            }

            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TDataDynamicList<DynamicDataInfo>> loader,
                                   TDataDynamicList<DynamicDataInfo> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TDataDynamicList<DynamicDataInfo>> loader,
                             TDataDynamicList<DynamicDataInfo> dynamicInfo) {
            loaderManager.destroyLoader(LOADER_LIST);
            listView.onLoadComplete();
            emptyText.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (dynamicInfo.getResult() == 1) {
                if (pageIndex == 1) {
                    items.clear();
                }
                // The cursors are stored from the response before the rows are merged, so the next
                // loadList continues after this page.
                lastUpdateTime = dynamicInfo.getData().getIndex_updateTime() + "";
                lastId = dynamicInfo.getData().getIndex_Id() + "";


                if (items.isEmpty()) {
                    // The list callback calls setItems only while items is empty, which covers the
                    // first page and every point where items was replaced by a new list.
                    adapter.setItems(items);
                }
                List<DynamicDataInfo> dynamicList = dynamicInfo.getData().getList();
                if (searchCallback == null) {
                    mergeDynamicList(dynamicList, false);
                } else {
                    if(dynamicList!=null&&!dynamicList.isEmpty())
                        items.addAll(dynamicList);
                }

                // After the third page the current row count becomes the back-to-top threshold.
                if (pageIndex == 3) {
                    backTopThreshold = items.size();
                }
                // An update time of "-1" tells the list view that no further page exists.
                if (lastUpdateTime.equals("-1")) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                // The search container is made visible in both branches. The else branch also
                // records that the search bar is no longer treated as added and hides the loading
                // view.
                if (!items.isEmpty() && searchBarAdded) {
                    containerView.setVisibility(View.VISIBLE);
                } else {
                    containerView.setVisibility(View.VISIBLE);
                    searchBarAdded = false;
                    loadingView.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
                // An empty result shows the server's message or, when there is none, the
                // has_no_data string. A non-empty result triggers the flower-data lookup for note
                // creators.
                if (items.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    if (StringUtil.isEmpty(dynamicInfo.getMsg())) {
                        emptyText.setText(R.string.has_no_data);
                    } else {
                        setEmptyText(dynamicInfo.getMsg());
                    }
                } else {
                    loadFriendFlowers();
                }

                pageIndex++;
            } else {
                // On failure the views update 1 second later. With no rows, the reload view
                // replaces the search container, and a toast shows the server's error or "加载失败".
                handler.postDelayed(
                        new Runnable() {
                            public void run() {
                                loadingView.setVisibility(View.GONE);
                                if (adapter != null && adapter.getCount() == 0) {
                                    reloadView.setVisibility(View.VISIBLE);
                                    containerView.setVisibility(View.GONE);
                                }
                                String msg = dynamicInfo.getErrorMsg();
                                if (StringUtil.isBlank(msg)) {
                                    msg = "加载失败";
                                }
                                if (items.isEmpty()) {
                                    ToastUtil.showToast(activity, msg);
                                }
                            }
                        }, 1000);
            }

            // Posted so that it runs after the current layout pass. A visible header or footer is
            // finished with finishLoading; otherwise the pull-refresh state is completed.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isHeaderShown() || listView.isFooterShown()) {
                        listView.finishLoading(true, null);
                    } else {
                        listView.refreshComplete();
                    }

                }
            });
        }

        @Override
        public void onLoaderReset(Loader<TDataDynamicList<DynamicDataInfo>> loader) {
        }
    }

    /**
     * Does nothing while a praise request for this note is in flight. The URL is chosen from the
     * current praise state before the state is flipped locally, so the list updates at once.
     * Example: isPraise 0 with 4 praises sends the praise URL and shows 1 with 5.
     */
    private void togglePraiseNote(NoteInfo note) {
        if (note.isPraiseing()) {
            return;
        }
        String url;
        if (note.getIsPraise() == 0) {
            url = ApiUrls.getNotePraiseUrl(activity, note.getCid());
        } else {
            url = ApiUrls.getNoteUnpraiseUrl(activity, note.getCid());
        }

        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        RequestTask task = new RequestTask(activity);
        task.setCallback(new NotePraiseTask(note));
        task.request(new String[]{url});
    }

    /**
     * Topic rows and note rows each toggle their own praise; other types are ignored.
     */
    private void togglePraise(DynamicDataInfo item) {
        int type = item.getType();
        if (type == TYPE_TOPIC) {
            Topic4Newest t = item.getTopic();
            togglePraiseTopic(t);
        } else if (type == TYPE_NOTE) {
            NoteInfo n = item.getNote();
            togglePraiseNote(n);
        }
    }

    /**
     * Marks the note as in progress around the praise request and reports both changes to
     * NotePraiseStateNotifier. On success it clears the group cache and reports the new praise
     * state. The in-progress flag is cleared whatever the result.
     */
    private class NotePraiseTask implements TaskCallback {

        private NoteInfo note;

        public NotePraiseTask(NoteInfo NoteInfo) {
            this.note = NoteInfo;
        }

        @Override
        public void onPreExecute() {
            note.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyPraiseInProgress(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onPostExecute(Object result) {
            TData tData = (TData) result;
            if (tData.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                NotePraiseStateNotifier.getInstance().notifyPraiseChanged(note, NotifyFrom.TOPICBODY);
            }
            note.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyPraiseInProgress(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onUpdateProgress(Object result) {

        }
    }

    /**
     * Chooses the praise or unpraise URL by the topic's current state and the account puid. It
     * then flips the state and count locally and redraws before the request is sent.
     */
    private void togglePraiseTopic(Topic4Newest topic) {
        String url;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.getTopicPraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        } else {
            url = ApiUrls.getTopicUnpraiseUrl(topic.getUuid(), AccountManager.getInstance().getAccount().getPuid());
        }

        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);
        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        RequestTask task = new RequestTask(activity);
        task.setCallback(new TopicPraiseTask(topic));
        task.request(new String[]{url});
    }

    /**
     * In-progress flag reported to TopicPraiseManager. It is set when a topic praise request
     * starts and cleared when one finishes, and it is shared by every topic on the list.
     */
    private Boolean praisingTopic = false;

    /**
     * On success it clears the group cache and reports the updated topic to TopicPraiseManager.
     * Either way it turns the in-progress flag back off.
     */
    private class TopicPraiseTask implements TaskCallback {

        private Topic4Newest topic;

        public TopicPraiseTask(Topic4Newest topic) {
            this.topic = topic;
        }

        @Override
        public void onPreExecute() {
            praisingTopic = true;
            TopicPraiseManager.getInstance().setPraiseInProgress(praisingTopic, NotifyFrom.TOPICBODY, topic);
        }

        @Override
        public void onPostExecute(Object result) {
            TData tData = (TData) result;
            if (tData.getResult() == 1) {
                GroupCacheManager.getInstance().clearCache();
                TopicPraiseManager.getInstance().updatePraise(topic, NotifyFrom.TOPICBODY);
            }
            praisingTopic = false;
            TopicPraiseManager.getInstance().setPraiseInProgress(praisingTopic, NotifyFrom.TOPICBODY, topic);
        }

        @Override
        public void onUpdateProgress(Object result) {

        }
    }

    /**
     * Opens the shared note list for a notebook by cid, with the given display name.
     */
    private void openShareNoteList(String cid, String name) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", cid);
        intent.putExtra("noteBookName", name);
        startActivity(intent);
    }

    /**
     * Topic rows open their circle's topic list when the circle id is positive. Note rows open the
     * shared list of the note's notebook, titled with the creator's name in brackets, for example
     * "Work(ab)".
     */
    private void openGroupOrNotebook(DynamicDataInfo item) {
        int type = item.getType();
        if (type == TYPE_TOPIC) {
            int gid = item.getTopic().getCircleId();
            if (gid <= 0) {
                return;
            }
            GroupNavigator.openTopicList(getActivity(), "" + gid, null, item.getTopic().getCircleName());
        } else if (type == TYPE_NOTE) {
            NoteInfo note = item.getNote();
            openShareNoteList(note.getNotebookCid(), note.getNotebookName() + "(" + note.getCreaterName() + ")");
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes the hosting activity. The search bar opens the search screen with this
        // fragment's arguments, and the reload view loads the next page again.
        if (v == backButton) {
            activity.finish();
        } else if (v == titleBar.titleText) {
        } else if (v == searchBar) {
            Intent intent = new Intent(activity, FlowerDynamicSearchActivity.class);
            if (getArguments() != null) {
                intent.putExtras(getArguments());
            }
            startActivity(intent);
        } else if (v == rightButton) {
        } else if (v == reloadView) {
            loadList(true);
        }
    }

    /**
     * Gathers the distinct, non-empty creator puids of note rows (topic rows add none) and loads
     * their flower data in one request. The result is dropped if the activity is finishing or the
     * request failed.
     */
    public void loadFriendFlowers() {
        if (items == null || items.isEmpty()) {
            return;
        }
        List<String> puidList = new ArrayList<String>();
        for (Parcelable item : items) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo di = (DynamicDataInfo) item;
            int type = di.getType();
            String puid = null;
            if (type == TYPE_TOPIC) {
            } else if (type == TYPE_NOTE) {
                NoteInfo note = di.getNote();
                if (note != null) {
                    puid = note.getCreaterPuid();
                }
            }
            if (StringUtil.isEmpty(puid) || puidList.contains(puid)) {
                continue;
            }
            puidList.add(puid);
        }
        if (puidList.isEmpty()) {
            return;
        }
        FriendFlowerLoader loader = new FriendFlowerLoader(activity);
        loader.setPuids(puidList);
        loader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtil.isFinishing(getActivity())) {
                    return;
                }
                TDataList<FriendFlowerData> tdata = (TDataList<FriendFlowerData>) result;
                if (result != null && tdata.getResult() == 1 && tdata.getData().getList() != null) {
                    applyFlowerData(tdata.getData().getList());
                }
            }
        });
    }

    /**
     * For each row, takes the first flower entry that matches its creator and stores it on the
     * row. Topics match by creator uid or puid and notes by puid only; null entries are skipped.
     */
    private void applyFlowerData(List<FriendFlowerData> dataList) {
        if (items == null) {
            return;
        }
        if (dataList == null) {
            return;
        }
        for (Parcelable item : items) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo di = (DynamicDataInfo) item;
            for (int i = 0; i < dataList.size(); i++) {
                FriendFlowerData ffd = dataList.get(i);
                if (ffd == null) {
                    continue;
                }
                int type = di.getType();
                if (type == TYPE_TOPIC) {
                    Topic4Newest topic = di.getTopic();
                    if (topic == null) {
                        continue;
                    }
                    if (StringUtil.isEqual("" + topic.getCreaterId(), ffd.getUid()) ||
                            StringUtil.isEqual(topic.getCreate_puid(), ffd.getPuid())) {
                        topic.setFlowerData(ffd);
                        break;
                    }
                } else if (type == TYPE_NOTE) {
                    NoteInfo note = di.getNote();
                    if (note == null) {
                        continue;
                    }
                    if (StringUtil.isEqual(note.getCreaterPuid(), ffd.getPuid())) {
                        note.setFlowerData(ffd);
                        break;
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the user's own note list as a fragment for a result under REQUEST_NOTE_LIST.
     */
    private void openNoteList() {
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, new Bundle(),
                REQUEST_NOTE_LIST);
    }

    /**
     * Sends top-friend on (1) or off (0) for the given uid. The request is recorded in a
     * ContactPersonInfo, so ContactShieldCallback knows which way to update the local top-friend
     * set once the server agrees.
     */
    protected void updateTopFriend(String uid, boolean topSign) {
        loaderManager.destroyLoader(LOADER_TOP_FRIEND);
        String url = ApiUrls.getTopFriendUrl(AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), "", uid, topSign ? 1 : 0);

        Bundle args = new Bundle();
        args.putString("url", url);

        loadingView.setVisibility(View.VISIBLE);


        ContactPersonInfo bi = new ContactPersonInfo();
        bi.setUid(uid);
        bi.setTopsign(topSign ? 1 : 0);
        loaderManager.initLoader(LOADER_TOP_FRIEND, args, new ContactShieldCallback(
                bi));
    }


    /**
     * On success it adds or removes the uid in the contact manager's top-friend set according to
     * the recorded topsign, then redraws. On failure it shows the server's error or a generic
     * message.
     */
    private class ContactShieldCallback implements
            LoaderManager.LoaderCallbacks<TMsg<String>> {
        private ContactPersonInfo contact;

        public ContactShieldCallback(ContactPersonInfo contact) {
            this.contact = contact;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<String>> loader = null;
            if (id == LOADER_TOP_FRIEND) {
                loader = new MsgLoader<String>(activity, args, String.class,
                        false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader,
                                   TMsg<String> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TMsg<String>> loader, TMsg<String> msg) {
            loaderManager.destroyLoader(LOADER_TOP_FRIEND);
            loadingView.setVisibility(View.GONE);
            int result = msg.getResult();
            if (result == 1) {

                if (contact.getTopsign() == 1) {
                    contactManager.addTopFriend(contact.getUid());
                } else {
                    contactManager.removeTopFriend(contact.getUid());
                }

                adapter.notifyDataSetChanged();
            } else {
                String errorMsg = msg.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "加载失败了，稍候再试吧";
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }


    /**
     * Handles the result of closing a circle. On success every topic row from that circle is
     * removed, and if no rows remain, paging restarts from the first page.
     */
    class CircleCloseLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo item;

        CircleCloseLoaderCallback(DynamicDataInfo item) {
            this.item = item;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_CIRCLE_CLOSE) {
                loader = new DepDataLoader<String>(activity, args, String.class, false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_CIRCLE_CLOSE);
            loadingView.setVisibility(View.GONE);
            int result = data.getResult();
            if (result == 1) {
                ToastUtil.showToast(activity, data.getMsg());
                // Stepping i back after a removal makes the loop check the row that moved into
                // this index.
                for (int i = 0; i < items.size(); i++) {
                    Parcelable p = items.get(i);
                    if (!(p instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                    if (dynamicDataInfo.getType() == TYPE_TOPIC
                            && StringUtil.isEqual(dynamicDataInfo.getCircle().getId(),
                            item.getCircle().getId())) {
                        items.remove(dynamicDataInfo);
                        i--;
                    }
                }
                // The adapter is notified before items is replaced, so it first redraws the
                // emptied list; the list callback then gives it the new list.
                if (items.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    items = new ArrayList<Parcelable>();
                    pageIndex = 1;
                    backTopThreshold = 0;
                    adapter.setHasMoreData(true);
                    lastId = "";
                    lastUpdateTime = "";
                    loadList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * Handles the result of shielding a user. On success every note row whose creator puid matches
     * the shielded row is removed, and if no rows remain, paging restarts from the first page.
     */
    private class NoteCloseLoaderCallback implements
            LoaderManager.LoaderCallbacks<TMsg<String>> {
        private DynamicDataInfo item;

        public NoteCloseLoaderCallback(DynamicDataInfo item) {
            this.item = item;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            Loader<TMsg<String>> loader = null;
            if (id == LOADER_ACTION) {
                loader = new MsgLoader<String>(activity, args, String.class,
                        false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader,
                                   TMsg<String> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TMsg<String>> loader, TMsg<String> msg) {
            loaderManager.destroyLoader(LOADER_ACTION);
            loadingView.setVisibility(View.GONE);
            int result = msg.getResult();
            if (result == 1) {
                ToastUtil.showToast(activity, msg.getMsg());
                for (int i = 0; i < items.size(); i++) {
                    Parcelable p = items.get(i);
                    if (!(p instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo dynamicDataInfo = (DynamicDataInfo) p;
                    if (dynamicDataInfo.getType() == TYPE_NOTE
                            && StringUtil.isEqual(dynamicDataInfo.getNote().getCreaterPuid(), item.getNote().getCreaterPuid())) {
                        items.remove(dynamicDataInfo);
                        i--;
                    }
                }
                if (items.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    items = new ArrayList<Parcelable>();
                    pageIndex = 1;
                    adapter.setHasMoreData(true);
                    backTopThreshold = 0;
                    lastId = "";
                    lastUpdateTime = "";
                    loadList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = msg.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "关闭失败了,请重试";
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }

    }

    /**
     * Handles the server's answer to a topic delete. On success it clears the group cache, shows
     * the server message, removes the row and updates the empty state.
     */
    private class TopicDeleteLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<String>> {
        DynamicDataInfo item;

        TopicDeleteLoaderCallback(DynamicDataInfo item) {
            this.item = item;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            Loader<TData<String>> loader = null;
            if (id == LOADER_DELETE_TOPIC) {
                loader = new DepDataLoader<String>(activity, args, String.class,
                        false);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader,
                                   TData<String> data) {
            onResult(loader, data);
        }

        public void onResult(Loader<TData<String>> loader, TData<String> data) {
            loaderManager.destroyLoader(LOADER_DELETE_TOPIC);
            loadingView.setVisibility(View.GONE);
            int result = data.getResult();
            if (result == 1) {
                GroupCacheManager.getInstance().clearCache();
                ToastUtil.showToast(activity, data.getMsg());
                items.remove(item);
                adapter.notifyDataSetChanged();
                updateEmptyState();
            } else {
                String errorMsg = data.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtil.showToast(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }

    }

    /**
     * Undoes the EventBus registration from onCreate and the night-mode listener added in
     * bindViews, so neither can call into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }

    /**
     * Rows of type 3 or 4 always open their subject web page, whatever the action. Every other
     * type goes to openDynamicByAction.
     */
    private void handleDynamicAction(DynamicDataInfo item, int action) {
        int type = item.getType();
        if (type != 3 && type != 4) {
            openDynamicByAction(item, action);
        } else {
            openSubject(item.getData());
        }
    }


    /**
     * Reapplies the theme colours, then redraws the rows so the adapter can restyle them too.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the container and list backgrounds, the title text colours, the search bar mode and the
     * title bar background from the current night-mode skin.
     */
    private void applyTheme() {
        contentContainer.setBackgroundResource(NightModeHelper.getSkinResourceId(activity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(activity, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleText.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        searchBar.applyTheme(NightModeHelper.getCurrentMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResourceId(activity, R.drawable.top_toolbar_bg));
    }

}
