/*
 * Shows one notice with its paged replies and runs the actions on it: praising, pinning, deleting
 * and editing replies, collecting, forwarding, recalling, approval decisions and the
 * reply-to-recipients flows. onAttach gathers singletons and the view mode from the arguments.
 * onActivityCreated either first asks the server where a target reply sits, in reply-message mode,
 * or loads the notice detail, whose callback caches the notice, rebuilds the adapters in
 * reloadNoticeUi and starts reply paging through the list footer. All handlers share the replies
 * list and the paging flags replyPage, useFirstPage and refreshing. A pull-to-refresh ends only
 * after both the detail load and the list load report back. Most requests go through LoaderManager
 * ids that are destroyed before being started again, and child screens report back through
 * onActivityResult, which patches local state or reloads the detail.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatClazzCache;
import com.elnoren.mobile.chat.manager.LiveStatusManager;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.json.GsonFactory;
import com.elnoren.mobile.fanya.CourseJoiner;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.fanya.view.ScreenCastController;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseReplyResult;
import com.elnoren.mobile.group.PraiseUser;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.dao.ReplyDao;
import com.elnoren.mobile.group.module.HeaderFooterAdapter;
import com.elnoren.mobile.group.ui.ReplyListAdapter;
import com.elnoren.mobile.group.ui.ViewTopicReplyListFooter;
import com.elnoren.mobile.group.widget.TopicListView;
import com.elnoren.mobile.live.LiveStatusPoller;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.NoticeReplyTopResult;
import com.elnoren.mobile.notify.NoticeSession;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticePersonnelInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.ReplyLocation;
import com.elnoren.mobile.notify.db.NoticeDao;
import com.elnoren.mobile.notify.db.ListNoticeDao;
import com.elnoren.mobile.notify.model.NoticeOperEvent;
import com.elnoren.mobile.notify.widget.ReplyMenu;
import com.elnoren.mobile.notify.widget.ViewNoticeBody;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCollector2;
import com.elnoren.mobile.resource.ResourceFolderChooser;
import com.elnoren.mobile.resource.dao.ResourceDao;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.util.ObjectCopier;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles clicks on the title-bar buttons and on a few layout views through onClick. The separate
 * clickListener field handles the bottom-bar buttons and the reload view, and the reply adapters
 * call back through the ReplyActionListener contract.
 */
public class NoticeDetailFragment extends KeyboardAwareFragment implements View.OnClickListener, NoticeReplyAdapter.ReplyActionListener {

    /**
     * Values sent as "inputType" to NoticeReplyEditorActivity. openReplyEditor passes 0 for the
     * plain text editor; these two open it in image or smilies mode.
     */
    private final static int INPUT_TYPE_IMAGE = 1;
    private final static int INPUT_TYPE_SMILIES = 3;

    /**
     * Each kind of request has its own loader id, so destroying and restarting one never cancels
     * another. Agree and refuse share LOADER_NOTICE_ACTION, so a second approval click replaces
     * one still in flight.
     */
    private final static int LOADER_NOTICE_DETAIL = 1;
    private final static int LOADER_REPLY_LIST = 2;
    private final static int LOADER_REPLY_DELETE = 6;
    private final static int LOADER_REPLY_LOCATION = 12;
    private final static int LOADER_REPLY_PRAISE = 13;
    private final static int LOADER_REPLY_TOP = 14;
    private final static int LOADER_NOTICE_RECALL = 15;
    private final static int LOADER_NOTICE_ACTION = 20;
    /**
     * Replies asked for per page in loadMoreReplies. The pageCount the server returns, not this
     * size, decides when paging stops.
     */
    private final static int REPLY_PAGE_SIZE = 10;

    /**
     * Request codes for startActivityForResult; onActivityResult dispatches on them. Six of the
     * codes only lead to a fresh loadNoticeDetail when the child screen returns RESULT_OK.
     */
    private final static int REQUEST_LOGIN_INFO = 0xff01;
    private final static int REQUEST_VALIDATE_FRIEND = 0xffa6;
    private static final int REQUEST_EDIT_NOTICE = 16;
    private static final int REQUEST_EDIT_NOTICE_PERSONS = 17;
    private static final int REQUEST_FORWARD_NOTICE = 18;
    private static final int REQUEST_APPROVE_NOTICE = 19;
    private static final int REQUEST_REPLY_EDITOR = 0xff05;
    private static final int REQUEST_MODIFY_NOTICE = 0xff06;
    private final static int REQUEST_READ_LIST = 0xff07;

    private TextView titleView;
    private TextView courseNameView;
    private Button leftButton;
    private Button rightButton;
    private Button rightButton2;
    private LinearLayout dealtLayout;
    private LinearLayout replyLayout;
    /**
     * Not typed into here: a tap opens NoticeReplyEditorActivity. Its hint shows the saved draft
     * text or the name of the reply being answered.
     */
    public TextView replyInput;
    private Button smiliesButton;
    public Button shareButton;
    private Button praiseButton;
    private LinearLayout bottomButtonLayout;

    private ViewGroup loadAllLayout;
    private View reloadView;
    private View loadingView;
    private TopicListView topicListView;
    private ViewTopicReplyListFooter listFooter;
    /**
     * Wraps noticeAdapter with noticeBodyView as its header. It is replaced every time the notice
     * UI is rebound, so listeners read this field at call time rather than holding the object.
     */
    private HeaderFooterAdapter replyListAdapter;
    protected ShowNoticeAdapter noticeAdapter;
    private ViewNoticeBody noticeBodyView;
    private InputMethodManager inputMethodManager;
    private ImageView imageSelectButton;
    private View lineView;
    private TextView imageCountView;
    private ImageView toTopButton;
    private TextView praiseCountView;
    private View bottomBar;
    /**
     * Per-account draft store, created with the current user's uid. refreshInputDraft reads the
     * entry keyed "notice_" plus the notice id.
     */
    private ReplyDao draftDao;

    /**
     * The notice on screen. It is null until a load succeeds when no notice was parcelled in, and
     * clearNotice sets it back to null after a failed load. Methods such as updateBottomButtons
     * and loadMoreReplies read it directly, so they assume a loaded notice.
     */
    private NoticeInfo notice;
    private Bundle arguments;
    private NoticeDao noticeDbManager;
    private ListNoticeDao noticeCacheManager;
    private String typeStr;
    /**
     * Holds the notice id, type 0 and the sort direction. orders starts at 1 (newest first in
     * sortReplies), toggleReplyOrder flips it between 0 and 1, and it is sent with every reply
     * page request.
     */
    private TopicReplyOrder replyOrder;

    /**
     * Shared with noticeAdapter. bindNoticeUi and reloadNoticeUi assign a new list before building
     * a new adapter, so a reference taken before a rebind points at a list the screen no longer
     * shows.
     */
    private List<TopicReply> replies;

    private ScreenCastController screenCastController;

    /**
     * noticeId comes from the parcelled notice or the arguments. s_noticeId is read only when no
     * notice was parcelled and, when not empty, loadNoticeDetail sends it in place of the notice's
     * idCode.
     */
    private int noticeId;
    private String s_noticeId;
    private String title;
    /**
     * Screen width minus 24dp, sent with the detail request so the server sizes body images. For
     * example, a 1080px screen at density 3 gives 1080 - 72 = 1008.
     */
    private int imageWidth;
    /**
     * Screen width minus 70dp, set by loadMoreReplies for reply images. It stays 0 until the first
     * page request, and the current value is passed to the reply editor.
     */
    private int resultImageWidth;
    private int fromType;
    /**
     * Set true by editReply. When onReplyTo finds it set, it clears it together with editingReply
     * so the editor opens for a new reply and not an edit.
     */
    private boolean replyingInline;
    /**
     * The reply being edited in the editor, or the reply whose pinned flag is being toggled.
     * onActivityResult and ReplyTopLoaderCallback read it and then set it to null.
     */
    private TopicReply editingReply;
    /**
     * The reply being answered. Null means the next reply from the editor is a top-level one,
     * which also raises the notice's reply count.
     */
    private TopicReply parentReply;

    private Activity activity;
    private ReplyMenu moreMenu;
    private int folderId;

    /**
     * Keeps togglePraise from starting a second notice praise request while one is running.
     * NoticePraiseTask sets it in onPreExecute and clears it at the end of onPostExecute.
     */
    private boolean praiseInProgress;
    private LoaderManager loaderManager;
    private Handler handler = new Handler();

    /**
     * When true, loadMoreReplies asks for page 1 again, and the next non-empty page empties
     * replies before adding its items. Pull-to-refresh and a pin result with no editingReply set
     * it.
     */
    private boolean refreshing = false;
    private String clazzId;
    private String noticetitle;

    /**
     * A pull-to-refresh is done only when both the detail load and the list load have finished.
     * The detail callback sets pendingRefreshDone and the list callback sets listLoaded; whichever
     * runs second calls onRefreshComplete and resets all three flags.
     */
    private boolean pullRefreshing = false;
    private boolean pendingRefreshDone = false;
    private boolean listLoaded = false;
    /**
     * One background thread for the mark-read task. onDestroy shuts it down, and markNoticeRead
     * checks isShutdown before submitting work to it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True while more reply pages may follow; it turns false on an empty page or once replyPage
     * reaches pageCount. Many handlers read !useFirstPage as "the whole reply list is loaded".
     */
    private boolean useFirstPage = true;
    /**
     * The next page to request, counted from 1. ReplyListLoaderCallback moves it on after each
     * page, and ReplyLocationLoaderCallback can set it to the page that holds a target reply.
     */
    private int replyPage = 1;
    /**
     * Total reply count from the server, taken from the first non-empty page that arrives while
     * replies is empty. It decides whether the load-all row stays visible.
     */
    private int allReplyCount;

    /**
     * In reply-message mode these come from the hosting activity's intent. replyId marks the reply
     * to highlight and scroll to; refreshReplies resets it to 0.
     */
    private int replyId;
    private int msgId;

    /**
     * Set after the reply location is known. The next page request then carries "replyTo", and the
     * list callback clears it after the first response, so later pages load normally.
     */
    private boolean replyToLoaded;
    /**
     * Position from 1 of the target's top-level reply among loaded replies, as given by the
     * location service. scrollToReply reads replies.get(replyIndex - 1).
     */
    private int replyIndex;
    private int viewMode;
    /**
     * Makes the automatic scroll to the target reply happen at most once, even though each
     * arriving page passes the same checks.
     */
    private boolean scrolledToReply;
    private Course course;
    private ChatClazzCache courseManager;

    private FlowerManager flowerManager;

    private NoticeDetailsPersonnel personnelDetails;

    /**
     * Returned by getResultIntent. When the server says the target reply no longer exists,
     * ReplyLocationLoaderCallback fills it with isDelete, replyId and msgId.
     */
    private Intent resultIntent = new Intent();

    /**
     * Copy of the notice taken by mergeApproveNotice before it clears the body. onApproveForward
     * forwards this copy, which still has the content.
     */
    private NoticeInfo originalNotice;

    /**
     * Makes reportNoticeStatus send status 1 only once per fragment, although each successful
     * detail load calls it. Status 0 in onDestroy is sent every time.
     */
    private boolean pageReported = false;

    protected LiveStatusManager chatManager;
    private AdapterRefreshListener liveListener = new AdapterRefreshListener();
    private LiveStatusPoller liveHelper;

    /**
     * Static, so it is shared by every instance of this fragment and keeps the last course any of
     * them converted. It stays set when a later notice has no course tag, and a tap on the course
     * name reads it.
     */
    private static ChatCourseInfo currentCourseInfo;

    /**
     * Redraws the reply list when LiveStatusPoller reports a status change. It reaches
     * replyListAdapter, so it relies on the adapter being built before the poller reports.
     */
    class AdapterRefreshListener implements LiveStatusPoller.StatusListener {
        @Override
        public void onStatusChanged() {
            replyListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True when the fragment was opened from a reply message, the same mode that makes
     * onActivityCreated look up the reply location first.
     */
    public boolean isApproveMode() {
        return viewMode == CommonCodes.FROM_REPLY_MESSAGE;
    }

    public Intent getResultIntent() {
        return resultIntent;
    }

    /**
     * The bundle is read in onAttach and onCreateView: EXTRA_FROM, EXTRA_FROM2, clazzId,
     * noticetitle and title, plus either a parcelled "notice" or noticeId, folderId and
     * s_noticeId.
     */
    public static NoticeDetailFragment newInstance(Bundle bundle) {

        NoticeDetailFragment fragment = new NoticeDetailFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Runs before the view exists and fetches every singleton the later callbacks use.
     * getArguments must be non-null here, since the mode ints are read from it right away.
     */
    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        this.activity = activity;

        chatManager = LiveStatusManager.getInstance(activity);
        this.loaderManager = this.getLoaderManager();
        arguments = this.getArguments();
        this.noticeDbManager = NoticeDao.getInstance(this.activity);
        this.noticeCacheManager = ListNoticeDao.getInstance(this.activity);
        this.courseManager = ChatClazzCache.getInstance(this.activity);
        inputMethodManager = (InputMethodManager) this.activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The draft store is per account, so a current account must exist when the fragment
        // attaches.
        draftDao = ReplyDao.getInstance(this.activity, AccountManager.getInstance().getCurrentAccount().getUid());
        viewMode = arguments.getInt(CommonCodes.EXTRA_FROM);
        fromType = arguments.getInt(CommonCodes.EXTRA_FROM2);
        clazzId = arguments.getString("clazzId");

        // typeStr is a label used in the load-failure toasts and passed to the reply editor.
        // Homework and topic-discussion modes get their own labels, and every other mode uses the
        // notice string resource.
        if (viewMode == CommonCodes.FROM_HOMEWORK) {
            typeStr = "作业通知";
        } else if (viewMode == CommonCodes.FROM_TOPIC_DISCUSSION) {
            typeStr = TopicDiscussionActivity.TYPE_NAME;
        } else {
            typeStr = this.activity.getString(R.string.pcenter_contents_Notice);
        }
        liveHelper = new LiveStatusPoller(this.activity, liveListener);

        // Created here so code that walks replies before the first bind sees an empty list and not
        // null.
        this.replies = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {

        // With no container the fragment has no view, and the fields set below stay unset.
        if (parent == null) {
            return null;
        }
        // A parcelled notice supplies its id and folder. Otherwise the plain arguments do, and
        // only that path reads s_noticeId.
        notice = arguments.getParcelable("notice");
        if (notice != null) {
            noticeId = notice.getId();
            folderId = notice.getFolderId();
            noticetitle = arguments.getString("noticetitle");
        } else {
            noticetitle = arguments.getString("noticetitle");
            noticeId = arguments.getInt("noticeId");
            folderId = arguments.getInt("folderId");
            s_noticeId = arguments.getString("s_noticeId");
        }
        // Stores the current notice id both in the session singleton and in preferences under
        // "noticeId_s", as a decimal string.
        NoticeSession.getInstance().setCurrentNoticeId("" + noticeId);
        PreferenceUtils.saveString(activity, "noticeId_s", "" + noticeId);

        title = arguments.getString("title");
        // Starts with orders 1, so sortReplies puts newer replies first until the user toggles it.
        replyOrder = new TopicReplyOrder();
        replyOrder.setId(noticeId);
        replyOrder.setType(0);
        replyOrder.setOrders(1);

        View view = inflater.inflate(R.layout.fragment_notice_body, parent, false);

        initViews(view);

        return view;
    }

    /**
     * Starts the first load once the views exist. In reply-message mode it first asks where the
     * target reply is, and the location callback then loads or rebinds the notice. Otherwise it
     * loads the detail directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewMode == CommonCodes.FROM_REPLY_MESSAGE) {
            loadReplyLocation();
        } else {
            if (notice != null) {

                // The parcelled notice is shown at once but with content, attachments and images
                // emptied, so only its header fields appear until loadNoticeDetail returns the
                // full notice and replaces it.
                notice.setContent("");
                notice.setList_attachment(new ArrayList<>());
                notice.setImgs(new ArrayList<>());
                bindNoticeUi();
                loadNoticeDetail();
            } else {
                // With no parcelled notice, only a title is shown until the detail arrives: the
                // passed noticetitle if it is not blank, otherwise typeStr.
                if (!StringUtils.isBlank(noticetitle)) {
                    titleView.setText(noticetitle);
                } else {
                    titleView.setText(typeStr);
                }
                loadNoticeDetail();
            }
        }
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        // The right title button forwards the notice through forwardNotice.
        rightButton.setBackgroundResource(R.drawable.group_shared);
        rightButton.setOnClickListener(this);
    }

    /**
     * Finds the views and wires the list. The footer's onLoadMore calls loadMoreReplies, and the
     * scroll listener starts the footer when the list comes to rest on its last row.
     * finishReplyLoad and refreshReplies also start it directly, which is how each first page is
     * fetched.
     */
    public void initViews(View view) {
        toTopButton = (ImageView) view.findViewById(R.id.to_top);
        toTopButton.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        courseNameView = (TextView) view.findViewById(R.id.tvTitle2);
        courseNameView.setTextColor(Color.parseColor("#0099FF"));
        courseNameView.setOnClickListener(this);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        dealtLayout = (LinearLayout) view.findViewById(R.id.iv_dealt);
        replyLayout = (LinearLayout) view.findViewById(R.id.iv_reply);
        dealtLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);

        bottomButtonLayout = (LinearLayout) view.findViewById(R.id.ll_btn);
        bottomBar = view.findViewById(R.id.bottomBar);

        replyInput = (TextView) view.findViewById(R.id.etReplyText);
        replyInput.setHint(getString(R.string.topic_review));
        lineView = view.findViewById(R.id.line);
        imageCountView = (TextView) view.findViewById(R.id.tvImageCount);

        shareButton = (Button) view.findViewById(R.id.btnShare);
        praiseButton = (Button) view.findViewById(R.id.btnPraise);

        replyInput.setOnClickListener(clickListener);
        praiseButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);

        shareButton.setVisibility(View.VISIBLE);

        if (viewMode == CommonCodes.FROM_HOMEWORK) {
            shareButton.setVisibility(View.GONE);
        }
        // Reply-message ids come from the hosting activity's intent, not from the fragment
        // arguments; both default to 0.
        if (viewMode == CommonCodes.FROM_REPLY_MESSAGE) {
            replyId = activity.getIntent().getIntExtra("replyId", 0);
            msgId = activity.getIntent().getIntExtra("msgId", 0);
        }
        topicListView = (TopicListView) view.findViewById(R.id.lvTopic);
        listFooter = new ViewTopicReplyListFooter(activity);
        // Left empty so nothing shows under the replies until postScrollCheck decides whether an
        // end-of-list text is needed.
        listFooter.setNoMoreText("");
        listFooter.setTopicReplyListFooterListener(new ViewTopicReplyListFooter.ReplyListFooterListener() {

            @Override
            public void onLoadMore() {
                loadMoreReplies();
            }
        });
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked only when scrolling stops. The back-to-top button appears once the first
                // visible row is 50 or more. The footer starts loading only if it is idle and
                // still reports more pages, so repeated idle events do not queue duplicate
                // requests.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // listView is idle
                    if (topicListView.getFirstVisiblePosition() >= 50) {
                        toTopButton.setVisibility(View.VISIBLE);
                    } else {
                        toTopButton.setVisibility(View.GONE);
                    }
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && listFooter.getState() == ViewTopicReplyListFooter.STATE_IDLE
                            && listFooter.isHasMore()) {
                        listFooter.startLoading();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
        topicListView.addFooterView(listFooter);
        topicListView.setupRefreshHeader();

        // A pull restarts paging at page 1 and reloads the detail. refreshing makes the next reply
        // page clear the old list when it arrives, and pullRefreshing suppresses the centre
        // spinner and starts the two-load handshake that ends the refresh.
        topicListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                useFirstPage = true;
                replyPage = 1;
                pullRefreshing = true;
                loadNoticeDetail();
                refreshing = true;
            }
        });

        loadingView = view.findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);

        reloadView = view.findViewById(R.id.viewReload);
        reloadView.setVisibility(View.GONE);
        loadAllLayout = (ViewGroup) view.findViewById(R.id.rlLoadAll);
        loadAllLayout.setOnClickListener(this);
        // The reload view first uses clickListener, which reloads the detail.
        // ReplyLocationLoaderCallback may swap in a listener that retries the location lookup, and
        // it restores clickListener on success.
        reloadView.setOnClickListener(clickListener);

        imageSelectButton = (ImageView) view.findViewById(R.id.btnSelectImage);
        imageSelectButton.setOnClickListener(clickListener);

        praiseCountView = (TextView) view.findViewById(R.id.tv_praise_count);

        smiliesButton = (Button) bottomBar.findViewById(R.id.btn_smilies);
        // Hidden, yet still wired: a click would open the editor in smilies mode.
        smiliesButton.setVisibility(View.GONE);
        smiliesButton.setOnClickListener(clickListener);
        screenCastController = (ScreenCastController) view.findViewById(R.id.screen_control);
    }

    /**
     * Writes the "isShowReply" preference just before the reply menu opens. Nothing is written
     * when the notice or its receiver list is null, so an earlier value stays.
     */
    private void updateShowReplySetting() {
        if (notice != null && notice.getReceiverArray() != null) {
            // The loop keeps only the last receiver's type, which matters only in the one-receiver
            // case tested next.
            int rec_type = 0;
            for (int i = 0; i < notice.getReceiverArray().size(); i++) {
                rec_type = notice.getReceiverArray().get(i).getType();
            }
            // "1" or "2" is written only for exactly one receiver of type 1 with no CC list, and
            // only when the notice has source type 1000 with letterMode "1" or source type 4000;
            // send_sign 0 gives "1", any other send_sign "2". For example, two receivers give "0",
            // and one type-1 receiver on source type 14 writes nothing.
            if (notice.getReceiverArray().size() == 1 && rec_type == 1 && notice.getTocc() == null) {
                if ((notice.getSourceType() == 1000 && "1".equals(notice.getLetterMode())) || notice.getSourceType() == 4000) {
                    if (notice.getSend_sign() == 0) {
                        PreferenceUtils.saveString(getContext(), "isShowReply", "1");
                    } else {
                        PreferenceUtils.saveString(getContext(), "isShowReply", "2");
                    }
                }
            } else {
                PreferenceUtils.saveString(getContext(), "isShowReply", "0");
            }
        }
    }

    /**
     * Asks the server for the page and index of replyId within the notice's replies. The loader is
     * destroyed first so initLoader runs a new request with the new arguments instead of handing
     * back a cached result.
     */
    private void loadReplyLocation() {
        loaderManager.destroyLoader(LOADER_REPLY_LOCATION);
        reloadView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // Uses the notice's own id when one was parcelled, otherwise the id taken from the
        // arguments.
        int currentNoticeId = this.notice == null ? noticeId : notice.getId();
        String url = ApiUrls.replyPageNumberUrl(AccountManager.getInstance().getCurrentAccount().getPuid(),
                "" + currentNoticeId, replyId, "replyTo");

        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_REPLY_LOCATION, args, new ReplyLocationLoaderCallback());
    }

    /**
     * Called at the end of reloadNoticeUi. Starting the footer makes it call loadMoreReplies,
     * which fetches the first page, and the sort toggle is enabled again.
     */
    private void finishReplyLoad() {
        listFooter.setLoadMoreEnable(true);
        // The footer's listener turns this into a reply page request. For source types 4000 to
        // 4002 the footer has been removed and loadMoreReplies does nothing.
        listFooter.startLoading();

        hideFooterLoading();
        if (noticeAdapter.secondItem != null) {
            noticeAdapter.secondItem.setReplyOrderEnable(true);
        }
    }

    /**
     * Only source type 1000 hides the footer's loading row, so for it the footer can start a
     * request without showing a spinner.
     */
    private void hideFooterLoading() {
        if (notice.getSourceType() == 1000) {
            listFooter.findViewById(R.id.rlLoading).setVisibility(View.GONE);
        }
    }

    /**
     * Picks which of the bottom action row, the share button and the collect button show for the
     * notice's source type. Source types 4001 and 4002 leave bottomButtonLayout as it was and show
     * the share button only to one user (see the condition below).
     */
    private void updateBottomButtons() {
        if (notice.getSourceType() == 1000) {
            if ("1".equals(notice.getLetterMode())) {
                bottomButtonLayout.setVisibility(View.VISIBLE);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                bottomButtonLayout.setVisibility(View.GONE);
                rightButton.setVisibility(View.GONE);
            }
            rightButton2.setVisibility(View.GONE);
        } else if (notice.getSourceType() == 4000) {
            bottomButtonLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.VISIBLE);
            rightButton2.setVisibility(View.GONE);
        } else if (notice.getSourceType() == 4002 || notice.getSourceType() == 4001) {
            // For 4001 and 4002 the share button shows only when the current user created the
            // first reply and that reply has proposer 1, or the current user created the notice's
            // approveNotice. A reply list that is not null is read at index 0, so it is expected
            // to be non-empty.
            if ((notice.getReply() != null && notice.getReply().get(0).getProposer() == 1 && AccountManager.getInstance().getCurrentAccount().getPuid().equals("" + notice.getReply().get(0).getCreaterPuid())) ||
                    (notice.getApproveNotice() != null && AccountManager.getInstance().getCurrentAccount().getPuid().equals("" + notice.getApproveNotice().getCreaterPuid()))) {
                rightButton.setVisibility(View.VISIBLE);
            } else {
                rightButton.setVisibility(View.GONE);
            }
            rightButton2.setVisibility(View.GONE);
        } else {
            bottomButtonLayout.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
            rightButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used by the load-all controls to drop any partial, located window of replies and load from
     * page 1 again. replyId becomes 0, so no reply is highlighted or scrolled to any more.
     */
    private void refreshReplies() {
        useFirstPage = true;
        // With replyId 0, the scroll-to-target block in ReplyListLoaderCallback no longer runs.
        replyId = 0;
        replyPage = 1;
        replies.clear();
        replyListAdapter.notifyDataSetChanged();
        listFooter.setLoadMoreEnable(true);
        listFooter.startLoading();
        loadAllLayout.setVisibility(View.GONE);
        noticeAdapter.setLoadAllVisibility(View.GONE);
        if (noticeAdapter.secondItem != null) {
            noticeAdapter.secondItem.setReplyOrderEnable(true);
        }
    }

    /**
     * Every resume reads the draft again, since the reply editor may have changed the stored text
     * or images while this screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshInputDraft();
        chatManager.resume();
        liveHelper.resume();

        // Shows the divider line whenever the input method manager reports it is active.
        if (inputMethodManager.isActive()) {
            lineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        chatManager.pause();
        liveHelper.pause();
        KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
    }

    /**
     * Tells the screen-cast controller the page closed (status 0) if a notice was loaded.
     * shutdownNow stops the mark-read executor, so a read task still queued never runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (notice != null) {
            reportNoticeStatus(notice, 0);
        }
        chatManager.clearEntries();
        liveHelper.release();
        executor.shutdownNow();
    }

    /**
     * Handles the views registered with this fragment itself; the bottom-bar views go to
     * clickListener.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            hideSoftInput();
            this.getActivity().onBackPressed();
        } else if (v == rightButton) {
            forwardNotice();
        } else if (v == loadAllLayout) {
            refreshReplies();
            hideFooterLoading();
        } else if (v == toTopButton) {
            if (this.topicListView != null) {
                this.topicListView.setSelection(0);
                toTopButton.setVisibility(View.GONE);
            }
        } else if (v == dealtLayout) {
            forwardAttachment();
        } else if (v == replyLayout) {
            updateShowReplySetting();
            showMoreMenu();
        } else if (v == this.courseNameView) {

            // Uses the static course info built by toChatCourseInfo. isTeacher, set when the class
            // state is 1, chooses between the teacher and the student course screen, and nothing
            // happens when no course was ever converted.
            if (null != currentCourseInfo) {
                if (currentCourseInfo.isTeacher()) {
                    CourseLauncher.launchTeacherCourse(activity, GsonProvider.getGson().toJson(currentCourseInfo));
                } else {
                    CourseLauncher.launchStudentCourse(activity, GsonProvider.getGson().toJson(currentCourseInfo));
                }
            }
        }
    }

    /**
     * Sets up the collect button for source types other than 1000 and 4000 to 4002. It looks for a
     * locally stored resource under the same catalog id and key as toResource: if one exists the
     * button removes it after a confirmation, otherwise it opens a folder chooser and collects.
     * When a request finishes, the method runs again so the button matches the local store.
     */
    private void updateCollectButton() {
        if (notice == null) {
            return;
        }
        if (notice.getSourceType() != 1000
                && notice.getSourceType() != 4000
                && notice.getSourceType() != 4001
                && notice.getSourceType() != 4002
                ) {
            final Resource resource = ResourceDao.getInstance(getActivity()).getResource(
                    AccountManager.getInstance().getCurrentAccount().getUid(),
                    "100000028",
                    notice.getId() + ""
            );
            if (resource != null) {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton2.setText("已收藏");
                rightButton2.setTextColor(0xff999999);
                rightButton2.setBackgroundResource(R.drawable.gray_btn_border_width_100);
                rightButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View mainView) {
                        // isFastClick drops a second tap arriving very soon after the first, so
                        // two dialogs or requests cannot stack.
                        if (CommonUtils.isFastClick()) return;
                        new ConfirmDialog(activity)
                                .setMessage("真的要取消收藏吗?")
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        removeCollect(resource);
                                    }
                                })
                                .setNegativeButton(R.string.cancel, null)
                                .show();
                    }
                });
            } else {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton2.setText("收藏");
                rightButton2.setTextColor(0xff0098fe);
                rightButton2.setBackgroundResource(R.drawable.blue_btn_border_width_100);
                rightButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CommonUtils.isFastClick()) return;
                        final Resource res = toResource(notice);
                        // The notice is converted before the chooser opens, so the resource
                        // collected is the notice as it was at tap time.
                        ResourceFolderChooser.start(getActivity(), new ResourceFolderChooser.OnResourceChosenListener() {
                            @Override
                            public void onResourceChosen(final Resource folder) {
                                ResourceCollector2.collectResource(getActivity(), folder, res, new ResourceCollector2.ActionCallback() {
                                    @Override
                                    public void onStart() {
                                        rightButton2.setEnabled(false);
                                    }

                                    @Override
                                    public void onResult(Result data) {
                                        // After isFinishing reports true, the toast and redraw are
                                        // skipped, since the fragment's activity and views may be
                                        // gone.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        ToastUtils2.showToastLong(getActivity(), data.getMessage());
                                        updateCollectButton();
                                    }
                                });
                            }
                        });
                    }
                });
            }
            // Re-enables the button at the end of every redraw, since the collector's onStart
            // disables it while a request runs.
            rightButton2.setVisibility(View.VISIBLE);
            rightButton2.setEnabled(true);
        }
    }

    /**
     * Builds the resource stored when a notice is collected: a ResNotice as JSON, under a fixed
     * catalog id, keyed by the notice id. The title falls back to a shortened content, and to a
     * fixed placeholder only when both title and content are empty. For example, an empty title
     * with content "Room change" gives ForwardHeader.truncateTitle("Room change").
     */
    private Resource toResource(NoticeInfo notice) {
        ResNotice resNotice = new ResNotice();
        resNotice.setCreaterId(notice.getCreaterId() + "");
        resNotice.setCreaterName(notice.getCreaterName());
        resNotice.setCreaterPuid(notice.getCreaterPuid() + "");
        resNotice.setId(notice.getId());
        String title = notice.getTitle();
        if (StringUtils.isEmpty(title)) {
            title = ForwardHeader.truncateTitle(notice.getContent());
        }
        if (StringUtils.isEmpty(title) && StringUtils.isEmpty(notice.getContent())) {
            title = "未命名通知";
        }
        resNotice.setTitle(title);
        resNotice.setIdCode(notice.getIdCode());
        resNotice.setLogo(notice.getLogo());
        resNotice.setInsertTime(notice.getInsertTime());
        resNotice.setSourceType(notice.getSourceType());
        Resource resource = new Resource();
        resource.setKey(notice.getId() + "");
        resource.setCataid("100000028");
        resource.setContent(GsonProvider.getGson().toJson(resNotice));
        return resource;
    }

    private void removeCollect(final Resource resource) {
        ResourceCollector2.removeResource(getActivity(), resource, new ResourceCollector2.ActionCallback() {
            @Override
            public void onStart() {
                rightButton2.setEnabled(false);
            }

            @Override
            public void onResult(Result data) {
                if (isFinishing()) {
                    return;
                }
                ToastUtils2.showToastLong(getActivity(), data.getMessage());
                updateCollectButton();
            }
        });
    }

    /**
     * Turns the notice into an Attachment through ForwardHelper2, encodes it as JSON and opens the
     * schedule detail screen with the fixed type value 1.
     */
    private void forwardAttachment() {
        Attachment attachment = ForwardHelper2.toAttachment(notice);
        String json = new Gson().toJson(attachment);
        ScheduleHelper.startDetailWithContent(activity, 1, json);
    }

    private void showMoreMenu() {
        // The menu is built once and kept. Its three actions map to replying to the sender,
        // replying to everyone and forwarding; cancel does nothing.
        if (moreMenu == null) {
            moreMenu = new ReplyMenu(activity);
            moreMenu.setListener(new ReplyMenu.OnReplyMenuListener() {

                @Override
                public void onSaveReply() {
                    editNoticeRecipients();
                }

                @Override
                public void onSaveAll() {
                    replyAllRecipients();
                }

                @Override
                public void onSaveRelay() {
                    startNoticeForward();
                }

                @Override
                public void onCancel() {
                }
            });
        }
        moreMenu.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * Opens the create screen in forward mode with the whole notice as "replyNotice". A RESULT_OK
     * comes back under REQUEST_FORWARD_NOTICE and reloads the detail.
     */
    private void startNoticeForward() {
        Intent createIntent = new Intent(activity,
                CreateNoticeActivity2.class);
        Bundle bundle = new Bundle();
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.MODE_FORWARD_NOTICE);
        bundle.putParcelable("replyNotice", notice);
        bundle.putBoolean("canChangeReceiver", true);
        bundle.putString("title", notice.getTitle());
        createIntent.putExtras(bundle);
        startActivityForResult(createIntent, REQUEST_FORWARD_NOTICE);
    }

    /**
     * Prepares a reply and opens the create screen in reply mode. A notice received from someone
     * else (send_sign 0) is answered to its creator alone. For a sent notice, the recipient lists
     * are rebuilt from the server's personnel data without the current user. An incomplete account
     * cancels before any request.
     */
    private void editNoticeRecipients() {

        // An incomplete account goes through onLoginCancelled and no request is made.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }

        final SelPersonInfo selPersonInfo = new SelPersonInfo();
        final SelPersonInfo selPersonInfoCs = new SelPersonInfo();
        // The personnel request runs in a JsonTask; everything after it happens in onPostExecute
        // once the server replies.
        String url = ApiUrls.getSendNoticeParams(AccountManager.getInstance().getCurrentAccount().getPuid(), notice.getId());
        new JsonTask<NoticeDetailsPersonnel>(getContext(), url,
                NoticeDetailsPersonnel.class, new TaskCallbackAdapter() {

            @SuppressWarnings({"unchecked"})
            @Override
            public void onPostExecute(Object data) {
                TData<NoticeDetailsPersonnel> jsonData = (TData<NoticeDetailsPersonnel>) data;
                if (jsonData.getResult() == 1) {
                    // For a received notice only the creator is filled in, named by the contact's
                    // remark when one exists. The personnel data is then not stored and no CC list
                    // is passed.
                    if (notice.getSend_sign() == 0) {
                        ContactPersonInfo personInfo0 = new ContactPersonInfo();
                        List<ContactPersonInfo> list_person0 = new ArrayList<>();

                        personInfo0.setName(ContactManager.getInstance(activity).getPuidRemarkOrDefault("" + notice.getCreaterPuid(), notice.getCreaterName()));
                        personInfo0.setPuid("" + notice.getCreaterPuid());

                        list_person0.add(personInfo0);

                        selPersonInfo.list_person.addAll(list_person0);

                        Intent createIntent = new Intent(activity, CreateNoticeActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.MODE_REPLY_NOTICE);
                        bundle.putInt("sourceType", notice.getSourceType());
                        bundle.putBoolean("canChangeReceiver", true);
                        bundle.putParcelable("selPersonInfo", selPersonInfo);
                        bundle.putString("title", notice.getTitle());
                        bundle.putParcelable("replyNotice", notice);
                        createIntent.putExtras(bundle);
                        startActivityForResult(createIntent, REQUEST_EDIT_NOTICE);
                    } else {
                        // Kept in a field, so personnelDetails, with the current user removed
                        // below, holds the last fetched recipients.
                        personnelDetails = jsonData.getData();

                        if (personnelDetails != null) {
                            List<ContactPersonInfo> list_person = new ArrayList<>();
                            List<Group> list_group = new ArrayList<>();
                            List<ContactsDepartmentInfo> list_dept = new ArrayList<>();
                            List<Clazz> list_clazz = new ArrayList<>();

                            if (personnelDetails.getDatas() != null) {
                                for (int i = 0; i < personnelDetails.getDatas().size(); i++) {
                                    NoticePersonnelInfo info = personnelDetails.getDatas().get(i);
                                    String name = info.getName();
                                    int type = info.getType();
                                    String circleId = info.getCircleId();
                                    String deptId = info.getDeptId();
                                    String clazzId = info.getClazzId();

                                    // In datas, only groups (2), departments (3) and classes (4)
                                    // are used; people come from the users list below. Zero,
                                    // negative and other types are skipped.
                                    if (type > 0) {
                                        if (type == 2) {
                                            Group group = new Group();
                                            group.setName(name);
                                            group.setId(circleId);
                                            list_group.add(group);
                                        } else if (type == 3) {
                                            ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                                            departmentInfo.setName(name);
                                            departmentInfo.setId(deptId);
                                            list_dept.add(departmentInfo);
                                        } else if (type == 4) {
                                            Clazz clazz = new Clazz();
                                            clazz.name = name;
                                            clazz.id = clazzId;
                                            list_clazz.add(clazz);
                                        }
                                    }
                                }
                            }

                            // Each user is copied with name, puid, email, fid and phone.
                            if (personnelDetails.getUsers() != null) {
                                for (int i = 0; i < personnelDetails.getUsers().size(); i++) {
                                    ContactPersonInfo personInfo = personnelDetails.getUsers().get(i);
                                    String name = personInfo.getName();
                                    String puid = personInfo.getPuid();
                                    String e = personInfo.getEmail();
                                    String f = personInfo.getFid();
                                    String p = personInfo.getPhone();

                                    ContactPersonInfo personInfoBean = new ContactPersonInfo();
                                    personInfoBean.setName(name);
                                    personInfoBean.setPuid(puid);
                                    personInfoBean.setEmail(e);
                                    personInfoBean.setFid(f);
                                    personInfoBean.setPhone(p);

                                    // The current user is removed from the fetched list in place,
                                    // and i-- stops the next entry being skipped. For example,
                                    // users [A, me, B]: at i = 1 "me" is removed, i becomes 0, the
                                    // loop raises it to 1 again and reads B. A null puid here
                                    // would throw.
                                    if (puid.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                        personnelDetails.getUsers().remove(i);
                                        i--;
                                    } else {
                                        list_person.add(personInfoBean);
                                    }
                                }
                            }

                            selPersonInfo.list_person.addAll(list_person);
                            selPersonInfo.list_group.addAll(list_group);
                            selPersonInfo.list_dept.addAll(list_dept);
                            selPersonInfo.list_clazz.addAll(list_clazz);
                        }

                        // CC entries become a second selection. Type 1 people are copied with name
                        // and puid only, and the current user is removed in the same way as above.
                        if (personnelDetails != null && personnelDetails.getTocc() != null) {
                            List<ContactPersonInfo> list_person = new ArrayList<>();
                            List<Group> list_group = new ArrayList<>();
                            List<ContactsDepartmentInfo> list_dept = new ArrayList<>();
                            List<Clazz> list_clazz = new ArrayList<>();

                            for (int i = 0; i < personnelDetails.getTocc().size(); i++) {
                                NoticePersonnelInfo personnelInfo = personnelDetails.getTocc().get(i);
                                String name = personnelInfo.getName();
                                String puid = personnelInfo.getPuid();
                                int type = personnelInfo.getType();
                                String circleId = personnelInfo.getCircleId();
                                String deptId = personnelInfo.getDeptId();
                                String clazzId = personnelInfo.getClazzId();

                                if (type > 0) {
                                    if (type == 1) {
                                        ContactPersonInfo personInfoBean = new ContactPersonInfo();
                                        personInfoBean.setName(name);
                                        personInfoBean.setPuid(puid);

                                        if (puid.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                            personnelDetails.getTocc().remove(i);
                                            i--;
                                        } else {
                                            list_person.add(personInfoBean);
                                        }
                                    } else if (type == 2) {
                                        Group group = new Group();
                                        group.setName(name);
                                        group.setId(circleId);
                                        list_group.add(group);
                                    } else if (type == 3) {
                                        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                                        departmentInfo.setName(name);
                                        departmentInfo.setId(deptId);
                                        list_dept.add(departmentInfo);
                                    } else if (type == 4) {
                                        Clazz clazz = new Clazz();
                                        clazz.name = name;
                                        clazz.id = clazzId;
                                        list_clazz.add(clazz);
                                    }
                                }
                            }
                            selPersonInfoCs.list_person.addAll(list_person);
                            selPersonInfoCs.list_group.addAll(list_group);
                            selPersonInfoCs.list_dept.addAll(list_dept);
                            selPersonInfoCs.list_clazz.addAll(list_clazz);
                        }
                        // Passes the To selection as "selPersonInfo" and the CC selection as
                        // "selPersonInfo2"; a RESULT_OK comes back under REQUEST_EDIT_NOTICE.
                        Intent createIntent = new Intent(activity, CreateNoticeActivity2.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.MODE_REPLY_NOTICE);
                        bundle.putInt("sourceType", notice.getSourceType());

                        bundle.putBoolean("canChangeReceiver", true);
                        bundle.putParcelable("selPersonInfo", selPersonInfo);
                        bundle.putParcelable("selPersonInfo2", selPersonInfoCs);
                        bundle.putString("title", notice.getTitle());
                        bundle.putParcelable("replyNotice", notice);
                        createIntent.putExtras(bundle);
                        startActivityForResult(createIntent, REQUEST_EDIT_NOTICE);
                    }
                } else {
                    ToastUtils2.showToast(activity,
                            jsonData.getErrorMsg());
                }
            }
        }).execute(new String[0]);

    }

    /**
     * Same recipient rebuild as the sent-notice branch of editNoticeRecipients, but it runs
     * whatever send_sign is, never adds the creator explicitly, opens the reply-all mode and
     * returns under REQUEST_EDIT_NOTICE_PERSONS.
     */
    private void replyAllRecipients() {
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        String url = ApiUrls.getSendNoticeParams(AccountManager.getInstance().getCurrentAccount().getPuid(), notice.getId());
        new JsonTask<NoticeDetailsPersonnel>(getContext(), url,
                NoticeDetailsPersonnel.class, new TaskCallbackAdapter() {

            @SuppressWarnings({"unchecked"})
            @Override
            public void onPostExecute(Object data) {
                TData<NoticeDetailsPersonnel> jsonData = (TData<NoticeDetailsPersonnel>) data;
                if (jsonData.getResult() == 1) {

                    // Overwrites the stored personnel data, with the current user removed in place
                    // as the loops below run.
                    personnelDetails = jsonData.getData();

                    SelPersonInfo selPersonInfo = new SelPersonInfo();
                    SelPersonInfo selPersonInfoCs = new SelPersonInfo();
                    if (personnelDetails != null) {
                        List<ContactPersonInfo> list_person = new ArrayList<>();
                        List<Group> list_group = new ArrayList<>();
                        List<ContactsDepartmentInfo> list_dept = new ArrayList<>();
                        List<Clazz> list_clazz = new ArrayList<>();

                        if (personnelDetails.getDatas() != null) {
                            for (int i = 0; i < personnelDetails.getDatas().size(); i++) {
                                NoticePersonnelInfo info = personnelDetails.getDatas().get(i);
                                String name = info.getName();
                                int type = info.getType();
                                String circleId = info.getCircleId();
                                String deptId = info.getDeptId();
                                String clazzId = info.getClazzId();

                                if (type > 0) {
                                    if (type == 2) {
                                        Group group = new Group();
                                        group.setName(name);
                                        group.setId(circleId);
                                        list_group.add(group);
                                    } else if (type == 3) {
                                        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                                        departmentInfo.setName(name);
                                        departmentInfo.setId(deptId);
                                        list_dept.add(departmentInfo);
                                    } else if (type == 4) {
                                        Clazz clazz = new Clazz();
                                        clazz.name = name;
                                        clazz.id = clazzId;
                                        list_clazz.add(clazz);
                                    }
                                }
                            }
                        }

                        if (personnelDetails.getUsers() != null) {
                            for (int i = 0; i < personnelDetails.getUsers().size(); i++) {
                                ContactPersonInfo personInfo = personnelDetails.getUsers().get(i);
                                String name = personInfo.getName();
                                String puid = personInfo.getPuid();
                                String e = personInfo.getEmail();
                                String f = personInfo.getFid();
                                String p = personInfo.getPhone();

                                ContactPersonInfo personInfoBean = new ContactPersonInfo();
                                personInfoBean.setName(name);
                                personInfoBean.setPuid(puid);
                                personInfoBean.setEmail(e);
                                personInfoBean.setFid(f);
                                personInfoBean.setPhone(p);

                                if (puid.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                    personnelDetails.getUsers().remove(i);
                                    i--;
                                } else {
                                    list_person.add(personInfoBean);
                                }
                            }
                        }

                        selPersonInfo.list_person.addAll(list_person);
                        selPersonInfo.list_group.addAll(list_group);
                        selPersonInfo.list_dept.addAll(list_dept);
                        selPersonInfo.list_clazz.addAll(list_clazz);
                    }

                    if (personnelDetails != null && personnelDetails.getTocc() != null) {
                        List<ContactPersonInfo> list_person = new ArrayList<>();
                        List<Group> list_group = new ArrayList<>();
                        List<ContactsDepartmentInfo> list_dept = new ArrayList<>();
                        List<Clazz> list_clazz = new ArrayList<>();

                        for (int i = 0; i < personnelDetails.getTocc().size(); i++) {
                            NoticePersonnelInfo personnelInfo = personnelDetails.getTocc().get(i);
                            String name = personnelInfo.getName();
                            String puid = personnelInfo.getPuid();
                            int type = personnelInfo.getType();
                            String circleId = personnelInfo.getCircleId();
                            String deptId = personnelInfo.getDeptId();
                            String clazzId = personnelInfo.getClazzId();

                            if (type > 0) {
                                if (type == 1) {
                                    ContactPersonInfo personInfoBean = new ContactPersonInfo();
                                    personInfoBean.setName(name);
                                    personInfoBean.setPuid(puid);

                                    if (puid.equals(AccountManager.getInstance().getCurrentAccount().getPuid())) {
                                        personnelDetails.getTocc().remove(i);
                                        i--;
                                    } else {
                                        list_person.add(personInfoBean);
                                    }
                                } else if (type == 2) {
                                    Group group = new Group();
                                    group.setName(name);
                                    group.setId(circleId);
                                    list_group.add(group);
                                } else if (type == 3) {
                                    ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                                    departmentInfo.setName(name);
                                    departmentInfo.setId(deptId);
                                    list_dept.add(departmentInfo);
                                } else if (type == 4) {
                                    Clazz clazz = new Clazz();
                                    clazz.name = name;
                                    clazz.id = clazzId;
                                    list_clazz.add(clazz);
                                }
                            }
                        }
                        selPersonInfoCs.list_person.addAll(list_person);
                        selPersonInfoCs.list_group.addAll(list_group);
                        selPersonInfoCs.list_dept.addAll(list_dept);
                        selPersonInfoCs.list_clazz.addAll(list_clazz);
                    }

                    // Both selections are always passed, even when the personnel data was null and
                    // they are empty.
                    Intent createIntent = new Intent(activity, CreateNoticeActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.MODE_REPLY_ALL_NOTICE);
                    bundle.putParcelable("replyNotice", notice);
                    bundle.putBoolean("canChangeReceiver", true);
                    bundle.putInt("sourceType", notice.getSourceType());
                    bundle.putParcelable("selPersonInfo", selPersonInfo);
                    bundle.putParcelable("selPersonInfo2", selPersonInfoCs);
                    bundle.putString("title", notice.getTitle());
                    createIntent.putExtras(bundle);
                    startActivityForResult(createIntent, REQUEST_EDIT_NOTICE_PERSONS);
                } else {
                    ToastUtils2.showToast(activity,
                            jsonData.getErrorMsg());
                }
            }
        }).execute(new String[0]);
    }

    /**
     * Hands the notice to the forward helper inside a SourceData with the fixed source type 8. No
     * result comes back to this fragment.
     */
    private void forwardNotice() {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(8);
        sourceData.setNoticeInfo(notice);
        ForwardHelper2.startForward(activity, sourceData);
    }

    /**
     * Requests the full notice. The url carries s_noticeId when set, otherwise the parcelled
     * notice's idCode, otherwise neither, plus the image width. NoticeDetailLoaderCallback handles
     * the response.
     */
    private void loadNoticeDetail() {

        // Destroying first makes initLoader build a new loader with the new url; otherwise
        // LoaderManager would keep and reuse the existing loader for this id.
        this.loaderManager.destroyLoader(LOADER_NOTICE_DETAIL);

        // Worked out again on each load, so a change in screen width takes effect on the next
        // request.
        imageWidth = DensityUtils.getScreenWidth(activity)
                - DensityUtils.dp2px(activity, 24);
        String idCode = null;
        String sid = null;
        if (!StringUtils.isEmpty(s_noticeId)) {
            sid = s_noticeId;
        } else {
            if (notice != null) {
                idCode = notice.getIdCode();
            }
        }
        String url = ApiUrls.getNotice(getActivity(), noticeId, idCode, sid,
                imageWidth);
        Bundle args = new Bundle();
        args.putString("url", url);

        reloadView.setVisibility(View.GONE);
        // During a pull-to-refresh the list header already shows progress, so the full-screen
        // spinner stays hidden.
        if (!pullRefreshing) {
            loadingView.setVisibility(View.VISIBLE);
        }

        this.loaderManager.initLoader(LOADER_NOTICE_DETAIL, args,
                new NoticeDetailLoaderCallback());
    }

    /**
     * Pins or unpins a reply, depending on its current top flag. The reply is kept in editingReply
     * so the result callback can flip its flag and sort again without reloading the page.
     */
    @Override
    public void onTopToggled(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_REPLY_TOP);
        loadingView.setVisibility(View.VISIBLE);

        Bundle args = new Bundle();
        // A top value of 1 means pinned, so it calls the cancel endpoint; any other value calls
        // the set endpoint.
        if (reply.getTop() == 1) {
            String url = ApiUrls.replyCancelTop(reply.getId(), AccountManager.getInstance().getCurrentAccount().getPuid());
            args.putString("url", url);
        } else {
            String url = ApiUrls.replySetTop(reply.getId(), AccountManager.getInstance().getCurrentAccount().getPuid());
            args.putString("url", url);

        }
        editingReply = reply;

        loaderManager.initLoader(LOADER_REPLY_TOP, args, new ReplyTopLoaderCallback(reply));
    }

    /**
     * Drops the notice and hides the list and every action control, leaving an empty screen.
     * NoticeDetailLoaderCallback then sees notice == null and ends a pending pull-to-refresh.
     */
    private void clearNotice() {
        notice = null;
        topicListView.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
        bottomButtonLayout.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);
    }

    /**
     * Maps the screen-cast control's down, up and centre buttons to sendResType9 with 0, 1 and -1,
     * all for this notice's idCode. Exceptions while wiring are printed and ignored.
     */
    private void setupScreenCast(final NoticeInfo info) {
        try {
            final ScreenCastController2 controller = ScreenCastController2.getInstance();
            screenCastController.setOnOptionListener(new ScreenCastController.OptionListener() {
                @Override
                public void down() {
                    controller.sendResType9(getContext(), info.getIdCode(), 0);
                }

                @Override
                public void up() {
                    controller.sendResType9(getContext(), info.getIdCode(), 1);
                }

                @Override
                public void center() {
                    controller.sendResType9(getContext(), info.getIdCode(), -1);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static: builds a ChatCourseInfo from a class and its course, stores it in the static field
     * and returns it. course.course must be non-null, since its id, name and image are read.
     */
    public static ChatCourseInfo toChatCourseInfo(Clazz course) {
        currentCourseInfo = new ChatCourseInfo();
        // Class state 1 marks the user as a teacher, which later chooses the teacher course
        // screen.
        currentCourseInfo.setIsTeacher(course.state == 1);
        currentCourseInfo.setChatid(course.chatid);
        currentCourseInfo.setClassid(course.id);
        currentCourseInfo.setCourseid(course.course.id);
        currentCourseInfo.setTeacherfactor(course.course.teacherfactor);
        currentCourseInfo.setCoursename(course.course.name);
        currentCourseInfo.setBbsid(course.bbsid);
        currentCourseInfo.setImageUrl(course.course.imageurl);
        currentCourseInfo.setClassscore(course.classscore);
        return currentCourseInfo;
    }

    /**
     * Binds the parcelled notice before the detail arrives. Unlike reloadNoticeUi it joins no
     * course, marks nothing read, highlights nothing, starts no reply page and posts no event, and
     * it does not make the list visible.
     */
    private void bindNoticeUi() {

        if (!StringUtils.isEmpty(notice.getTag())) {

            String courseId_tag = notice.getTag();
            String k = "courseId";
            // When the tag contains "courseId", the course id is the second piece of a split on
            // that word. For example, "xcourseId123" splits into ["x", "123"] and looks up course
            // "123". Any other tag is used whole as the course id.
            if (courseId_tag.indexOf(k) != -1) {
                String[] courseId_tags = notice.getTag().split(k);
                if (courseId_tags != null && courseId_tags.length != 0) {
                    String courseId_tag_result = courseId_tags[1];
                    course = this.courseManager.getCourse(courseId_tag_result);
                }
            } else {
                course = this.courseManager.getCourse(courseId_tag);
            }

            // Only the first class of the course is converted; the for-each with break is the same
            // as reading index 0.
            if (null != course) {
                ArrayList<Clazz> clazzs = course.clazzList;
                if (null != clazzs && clazzs.size() > 0) {
                    for (Clazz clazz : clazzs) {
                        toChatCourseInfo(clazz);
                        break;
                    }
                }
            }
        }
        // Must run before the body view and adapter are built, since it clears the body and moves
        // a copy into the reply list that they then show.
        mergeApproveNotice();

        // These types have no reply paging, so the load-more footer is removed from the list.
        if (notice.getSourceType() == 4000
                || notice.getSourceType() == 4001
                || notice.getSourceType() == 4002) {
            topicListView.removeFooterView(listFooter);
        }

        if (notice.getSourceType() == 1000) {
            titleView.setText(R.string.pcenter_letter);
        } else {
            if (notice.getSourceType() == 4000
                    || notice.getSourceType() == 4001
                    || notice.getSourceType() == 4002) {
                titleView.setText(R.string.pcenter_notice_shenpi);
            } else if (notice.getSourceType() == 14) {
                titleView.setText("[课程通知]");
                titleView.setTextSize(14.f);
                if (null != course) {
                    courseNameView.setText(course.name);
                }
            } else {
                titleView.setText(R.string.message_notice);
            }
        }

        // Takes off the old body header before adding a new one; without it each rebind would
        // stack another header above the replies.
        if (noticeBodyView != null && replyListAdapter != null) {
            replyListAdapter.removeHeaderView(noticeBodyView);
        }
        noticeBodyView = new ViewNoticeBody(activity);
        noticeBodyView.setFrom2(fromType);
        noticeBodyView.setNoticeBodyListener(noticeBodyListener);
        noticeBodyView.setData(notice);
        noticeBodyView.setReplyOrder(replyOrder.getOrders());
        // The praise icon follows isPraise, where 0 means the current user has not praised.
        if (notice.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.group_unpraise), null,
                    null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(R.drawable.group_praised), null, null,
                    null);
        }
        // Hides the reply input bar for source type 1000 with letterMode "1" and for source types
        // 4000 to 4002.
        if ((notice.getSourceType() == 1000 && "1".equals(notice.getLetterMode()))
                || notice.getSourceType() == 4000
                || notice.getSourceType() == 4001
                || notice.getSourceType() == 4002) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // A new list per bind, handed to the new adapter. Replies loaded before are dropped here,
        // and paging fills the list again.
        this.replies = new ArrayList<>();

        // Reply deletion is allowed when send_sign is 1; otherwise the default OperationAuth is
        // used.
        OperationAuth operationAuth = new OperationAuth();
        if (notice.getSend_sign() == 1) {
            operationAuth.setDelete(1);
        }
        createAdapter(activity, replies, operationAuth);
        noticeAdapter.setNotice(notice);
        noticeAdapter.setListener(this);
        noticeAdapter.setListener(noticeBodyListener);
        noticeAdapter.setReplyOrder(replyOrder);
        replyListAdapter = new HeaderFooterAdapter(noticeAdapter);
        replyListAdapter.addHeaderView(noticeBodyView);
        listFooter.setNoMoreText("");
        topicListView.setAdapter(replyListAdapter);

        // Both a tap on a reply and a tap on its content open the editor to answer that reply. The
        // callbacks with empty bodies ignore those events.
        noticeAdapter.setReplyActionCallback(new ReplyListAdapter.ReplyActionCallback() {

            @Override
            public void onUserClick(String uid, String puid) {
                hideSoftInput();
                openUserInfo(uid, puid);
            }

            @Override
            public void onReplyClick(TopicReply reply, int index) {
                onReplyTo(reply);
            }

            @Override
            public void onReplyContentClick(TopicReply reply) {
                onReplyTo(reply);
            }

            @Override
            public void onDeleteReply(TopicReply reply) {
                deleteReply(reply);
            }

            @Override
            public void onEditReply(TopicReply reply, int index) {
                editReply(reply, index);
            }

            @Override
            public void onPraiseReply(TopicReply reply) {
                togglePraiseReply(reply);
            }

            @Override
            public UserFlower getUserFlower(TopicReply reply) {
                return findFlower(reply.getCreater_id());
            }

            @Override
            public void onAddFriend(TopicReply reply) {
                openValidateFriend("" + reply.getCreater_id(), false);
            }

            // Returns null when the fragment is finishing or has no view, so the adapter has no
            // root view to anchor to.
            @Override
            public View getRootView() {
                if (!isFinishing() && getView() != null) {
                    return getView().getRootView();
                }
                return null;
            }

            @Override
            public void onMoreClick() {
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply subReply) {
            }

            @Override
            public void onReplyLongClick(TopicReply reply) {
            }

            @Override
            public void onTopReply(TopicReply reply, int index) {
            }
        });

        updateBottomButtons();
        updatePraiseCount(notice.getPraise_count());
    }

    /**
     * Full rebind after a detail load or a reply-location result; does nothing while notice is
     * null. Beyond what bindNoticeUi does, it joins the course for received course notices, marks
     * unread notices read, highlights replyId, starts the first reply page and posts a
     * NoticeOperEvent.
     */
    private void reloadNoticeUi() {
        if (notice == null) {
            return;
        }

        if (!StringUtils.isEmpty(notice.getTag())) {

            String courseId_tag = notice.getTag();
            String k = "courseId";
            if (courseId_tag.indexOf(k) != -1) {
                String[] courseId_tags = notice.getTag().split(k);
                if (courseId_tags != null && courseId_tags.length != 0) {
                    String courseId_tag_result = courseId_tags[1];
                    course = this.courseManager.getCourse(courseId_tag_result);
                }
            } else {
                course = this.courseManager.getCourse(courseId_tag);
            }

            if (null != course) {
                ArrayList<Clazz> clazzs = course.clazzList;
                if (null != clazzs && clazzs.size() > 0) {
                    for (Clazz clazz : clazzs) {
                        toChatCourseInfo(clazz);
                        break;
                    }
                }
            }
        }
        mergeApproveNotice();

        // A received notice (send_sign 0) of source type 14 calls CourseJoiner.joinCourse with the
        // notice id and the current puid on each rebind.
        if (notice.getSourceType() == 14 && notice.getSend_sign() == 0) {
            CourseJoiner courseJoiner = new CourseJoiner(activity);
            courseJoiner.joinCourse("" + notice.getId(), AccountManager.getInstance().getCurrentAccount().getPuid());
        }
        if (notice.getSourceType() == 4000
                || notice.getSourceType() == 4001
                || notice.getSourceType() == 4002) {
            topicListView.removeFooterView(listFooter);
        }
        // Only unread notices trigger the mark-read request; its result updates the read count.
        if (notice.getIsread() == 0) {
            markNoticeRead();
        }

        if (notice.getSourceType() == 1000) {
            titleView.setText(R.string.pcenter_letter);
        } else {
            if (notice.getSourceType() == 4000
                    || notice.getSourceType() == 4001
                    || notice.getSourceType() == 4002) {
                titleView.setText(R.string.pcenter_notice_shenpi);
            } else if (notice.getSourceType() == 14) {
                titleView.setText("[课程通知]");
                titleView.setTextSize(14.f);
                if (null != course) {
                    courseNameView.setText(course.name);
                }
            } else {
                titleView.setText(R.string.message_notice);
            }
        }

        if (noticeBodyView != null && replyListAdapter != null) {
            replyListAdapter.removeHeaderView(noticeBodyView);
        }
        noticeBodyView = new ViewNoticeBody(activity);
        noticeBodyView.setFrom2(fromType);
        noticeBodyView.setNoticeBodyListener(noticeBodyListener);
        noticeBodyView.setData(notice);
        noticeBodyView.setReplyOrder(replyOrder.getOrders());
        if (notice.getIsPraise() == 0) {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(
                    getResources().getDrawable(R.drawable.group_unpraise), null,
                    null, null);
        } else {
            praiseButton.setCompoundDrawablesWithIntrinsicBounds(getResources()
                            .getDrawable(R.drawable.group_praised), null, null,
                    null);
        }
        if ((notice.getSourceType() == 1000 && "1".equals(notice.getLetterMode()))
                || notice.getSourceType() == 4000
                || notice.getSourceType() == 4001
                || notice.getSourceType() == 4002) {
            bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.VISIBLE);
        }

        // As in bindNoticeUi, a new list replaces the old one, so the reply page started below
        // fills a new list.
        this.replies = new ArrayList<>();

        OperationAuth operationAuth = new OperationAuth();
        if (notice.getSend_sign() == 1) {
            operationAuth.setDelete(1);
        }
        createAdapter(activity, replies, operationAuth);
        noticeAdapter.setNotice(notice);
        noticeAdapter.setListener(this);
        noticeAdapter.setListener(noticeBodyListener);
        noticeAdapter.setReplyOrder(replyOrder);
        replyListAdapter = new HeaderFooterAdapter(noticeAdapter);
        replyListAdapter.addHeaderView(noticeBodyView);
        // Made visible again here because clearNotice may have hidden the list after an earlier
        // failed load.
        topicListView.setVisibility(View.VISIBLE);
        topicListView.setAdapter(replyListAdapter);

        noticeAdapter.setReplyActionCallback(new ReplyListAdapter.ReplyActionCallback() {

            @Override
            public void onUserClick(String uid, String puid) {
                hideSoftInput();
                openUserInfo(uid, puid);
            }

            @Override
            public void onReplyClick(TopicReply reply, int index) {
                onReplyTo(reply);
            }

            @Override
            public void onReplyContentClick(TopicReply reply) {
                onReplyTo(reply);
            }

            @Override
            public void onDeleteReply(TopicReply reply) {
                deleteReply(reply);
            }

            @Override
            public void onEditReply(TopicReply reply, int index) {
                editReply(reply, index);
            }

            @Override
            public void onPraiseReply(TopicReply reply) {
                togglePraiseReply(reply);
            }

            @Override
            public UserFlower getUserFlower(TopicReply reply) {
                return findFlower(reply.getCreater_id());
            }

            @Override
            public void onAddFriend(TopicReply reply) {
                openValidateFriend("" + reply.getCreater_id(), false);
            }

            @Override
            public View getRootView() {
                if (!isFinishing() && getView() != null) {
                    return getView().getRootView();
                }
                return null;
            }

            @Override
            public void onMoreClick() {
            }

            @Override
            public void onSubReplyClick(TopicReply reply, TopicReply subReply) {
            }

            @Override
            public void onReplyLongClick(TopicReply reply) {
            }

            @Override
            public void onTopReply(TopicReply reply, int index) {
            }
        });

        // In reply-message mode this is the target reply; after refreshReplies it is 0.
        noticeAdapter.setHighlightReplyId(replyId);
        loadingView.setVisibility(View.GONE);
        // Starts reply paging: the footer calls loadMoreReplies, which asks for replyPage. After a
        // location result that is the page holding the target reply, not page 1.
        finishReplyLoad();
        updateBottomButtons();
        updatePraiseCount(notice.getPraise_count());

        // Posts the same event, with code 2, that updateReadCount posts after a read-count change,
        // carrying the notice just bound.
        EventBus.getDefault().post(new NoticeOperEvent(notice, 2));
    }

    /**
     * For approval notices, moves a copy of the notice into its reply list and clears the notice body.
     */
    private void mergeApproveNotice() {
        if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            // Both branches copy the notice twice, clear the body and make sure a reply list
            // exists. With proposer other than 1 the existing replies are reversed and the copy
            // goes last; otherwise the copy goes first with no reversal. For example, replies [r1,
            // r2] give [r2, r1, copy] in the first case and [copy, r1, r2] in the second.
            if (notice.getProposer() != 1) {
                originalNotice = (NoticeInfo) ObjectCopier.copy(notice);
                NoticeInfo approveCreateNoticeInfo = (NoticeInfo) ObjectCopier.copy(notice);
                notice.setContent(null);
                notice.setApproveStatus(0);
                notice.setAttachment(null);
                notice.setImgs(null);
                ArrayList<NoticeInfo> reply = notice.getReply();
                if (reply == null) {
                    reply = new ArrayList<>();
                    notice.setReply(reply);
                }
                // Collections.reverse changes the notice's own list in place, not a copy.
                Collections.reverse(reply);
                reply.add(approveCreateNoticeInfo);
            } else {
                originalNotice = (NoticeInfo) ObjectCopier.copy(notice);
                NoticeInfo approveCreateNoticeInfo = (NoticeInfo) ObjectCopier.copy(notice);
                notice.setContent(null);
                notice.setApproveStatus(0);
                notice.setAttachment(null);
                notice.setImgs(null);
                ArrayList<NoticeInfo> reply = notice.getReply();
                if (reply == null) {
                    reply = new ArrayList<>();
                    notice.setReply(reply);
                }
                reply.add(0, approveCreateNoticeInfo);
            }
        }
    }

    /**
     * Protected so a subclass can supply its own adapter. Source types 4001 and 4002 get
     * ApprovalNoticeAdapter2, which also gets the body listener for the approval buttons; every
     * other type gets ShowNoticeAdapter.
     */
    protected void createAdapter(Activity activity, List<TopicReply> replies, OperationAuth operationAuth) {

        if (notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
            noticeAdapter = new ApprovalNoticeAdapter2(activity, replies, operationAuth);
            noticeAdapter.setListener(noticeBodyListener);
        } else {
            noticeAdapter = new ShowNoticeAdapter(activity, replies, operationAuth);
        }
    }

    /**
     * Asks the server to withdraw the notice after the network and account checks. A success in
     * NoticeRecallLoaderCallback closes the activity with the updated notice as its result.
     */
    private void recallNotice() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNetworkError(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        // Exceptions while building the request are printed, and the loading view may then stay
        // visible.
        try {
            loaderManager.destroyLoader(LOADER_NOTICE_RECALL);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.getNoticeRecall(activity,
                    noticeId, notice.getIdCode());
            Bundle args = new Bundle();
            args.putString("url", url);

            loaderManager.initLoader(LOADER_NOTICE_RECALL, args,
                    new NoticeRecallLoaderCallback());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flower manager is built once, on the first call, with the fragment's LoaderManager.
     * Every call asks for flowers for the creators of all current top-level replies, and a change
     * redraws the list.
     */
    private void initFlowers() {
        if (flowerManager == null) {
            flowerManager = new FlowerManager(activity, loaderManager);
            flowerManager.setOnFlowerChangeListener(new FlowerManager.FlowerChangeListener() {

                @Override
                public void onFlowerChanged() {
                    replyListAdapter.notifyDataSetChanged();
                }
            });
        }
        flowerManager.loadFlowers(collectCreaterIds());
    }

    /**
     * Collects the creator ids of top-level replies only, in list order and with duplicates kept;
     * sub-replies are not visited. A null list gives an empty result.
     */
    private List<String> collectCreaterIds() {
        List<String> ids = new ArrayList<>();
        if (replies == null) {
            return ids;
        }

        for (TopicReply reply : replies) {
            ids.add("" + reply.getCreater_id());
        }
        return ids;
    }

    /**
     * Returns null until initFlowers has created the manager; the adapter calls this for each
     * reply row it draws.
     */
    private UserFlower findFlower(int id) {
        if (flowerManager == null) {
            return null;
        }
        return flowerManager.getFlower("" + id);
    }

    private void openValidateFriend(String puid, boolean fromPush) {
        ValidateFriendActivity.start(activity, REQUEST_VALIDATE_FRIEND, puid, fromPush);
    }

    /**
     * Flips the sort direction and shows the new order. When every page is already loaded the list
     * is sorted locally; otherwise it is cleared and paging restarts at page 1 so the server
     * returns the new order. For example, 8 replies all loaded are just resorted, while 25 with
     * pages left are fetched again.
     */
    private synchronized void toggleReplyOrder() {
        // Does nothing until the adapter has its second item, the row that holds the sort control.
        if (noticeAdapter.secondItem != null) {
            replyOrder.setOrders(replyOrder.getOrders() == 0 ? 1 : 0);
            // 设置排序为禁用状态，等到排序数据加载完毕后再设置为可用
            noticeAdapter.secondItem.setReplyOrderEnable(false);

            noticeAdapter.secondItem.setReplyOrder(replyOrder.getOrders());
            // !useFirstPage means no pages remain, so the local list is complete and sorting it
            // matches what the server would return.
            if (replies != null && !replies.isEmpty() && !useFirstPage) {
                // 仅仅需要对本地数据排序
                sortReplies();
                replyListAdapter.notifyDataSetChanged();
                noticeAdapter.secondItem.setReplyOrderEnable(true);
                return;
            }
            // Emptied before restarting so the first page of the new order does not mix with
            // replies in the old one.
            replies.clear();
            useFirstPage = true;
            replyPage = 1;

            replyListAdapter.notifyDataSetChanged();

            listFooter.setLoadMoreEnable(true);
            listFooter.startLoading();

            hideFooterLoading();
            noticeAdapter.secondItem.setReplyOrderEnable(true);
        }
    }

    /**
     * Prepares the editor to answer a reply: the parent is stored, the hint names its author, and
     * a pending edit is dropped so the editor opens for a new reply.
     */
    private void onReplyTo(TopicReply reply) {
        parentReply = reply;
        replyInput.setHint(getString(R.string.topic_review)
                + reply.getCreater_name());
        // When an edit was pending, it is dropped; otherwise the divider line is hidden.
        if (replyingInline) {
            setReplyingInline(false);
            editingReply = null;
        } else {
            lineView.setVisibility(View.GONE);
        }
        openReplyEditor();
    }

    /**
     * Praises or unpraises the notice itself (object type 0 in the url). It sends -1 when isPraise
     * is 1 and 1 otherwise, and does nothing while a request is running or no notice is loaded.
     */
    private void togglePraise() {
        if (!praiseInProgress && notice != null) {
            String url = ApiUrls.addOrCancelPraise(activity, 0, "" + noticeId, notice.getIsPraise() == 1 ? -1 : 1);
            RequestTask task = new RequestTask(getActivity());
            task.setCallback(new NoticePraiseTask());
            task.start(new String[]{url});
        }
    }

    /**
     * Fetches the next page of replies; source types 4000 to 4002 never page. The loader is
     * destroyed first so each page is a new request. For example, replyPage 3 with size 10 asks
     * for replies 21 to 30 in the current order.
     */
    private void loadMoreReplies() {
        if (notice.getSourceType() != 4000 && notice.getSourceType() != 4001 && notice.getSourceType() != 4002) {
            loaderManager.destroyLoader(LOADER_REPLY_LIST);
            // During a refresh, whatever page was reached, paging starts again from page 1.
            if (refreshing) {
                replyPage = 1;
            }
            resultImageWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 70);
            // "replyTo" is sent only for the first page after the reply location is known, which
            // asks the server for the page that holds the target reply.
            String replyTo = viewMode == CommonCodes.FROM_REPLY_MESSAGE && replyToLoaded ? "replyTo" : null;
            String url = ApiUrls.replyListUrl(noticeId, notice.getIdCode(), AccountManager.getInstance().getCurrentAccount().getPuid(),
                    replyPage, REPLY_PAGE_SIZE, replyOrder.getOrders(), resultImageWidth, replyTo);

            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_REPLY_LIST, args, new ReplyListLoaderCallback());
        }
    }

    /**
     * Scrolls so the target reply, when it is a sub-reply, sits near the middle of the screen. It
     * measures the parent row and each sub-reply before the target offscreen, then scrolls by that
     * height minus half the usable screen. position is the adapter position of the parent row.
     */
    private void scrollToReply(int position) {
        // replyIndex counts from 1; anything outside 1 to replies.size() means the target is not
        // among the loaded replies.
        if (replyIndex < 1 || replyIndex > replies.size()) {
            return;
        }
        TopicReply topicReply = replies.get(replyIndex - 1);
        List<TopicReply> items = topicReply.getSecond_data();
        // When the top-level reply is itself the target, or it has no sub-replies, the earlier
        // setSelection already brought it into view.
        if (topicReply.getId() == replyId || items == null) {
            return;
        }
        // Usable height is the screen minus the status bar and 92dp; headerHeight adds 55dp for
        // the top of the reply row.
        int screenHeight = DensityUtils.getScreenHeight(activity)
                - DensityUtils.getStatusBarHeight(activity)
                - DensityUtils.dp2px(activity, 92);
        int headerHeight = DensityUtils.dp2px(activity, 55);
        // Builds a new row view just to measure it; it is not the row shown on screen.
        View view = topicListView.getAdapter().getView(position, null, topicListView);
        ViewGroup vgReply = (ViewGroup) view.findViewById(R.id.rlReply);
        vgReply.measure(0, 0);
        int rlTextHeight = vgReply.getMeasuredHeight();
        int measuredHeight = headerHeight + rlTextHeight;
        ViewGroup llSubReplies = (ViewGroup) view.findViewById(R.id.llSubReplies);
        int subReplyWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 80);
        boolean found = false;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(subReplyWidth, View.MeasureSpec.AT_MOST);
        // Adds the height of every sub-reply before the target, each measured at screen width
        // minus 80dp. If no sub-reply has replyId, found stays false and nothing scrolls.
        for (int i = 0; i < items.size(); i++) {
            TopicReply tr = items.get(i);
            if (tr.getId() == replyId) {
                found = true;
                break;
            }
            View itemView = llSubReplies.getChildAt(i);
            itemView.measure(widthMeasureSpec, 0);
            measuredHeight += itemView.getMeasuredHeight();
        }
        if (!found) {
            return;
        }
        // Subtracting half the usable height centres the target. For example, with a usable height
        // of 1600 and 4200 measured, 4200 - 800 = 3400 is more than 1600, so it scrolls in 3400 /
        // 1600 + 1 = 3 steps: 1600, 1600, then the remaining 200.
        measuredHeight = measuredHeight - screenHeight / 2;
        if (measuredHeight <= screenHeight) {
            topicListView.scrollListBy(measuredHeight);
            return;
        }
        // 连续滚屏
        int times = measuredHeight / screenHeight + 1;
        int length = measuredHeight;
        for (int i = 0; i < times; i++) {
            if (i == times - 1) {
                topicListView.scrollListBy(length);
            } else {
                topicListView.scrollListBy(screenHeight);
                length -= screenHeight;
            }
        }
    }

    /**
     * After 200 ms, hides the footer when every row fits on screen, or shows it with the
     * end-of-list text when the list scrolls. The delay lets the list lay out new data before its
     * rows are counted. Nothing happens once the activity is finished.
     */
    private void postScrollCheck() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                // A child count at least equal to the item count means every row is on screen at
                // once.
                if (topicListView.getChildCount() >= topicListView.getCount()) {
                    listFooter.setVisibility(View.GONE);
                } else {
                    listFooter.setVisibility(View.VISIBLE);
                    listFooter.setNoMoreText(getString(R.string.topiclist_code_thatall));
                }
            }
        }, 200);
    }

    /**
     * Registers live ids found in each reply's attachments with the poller, so a later status
     * change redraws the list through AdapterRefreshListener.
     */
    private void attachLiveIds(List<TopicReply> replies) {
        if (replies != null) {
            for (TopicReply reply : replies) {
                liveHelper
                        .addLiveIdsFromAttachments(reply.getAttachment());
            }
        }
    }

    /**
     * Tells the server the notice was read, on the single-thread executor. A read count above 0 in
     * the reply updates the screen, and the loading view is hidden whatever the result.
     */
    private void markNoticeRead() {
        String url = ApiUrls.markNoticeRead(getActivity(), noticeId,
                notice.getIdCode());

        TaskCallback callback = new TaskCallbackAdapter() {

            @SuppressWarnings({"unchecked"})
            @Override
            public void onPostExecute(Object data) {
                // The result is ignored once the activity is finished, since the views may be
                // gone.
                if (ActivityUtils.isActivityFinished(getActivity())) {
                    return;
                }
                TData<NoticeReadResult> result = (TData<NoticeReadResult>) data;
                if (result.getResult() == 1) {
                    NoticeReadResult cr = result.getData();
                    if (cr != null && cr.getCount_read() > 0) {
                        updateReadCount(cr.getCount_read());
                    }
                }
                loadingView.setVisibility(View.GONE);
            }
        };
        JsonTask<NoticeReadResult> jsonTask = new JsonTask<>(
                activity, url, NoticeReadResult.class, callback);
        // After onDestroy has shut the executor down, the task is not submitted at all.
        if (!executor.isShutdown()) {
            jsonTask.executeOnExecutor(executor, new String[0]);
        }

    }

    /**
     * Writes the new read count into the notice, redraws the body and adapter, posts an update
     * event and lowers the unread counter kept by MessageSpeciesManager for type 3.
     */
    private void updateReadCount(int countRead) {
        notice.setCount_read(countRead);
        noticeBodyView.setData(notice);
        noticeAdapter.setNotice(notice);
        EventBus.getDefault().post(new NoticeOperEvent(notice, 2));
        MessageSpeciesManager.getInstance(activity).decrementNoReadByType(3);
    }

    private void openReplyEditor() {
        openReplyEditorWithType(0);
    }

    /**
     * Opens the reply editor. parentReply is null for a top-level reply, and editingReply is null
     * unless an edit is pending; onActivityResult uses both to decide how to merge what comes
     * back.
     */
    private void openReplyEditorWithType(int type) {
        Bundle args = new Bundle();
        args.putParcelable("parentReply", parentReply);
        args.putParcelable("editReply", editingReply);
        args.putParcelable("noticeInfo", notice);
        args.putInt("resultImageWidth", resultImageWidth);
        args.putInt("inputType", type);
        args.putString("typeStr", typeStr);
        args.putInt("canChooseOriginalImg", 1);
        Intent intent = new Intent(activity, NoticeReplyEditorActivity.class);
        intent.putExtra("args", args);
        startActivityForResult(intent, REQUEST_REPLY_EDITOR);
    }

    /**
     * toggleSoftInput flips the keyboard, so it is called only when the keyboard is visible;
     * otherwise it would open it.
     */
    public void hideSoftInput() {
        if (isKeyboardVisible()) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        }
    }

    /**
     * Asks the server to delete a reply, through its own loader id. The deleted reply is stored in
     * the callback, which removes it from the local list on success.
     */
    public void deleteReply(TopicReply reply) {
        try {
            loaderManager.destroyLoader(LOADER_REPLY_DELETE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.deleteNoticeReply(notice.getId(), reply.getId(), AccountManager.getInstance().getCurrentAccount().getPuid());
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_REPLY_DELETE, args, new ReplyDeleteLoaderCallback(reply));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the user's profile. Its return resets the adapter's opening-user flag in
     * onActivityResult.
     */
    protected void openUserInfo(String uid, String puid) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid", puid);
        startActivityForResult(intent, REQUEST_LOGIN_INFO);
    }

    /**
     * Merges results from child screens. A new reply from the editor goes into the list, as a
     * top-level reply or under its parent; an edited reply is patched in place. Most other
     * RESULT_OK returns simply reload the notice detail.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reset whatever the profile screen returns, so a later tap on a user can open it again.
        if (requestCode == REQUEST_LOGIN_INFO) {
            if (noticeAdapter != null) {
                noticeAdapter.setOpeningUserInfo(false);
            }
        } else if (requestCode == REQUEST_REPLY_EDITOR) {
            if (resultCode == Activity.RESULT_OK) {
                TopicReply newReply = data.getParcelableExtra("reply");
                // An OK result with no reply does nothing; parentReply and editingReply keep their
                // values.
                if (newReply == null) {
                    return;
                }
                // editingReply null means the result is a new reply, not an edit.
                if (editingReply == null) {
                    if (parentReply != null) {
                        // 找到被回复的回复所在的一级回复
                        TopicReply topReply = null;
                        // Finds the top-level reply that owns the parent: either the parent itself
                        // or the top-level reply whose sub-replies contain it. If the parent is
                        // not among the loaded replies, the new reply is not added to the list.
                        TopicReply target = null;
                        for (TopicReply reply : replies) {
                            if (reply.getId() == parentReply.getId()) {
                                topReply = reply;
                                target = reply;
                                break;
                            }
                            List<TopicReply> subReplies = reply.getSecond_data();
                            if (subReplies != null) {
                                for (TopicReply subReply : subReplies) {
                                    if (subReply.getId() == parentReply.getId()) {
                                        target = subReply;
                                        break;
                                    }
                                }
                                if (target != null) {
                                    topReply = reply;
                                    break;
                                }
                            }
                        }
                        if (topReply != null) {
                            // Answering a sub-reply records whom it answers, so the row can show
                            // it; answering the top-level reply itself sets no replyTo.
                            if (!target.equals(topReply)) {
                                TopicReply replyTo = new TopicReply();
                                replyTo.setReplyToUid(parentReply.getCreater_id());
                                replyTo.setReplyToPuid(parentReply.getCreaterPuid());
                                replyTo.setReplyToName(parentReply.getCreater_name());
                                newReply.setReplyTo(replyTo);
                            }
                            // The new reply is appended to the top-level reply's sub-replies, with
                            // the list created when missing.
                            if (topReply.getSecond_data() == null) {
                                topReply.setSecond_data(new ArrayList<>());
                            }
                            topReply.getSecond_data().add(newReply);
                        }
                    } else {
                        // A top-level reply is added and sorted, so its position follows the
                        // pinned flag and the current order.
                        replies.add(newReply);
                        sortReplies();
                    }
                    // Only top-level replies raise the notice's reply count.
                    if (parentReply == null) {
                        notice.setReply_count(notice.getReply_count() + 1);
                    }
                    replyListAdapter.notifyDataSetChanged();
                    parentReply = null;
                    replyInput.setHint(getString(R.string.topic_review));
                    // When every page was loaded, the footer and sort and praise sections are
                    // updated for the new size; otherwise load-more stays enabled.
                    if (!useFirstPage) {
                        listFooter.setLoadMoreEnable(false);
                        if (replies.size() == 0) {
                            listFooter.setNoMoreText(getString(R.string.something_xuexitong_NoCommentsFound));
                            noticeAdapter.setReplyOrderVisibility(View.GONE);
                            if (notice.getPraise_users() == null || notice.getPraise_users().isEmpty()) {
                                noticeAdapter.setPraiseVisibility(View.GONE);
                            }
                        } else {
                            postScrollCheck();
                            noticeAdapter.setPraiseVisibility(View.VISIBLE);
                            if (noticeAdapter.secondItem != null) {
                                if (replies.size() > 1) {
                                    noticeAdapter.secondItem.setReplyOrderVisiable(View.VISIBLE);
                                } else {
                                    noticeAdapter.secondItem.setReplyOrderVisiable(View.GONE);
                                }
                            }
                        }
                    } else {
                        listFooter.setLoadMoreEnable(true);
                    }
                } else {
                    // An edit copies content, images, update text and mentions into the reply
                    // already in the list, so no reload is needed.
                    editingReply.setContent(newReply.getContent());
                    editingReply.setImg_data(newReply.getImg_data());
                    editingReply.setUpdateText(newReply.getUpdateText());
                    editingReply.setAtTo(newReply.getAtTo());
                    // Attachments are replaced only when the edit returned some, so an empty
                    // result keeps the old ones.
                    if (newReply.getAttachment() != null && newReply.getAttachment().size() > 0) {
                        editingReply.setAttachment(newReply.getAttachment());
                    }
                    replyListAdapter.notifyDataSetChanged();
                    replyInput.setHint(getString(R.string.topic_review));
                    editingReply = null;
                    parentReply = null;
                }
                // Flowers are fetched again so a new reply's creator gets one too.
                initFlowers();
            } else {
                // Cancel or any other result clears the reply target and edit state and restores
                // the plain hint.
                replyInput.setHint(getString(R.string.topic_review));
                editingReply = null;
                parentReply = null;
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND && resultCode == Activity.RESULT_OK) {
            // A friend request may change what the rows show, so the list is redrawn.
            replyListAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_MODIFY_NOTICE && resultCode == Activity.RESULT_OK) {
            // After the notice is edited, the readers list returns, or a reply, forward or
            // approval is sent, the detail is reloaded from the server.
            loadNoticeDetail();
        } else if (requestCode == REQUEST_READ_LIST && resultCode == Activity.RESULT_OK) {
            loadNoticeDetail();
        } else if (requestCode == REQUEST_EDIT_NOTICE && resultCode == Activity.RESULT_OK) {
            loadNoticeDetail();
        } else if (requestCode == REQUEST_EDIT_NOTICE_PERSONS && resultCode == Activity.RESULT_OK) {
            loadNoticeDetail();
        } else if (requestCode == REQUEST_FORWARD_NOTICE && resultCode == Activity.RESULT_OK) {
            loadNoticeDetail();
        } else if (requestCode == REQUEST_APPROVE_NOTICE && resultCode == Activity.RESULT_OK) {
            loadNoticeDetail();
        }
    }

    /**
     * Orders replies with pinned ones first, then by create time. An orders value of 0 puts older
     * replies first, and any other value puts newer replies first. Replies with equal top values
     * and times compare as equal, so the stable sort keeps their existing relative order.
     */
    private void sortReplies() {
        if (replies == null) {
            return;
        }
        Comparator<TopicReply> comparator = new Comparator<TopicReply>() {

            @Override
            public int compare(TopicReply o1, TopicReply o2) {
                int top1 = o1.getTop();
                int top2 = o2.getTop();
                if (top1 == top2) {
                    if (replyOrder.getOrders() == 0) {
                        return Long.compare(o1.getCreate_time(), o2.getCreate_time());
                    }
                    return Long.compare(o2.getCreate_time(), o1.getCreate_time());
                }
                // Reversing the arguments puts the larger top value first. For example, o1 with
                // top 1 and o2 with top 0 gives Integer.compare(0, 1) = -1, so o1 comes first.
                return Integer.compare(top2, top1);
            }
        };
        Collections.sort(replies, comparator);
    }

    /**
     * Praises or unpraises one reply (object type 1 in the url): 1 when isPraise is 0, otherwise
     * -1. A fast second tap is ignored, and the result callback updates the reply locally.
     */
    private void togglePraiseReply(TopicReply reply) {
        if (CommonUtils.isFastClick()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_REPLY_PRAISE);

        String url = ApiUrls.addOrCancelPraise(activity, 1, "" + reply.getId(), reply.getIsPraise() == 0 ? 1 : -1);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_REPLY_PRAISE, args, new ReplyPraiseLoaderCallback(reply));
    }

    /**
     * Starts editing a reply in the separate editor; replies with images open it in image mode so
     * they stay editable.
     */
    private void editReply(TopicReply reply, int index) {
        setReplyingInline(true);
        editingReply = reply;

        List<TopicImage> img_data = reply.getImg_data();
        if (img_data != null && img_data.size() > 0) {
            openReplyEditorWithType(INPUT_TYPE_IMAGE);
        } else {
            openReplyEditorWithType(0);
        }
    }

    private void setReplyingInline(boolean inline) {
        replyingInline = inline;
    }

    /**
     * Shows the saved draft for this notice: the stored text becomes the hint, and the number of
     * stored images shows as a badge. No draft, a blank text or no images fall back to the plain
     * hint and a hidden badge.
     */
    private void refreshInputDraft() {
        // Drafts are keyed by "notice_" plus the notice id, so each notice has its own draft.
        String via = "notice_" + noticeId;
        Map<String, String> draft = draftDao.findReplies(via);
        if (draft != null) {
            String replyContent = draft.get("replyContent");
            if (StringUtils.isBlank(replyContent)) {
                replyInput.setHint(getString(R.string.topic_review));
            } else {
                replyInput.setHint(replyContent);
            }

            String images = draft.get("images");

            // Counts only non-empty entries of the stored JSON string list. For example, ["a.jpg",
            // "", "b.jpg"] gives 2. JSON that fails to parse is printed and counts as 0.
            int count = 0;
            if (!StringUtils.isEmpty(images)) {
                try {
                    List<String> imageUrls = GsonProvider.getGson()
                            .fromJson(images, new TypeToken<List<String>>() {
                            }.getType());
                    if (imageUrls != null && !imageUrls.isEmpty()) {
                        for (String url : imageUrls) {
                            if (StringUtils.isEmpty(url)) {
                                continue;
                            }
                            count += 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (count > 0) {
                imageCountView.setText("" + count);
                imageCountView.setVisibility(View.VISIBLE);
            } else {
                imageCountView.setVisibility(View.GONE);
                imageCountView.setText("");
            }
        } else {
            replyInput.setHint(getString(R.string.topic_review));
            imageCountView.setVisibility(View.GONE);
            imageCountView.setText("");
        }
    }

    /**
     * Shows the praise count on the bottom bar, capped as "999+" above 999 and hidden for 0 or
     * less. For example, 1000 shows "999+" and 12 shows "12".
     */
    private void updatePraiseCount(int count) {
        if (count > 0) {
            if (count > 999) {
                praiseCountView.setText("999+");
            } else {
                praiseCountView.setText("" + count);
            }
            praiseCountView.setVisibility(View.VISIBLE);
        } else {
            praiseCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Appends recipients to the given selection by type: people (1), groups (2), departments (3),
     * classes (4). People with a null name or puid are skipped, and unlike the reply flows the
     * current user is not removed.
     */
    private void fillRecipients(ArrayList<NoticePersonnelInfo> receiverArray, SelPersonInfo selPersonInfoCs) {
        List<ContactPersonInfo> list_person = new ArrayList<>();
        List<Group> list_group = new ArrayList<>();
        List<ContactsDepartmentInfo> list_dept = new ArrayList<>();
        List<Clazz> list_clazz = new ArrayList<>();
        for (int i = 0; i < receiverArray.size(); i++) {
            NoticePersonnelInfo personnelInfo = receiverArray.get(i);
            String name = personnelInfo.getName();
            String puid = personnelInfo.getPuid();
            int type = personnelInfo.getType();
            String circleId = personnelInfo.getCircleId();
            String deptId = personnelInfo.getDeptId();
            String clazzId = personnelInfo.getClazzId();

            if (type > 0) {
                if (type == 1) {
                    if (name == null || puid == null) {
                        continue;
                    }
                    ContactPersonInfo personInfoBean = new ContactPersonInfo();
                    personInfoBean.setName(name);
                    personInfoBean.setPuid(puid);
                    list_person.add(personInfoBean);
                } else if (type == 2) {
                    Group group = new Group();
                    group.setName(name);
                    group.setId(circleId);
                    list_group.add(group);
                } else if (type == 3) {
                    ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
                    departmentInfo.setName(name);
                    departmentInfo.setId(deptId);
                    list_dept.add(departmentInfo);
                } else if (type == 4) {
                    Clazz clazz = new Clazz();
                    clazz.name = name;
                    clazz.id = clazzId;
                    list_clazz.add(clazz);
                }
            }
        }
        selPersonInfoCs.list_person.addAll(list_person);
        selPersonInfoCs.list_group.addAll(list_group);
        selPersonInfoCs.list_dept.addAll(list_dept);
        selPersonInfoCs.list_clazz.addAll(list_clazz);
    }

    /**
     * Reports the page state to the screen-cast controller for this notice's idCode. Status 1 is
     * sent once per fragment; any other status is sent every time.
     */
    private void reportNoticeStatus(NoticeInfo notice, int status) {
        if (status == 1) {
            if (pageReported) {
                return;
            }
            ScreenCastController2.getInstance().sendChapterPage(getContext(), notice.getIdCode(), status);
            pageReported = true;
        } else {
            ScreenCastController2.getInstance().sendChapterPage(getContext(), notice.getIdCode(), status);
        }
    }

    /**
     * Shared by the notice body view and the adapters, so approval, edit and readers actions
     * behave the same from either place.
     */
    private ViewNoticeBody.NoticeBodyListener noticeBodyListener = new ViewNoticeBody.NoticeBodyListener() {

        // The readers screen returns under REQUEST_READ_LIST, and a RESULT_OK reloads the detail.
        @Override
        public void onReaderCountClick() {
            Intent intent = new Intent(getActivity(), NoticeReadersActivity.class);
            intent.putExtra("notice", notice);
            startActivityForResult(intent, REQUEST_READ_LIST);
        }

        @Override
        public void onReplyOrderClick() {
            toggleReplyOrder();
        }

        @Override
        public void onPraiseClick() {
            togglePraise();
        }

        // Opens the editor for the notice's creator only, and only for source types up to 4002;
        // homework mode never edits. Topic-discussion mode uses its own editor.
        @Override
        public void onEditClick() {
            if (AccountManager.getInstance().getCurrentAccount().getPuid()
                    .equals("" + notice.getCreaterPuid()) && notice.getSourceType() <= 4002) {
                if (viewMode == CommonCodes.FROM_HOMEWORK) {
                    return;
                }
                Intent createIntent;
                if (viewMode == CommonCodes.FROM_TOPIC_DISCUSSION) {
                    createIntent = new Intent(activity, TopicDiscussionActivity.class);
                } else {
                    createIntent = new Intent(activity, CreateNoticeActivity2.class);
                }
                SelPersonInfo selPersonInfo = new SelPersonInfo();
                SelPersonInfo selPersonInfoCs = new SelPersonInfo();
                // isN is true when send_sign is 1 and status is 1; it is passed on as
                // "isRetracement" and decides whether large recipient lists are cleared.
                boolean isN;
                if (notice != null && notice.getSend_sign() == 1 && notice.getStatus() == 1) {
                    isN = true;
                } else {
                    isN = false;
                }
                if (notice != null && notice.getReceiverArray() != null) {
                    fillRecipients(notice.getReceiverArray(), selPersonInfo);
                    // When isN is true and a list has more than 19 entries, the prefilled
                    // selection is emptied. For example, 25 receivers give an empty To selection,
                    // while 10 are kept.
                    if (isN && notice.getReceiverArray().size() > 19) {
                        selPersonInfo.clear();
                    }
                }
                if (notice != null && notice.getTocc() != null) {
                    fillRecipients(notice.getTocc(), selPersonInfoCs);
                    if (isN && notice.getTocc().size() > 19) {
                        selPersonInfoCs.clear();
                    }
                }
                createIntent.putExtra("selPersonInfo", selPersonInfo);
                createIntent.putExtra("selPersonInfoCs", selPersonInfoCs);
                createIntent.putExtra("notice", notice);
                // Recipients cannot be changed in this edit; "isShowCs" 1 is passed to the editor.
                createIntent.putExtra("canChangeReceiver", false);
                createIntent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.MODE_EDIT_NOTICE);
                createIntent.putExtra("isShowCs", 1);
                createIntent.putExtra("isRetracement", isN);
                startActivityForResult(createIntent, REQUEST_MODIFY_NOTICE);
            }
        }

        // Asks for confirmation before withdrawing the notice; DialogManager gets the dialog as
        // well.
        @Override
        public void onRecallClick() {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice();
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            DialogManager.getInstance().addDialog(dialog);
        }

        // Same reset as the load-all layout: paging restarts at page 1 and the highlighted target
        // is dropped.
        @Override
        public void onLoadAllClick() {
            refreshReplies();
        }

        @Override
        public void onUnreadRemindClick() {
            Intent intent = new Intent(activity,
                    NoticeUnreadActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("notice", notice);
            bundle.putBoolean("read", false);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        // Agree and refuse build the same request from the caller's replyType and message, on the
        // shared loader id. Destroying first makes a second decision replace one still in flight.
        @Override
        public void onApproveAgree(final NoticeInfo info, int replyType, String message) {
            loaderManager.destroyLoader(LOADER_NOTICE_ACTION);
            String url = ApiUrls.updateNoticeApprove(getContext(), "" + info.getId(), info.getSourceType(), replyType, message);

            Bundle extras = new Bundle();
            extras.putString("apiUrl", url);
            loaderManager.initLoader(LOADER_NOTICE_ACTION, extras, new ApproveLoaderCallback(info));
            hideSoftInput();
        }

        @Override
        public void onApproveRefuse(final NoticeInfo info, int replyType, String message) {
            loaderManager.destroyLoader(LOADER_NOTICE_ACTION);
            String url = ApiUrls.updateNoticeApprove(getContext(), "" + info.getId(), info.getSourceType(), replyType, message);

            Bundle extras = new Bundle();
            extras.putString("apiUrl", url);
            loaderManager.initLoader(LOADER_NOTICE_ACTION, extras, new ApproveLoaderCallback(info));
            hideSoftInput();
        }

        // Forwards an approval. The selection holds info's type-1 CC people first, then the notice
        // creator, and carries the caller's message as "remark".
        @Override
        public void onApproveForward(NoticeInfo info, int replyType, String message) {
            SelPersonInfo selPersonInfo = new SelPersonInfo();
            ContactPersonInfo personInfo = new ContactPersonInfo();
            List<ContactPersonInfo> list = new ArrayList<>();

            personInfo.setName(ContactManager.getInstance(activity).getPuidRemarkOrDefault("" + notice.getCreaterPuid(), notice.getCreaterName()));
            personInfo.setPuid("" + notice.getCreaterPuid());
            list.add(personInfo);
            // Only people (type 1) from info's CC list are taken; groups and other types are left
            // out.
            if (info != null && info.getTocc() != null) {
                List<ContactPersonInfo> list_person = new ArrayList<>();

                for (int i = 0; i < info.getTocc().size(); i++) {
                    NoticePersonnelInfo personnelInfo = info.getTocc().get(i);
                    String nameCs = personnelInfo.getName();
                    String puidCs = personnelInfo.getPuid();
                    int typeCs = personnelInfo.getType();

                    if (typeCs == 1) {
                        ContactPersonInfo personInfoBean = new ContactPersonInfo();
                        personInfoBean.setName(nameCs);
                        personInfoBean.setPuid(puidCs);
                        list_person.add(personInfoBean);
                    }
                }
                selPersonInfo.list_person.addAll(list_person);
            }

            selPersonInfo.list_person.addAll(list);

            Intent intent = new Intent(activity, ForwardNoticeApproveActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.MODE_FORWARD_NOTICE);
            // Prefers the copy mergeApproveNotice made before it cleared the body, so the forward
            // keeps the content; its approveStatus is set to 0 first.
            if (originalNotice != null) {
                originalNotice.setApproveStatus(0);
                bundle.putParcelable("replyNotice", originalNotice);
            } else {
                bundle.putParcelable("replyNotice", notice);
            }
            bundle.putBoolean("canChangeReceiver", true);
            bundle.putString("title", notice.getTitle());
            bundle.putParcelable("selPersonInfo2", selPersonInfo);
            bundle.putString("remark", message);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_APPROVE_NOTICE);
        }

        // Focuses the opinion field and, when the keyboard is hidden, forces it open. Focus is
        // requested again after 300 ms, once the keyboard is up.
        @Override
        public void onOpinionInputTouch(final EditText editText) {

            editText.requestFocus();
            if (!isKeyboardVisible()) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText.requestFocus();
                    }
                }, 300);
            }
        }

    };

    /**
     * Handles the bottom-bar views and the reload view; the title buttons and layouts go to
     * onClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            if (id == R.id.btnLeft) {
                activity.onBackPressed();
            } else if (id == R.id.viewReload) {
                reloadView.setVisibility(View.GONE);
                loadNoticeDetail();
            } else if (v == praiseButton) {
                togglePraise();
            } else if (v == shareButton) {
                forwardNotice();
            } else if (v == replyInput) {
                lineView.setVisibility(View.GONE);
                openReplyEditor();
            } else if (v == imageSelectButton) {
                openReplyEditorWithType(INPUT_TYPE_IMAGE);
            } else if (v == smiliesButton) {
                openReplyEditorWithType(INPUT_TYPE_SMILIES);
            }
        }

    };

    /**
     * Sends an approval decision for one notice, which is the shown notice or one in its reply
     * list. The raw response is parsed on the loader's background thread, then applied on the main
     * thread.
     */
    private final class ApproveLoaderCallback implements LoaderManager.LoaderCallbacks<Result>, DataLoader.OnCompleteListener {

        private NoticeInfo info;

        public ApproveLoaderCallback(NoticeInfo info) {
            this.info = info;
        }

        @NonNull
        @Override
        public Loader<Result> onCreateLoader(int id, @Nullable Bundle args) {
            loadingView.setVisibility(View.VISIBLE);
            DataLoader loader = new DataLoader(getContext(), args);
            loader.setOnCompleteListener(this);
            return loader;
        }

        @Override
        public void onLoadFinished(@NonNull Loader<Result> loader, Result data) {
            onResultLoaded(loader, data);
        }

        /**
         * Any message, from success or failure alike, is shown and the activity is closed. A
         * status of 1 then resets approveStatus on the notice, and the body or the adapter
         * redraws, whichever holds it.
         */
        public void onResultLoaded(@NonNull Loader<Result> loader, Result result) {
            loadingView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(result.getMessage())) {
                ToastUtils2.showToast(getContext(), result.getMessage());
                activity.finish();
            }
            if (result.getStatus() == 1) {
                info.setApproveStatus(0);
            }
            // An identity check: the body view shows the main notice, and the adapter rows show
            // the others.
            if (info == notice) {
                noticeBodyView.setData(notice);
            } else {
                noticeAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Runs off the main thread. A result of 1 sets status 1 and the success message; anything
         * else keeps the default status with the error message. A body that parses to null leaves
         * the result as it was.
         */
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            Type type = new TypeToken<TData<String>>() {
            }.getType();
            Gson gson = GsonProvider.getGson();
            String rawData = result.getRawData();
            TData<String> jsonData = gson.fromJson(rawData, type);
            if (jsonData != null) {
                if (jsonData.getResult() == 1) {
                    result.setStatus(1);
                    result.setData(jsonData);
                    result.setMessage(jsonData.getMsg());
                } else {
                    result.setMessage(jsonData.getErrorMsg());
                }
            }
        }

        @Override
        public void onLoaderReset(@NonNull Loader<Result> loader) {
        }
    }

    /**
     * Applies a reply praise result to the reply the request was made for.
     */
    private final class ReplyPraiseLoaderCallback implements LoaderManager.LoaderCallbacks<TData<PraiseReplyResult>> {
        TopicReply reply;

        ReplyPraiseLoaderCallback(TopicReply r) {
            reply = r;
        }

        @Override
        public Loader<TData<PraiseReplyResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_PRAISE) {
                return new DepDataLoader<>(
                        activity, args, PraiseReplyResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<PraiseReplyResult>> loader, TData<PraiseReplyResult> data) {
            // Destroyed at once so this result is not delivered again to the callback later.
            loaderManager.destroyLoader(LOADER_REPLY_PRAISE);
            // On success the flag and count are flipped locally without a reload. For example, an
            // unpraised reply with 4 praises becomes praised with 5.
            if (data.getResult() == 1) {
                if (reply.getIsPraise() == 0) {
                    reply.setIsPraise(1);
                    reply.setPraiseCount(reply.getPraiseCount() + 1);
                    replyListAdapter.notifyDataSetChanged();
                } else {
                    reply.setIsPraise(0);
                    reply.setPraiseCount(reply.getPraiseCount() - 1);
                    replyListAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<PraiseReplyResult>> loader) {
        }
    }

    /**
     * 删除回复
     */
    private class ReplyDeleteLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {
        /**
         * The reply the delete was sent for; after success it is found by id among top-level
         * replies, then among their sub-replies.
         */
        private TopicReply targetReply;

        public ReplyDeleteLoaderCallback(TopicReply reply) {
            this.targetReply = reply;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_DELETE) {
                return new DepDataLoader<>(
                        activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> l,
                                   TData<String> data) {
            loaderManager.destroyLoader(LOADER_REPLY_DELETE);
            loadingView.setVisibility(View.GONE);

            if (data.getResult() == 1) {
                ToastUtils2.showToast(activity, data.getMsg());
                // 从列表中将该留言清除
                for (int i = 0; i < replies.size(); i++) {
                    // A top-level match is removed and, when every page is loaded, the footer and
                    // the sort and praise sections are updated for the new size. The method
                    // returns after the first match.
                    TopicReply reply = replies.get(i);
                    if (reply.getId() == targetReply.getId()) {
                        replies.remove(i);

                        // When pages remain, load-more stays enabled so the list can still grow to
                        // fill the gap.
                        if (!useFirstPage) {
                            listFooter.setLoadMoreEnable(false);

                            if (replies.size() == 0) {
                                noticeAdapter.setReplyOrderVisibility(View.GONE);
                                listFooter.setNoMoreText("");
                                if (notice.getPraise_users() == null
                                        || notice.getPraise_users().isEmpty()) {
                                    noticeAdapter.setPraiseVisibility(View.GONE);
                                }
                            } else {

                                if (replies.size() > 1) {
                                    noticeAdapter.setReplyOrderVisibility(View.VISIBLE);
                                } else {
                                    noticeAdapter.setReplyOrderVisibility(View.GONE);
                                }

                                postScrollCheck();
                            }
                        } else {
                            listFooter.setLoadMoreEnable(true);
                        }
                        replyListAdapter.notifyDataSetChanged();
                        return;
                    } else {
                        // For a reply that does not match, its sub-replies are searched; the first
                        // match is removed and the search stops.
                        for (int j = 0; reply.getSecond_data() != null && j < reply.getSecond_data().size(); j++) {
                            if (reply.getSecond_data().get(j).getId() == targetReply.getId()) {
                                reply.getSecond_data().remove(j);
                                replyListAdapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            } else {
                // Server error text, or a fixed message when it is empty.
                String errorText = data.getErrorMsg();
                if (StringUtils.isEmpty(errorText)) {
                    errorText = "抱歉，回复删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showToast(activity, errorText);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> loader) {
        }
    }

    /**
     * 加载回复列表
     */
    private class ReplyListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<TopicReply>> {

        /**
         * Merges one page of replies into the list, removing ids already present, then sorts,
         * fetches flowers and decides whether more pages remain. In reply-message mode it also
         * scrolls to the target once and ends its part of a pull-to-refresh.
         */
        @Override
        public Loader<TDataList<TopicReply>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_LIST) {
                return new DataListLoader<>(
                        activity, args, TopicReply.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<TopicReply>> loader,
                                   TDataList<TopicReply> jsonData) {
            // Destroyed so the next page request builds a new loader with the new url.
            loaderManager.destroyLoader(LOADER_REPLY_LIST);
            listFooter.reset();

            if (jsonData.getResult() == 1) {

                int page = jsonData.getData().getPage();
                // In location mode the load-all control shows when the page holding the target is
                // not page 1, since earlier replies are then missing.
                if (viewMode == CommonCodes.FROM_REPLY_MESSAGE && replyToLoaded) {// 定位至某个回复
                    if (page == 1) {
                        noticeAdapter.setLoadAllVisibility(View.GONE);
                    } else {
                        noticeAdapter.setLoadAllVisibility(View.VISIBLE);
                    }
                }
                // Cleared after the first response, so later pages are fetched without "replyTo".
                replyToLoaded = false;

                List<TopicReply> list = jsonData.getData().getList();
                // An empty page means no more pages; nothing is added.
                if (list == null || list.isEmpty()) {
                    useFirstPage = false;
                } else {
                    // 刷新清空列表
                    if (refreshing) {
                        // During a refresh the old replies are cleared only now, when new ones
                        // have arrived, so the list stays filled while the request runs.
                        refreshing = false;
                        replies.clear();
                    }

                    if (replies.isEmpty()) {
                        allReplyCount = jsonData.getData().getAllCount();
                    }

                    // Moves paging on. For example, replyPage 2 of 3 becomes 3 with more to come;
                    // replyPage 3 of 3 stops paging.
                    int pageCount = jsonData.getData().getPageCount();
                    if (replyPage >= pageCount) {
                        useFirstPage = false;
                    } else {
                        useFirstPage = true;
                        replyPage += 1;
                    }

                    // Removes incoming replies whose id is already shown, such as one just posted
                    // locally, taking out the first match for each existing reply.
                    for (int j = 0; j < replies.size(); j++) {
                        TopicReply tempReply = replies.get(j);
                        for (int k = 0; k < list.size(); k++) {
                            TopicReply re = list.get(k);
                            if (tempReply.getId() == re.getId()) {
                                list.remove(k);
                                break;
                            }
                        }
                    }
                    // Trims the content of replies already in the list; the page being added is
                    // trimmed when the next page arrives.
                    for (int i = 0; i < replies.size(); i++) {
                        TopicReply tempReply = replies.get(i);
                        String replyCotent = tempReply.getContent();
                        if (!StringUtils.isBlank(replyCotent)) {
                            tempReply.setContent(replyCotent.trim());
                        }
                    }
                    attachLiveIds(list);

                    replies.addAll(list);
                    sortReplies();
                    replyListAdapter.notifyDataSetChanged();
                    // Flowers are loaded again for all creators, including the new page's.
                    initFlowers();
                    if (viewMode == CommonCodes.FROM_REPLY_MESSAGE && replyId != 0) {
                        if (replies.size() > 0 && !scrolledToReply) {
                            scrolledToReply = true;
                            // The target row's adapter position comes from the notice's own reply
                            // entries plus replyIndex plus 1. For example, 0 notice replies and
                            // replyIndex 3 give position 4; setSelection(5) runs after 300 ms and
                            // scrollToReply(5) 200 ms after that.
                            int count = notice.getReply() == null ? 0
                                    : notice.getReply().size();
                            final int position = count + replyIndex + 1;
                            // The selection and scroll run only when the position exists in the
                            // adapter.
                            if (position >= 0
                                    && position < topicListView
                                    .getAdapter().getCount()) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        topicListView
                                                .setSelection(position + 1);
                                        handler.postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                scrollToReply(position + 1);
                                            }

                                        }, 200);
                                    }

                                }, 300);
                            }
                        } else if (replies.isEmpty()) {
                        }
                    }
                }

                if (!useFirstPage) {
                    loadAllLayout.setVisibility(View.GONE);
                    // 隐藏加载全部控件
                    if (replies.size() >= allReplyCount) {
                        // The load-all control is hidden only once every reply the server counted
                        // is loaded.
                        noticeAdapter.setLoadAllVisibility(View.GONE);
                    }

                    // All pages are loaded, so load-more is turned off and the sort and praise
                    // sections follow the final size; a single reply hides the sort control.
                    listFooter.setLoadMoreEnable(false);

                    if (replies.size() == 0) {
                        if (noticeAdapter.secondItem != null) {
                            noticeAdapter.secondItem.setReplyOrderVisiable(View.GONE);
                        }

                        listFooter.setNoMoreText("");

                        if (notice.getPraise_users() == null
                                || notice.getPraise_users().isEmpty()) {
                            noticeAdapter.setPraiseVisibility(View.GONE);
                        }
                    } else {
                        noticeAdapter.setPraiseVisibility(View.VISIBLE);
                        if (replies.size() > 1) {
                            if (noticeAdapter.secondItem != null) {
                                noticeAdapter.secondItem.setReplyOrderVisiable(View.VISIBLE);
                            }
                        } else {
                            if (noticeAdapter.secondItem != null) {
                                noticeAdapter.secondItem.setReplyOrderVisiable(View.GONE);
                            }
                        }

                        postScrollCheck();
                    }
                } else {
                    listFooter.setLoadMoreEnable(true);
                }
            } else {
                String errorText = jsonData.getMsg();
                if (StringUtils.isEmpty(errorText)) {
                    errorText = "评论加载失败";
                }
                ToastUtils2.showToast(activity, errorText);
            }

            // The list half of the refresh handshake: it records that the list has arrived, and
            // ends the refresh if the detail load has already finished.
            if (pullRefreshing) {
                listLoaded = true;
                if (pendingRefreshDone) {
                    pullRefreshing = false;
                    pendingRefreshDone = false;
                    listLoaded = false;

                    topicListView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<TopicReply>> loader) {
        }

    }

    /**
     * Callback for the notice praise request. On success it flips the notice's praise state, count
     * and praiser list locally and updates the icon, counts and praise section.
     */
    private final class NoticePraiseTask implements TaskCallback {

        @Override
        public void onPreExecute() {
            praiseInProgress = true;
        }

        @Override
        public void onUpdateProgress(Object message) {
        }

        @Override
        public void onPostExecute(Object data) {
            // A result that arrives after the fragment is removed is ignored.
            if (!isAdded()) {
                return;
            }
            TData<?> jsonData = (TData<?>) data;

            if (jsonData.getResult() == 1) {

                // Praising adds the current user at the front of the praiser list, with the puid
                // parsed as an int. Unpraising removes the first entry whose puid matches.
                if (notice.getIsPraise() == 0) {
                    notice.setIsPraise(1);
                    notice.setPraise_count(notice.getPraise_count() + 1);
                    PraiseUser praiseUser = new PraiseUser();
                    praiseUser.setPuid(Integer.parseInt(AccountManager.getInstance()
                            .getCurrentAccount().getPuid()));
                    praiseUser.setUname(AccountManager.getInstance()
                            .getCurrentAccount().getName());
                    List<PraiseUser> praiseUsers = notice.getPraise_users();
                    if (praiseUsers == null) {
                        praiseUsers = new ArrayList<PraiseUser>();
                        notice.setPraise_users(praiseUsers);
                    }
                    praiseUsers.add(0, praiseUser);
                } else {
                    notice.setIsPraise(0);
                    notice.setPraise_count(notice.getPraise_count() - 1);
                    List<PraiseUser> praiseUsers = notice.getPraise_users();
                    if (praiseUsers != null) {
                        for (int i = 0; i < praiseUsers.size(); i++) {
                            PraiseUser pu = praiseUsers.get(i);
                            if (("" + pu.getPuid())
                                    .equals(AccountManager
                                            .getInstance()
                                            .getCurrentAccount()
                                            .getPuid())) {
                                praiseUsers.remove(i);
                                break;
                            }
                        }
                    }
                }
                if (notice.getIsPraise() == 0) {
                    praiseButton
                            .setCompoundDrawablesWithIntrinsicBounds(
                                    activity.getResources()
                                            .getDrawable(
                                                    R.drawable.group_unpraise), null,
                                    null, null);
                } else {
                    praiseButton
                            .setCompoundDrawablesWithIntrinsicBounds(activity
                                            .getResources().getDrawable(
                                                    R.drawable.group_praised), null, null,
                                    null);
                }
                replyListAdapter.notifyDataSetChanged();
                // The praise section shows while there is any praiser or any reply, and hides
                // otherwise.
                if (notice.getPraise_users() != null && !notice.getPraise_users().isEmpty()
                        || (replies != null && !replies.isEmpty())) {
                    noticeAdapter.setPraiseVisibility(View.VISIBLE);
                } else {
                    noticeAdapter.setPraiseVisibility(View.GONE);
                }
                noticeBodyView.setPraiseState(notice.getIsPraise());
                noticeBodyView.setPraiseCount(notice.getPraise_count());
                updatePraiseCount(notice.getPraise_count());

            } else {
                // A failure keeps the old state, so the fallback text is picked from the current
                // isPraise.
                String errorText = jsonData.getErrorMsg();
                if (StringUtils.isEmpty(errorText)) {
                    if (notice.getIsPraise() == 0) {
                        errorText = "点赞失败了";
                    } else {
                        errorText = "取消点赞失败了";
                    }
                }
                ToastUtils2.showToast(activity,
                        errorText);
            }
            // Cleared last, so a new praise request can start only after this result is handled.
            praiseInProgress = false;
        }
    }

    /**
     * Handles the withdraw response. On success the notice is marked with status 1 and returned to
     * the caller as the activity result before the activity closes.
     */
    private final class NoticeRecallLoaderCallback implements
            LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTICE_RECALL) {
                return new DepDataLoader<>(
                        activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(
                Loader<TData<NoticeInfo>> loader,
                TData<NoticeInfo> jsonData) {
            loaderManager.destroyLoader(LOADER_NOTICE_RECALL);
            loadingView.setVisibility(View.GONE);

            if (jsonData.getResult() == 1) {
                NoticeInfo data = jsonData.getData();

                // A logo from the server replaces the local one only when it is not empty.
                notice.setStatus(1);
                if (data != null && !TextUtils.isEmpty(data.getLogo())) {
                    notice.setLogo(data.getLogo());
                }
                Intent result = new Intent();
                result.putExtra("notice", notice);

                activity.setResult(Activity.RESULT_OK, result);
                activity.finish();

                ToastUtils2.showToast(activity, jsonData.getMsg());
            } else {
                ToastUtils2.showToast(activity,
                        jsonData.getErrorMsg());
            }

        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeInfo>> loader) {
        }

    }

    /**
     * 加载通知详情
     */
    private class NoticeDetailLoaderCallback implements
            LoaderManager.LoaderCallbacks<TMsg<NoticeInfo>> {

        /**
         * Handles the notice detail response. It picks between a live notice, a deleted notice, a
         * cached copy from the database and a load error, then ends its part of a pull-to-refresh.
         */
        @Override
        public Loader<TMsg<NoticeInfo>> onCreateLoader(int id,
                                                       Bundle args) {
            if (id == LOADER_NOTICE_DETAIL) {
                return new MsgLoader<>(
                        activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(
                Loader<TMsg<NoticeInfo>> loader,
                TMsg<NoticeInfo> jsonData) {
            // Destroyed so the next loadNoticeDetail call builds a new request.
            loaderManager.destroyLoader(LOADER_NOTICE_DETAIL);
            loadingView.setVisibility(View.GONE);

            if (jsonData.getResult() == 1) {
                NoticeInfo info = jsonData.getMsg();
                if (info != null) {
                    // Runs on each successful load; reportNoticeStatus sends status 1 only the
                    // first time.
                    reportNoticeStatus(info, 1);
                    setupScreenCast(info);
                    // Builds a reduced copy for the local database and list cache; images,
                    // receiver names and replies are stored as JSON strings.
                    NoticeInfo temp = new NoticeInfo();
                    temp.setId(info.getId());
                    temp.setTitle(info.getTitle());
                    temp.setContent(info.getContent());
                    Gson imgGson = GsonFactory.getGson();
                    List<TopicImage> imgs = info.getImgs();
                    temp.setImgStr(imgGson.toJson(imgs));
                    temp.setCreaterPuid(info.getCreaterPuid());
                    Gson toNameGson = GsonProvider.getGson();
                    List<String> toNames = info.getToNames();
                    temp.setToNamesStr(toNameGson.toJson(toNames));
                    temp.setCreaterName(info.getCreaterName());
                    temp.setSend_sign(info.getSend_sign());
                    Gson replyGson = GsonFactory.getGson();
                    ArrayList<NoticeInfo> reply = info.getReply();
                    temp.setReplyStr(replyGson.toJson(reply));
                    temp.setSourceType(info.getSourceType());
                    temp.setIdCode(info.getIdCode());
                    temp.setTag(info.getTag());
                    temp.setAttachment(info.getAttachment());
                    temp.setInsertTime(info.getInsertTime());
                    temp.setCount_all(info.getCount_all());
                    temp.setCount_read(info.getCount_read());
                    temp.setLogo(info.getLogo());
                    temp.setLetterMode(info.getLetterMode());
                    // Saved as read, since the notice is on screen now; markNoticeRead then tells
                    // the server.
                    if (info.getIsread() == 0) {
                        temp.setIsread(1);
                    } else {
                        temp.setIsread(info.getIsread());
                    }
                    noticeDbManager.save(temp);
                    noticeCacheManager.saveNotice(temp);

                    // The live notice replaces the one shown. If it has no folder, the folder from
                    // the launch arguments is kept.
                    notice = info;
                    if (notice.getFolderId() == 0) {
                        notice.setFolderId(folderId);
                    }
                    reloadNoticeUi();
                    updateCollectButton();
                }
            } else if (jsonData.getResult() == -1) {
                // A result of -1 means the notice is gone. The cached copy is announced with event
                // code 1 and removed from the list cache and the database, then the screen is
                // cleared.
                if (!StringUtils.isBlank(jsonData.getErrorMsg())) {
                    ToastUtils2.showToast(
                            activity,
                            jsonData.getErrorMsg());
                }

                NoticeInfo cachedNotice = noticeCacheManager
                        .getNoticeById("" + noticeId);
                if (cachedNotice != null) {
                    EventBus.getDefault().post(new NoticeOperEvent(cachedNotice, 1));
                    noticeCacheManager.deleteNotice("" + noticeId);
                    noticeDbManager.deleteById("" + noticeId);
                }
                clearNotice();
            } else if (noticeDbManager != null && noticeDbManager.queryAll() != null && noticeDbManager.queryAll().size() != 0) {
                if (noticeId != 0) {
                    NoticeInfo info = noticeDbManager.findById("" + noticeId);
                    if (info != null) {
                        NoticeInfo temp = new NoticeInfo();
                        temp.setId(noticeId);
                        temp.setTitle(info.getTitle());
                        temp.setContent(info.getContent());
                        Type imgType = new TypeToken<ArrayList<TopicImage>>() {
                        }.getType();
                        Gson imgGson = GsonFactory.getGson();
                        String imgStr = info.getImgStr();
                        ArrayList<TopicImage> topicImages = imgGson.fromJson(imgStr, imgType);
                        temp.setImgs(topicImages);
                        Type replyType = new TypeToken<ArrayList<NoticeInfo>>() {
                        }.getType();
                        Gson replyGson = GsonFactory.getGson();
                        String replyStr = info.getReplyStr();
                        ArrayList<NoticeInfo> reply = replyGson.fromJson(replyStr, replyType);
                        temp.setReply(reply);
                        Type toNameType = new TypeToken<ArrayList<String>>() {
                        }.getType();
                        Gson toNameGson = GsonProvider.getGson();
                        String toNamesStr = info.getToNamesStr();
                        List<String> toNames = toNameGson.fromJson(toNamesStr, toNameType);
                        temp.setToNames(toNames);
                        temp.setCreaterPuid(info.getCreaterPuid());
                        temp.setCreaterName(info.getCreaterName());
                        temp.setSend_sign(info.getSend_sign());
                        temp.setSourceType(info.getSourceType());
                        temp.setIdCode(info.getIdCode());
                        temp.setTag(info.getTag());
                        temp.setAttachment(info.getAttachment());
                        temp.setInsertTime(info.getInsertTime());
                        temp.setCount_all(info.getCount_all());
                        temp.setCount_read(info.getCount_read());
                        temp.setLetterMode(info.getLetterMode());
                        temp.setIsread(info.getIsread());

                        notice = temp;

                        reloadNoticeUi();
                        updateCollectButton();
                    } else {
                        String errorText = jsonData.getErrorMsg();
                        if (StringUtils.isEmpty(errorText)) {
                            errorText = typeStr + "内容加载失败了";
                        }
                        ToastUtils2.showToast(
                                activity,
                                errorText);
                        clearNotice();
                    }
                }
            } else {
                // A result of -20 offers the reload view; other errors hide the reply input bar.
                // Both show a toast and clear the screen.
                if (jsonData.getResult() == -20) {
                    reloadView.setVisibility(View.VISIBLE);
                } else {
                    bottomBar.setVisibility(View.GONE);
                }

                String errorText = jsonData.getErrorMsg();
                if (StringUtils.isEmpty(errorText)) {
                    errorText = typeStr + "内容加载失败了";
                }
                ToastUtils2.showToast(activity, errorText);
                clearNotice();
            }
            if (pullRefreshing) {
                pendingRefreshDone = true;
                // With no notice left (cleared on error), no list load follows, so the refresh
                // is finished here.
                if (notice == null) {
                    pullRefreshing = false;
                    pendingRefreshDone = false;
                    listLoaded = false;
                    topicListView.onRefreshComplete();
                    return;
                }
                // Source types 4000 to 4002 never load a reply page, so the detail load ends the
                // refresh alone. Otherwise it ends here only if the list already arrived, and the
                // list callback ends it later if not.
                if (notice.getSourceType() == 4000 || listLoaded || notice.getSourceType() == 4001 || notice.getSourceType() == 4002) {
                    pullRefreshing = false;
                    pendingRefreshDone = false;
                    listLoaded = false;
                    topicListView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<NoticeInfo>> loader) {
        }

    }

    /**
     * Handles the pin or unpin response for a reply.
     */
    private final class ReplyTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeReplyTopResult>> {
        TopicReply reply;

        ReplyTopLoaderCallback(TopicReply r) {
            reply = r;
        }

        @Override
        public Loader<TData<NoticeReplyTopResult>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_TOP) {
                return new DepDataLoader<>(
                        activity, args, NoticeReplyTopResult.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeReplyTopResult>> loader, TData<NoticeReplyTopResult> data) {
            loaderManager.destroyLoader(LOADER_REPLY_TOP);
            if (data.getResult() == 1) {
                // With editingReply still set, its top flag flips between 0 and 1 and the list is
                // resorted; 0 becomes 1 and 1 becomes 0. If the editor flow cleared it, refreshing
                // is set so the next page request starts over.
                if (editingReply == null) {
                    refreshing = true;
                } else {
                    editingReply.setTop(1 - editingReply.getTop());
                    sortReplies();
                    replyListAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils2.showToast(activity, data.getErrorMsg());
            }
            loadingView.setVisibility(View.GONE);
            // Cleared whatever the outcome, so a later editor result is not taken for an edit of
            // this reply.
            editingReply = null;
        }

        @Override
        public void onLoaderReset(Loader<TData<NoticeReplyTopResult>> loader) {
        }
    }

    /**
     * 加载回复所在位置
     */
    private final class ReplyLocationLoaderCallback implements LoaderManager.LoaderCallbacks<TData<ReplyLocation>> {

        /**
         * Handles the reply-location response in reply-message mode: a success stores the target's
         * page and index and starts the notice load, a -1 leaves the screen, and any other result
         * offers a retry.
         */
        @Override
        public Loader<TData<ReplyLocation>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_REPLY_LOCATION) {
                return new DepDataLoader<>(
                        activity, args, ReplyLocation.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<ReplyLocation>> loader,
                                   TData<ReplyLocation> jsonData) {
            loaderManager.destroyLoader(LOADER_REPLY_LOCATION);
            loadingView.setVisibility(View.GONE);
            if (jsonData.getResult() == 1) {
                // Stores where the target reply is; the next page request asks for replyPage with
                // "replyTo", and the list callback uses replyIndex to scroll.
                replyToLoaded = true;
                replyIndex = jsonData.getData().getIndex();
                replyPage = jsonData.getData().getPage();
                // With a parcelled notice the UI is rebuilt, which starts paging at once;
                // otherwise the detail is loaded first and its callback rebuilds the UI.
                if (notice != null) {
                    reloadNoticeUi();
                } else {
                    loadNoticeDetail();
                }
                // Runs after the rebind above has already replaced the list, so it empties the new
                // list before any page arrives.
                replies.clear();
                reloadView.setOnClickListener(clickListener);
            } else if (jsonData.getResult() == -1) {
                // The target reply is gone: resultIntent records isDelete with both ids, and the
                // screen closes through onBackPressed.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDelete", true);
                bundle.putInt("replyId", replyId);
                bundle.putInt("msgId", msgId);
                resultIntent.putExtras(bundle);
                String errorText = jsonData.getErrorMsg();
                if (StringUtils.isEmpty(errorText)) {
                    errorText = "加载失败";
                }
                ToastUtils2.showToast(activity, errorText);
                getActivity().onBackPressed();
            } else {
                // The reload view now retries the location lookup instead of the detail load; a
                // later success puts clickListener back.
                reloadView.setVisibility(View.VISIBLE);
                reloadView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadReplyLocation();
                    }
                });
                String errorText = jsonData.getErrorMsg();
                if (StringUtils.isEmpty(errorText)) {
                    errorText = "加载失败";
                }
                ToastUtils2.showToast(activity, errorText);
            }
        }

        @Override
        public void onLoaderReset(Loader<TData<ReplyLocation>> loader) {
        }

    }
}
