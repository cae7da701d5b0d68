/*
 * Shows a paged feed of notes and group topics for a chosen list type, and doubles as the result
 * list of a search screen when a SearchCallback host is set. Each page comes from two sources:
 * NoteLoader first serves a locally cached copy, then a LoaderManager loader fetches the network
 * page, which replaces the cached first page once it arrives. Local unsynced notes and a
 * recommendation strip are merged into the same dynamicItems list that the adapter shows. The
 * paging state (page, lastUpdateTime, lastIndexId, loadedFromNet) is shared by every loader
 * callback; refreshList, onPullRefresh, search and the hide and attention callbacks reset it
 * before calling loadDynamicList again, while EventBus subscribers patch items in place when notes
 * or topics change elsewhere. The lifecycle order matters: onAttach fetches the singletons,
 * onCreateView builds the views and list headers, and onActivityCreated creates the adapter,
 * restores the title bar selection and starts the first load.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.ui.KeyboardUtils;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.MessageRefreshManager;
import com.elnoren.mobile.common.FromConstants;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicGroup;
import com.elnoren.mobile.group.DynamicNote;
import com.elnoren.mobile.group.DynamicPersonInfo;
import com.elnoren.mobile.group.DynamicRecommend;
import com.elnoren.mobile.group.DynamicRecommendList;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.DynamicTopic;
import com.elnoren.mobile.group.ForwardHistory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Group4Newest;
import com.elnoren.mobile.group.GroupRefreshNotifier;
import com.elnoren.mobile.group.GroupUnreadMessage;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.OperationAuth;
import com.elnoren.mobile.group.PraiseTask;
import com.elnoren.mobile.group.ReplyAuth;
import com.elnoren.mobile.group.TDynamicRecommendData;
import com.elnoren.mobile.group.TDynamicRecommendList;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.Topic4Newest;
import com.elnoren.mobile.group.TopicPraiseNotifier;
import com.elnoren.mobile.group.UserAuth;
import com.elnoren.mobile.group.bean.TopicArgsBean;
import com.elnoren.mobile.group.branch.GroupHomeLauncher;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.TopicBrowseRecorder;
import com.elnoren.mobile.group.dao.UnreadMessageDao;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.group.ui.ForwardHistoryManager;
import com.elnoren.mobile.group.ui.JoinGroupHelper;
import com.elnoren.mobile.group.ui.TopicBodyActivity;
import com.elnoren.mobile.group.ui.TopicOpenedEvent;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.DynamicTipManager;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ContentItemListener;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.DynamicDataLoader;
import com.elnoren.mobile.note.DynamicRecommendLoader;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.bean.TDataDynamicList;
import com.elnoren.mobile.note.cache.NoteLoader;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.event.HideNoteListEvent;
import com.elnoren.mobile.note.model.NoteHolder;
import com.elnoren.mobile.note.model.NoteInfoFlag;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NoteIntHolder;
import com.elnoren.mobile.note.model.NoteMarker;
import com.elnoren.mobile.note.model.NoteRecord;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.NoteTextHolder;
import com.elnoren.mobile.note.model.TopicHolder;
import com.elnoren.mobile.note.helper.DynamicNoteBookResolver;
import com.elnoren.mobile.note.helper.NoteUnsyncedChecker;
import com.elnoren.mobile.note.widget.CreatePopupHelper;
import com.elnoren.mobile.note.widget.DynamicListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareDynamicItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendItemView;
import com.elnoren.mobile.note.widget.ShareDynamicRecommendListView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.PreferenceUtil;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.StatusCallback;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.event.FriendGroupRefreshEvent;
import com.elnoren.study.contacts.select.SelectedPersonHolder;
import com.elnoren.study.contacts.ui.SelectMemberFragment;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.AsyncTaskListener;
import com.gartetor.task.SimpleAsyncTaskListener;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 动态列表
 */
@NBSInstrumented
public class ShareDynamicListFragment extends ChildFragment implements View.OnClickListener, NightModeHelper.NightModeListener, NoteListTitleBar.NoteGroupListener, ShareDynamicRecommendItemView.JoinGroupListener, ShareDynamicRecommendListView.OnLoadMoreDataListener, SearchFragment {
    /**
     * Starting value of listType only; loadDynamicList calls resolveListType before it builds any
     * URL, and that replaces this value with the title bar selection or the saved preference.
     */
    private static final int DEFAULT_MODE = 1;

    private Activity activity;
    private FloatListView listView;
    private TextView titleView;
    private View listContainer;
    private View contentContainer;
    private DynamicListTitleBar titleBar;
    private Button leftButton, rightButton2;
    private Button rightButton;
    private LoaderManager loaderManager;
    private TextView noDataTipView;
    protected View loadingView;
    private View reloadView;
    private View reloadView2;
    private View headerView;
    private SearchBar searchBar;
    private FloatListRelativeLayout floatLayout;
    private NoteImageDao noteImageDao;
    private NoteBookDao noteBookDao;
    private NoteDao noteDao;
    private HistoryDatabase searchDao;
    private ContactManager contactsDao;
    /**
     * Width of one cell when three cells share the screen after 36dp of spacing; on a 1080px
     * screen at density 3 that is (1080 - 108) / 3 = 324px. Set in onActivityCreated.
     */
    private int itemWidth;
    /**
     * Screen height in pixels. The scroll listener shows the back-to-top tip once the estimated
     * scroll offset goes past three times this value.
     */
    private int screenHeight;

    /**
     * Kept across process death: onSaveInstanceState stores it under "mTakePhoto", and
     * onViewStateRestored reads it back only while the field is still null.
     */
    private File takePhotoFile; // 拍照文件
    /**
     * Request codes for screens started for a result. onActivityResult handles
     * REQUEST_VALIDATE_FRIEND, REQUEST_SELECT_MEMBER and REQUEST_WEB_LIVE.
     */
    private static final int REQUEST_NOTE_BOOK = 1085;
    private static final int REQUEST_VALIDATE_FRIEND = 65059;
    private static final int REQUEST_MOVE_NOTE = 662;
    private static final int REQUEST_JOIN_GROUP = 99;
    public static final int REQUEST_SELECT_MEMBER = 1004;
    /**
     * listType value of a person-group feed. For this type, draft insertion, draft-id saving and
     * new-note insertion first check that the selected group still exists in ContactManager, and
     * note screens are opened with the "isPersonGroupDynamic" extra.
     */
    private static final int PERSON_GROUP_TYPE = 3;

    /**
     * 1-based number of the next page to request. The cache load and the network load each
     * increment it after a successful page; cache loads stop past 25, and when a page is merged
     * while it equals 3 its item count becomes backTopThreshold.
     */
    protected int page = 1;
    /**
     * While 0 the back-to-top button stays hidden. For example, 60 items after the third page
     * means the button appears once the last visible row index passes 60.
     */
    private int backTopThreshold = 0;
    private Handler handler = new Handler();

    /**
     * One loader ID per kind of request. Callers destroy the loader before initLoader because
     * initLoader reuses an existing loader with the same ID and would ignore the new URL in args;
     * each callback destroys it again once it has handled the result.
     */
    protected static final int LOADER_ATTENTION = 34;
    protected static final int LOADER_FRIEND_ACTION = 33;

    /**
     * Items requested per page. saveDraftIds also scans no more than this many list entries.
     */
    protected static final int PAGE_SIZE = 20;
    private static final int LOADER_TOPIC_DEL = 5;
    private static final int LOADER_CIRCLE_HIDE = 6;
    private static final int LOADER_USER_HIDE = 2;
    private static final int LOADER_DYNAMIC_LIST = 66;
    private static final int LOADER_RECOMMEND = 88;
    private static final int LOADER_NOTE_REFRESH = 18;
    private static final int LOADER_TOPIC_REFRESH = 19;

    /**
     * Request code for the live web page opened by openLivePage. A RESULT_OK that carries an
     * "attachmentList" opens the note editor with those attachments under the "live" action.
     */
    public static final int REQUEST_WEB_LIVE = 65320;
    /**
     * 用于在动态列表里的选项记录
     */
    public static String KEY_CHECK_POS = "dynamic_note_check_pos";
    /**
     * Together with KEY_CHECK_POS these keys remember the last chosen list. resolveListType writes
     * the list type, friend-group id and group name; initTitleBar reads them to reselect the
     * group, and a tap on the search bar passes the first two to the search screen.
     */
    public static String KEY_CHECK_FRIEND_GROUP = "sp_dynamic_check_friend_group";
    public static String KEY_CHECK_FRIEND_GROUP_NAME = "sp_dynamic_check_friend_group_name";
    public static final String KEY_NEW_NOTE_BOOK = "sp_new_dynamic_note_book";
    /**
     * Comma-separated cids of locally created notes to show at the top of the feed, e.g. "c3,c1,".
     * onNewNote prepends to it, saveDraftIds and loadDraftItems rewrite it, and onDestroy removes
     * it.
     */
    public static String KEY_LATEST_INSERT_NOTE = "dynamic_lastest_insert_note";

    /**
     * Shared singleton: onAttach resets and starts it, onPause resets it and onResume resumes it.
     */
    protected MessageRefreshManager refreshManager;
    /**
     * Fixed "groupId" and "type" arguments handed to the recommendation loader; RECOMMEND_TYPE
     * equals LOADER_RECOMMEND.
     */
    public static String RECOMMEND_GROUP_ID = "recommend_groupid";
    public static int RECOMMEND_TYPE = LOADER_RECOMMEND;

    protected static final int REQUEST_CREATE_TOPIC = 62227;
    protected static final int REQUEST_TOPIC_BODY = 62228;

    /**
     * Busy flag shared by all topic praise requests. TopicPraiseCallback sets and clears it and
     * passes it to TopicPraiseNotifier; note praise keeps a flag on each NoteInfo instead.
     */
    private Boolean isPraising = false;

    // data
    private List<Parcelable> dynamicItems;
    /**
     * Local unsynced notes built by loadDraftItems. The list is cleared and rebuilt on every call,
     * then inserted at the top of dynamicItems.
     */
    private ArrayList<DynamicDataInfo> draftItems;
    /**
     * Displays dynamicItems, a mixed list of DynamicDataInfo, DynamicRecommend and
     * DynamicRecommendList entries. The adapter gets the list only through setItems, which the
     * loaders call while it is empty; a method that assigns a new ArrayList to dynamicItems leaves
     * the adapter on the old list until that happens.
     */
    private ShareDynamicListAdapter adapter;

    /**
     * 搜索返回的分词结果
     */
    private List<String> wordSegments;
    /**
     * Current search keyword, passed to the URL builders. When searchHost is set, loadDynamicList
     * loads nothing until search() supplies a keyword.
     */
    protected String searchKeyword;

    /**
     * Friend-group id used for the person-group URL and for the add-member link in the empty tip.
     * resolveListType sets it.
     */
    protected String selectedGroupId;

    /**
     * Group chosen by loadDefaultGroupAndCreateTopic for a new topic; written from that method's
     * background thread.
     */
    private Group defaultGroup;
    /**
     * Keeps loadDefaultGroupAndCreateTopic from starting a second lookup while one is running.
     */
    private boolean loadingDefaultGroup;

    private ImageView backTopImageView;
    /**
     * Fallback list type used when nothing is saved: resolveListType uses it in search mode and
     * initTitleBar uses it when the saved position is 0. Type 21 is also the only list type in
     * which topics can be long-pressed and notes moved or deleted from the menu.
     */
    protected int defaultListType = 21;
    /**
     * Current list type. It selects the endpoint in buildListUrl, enables drafts for types 1, 21,
     * 10 and 3, and enables the recommendation request for types 1 and 12.
     */
    protected int listType = DEFAULT_MODE;
    /**
     * Set once onActivityCreated has configured the title bar outside search mode; initTitleBar
     * restores the saved selection only when it is true.
     */
    protected boolean titleBarEnabled = false;
    /**
     * Argument key for the friend-group id that is passed to the search screen and read back by
     * resolveListType in search mode.
     */
    public String ARG_FRIEND_GROUP_KEY = "shareDynamicFriendGroup";

    /**
     * Time of the last local note delete. refreshNoteList ignores NoteMarker events for 7 seconds
     * after it, so the delete's own follow-up events do not reload the feed.
     */
    private long lastDeleteTime = 0;
    /**
     * Paging cursor returned with each page and sent with the next request; it is empty for the
     * first page. An update time of "-1" means the server has no more pages, which turns off
     * load-more for every list type except 12.
     */
    private String lastUpdateTime = "";
    private String lastIndexId = "";
    /**
     * Last value delivered by a NoteIntHolder event; a repeated value is ignored.
     */
    private int lastTimeFlag;
    /**
     * Becomes true after the first successful network page. From then on, cache loads are skipped
     * while a network connection is available; onNoteGroupChanged sets it back to false so the
     * next list shows its cached page first.
     */
    private boolean loadedFromNet = false;
    /**
     * True when the search bar was added as a list header, which happens only outside search mode.
     * The bar's container is shown only when this is true and items exist.
     */
    private boolean searchHeaderAdded = false;
    /**
     * Non-null when the fragment is embedded in a search screen. It must be set through
     * setCallback before the view is created, because initViews and onActivityCreated decide the
     * headers and the title bar from it.
     */
    private SearchCallback searchHost;
    /**
     * While true, the next onNoteGroupChanged call only clears it and returns. It stays true until
     * the first load has started in onActivityCreated, so a group change reported while
     * initTitleBar restores the selection does not start a second load.
     */
    private boolean skipGroupChange = true;
    //  缓存推荐列表
    private TDynamicRecommendList<DynamicRecommend> pendingRecommend = null;
    /**
     * pendingRecommend is inserted only after both the recommendation response (recommendLoaded)
     * and a list page (listLoaded) have arrived; whichever comes second triggers
     * applyPendingRecommend.
     */
    private boolean recommendLoaded = false;
    private boolean listLoaded = false;
    /**
     * Subtype sent to the recommendation endpoint. onPullRefresh alternates it between 200000001
     * and 5; filterRecommend checks 200000001 entries against the friend list and 5 entries
     * against joined groups.
     */
    private int recommendSubType = 200000001;
    /**
     * Next recommendation page. It advances after each successful response and wraps to 1 past
     * recommendPageCount; with 3 pages the sequence is 1, 2, 3, 1.
     */
    private int recommendPage = 1;
    private int recommendPageCount = 1;
    /**
     * Registered in onActivityCreated and unregistered in onDestroy. After a login succeeds or is
     * cancelled, the saved group is reselected and the feed reloads from page 1; a failure changes
     * nothing.
     */
    private StatusCallback accountListener = new StatusCallback() {
        @Override
        public void onSuccess() {
            initTitleBar();
            refreshList();
        }

        @Override
        public void onCancel() {
            initTitleBar();
            refreshList();
        }

        @Override
        public void onFailure() {

        }
    };
    /**
     * Routes the callbacks of item views in the adapter to this fragment's actions: praise, open,
     * forward, hide, delete, follow and add friend.
     */
    private ContentItemListener noteListener = new ContentItemListener() {
        @Override
        public void onPraiseNote(NoteInfo info) {
            togglePraiseNote(info);
        }

        @Override
        public void onOpenNoteBook(String noteBookCid, String title) {
            openShareNoteList(noteBookCid, title);
        }

        @Override
        public void onPraiseClick(DynamicDataInfo info) {
            togglePraise(info);
        }

        @Override
        public void onOpenSource(DynamicDataInfo info) {
            openGroupHomeForInfo(info);
        }

        @Override
        public void onAddFriend(DynamicDataInfo info) {
            validateFriend(info, true);
        }

        @Override
        public void onAddAttention(DynamicDataInfo info) {
            addAttention(info);
        }

        @Override
        public void onDelete(DynamicDataInfo info) {
            confirmDelete(info);
        }

        @Override
        public void onOpenReply(DynamicDataInfo info) {
            openDynamicDetail(info);
        }

        @Override
        public void onOpenContent(DynamicDataInfo info) {
            onItemClicked(info);
        }

        @Override
        public void onForward(DynamicDataInfo info) {
            forwardDynamic(info);
        }

        @Override
        public void onHide(DynamicDataInfo info) {
            confirmHide(info);
        }

        @Override
        public void onMoreClick(DynamicDataInfo info, View view) {
            showMorePopup(info, view);
        }

        @Override
        public void onExtraAction(DynamicDataInfo info) {
            handleExtraAction(info);
        }

        @Override
        public void onNotebookClick(DynamicDataInfo info) {
            // A note with no notebook cid opens the user's own notebook list; a notebook known to
            // the local database opens directly; any other notebook opens as a shared list through
            // openGroupHomeForInfo.
            String notebookCid = info.getNote().getNotebookCid();
            if (StringUtil.isEmpty(notebookCid)) {
                openNoteBookList();
            } else if (NoteBookDao.getInstance(activity).getNoteBookByCid(notebookCid) != null) {
                NoteListFragment.openNoteBookById(activity, notebookCid);
            } else {
                openGroupHomeForInfo(info);
            }
        }
    };

    /**
     * Arguments are attached only for a non-empty notebook cid. Without them getArguments() is
     * null, and a tap on the search bar then builds the search screen's arguments from
     * preferences.
     */
    public static ShareDynamicListFragment newInstance(String noteBookCid, String noteBookName, String extra) {
        ShareDynamicListFragment fragment = new ShareDynamicListFragment();
        if (!StringUtil.isEmpty(noteBookCid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", noteBookCid);
            args.putString("noteBookName", noteBookName);
            fragment.setArguments(args);
        }
        return fragment;
    }


    /**
     * Caches the activity and the singleton helpers before any view exists, because onCreateView,
     * onActivityCreated and the event handlers use them. draftItems is created here so
     * loadDraftItems can clear it on the first page.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.refreshManager = MessageRefreshManager.getInstance(activity);
        this.refreshManager.reset();
        this.refreshManager.start();
        this.noteImageDao = NoteImageDao.getInstance(activity);
        this.noteBookDao = NoteBookDao.getInstance(activity);
        this.noteDao = NoteDao.getInstance(activity);
        this.searchDao = HistoryDatabase.getInstance(activity);
        this.contactsDao = ContactManager.getInstance(activity);
        this.draftItems = new ArrayList<>();
    }

    /**
     * The search bar and the "my notes" header are inflated apart from the content layout because
     * initViews adds them to the list as header views and wires their children.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        headerView = LayoutInflater.from(activity).inflate(
                R.layout.header_common_use3, null);
        searchBar.setMode(NightModeHelper.getMode());
        View contentView = inflater.inflate(getLayoutId(), null);
        initViews(contentView);
        return contentView;
    }

    /**
     * Layout of the fragment. A subclass can return another layout that holds the same view IDs
     * initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_share_group_list;
    }

    /**
     * Offers to reopen the first draft that getNormalSaveNotes returns. Nothing is shown when
     * there are no such drafts.
     */
    private void showDraftRecoverDialog() {
        final List<Note> draftList = noteDao.getNormalSaveNotes();
        if (draftList == null || draftList.isEmpty()) {
            return;
        }
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        confirmDialog.setNegativeButton("暂不编辑", null);
        confirmDialog.setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, CreateNoteActivity.class);
                intent.putExtra("editMode", true);
                // The draft goes to the editor as the note to edit, with edit position -1 and
                // draft saving turned on.
                intent.putExtra("editPos", -1);
                intent.putExtra("note", (Parcelable) draftList.get(0));
                intent.putExtra("isSaveDraft", true);
                intent.putExtra("isShowSaveDraftPmt", true);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        confirmDialog.show();
        // Runs however the dialog closes, including after "continue": every listed draft gets its
        // normal-save flag set to 0 and is saved again through the DAO.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (Note draft : draftList) {
                    draft.getEditorData();
                    draft.setIsNormalSave(0);
                    noteDao.saveNoteDefault(draft);
                }
            }
        });
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (takePhotoFile == null && savedInstanceState != null) {
            takePhotoFile = (File) savedInstanceState.getSerializable("mTakePhoto");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("mTakePhoto", takePhotoFile);
    }

    /**
     * Opens the live page in the web viewer with client tools enabled; the result comes back under
     * REQUEST_WEB_LIVE.
     */
    protected void openLivePage() {
        WebViewerParams params = new WebViewerParams();
        String websiteUrl = ApiUrls.getLiveUrl(activity, 2);
        params.setUrl(websiteUrl);
        params.setUseClientTool(1);
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivityForResult(intent, REQUEST_WEB_LIVE);
    }

    /**
     * Checks for unsynced notes only when not embedded in a search screen. onRefreshRequested
     * calls it before refreshIfTop.
     */
    private void prepareNoteEditor() {
        if (searchHost == null) {
            NoteUnsyncedChecker checker = NoteUnsyncedChecker.getInstance();
            checker.checkUnsyncedNotes(activity);
        }
    }

    /**
     * Creates the list and adapter, sets up the title bar outside search mode, and starts the
     * first load. It runs after onCreateView, so every view looked up by initViews already exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        dynamicItems = new ArrayList<Parcelable>();
        adapter = new ShareDynamicListAdapter(activity);
        int space = DisplayUtil.dp2px(activity, 36.0f);
        itemWidth = (DisplayUtil.getScreenWidth(activity) - space) / 3;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        AccountManager.getInstance().register(this, accountListener);
        // In search mode the title bar is hidden and none of its setup runs, so titleBarEnabled
        // stays false and initTitleBar returns early.
        if (searchHost != null) {
            titleBar.setVisibility(View.GONE);
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getResId(activity,
                    R.drawable.ic_new_topic), 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
            leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dynamic_notebook, 0, 0, 0);
            leftButton.setVisibility(View.GONE);
            titleView.setText("好友");
            titleView.setVisibility(View.GONE);

            titleBar.setNoteGroupListener(this);
            titleBar.selectFriendTab(); // a tap on the selected friend tab opens the list-type dialog
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    titleBar.showGroupDialog();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            titleBarEnabled = true;
        }
        adapter.setContentItemListener(noteListener);
        // The casts pick the recommendation callbacks; this fragment implements both listener
        // interfaces.
        adapter.setJoinGroupListener((ShareDynamicRecommendItemView.JoinGroupListener) this);
        adapter.setLoadMoreListener((ShareDynamicRecommendListView.OnLoadMoreDataListener) this);
        adapter.setHasMoreData(true);
        listView.setAdapter(adapter);
        // Listeners first, then the title bar selection, then the load: initTitleBar must run
        // before loadDynamicList, because resolveListType takes the list type from the selected
        // title bar group.
        setupListListeners();
        initTitleBar();
        loadDynamicList(false);
        // Cleared only after the first load has started, so a group change reported by
        // initTitleBar's selectGroup is swallowed instead of reloading.
        skipGroupChange = false;
        if (searchHost == null) {
            showDraftRecoverDialog();
        }
    }

    /**
     * Resets the shared refresh manager while the fragment is not visible; onResume resumes it.
     */
    @Override
    public void onPause() {
        super.onPause();
        refreshManager.reset();
    }

    /**
     * Type 1 items are topics: the circle is copied into a Group on the topic so the forward
     * screen knows the group, and topics from a circle with isCheck 1 need a confirmation first.
     * Every other type is forwarded as a note, except when the local copy has edit status 5 or 3,
     * which the toast reports as not yet synced.
     */
    private void forwardDynamic(DynamicDataInfo data) {
        if (data == null) {
            return;
        }
        if (data.getType() == 1) {
            Topic4Newest topic = data.getTopic();
            Group4Newest circle = data.getCircle();
            // convert of Group4Newest to Group
            Group group = new Group();
            group.setId(circle.getId());
            group.setLogo(circle.getLogo());
            group.setName(circle.getName());
            group.setIsCheck(circle.getIsCheck());
            topic.setGroup(group);
            if (circle.getIsCheck() == 1) {
                confirmShareTopic(topic);
            } else {
                shareTopic(topic);
            }
        } else {
            NoteInfo note = data.getNote();
            Note entry = noteDao.getNoteByCid(note.getCid());
            if (entry != null) {
                if (entry.getEditStatus() == 5 || entry.getEditStatus() == 3) {
                    ToastUtil.showShort(activity, "笔记未同步，请同步后再转发");
                    return;
                }
            }
            shareNote(note);
        }
    }

    /**
     * Warns that the topic may be read by people outside the group; confirming forwards it.
     */
    private void confirmShareTopic(final Topic4Newest topic) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage("该话题分享后可能会被非本小组成员阅读，确定分享吗？");
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareTopic(topic);
            }
        });
        confirmDialog.show();
    }

    /**
     * Source type 1 marks a topic for ForwardHelper2; forwardNoteInfo uses 2 for notes.
     */
    private void shareTopic(Topic topic) {
        SourceData data = new SourceData();
        data.setSourceType(1);
        data.setTopic(topic);
        ForwardHelper2.forward(activity, data);
    }

    /**
     * Forwards at once when the current user created the note or its openedState is neither 0 nor
     * 2; otherwise it asks first. For example, another user's note with openedState 2 goes through
     * confirmShareNote with the limited-sharing message.
     */
    private void shareNote(NoteInfo noteInfo) {
        if (noteInfo == null) {
            return;
        }
        // 自己的笔记，或者不是私有和受限的笔记，直接转发
        boolean triggerOpenedState = StringUtil.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getUser().getPuid())
                || ((noteInfo.getOpenedState() != 0) && (noteInfo.getOpenedState() != 2));
        if (triggerOpenedState) {
            forwardNoteInfo(noteInfo);
        } else {
            confirmShareNote(noteInfo);
        }
    }

    private void forwardNoteInfo(NoteInfo noteInfo) {
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, data);
    }

    /**
     * Only states 0 and 2 reach this dialog from shareNote, and each gets its own warning string;
     * the confirm button forwards the note.
     */
    private void confirmShareNote(final NoteInfo note) {
        ConfirmDialog dialog = new ConfirmDialog(activity);
        if (note.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (note.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNoteInfo(note);
            }
        });
        dialog.show();
    }

    /**
     * Builds an unread-message record keyed by the group's bbsid, carrying its name and last
     * update time.
     */
    private GroupUnreadMessage createUnreadMessage(Group group) {
        GroupUnreadMessage msg = new GroupUnreadMessage();
        msg.setGroupId(group.getBbsid());
        msg.setGroupName(group.getName());
        msg.setLastUpdateTime(group.getLastUpdateTime());
        return msg;
    }

    /**
     * Unread-message DAO scoped to the logged-in user's uid.
     */
    private UnreadMessageDao getGroupDao() {
        return UnreadMessageDao.getInstance(getActivity(), AccountManager.getInstance().getUser().getUid());
    }

    /**
     * Follows the item's source: type 1 follows the topic's circle, type 2 marks the creator as
     * special attention, and other types do nothing.
     */
    public void addAttention(DynamicDataInfo data) {
        int type = data.getType();
        if (type == 1) {
            loadCircleAttention(data, true);
        } else if (type == 2) {
            loadFriendAttention(data.getCreateId(), true);
        }
    }

    //显示更多操作菜单
    private void showMorePopup(final DynamicDataInfo data, View view) {
        // Full-screen sheet for an item's "more" button. The add-attention entry is hidden; the
        // shield row hides the group's or the user's feed through hideDynamic, and the cancel
        // button or a tap on the backdrop closes the sheet.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.MATCH_PARENT);
        TextView mTvAddAttention = (TextView) popupView.findViewById(R.id.tvAddAttention);
        TextView mTvShield = (TextView) popupView.findViewById(R.id.tvShield);
        TextView mTvReport = (TextView) popupView.findViewById(R.id.tvReport);
        TextView mTvCancel = (TextView) popupView.findViewById(R.id.tvCancel);

        popupView.findViewById(R.id.llReport);
        View mLlPopLayout = popupView.findViewById(R.id.rlpop);
        View mLlShield = popupView.findViewById(R.id.llShield);

        mTvAddAttention.setVisibility(View.GONE);

        //不显示
        if (data.getType() == 1) {
            // Topics (type 1) hide the whole group; everything else hides the creator.
            mTvShield.setText("不显示该小组动态");
        } else {
            mTvShield.setText("不显示Ta的动态");
        }
        mLlShield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                hideDynamic(data);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //取消
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        mLlPopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        //点击阴影部分，关闭弹窗
        popup.setOutsideTouchable(true);
        // PopupWindow needs a background drawable to close on outside touches and the back key on
        // older Android versions.
        popup.setBackgroundDrawable(new BitmapDrawable());

        popup.setFocusable(true);
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        DialogManager.getInstance().register(popup);
    }

    /**
     * Sends follow (tid 1) or unfollow (tid 0) for the topic's circle. The loading view stays
     * visible until AttentionLoaderCallbacks hides it and updates every item from that circle.
     */
    private void loadCircleAttention(DynamicDataInfo data, boolean newState) {
        loaderManager.destroyLoader(LOADER_ATTENTION);
        String uid = AccountManager.getInstance().getUser().getUid();
        int tid = newState ? 1 : 0;
        String url = ApiUrls.getGroupAttentionUrl(data.getCircle().getId(), uid, tid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        loaderManager.initLoader(LOADER_ATTENTION, args, new AttentionLoaderCallbacks(data, newState));
    }

    /**
     * Tap opens an item or recommendation card; long press shows the move, delete and to-do menu
     * for topics and notes.
     */
    private void setupListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Ignores taps within 500 ms of the previous one and taps after the activity is
                // destroyed.
                if (CommonUtils.isFastClick(500) || ActivityUtil.isDestroyed(activity)) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                // getItemAtPosition counts header views. The search bar and the notes header were
                // added without data, so a tap that reaches here on them yields null and is
                // ignored; the header has its own click listener.
                Parcelable data = (Parcelable) parent.getItemAtPosition(position);
                if (data == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }

                if (data instanceof DynamicDataInfo) {
                    DynamicDataInfo dynamicItem = (DynamicDataInfo) data;
                    // Action 1 opens the item itself.
                    dispatchItemAction(dynamicItem, 1);
                } else if (data instanceof DynamicRecommend) {
                    DynamicRecommend recommend = (DynamicRecommend) data;
                    openRecommend(recommend);
                } else if (data instanceof DynamicRecommendList) {
                    // 点其他的区域，跳出该方法
                    NBSActionInstrumentation.onItemClickExit();
                    // A tap on the recommendation strip outside its cards does nothing and, unlike
                    // the other cases, does not notify the search host.
                    return;
                }
                // In a search, a result tap posts ConversationSelectedEvent and tells the host.
                if (!StringUtil.isEmpty(searchKeyword)) {
                    EventBus.getDefault().post(new ConversationSelectedEvent(activity));
                }
                if (searchHost != null) {
                    searchHost.onResultClicked();
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returns false only for the fast-click and destroyed cases; every other path
                // consumes the long press, so no click follows it.
                if (CommonUtils.isFastClick(500) || ActivityUtil.isDestroyed(activity)) {
                    return false;
                }
                Parcelable data = (Parcelable) parent.getItemAtPosition(position);
                if (data == null) {
                    return true;
                }
                if (!(data instanceof DynamicDataInfo)) {
                    return true;
                }
                DynamicDataInfo dynamicItem = (DynamicDataInfo) data;
                int type = dynamicItem.getType();
                // Only topics and notes get a menu. The menu needs the row's ShareDynamicItemView
                // to show its icon text, so when the long-pressed view is not one, the view at
                // that position is looked up through getItemView.
                if (type == 1 || type == 2) {
                    if (view instanceof ShareDynamicItemView) {
                        showItemMenu(dynamicItem, (ShareDynamicItemView) view, type);
                    } else {
                        // 获取屏幕可见位置
                        View itemView = getItemView(position);
                        if (itemView instanceof ShareDynamicItemView) {
                            showItemMenu(dynamicItem, (ShareDynamicItemView) itemView, type);
                        }
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns the row view for an adapter position that counts headers. A visible position maps to
     * a child by its offset from the first visible position: first visible 5 with 8 children
     * covers 5 to 12, and position 7 is child 2. A position off screen gets a fresh detached view
     * from the adapter.
     */
    public View getItemView(int position) {
        int firstListItemPosition = listView.getFirstVisiblePosition();
        int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstListItemPosition);
        }
    }

    /*
     * 长按窗口菜单
     */
    private void showItemMenu(final DynamicDataInfo dynamicItem, final ShareDynamicItemView view,
                              int type) {
        // Long-press menu placed above an item row, with move, delete and to-do buttons whose
        // visibility depends on the item type and list type. The row's iconText shows while the
        // menu is open and hides again on dismiss.
        if (dynamicItem == null) {
            return;
        }
        // Topics get a menu only in list type 21.
        if (type == 1 && listType != 21) {
            // 话题只有在默认列表类型下才允许长按
            return;
        }

        // Marks the pressed row while the menu is open; the dismiss listener hides the icon text
        // again.
        view.iconText.setVisibility(View.VISIBLE);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View menuView = layoutInflater.inflate(R.layout.pw_toolbar_3, null);
        // The last argument makes the popup focusable, so it receives touches and the back key.
        final PopupWindow popup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true); // 焦点
        popup.setOutsideTouchable(true);
        popup.setTouchable(true);
        // 控制popupwindow点击屏幕其他地方消失
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(
                android.R.color.transparent)));

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                view.iconText.setVisibility(View.GONE);
            }
        });
        Button btnMove = (Button) menuView.findViewById(R.id.btn0);
        btnMove.setText(getString(R.string.common_move));
        btnMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                moveNote(dynamicItem);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        View line0 = menuView.findViewById(R.id.line0);
        View line1 = menuView.findViewById(R.id.line1);
        Button btnDel = (Button) menuView.findViewById(R.id.btn1);
        btnDel.setText(getString(R.string.common_delete));
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                confirmDelete(dynamicItem);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        Button btnTodo = (Button) menuView.findViewById(R.id.btn2);
        btnTodo.setText(getString(R.string.pcenter_notice_daiban));
        btnTodo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                if (popup != null && popup.isShowing()) {
                    popup.dismiss();
                }
                sendNoteToSchedule(dynamicItem.getNote());
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Notes show all three buttons in list type 21 and only the to-do button in other list
        // types; topics show only delete.
        if (type == 2) {
            // 笔记
            btnMove.setVisibility(View.VISIBLE);
            btnDel.setVisibility(View.VISIBLE);
            line0.setVisibility(View.VISIBLE);
            btnTodo.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
            if (listType != 21) {
                btnMove.setVisibility(View.GONE);
                btnDel.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            // 话题
            btnMove.setVisibility(View.GONE);
            btnDel.setVisibility(View.VISIBLE);
            line0.setVisibility(View.GONE);
            btnTodo.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }
        // A note in a local notebook whose operable flag is 0 loses move and delete, whatever the
        // list type.
        NoteInfo note = dynamicItem.getNote();
        if (note != null) {
            NoteBook noteBook = null;
            if (!StringUtil.isEmpty(note.getNotebookCid())) {
                noteBook = noteBookDao.getNoteBookByCid(note.getNotebookCid());
            }
            if (noteBook != null && noteBook.getOperable() == 0) {
                // 笔记本不可操作时隐藏移动和删除
                btnMove.setVisibility(View.GONE);
                btnDel.setVisibility(View.GONE);
                line0.setVisibility(View.GONE);
                line1.setVisibility(View.GONE);
            }
        }
        // Measured with unspecified specs to learn the menu's size before it is shown; the touch
        // interceptor and the vertical offset both use that size.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = menuView.getMeasuredWidth();
        final int measuredHeight = menuView.getMeasuredHeight();
        // A press outside the menu's measured bounds, or an outside-touch event, closes the menu
        // and consumes the touch; presses inside pass through to the buttons.
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int x = (int) event.getX();
                final int y = (int) event.getY();
                final int w = measuredWidth;
                final int h = measuredHeight;
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= w) || (y < 0) || (y >= h))) {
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
        // The menu sits above the row: offset = row top - menu height, but never less than 30dp. A
        // row at 400px with a 120px menu gives 280px; a row at 100px gives -20, raised to 30dp
        // (90px at density 3). A hidden row leaves the rect at zero, so the offset falls to the
        // minimum.
        Rect rect = new Rect();
        if (view.getVisibility() == View.VISIBLE) {
            view.getGlobalVisibleRect(rect);
        }
        int offX = 0;
        int offY = -measuredHeight;
        offY = offY + rect.top;

        int min = DisplayUtil.dp2px(getContext(), 30);

        if (offY < min) {
            offY = min;
        }
        popup.showAtLocation(view, Gravity.TOP, offX, offY);
        DialogManager.getInstance().register(popup);
    }

    /**
     * Converts the note to an Attachment, serializes it with Gson and opens a new schedule entry
     * with it as content.
     */
    private void sendNoteToSchedule(NoteInfo info) {
        if (info == null) {
            return;
        }
        Attachment attachment = ForwardHelper2.toAttachment(activity, info);
        Gson gson = new Gson();
        String attJson = NBSGsonInstrumentation.toJson(gson, attachment);
        //跳转
        ScheduleHelper.startDetailWithContent(activity, 1, attJson);
    }

    /**
     * Opens the folder picker with the note; the move itself is applied by onMoveNote when a
     * NoteHolder event arrives.
     */
    public void moveNote(final DynamicDataInfo data) {
        Intent it = new Intent(activity, MoveFolderActivity.class);
        it.putExtra("selNote", data.getNote());
        startActivityForResult(it, REQUEST_MOVE_NOTE);
    }

    /**
     * 打开推荐话题、笔记、小组、网页或者个人信息
     *
     * @param recommend
     */
    private void openRecommend(DynamicRecommend recommend) {
        // Opens a recommendation card by type: 1 a topic, 4 a note, 5 a group home, 100000001 and
        // 100000006 a web page, 200000001 a person's profile. Any other type does nothing.
        int type = recommend.getType();
        if (type == 1) {
            DynamicTopic topic = recommend.getDynamicTopic();
            if (topic != null) {
                Topic t = new Topic();
                t.setId(topic.getId());

                Group group = new Group();
                group.setId("" + topic.getCircleId());
                group.setName(topic.getCircleName());
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, t, 5);
                topicArgsBean.setExtraFrom(FromConstants.FROM_DYNAMIC);
                // Records the topic view with TopicBrowseRecorder before opening it, with from
                // value 5 and the feed as source.
                TopicBrowseRecorder.getInstance().record(getActivity(), topicArgsBean);


                Bundle bundle = new Bundle();
                bundle.putLong("topicId", topic.getId());

                bundle.putString("groupId", "" + topic.getCircleId());
                bundle.putString("groupName", topic.getCircleName());
                bundle.putInt("from", 5);
                bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);

                Intent it = new Intent(activity, TopicBodyActivity.class);
                it.putExtra("args", bundle);
                startActivityForResult(it, REQUEST_TOPIC_BODY);
            }
        } else if (type == 4) {
            DynamicNote note = recommend.getDynamicNote();
            if (note != null) {
                Intent it = new Intent(activity, ShowNoteActivity.class);
                it.putExtra("noteId", "" + note.getCid());
                it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                it.putExtra("createrPuId", recommend.getPuid());
                it.putExtra("notebookCid", note.getNotebookCid());
                // A note without a notebook name is shown as the root folder.
                if (TextUtils.isEmpty(note.getNotebookName())) note.setNotebookName(getString(R.string.comment_root_folder));
                if (listType == PERSON_GROUP_TYPE) it.putExtra("isPersonGroupDynamic", true);
                it.putExtra("notebookName", note.getNotebookName());
                startActivity(it);
            }
        } else if (type == 5) {
            DynamicGroup dg = recommend.getDynamicGroup();
            if (dg != null) {
                int gid = dg.getId();
                // Group ids of 0 or below are not opened.
                if (gid <= 0) {
                    return;
                }
                GroupHomeLauncher.open(getActivity(), "" + gid, null, dg.getName());
            }
        } else if (type == 100000001) {
            DynamicSubject subject = recommend.getDynamicSubject();
            if (subject == null) return;
            openSubject(subject);
        } else if (type == 100000006) {
            DynamicSubject subject = recommend.getDynamicSubject();
            if (subject == null) return;
            openSubject(subject);
        } else if (type == 200000001) {
            DynamicPersonInfo info = recommend.getDynamicPersonInfo();
            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
            intent.putExtra("puid", "" + info.getPuid());
            getContext().startActivity(intent);
        }
    }

    /**
     * Opens the resource URL and title in the common web viewer with client tools and a close
     * button on forwarded pages.
     */
    private void openSubject(DynamicSubject subject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Types 3 and 4 carry a web resource and open it whatever the action is; topics and notes go
     * to openItemByAction.
     */
    private void dispatchItemAction(DynamicDataInfo data, int action) {
        int type = data.getType();
        if (type == 3 || type == 4) {
            openSubject(data.getData());
        } else {
            openItemByAction(data, action);
        }
    }

    /**
     * Opens a topic (type 1) or note (type 2) for one of three actions: 1 opens the content, 2
     * opens it at the replies, and 3 opens the latest reply. Every branch marks the origin as
     * recommended when getIsRecom() is 1 and as the feed otherwise, and topics are recorded with
     * TopicBrowseRecorder before opening.
     */
    private void openItemByAction(DynamicDataInfo data, int action) {
        int type = data.getType();
        if (action == 1) {
            if (type == 2) {
                NoteInfo note = data.getNote();
                Intent it = new Intent(activity, ShowNoteActivity.class);
                it.putExtra("noteId", note.getCid());
                if (data.getIsRecom() == 1) {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }
                it.putExtra("createrId", note.getCreaterId());
                it.putExtra("createrPuId", note.getCreaterPuid());
                it.putExtra("notebookCid", note.getNotebookCid());
                if (TextUtils.isEmpty(note.getNotebookName())) note.setNotebookName(getString(R.string.comment_root_folder));
                if (listType == PERSON_GROUP_TYPE) it.putExtra("isPersonGroupDynamic", true);
                it.putExtra("notebookName", note.getNotebookName());
                startActivity(it);
            } else if (type == 1) {
                Topic4Newest t = data.getTopic();
                Group group = new Group();
                group.setId("" + t.getCircleId());
                group.setName(t.getCircleName());
                // The group's bbsid is copied only when the item carries circle data.
                if (data.getCircle() != null) {
                    group.setBbsid(t.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, t, 5);
                if (data.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_DYNAMIC);
                }
                TopicBrowseRecorder.getInstance().record(getActivity(), topicArgsBean);

                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", data.getTopic());
                bundle.putLong("topicId", data.getTopic().getId());

                bundle.putString("groupId", "" + data.getTopic().getCircleId());
                bundle.putString("groupName", data.getTopic().getCircleName());
                if (data.getCircle() != null) {
                    bundle.putString("groupBBSId", data.getCircle().getBbsid());
                }
                bundle.putInt("from", 5);
                if (data.getIsRecom() == 1) {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }

                Intent it = new Intent(activity, TopicBodyActivity.class);
                it.putExtra("args", bundle);
                // Only this topic screen is started through the fragment with REQUEST_TOPIC_BODY;
                // the other branches start activities directly on the host activity.
                startActivityForResult(it, REQUEST_TOPIC_BODY);
            }

        } else if (action == 2) {
            if (type == 1) {
                Topic4Newest t = data.getTopic();
                Group group = new Group();
                group.setId("" + t.getCircleId());
                group.setName(t.getCircleName());
                if (data.getCircle() != null) {
                    group.setBbsid(t.getBbsid());
                }
                // Action 2 passes from value 9 for topics; for notes it adds the "edit" and
                // "isScrollToReply" extras.
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, t, 9);
                if (data.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_DYNAMIC);
                }
                TopicBrowseRecorder.getInstance().record(getActivity(), topicArgsBean);


                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", data.getTopic());
                bundle.putLong("topicId", data.getTopic().getId());

                bundle.putString("groupId", "" + data.getTopic().getCircleId());
                bundle.putString("groupName", data.getTopic().getCircleName());
                if (data.getCircle() != null) {
                    bundle.putString("groupBBSId", data.getCircle().getBbsid());
                }
                bundle.putInt("from", 9);
                if (data.getIsRecom() == 1) {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }

                Intent it = new Intent(activity, TopicBodyActivity.class);
                it.putExtra("args", bundle);
                activity.startActivity(it);
            } else if (type == 2) {
                NoteInfo note = data.getNote();
                Intent it = new Intent(activity, ShowNoteActivity.class);
                it.putExtra("noteId", note.getCid());
                if (data.getIsRecom() == 1) {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }
                if (listType == PERSON_GROUP_TYPE) it.putExtra("isPersonGroupDynamic", true);
                it.putExtra("createrPuId", note.getCreaterPuid());
                it.putExtra("createrId", note.getCreaterId());
                it.putExtra("notebookCid", note.getNotebookCid());
                it.putExtra("notebookName", note.getNotebookName());
                it.putExtra("edit", true);
                it.putExtra("isScrollToReply", true);
                activity.startActivity(it);
            }
        } else if (action == 3) {
            if (type == 1) {
                Topic4Newest t = data.getTopic();
                LastReply reply = t.getLastReply();
                // Without a latest reply nothing opens, so no browse record is written either.
                if (reply == null) {
                    return;
                }

                Group group = new Group();
                group.setId("" + t.getCircleId());
                group.setName(t.getCircleName());
                if (data.getCircle() != null) {
                    group.setBbsid(t.getBbsid());
                }
                TopicArgsBean topicArgsBean = new TopicArgsBean(group, t, 3);
                topicArgsBean.setReplyId(reply.getReplyId());
                if (data.getIsRecom() == 1) {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_RECOMMEND);
                } else {
                    topicArgsBean.setExtraFrom(FromConstants.FROM_DYNAMIC);
                }
                TopicBrowseRecorder.getInstance().record(getActivity(), topicArgsBean);

                // Reads the topic again for the bundle; the same null check keeps the reply id
                // taken from it valid.
                Topic4Newest t2 = data.getTopic();
                LastReply reply2 = t2.getLastReply();
                if (reply2 == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putParcelable("topic", t2);
                bundle.putLong("topicId", t2.getId());
                bundle.putString("groupId", "" + t2.getCircleId());
                bundle.putString("groupName", t2.getCircleName());
                if (data.getCircle() != null) {
                    bundle.putString("groupBBSId", data.getCircle().getBbsid());
                }
                bundle.putInt("from", 3);
                bundle.putInt("replyId", reply2.getReplyId());
                if (data.getIsRecom() == 1) {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    bundle.putInt(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }

                Intent it = new Intent(activity, TopicBodyActivity.class);
                it.putExtra("args", bundle);
                activity.startActivity(it);
            } else if (type == 2) {
                NoteInfo note = data.getNote();
                LastReply reply = note.getLastReply();
                if (reply == null) {
                    return;
                }
                Intent it = new Intent(activity, ShowNoteActivity.class);
                it.putExtra("noteId", note.getCid());
                // Notes open at their latest reply through the FROM_DYNAMIC_REPLY origin and the
                // reply id.
                it.putExtra("from", FromConstants.FROM_DYNAMIC_REPLY);
                it.putExtra("replyId", reply.getReplyId());
                if (data.getIsRecom() == 1) {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_RECOMMEND);
                } else {
                    it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
                }
                if (listType == PERSON_GROUP_TYPE) it.putExtra("isPersonGroupDynamic", true);
                it.putExtra("createrPuId", note.getCreaterPuid());
                it.putExtra("createrId", note.getCreaterId());
                it.putExtra("notebookCid", note.getNotebookCid());
                it.putExtra("notebookName", note.getNotebookName());
                activity.startActivity(it);
            }
        }
    }

    /**
     * Opens the item's content, as a row tap does; null items are ignored.
     */
    private void onItemClicked(final DynamicDataInfo item) {
        if (item == null) {
            return;
        }
        dispatchItemAction(item, 1);
    }

    /**
     * Topics are deleted on the server through deleteTopic and leave the list only when that
     * succeeds; notes are deleted from the local database at once by deleteNote. Other types get
     * no dialog.
     */
    private void confirmDelete(final DynamicDataInfo item) {
        int type = item.getType();
        if (type == 1) {
            new ConfirmDialog(activity)
                    .setMessage("话题删除后将无法恢复！\n确认删除？")
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteTopic(item);
                                }
                            }).show();
        } else if (type == 2) {
            new ConfirmDialog(activity).setMessage(getString(R.string.note_deletenoteinfo))
                    .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                    .setPositiveButton(getString(R.string.gTimeline_Delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    deleteNote(item);
                                }
                            }).show();
        }
    }

    /**
     * Hides every feed item from a group (type 1) or a user (type 2) through the server; the
     * result callbacks remove the matching items.
     */
    private void hideDynamic(DynamicDataInfo item) {
        int type = item.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            hideCircleDynamic(item);
        } else if (type == 2) {
            hideUserDynamic(item);
        }
    }

    /**
     * Asks before unfollowing the item's group or removing the creator's special attention; other
     * types return before the dialog shows.
     */
    private void confirmCancelAttention(final DynamicDataInfo item) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        final int type = item.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            confirmDialog.setMessage(getString(R.string.Timeline_Donotshowatta));
        } else if (type == 2) {
            confirmDialog.setMessage("确定取消特别关注？");
        }
        confirmDialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        confirmDialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    loadCircleAttention(item, false);
                } else if (type == 2) {
                    loadFriendAttention(item.getCreateId(), false);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * When the source is followed (circle attention 1, or a creator marked as special attention),
     * confirming cancels the follow instead of hiding; otherwise it hides the source. The check is
     * made again when the user confirms.
     */
    private void confirmHide(final DynamicDataInfo item) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        final int type = item.getType();
        if (type != 1 && type != 2) {
            return;
        }
        if (type == 1) {
            Group4Newest circle = item.getCircle();
            if (circle != null && circle.getAttention() == 1) {
                confirmDialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                confirmDialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        } else if (type == 2) {
            if (contactsDao.isSpecialAttention(item.getCreateId())) {
                confirmDialog.setMessage(getString(R.string.Timeline_Donotshowatta));
            } else {
                confirmDialog.setMessage(getString(R.string.Timeline_Donotshow));
            }
        }
        confirmDialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        confirmDialog.setPositiveButton(getString(R.string.Timeline_code_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == 1) {
                    Group4Newest circle = item.getCircle();
                    if (circle != null && circle.getAttention() == 1) {
                        loadCircleAttention(item, false);
                    } else {
                        hideCircleDynamic(item);
                    }
                } else if (contactsDao.isSpecialAttention(item.getCreateId())) {
                    loadFriendAttention(item.getCreateId(), false);
                } else {
                    hideUserDynamic(item);
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Hides the note creator's feed, using request type 1.
     */
    private void hideUserDynamic(DynamicDataInfo item) {
        loadHideUser(item, item.getCreateId(), 1);
    }

    /**
     * Sends the hide request for a user and shows the loading view until UserHideLoaderCallbacks
     * removes that user's notes.
     */
    private void loadHideUser(DynamicDataInfo item, String targetUid, int type) {
        loaderManager.destroyLoader(LOADER_USER_HIDE);
        loadingView.setVisibility(View.VISIBLE);
        String url = ApiUrls.getHideUserDynamicUrl(AccountManager.getInstance().getUser().getUid(), targetUid, "", type);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_USER_HIDE, args, new UserHideLoaderCallbacks(item));
    }

    /**
     * Starts a new search from page 1 with cleared cursors; the list is cleared in place, so the
     * adapter sees it empty right away.
     */
    @Override
    public void search(String keyword) {
        searchKeyword = keyword;
        dynamicItems.clear();
        page = 1;
        backTopThreshold = 0;
        lastIndexId = "";
        lastUpdateTime = "";
        loadDynamicList(true);
    }

    /**
     * Must be called before the view is created; see searchHost.
     */
    @Override
    public void setCallback(SearchCallback callback) {
        searchHost = callback;
    }

    /**
     * Runs the current search again (the search screen's commit); nothing without a keyword.
     */
    @Override
    public void refresh() {
        if (!StringUtil.isEmpty(searchKeyword)) {
            search(searchKeyword);
        }
    }

    /**
     * Opens the friend request screen for a recommended person by puid.
     */
    @Override
    public void onAddFriend(DynamicPersonInfo info) {
        ValidateFriendActivity.startByPuid(activity, REQUEST_VALIDATE_FRIEND, "" + info.getPuid(), false);
    }

    /**
     * Joins a recommended group through JoinGroupHelper. On success the card is marked joined and
     * the group list is refreshed; on failure the message is shown as a toast.
     */
    @Override
    public void onJoinGroup(final DynamicGroup dynamicGroup) {
        Group group = new Group();
        group.setId("" + dynamicGroup.getId());
        group.setName(dynamicGroup.getName());
        JoinGroupHelper joinHelper = JoinGroupHelper.create(activity, group, loaderManager, REQUEST_JOIN_GROUP);
        joinHelper.setJoinListener(new JoinGroupHelper.JoinListener() {
            @Override
            public void onJoinSuccess() {
                dynamicGroup.setJoin(true);
                adapter.notifyDataSetChanged();
                GroupManager.getInstance(getActivity()).load(getActivity(), GroupManager.LoadMode.REFRESH);
            }

            @Override
            public void onJoinFailed(String msg) {
                if (!StringUtil.isEmpty(msg)) {
                    ToastUtil.showShort(activity, msg);
                }
                // When the server answers that the group was already joined, the card is marked
                // joined as well.
                if ("已加入过该小组".equals(msg) && !dynamicGroup.isJoin()) {
                    dynamicGroup.setJoin(true);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(TData<String> data) {
            }

            @Override
            public void onCancel() {
            }
        });
        joinHelper.join();
    }

    @Override
    public void onOpenPerson(DynamicPersonInfo info) {
        Intent intent = new Intent(getContext(), LoginInfoActivity.class);
        intent.putExtra("puid", "" + info.getPuid());
        getContext().startActivity(intent);
    }

    /**
     * Group ids of 0 or below are not opened.
     */
    @Override
    public void onOpenGroup(DynamicGroup group) {
        int gid = group.getId();
        if (gid <= 0) {
            return;
        }
        GroupHomeLauncher.open(getActivity(), "" + gid, null, group.getName());
    }

    /**
     * The strip's load-more requests the next recommendation page; RecommendLoaderCallbacks
     * appends it to the existing strip.
     */
    @Override
    public void onLoadMore() {
        loadRecommend();
    }

    /**
     * Sends the request to hide the topic's group from the feed. An exception while building it,
     * such as a missing topic, is only printed and nothing is sent.
     */
    private void hideCircleDynamic(DynamicDataInfo item) {
        try {
            loaderManager.destroyLoader(LOADER_CIRCLE_HIDE);
            loadingView.setVisibility(View.VISIBLE);
            String url = ApiUrls.getHideGroupDynamicUrl(item.getTopic().getCircleId(), AccountManager.getInstance().getUser().getUid(), 0);
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_CIRCLE_HIDE, args, new CircleHideLoaderCallbacks(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the note locally. If that fails it shows a toast and keeps the item; otherwise it
     * removes the item, announces the deletion with a NoteRef event, and queues the cid for sync.
     */
    private void deleteNote(DynamicDataInfo item) {
        if (!noteDao.deleteNote(item.getNote())) {
            ToastUtil.showShort(activity, "删除失败！");
            return;
        }
        dynamicItems.remove(item);
        adapter.notifyDataSetChanged();
        EventBus.getDefault().post(new NoteRef(item.getNote()));
        // Starts the 7-second window in which refreshNoteList ignores NoteMarker events.
        lastDeleteTime = System.currentTimeMillis();
        updateEmptyView();
        NoteSyncManager.getInstance(activity).commit("type_commit_note", item.getNote().getCid());
    }

    /**
     * Shows the empty tip or hides it, then settles the footer 500 ms later: reset when the list
     * is empty, marked finished otherwise.
     */
    private void updateEmptyView() {
        if (dynamicItems.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.resetFooter();
                }
            }, 500);
            updateEmptyText("");
        } else {
            noDataTipView.setVisibility(View.GONE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.loadFinish(true, null);
                }
            }, 500);
        }
    }

    /**
     * 打开某条动态的最新回复
     *
     * @param dataInfo
     */
    public void openDynamicDetail(DynamicDataInfo dataInfo) {
        // Action 3 opens the item's latest reply; null items are ignored.
        if (dataInfo == null) {
            return;
        }
        dispatchItemAction(dataInfo, 3);
    }

    /**
     * Deletes the topic on the server using its circle id, bbsid, uuid and id;
     * TopicDeleteLoaderCallbacks removes the item only on success.
     */
    private void deleteTopic(DynamicDataInfo item) {
        try {
            loaderManager.destroyLoader(LOADER_TOPIC_DEL);
            loadingView.setVisibility(View.VISIBLE);
            Topic4Newest t = item.getTopic();
            String puid = AccountManager.getInstance().getUser().getPuid();
            String url = ApiUrls.getDeleteTopicUrl(puid, String.valueOf(t.getCircleId()),
                    t.getBbsid(), t.getUuid(), String.valueOf(t.getId()));
            Bundle args = new Bundle();
            args.putString("url", url);
            loaderManager.initLoader(LOADER_TOPIC_DEL, args, new TopicDeleteLoaderCallbacks(item));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the feed for the newly selected group. saveDraftIds runs before refreshList because
     * it reads the items still shown, keeping their local unsynced notes for loadDraftItems on the
     * new list's first page; for a person group that happens only while the group from
     * getLastNoteGroup still exists in contacts.
     */
    @Override
    public void onNoteGroupChanged(final NoteGroup noteGroup) {
        if (skipGroupChange) {
            skipGroupChange = false;
            return;
        }
        loadedFromNet = false;
        if ((listType == 21 || listType == 1 || listType == 10
                || listType == 3) && searchHost == null) {
            if (listType == PERSON_GROUP_TYPE) {
                NoteGroup selNoteGroup = titleBar.getLastNoteGroup();
                if (selNoteGroup != null) {
                    PersonGroup selectedGroup = ContactManager.getInstance(activity).getPersonGroup(AccountManager.getInstance().getUser().getPuid(), Integer.parseInt(selNoteGroup.getGroupId()));
                    if (selectedGroup != null) {
                        saveDraftIds();
                    }
                }
            } else {
                saveDraftIds();
            }
        }
        refreshList();
    }

    /**
     * Default EventBus mode, so it runs on the posting thread. Reloads unless a local delete
     * happened in the last 7000 ms.
     */
    @Subscribe
    public void refreshNoteList(NoteMarker event) {
        if (System.currentTimeMillis() - lastDeleteTime > 7000) {
            refreshList();
        }
    }

    /**
     * Removes every note written by the given uid or puid. It walks backwards so a removal does
     * not shift the entries still to be checked.
     */
    @Subscribe
    public void hideOtherNoteList(HideNoteListEvent event) {
        String uid = event.getUid();
        String puid = event.getPuid();
        for (int i = dynamicItems.size() - 1; i >= 0; i--) {
            Parcelable item = dynamicItems.get(i);
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dataInfo = (DynamicDataInfo) item;
            if (dataInfo.getType() != 2) {
                continue;
            }
            NoteInfo note = dataInfo.getNote();
            if (StringUtil.isEqual(note.getCreaterId(), uid)
                    || StringUtil.isEqual(note.getCreaterPuid(), puid)) {
                dynamicItems.remove(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Type 1 back-to-top events scroll to the top and start a pull refresh.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event) {
        if (event.getType() == 1) {
            if (listView != null) {
                final int start = listView.getFirstVisiblePosition();
                final int end = listView.getLastVisiblePosition();
                // From far down the list (first and last visible past 10), it first jumps to
                // position 10 so the smooth scroll to 0 stays short.
                if (start > 10 && end > 10) {
                    listView.setSelection(10);
                }
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.smoothScrollToPosition(0);
                        listView.refresh();
                    }
                }, 20);
                backTopImageView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the list in place and notifies before the listView check, so the adapter is emptied
     * even before the view exists. Then it resets paging, recommendation page and pending
     * recommendation, and loads page 1.
     */
    public void refreshList() {
        dynamicItems.clear();
        adapter.notifyDataSetChanged();
        if (listView == null)
            return;
        listView.resetFooter();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        page = 1;
        lastUpdateTime = "";
        lastIndexId = "";
        backTopThreshold = 0;
        recommendPage = 1;
        loaderManager.destroyLoader(LOADER_RECOMMEND);
        pendingRecommend = null;
        adapter.setHasMoreData(true);
        loadDynamicList(true);
    }

    /**
     * Registered here and unregistered in onDestroy, so events are delivered for the fragment's
     * whole life, including when its view is gone.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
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
     * Opens the friend screen for the item's creator; the flag passed to ValidateFriendActivity is
     * the inverse of add. Topics use the creator's uid, falling back to the puid; notes use the
     * puid and do nothing without one.
     */
    public void validateFriend(DynamicDataInfo data, boolean add) {
        if (data == null) {
            return;
        }
        int type = data.getType();
        if (type == 1) {
            Topic4Newest t = data.getTopic();
            if (t == null) {
                return;
            }
            String uid = "" + t.getCreaterId();
            String puid = t.getCreate_puid();
            if (!StringUtil.isEmpty(uid)) {
                ValidateFriendActivity.startByUid(activity, REQUEST_VALIDATE_FRIEND, uid, !add);
            } else if (!StringUtil.isEmpty(puid)) {
                ValidateFriendActivity.startByPuid(activity, REQUEST_VALIDATE_FRIEND, puid, !add);
            }
        } else if (type == 2) {
            NoteInfo note = data.getNote();
            if (note == null) {
                return;
            }
            String puid = note.getCreaterPuid();
            if (StringUtil.isEmpty(puid)) {
                return;
            }
            ValidateFriendActivity.startByPuid(activity, REQUEST_VALIDATE_FRIEND, puid, !add);
        }
    }

    /**
     * A confirmed friend request redraws the rows and, in list type 12, hides the friend tip; new
     * group members reload the feed; a live page that returns attachments opens the note editor
     * with them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
                if (listType == 12 && DynamicTipManager.getInstance().isFriendTipVisible()) {
                    DynamicTipManager.getInstance().hideTip(1);
                }
            }
        } else if (requestCode == REQUEST_SELECT_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                refreshList();
            }
        } else if (requestCode == REQUEST_WEB_LIVE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Attachment> selectedImgs = data.getParcelableArrayListExtra("attachmentList");
                if (selectedImgs != null) {
                    openCreateNoteWithMedia("live", selectedImgs, null);
                }
            }
        }

    }

    /**
     * Resumes the shared refresh manager that onPause reset.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshManager.resume();
    }

    /**
     * The holder's text is a note cid. The first note item with that cid receives the editor data
     * and attachment of the local note; nothing happens when the note is not stored locally.
     */
    @Subscribe
    public void refreshFakeDynamic(NoteTextHolder holder) {
        String noteCid = holder.getText();
        Note note = NoteDao.getInstance(activity).getNoteByCid(noteCid);
        if (note == null) {
            return;
        }
        for (Parcelable item : dynamicItems) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dataInfo = (DynamicDataInfo) item;
            if (dataInfo.getType() != 2) {
                continue;
            }
            NoteInfo ni = dataInfo.getNote();
            if (StringUtil.isEqual(ni.getCid(), noteCid)) {
                ni.setEditorData(note.getEditorData());
                ni.setAttachment(note.getAttachment());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * NoteRecord fields are reused: content holds the topic id or note cid, type holds the read
     * count and count holds the source type (2 note, 1 topic). For example, content "c7", type 12
     * and count 2 set read count 12 on the note c7. Only the first match changes; a read count of
     * 0 or less is ignored.
     */
    @Subscribe
    public void refreshDynamicReadCount(NoteRecord record) {
        String topicOrNoteCid = record.getContent();
        int readCount = record.getType();
        int sourceType = record.getCount();
        if (StringUtil.isEmpty(topicOrNoteCid) || readCount <= 0) {
            return;
        }
        for (Parcelable item : dynamicItems) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dataInfo = (DynamicDataInfo) item;
            if (sourceType == 2) {
                if (dataInfo.getType() != 2) {
                    continue;
                }
                NoteInfo ni = dataInfo.getNote();
                if (!StringUtil.isEqual(ni.getCid(), topicOrNoteCid)) {
                    continue;
                }
                ni.setReadPersonCount(readCount);
            } else if (sourceType == 1) {
                if (dataInfo.getType() != 1) {
                    continue;
                }
                Topic4Newest ti = dataInfo.getTopic();
                if (!StringUtil.isEqual("" + ti.getId(), topicOrNoteCid)) {
                    continue;
                }
                ti.setReadPersonCount(readCount);
            } else {
                continue;
            }
            break;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An opened note is reloaded from the server through loadNoteDetail. Otherwise the praise,
     * read and reply counts and praise state are copied onto every item with that cid; a reply
     * count of 0 also clears the last reply, and a non-empty notebook name replaces the shown one.
     */
    @Subscribe
    public void onNoteOpend(NoteInfoStatus holder) {
        NoteInfo remoteInfo = holder.getNoteInfo();
        boolean opened = holder.getFlag();

        String cid = remoteInfo.getCid();
        if (opened) {
            // 笔记被打开，直接重新加载该笔记
            loadNoteDetail(remoteInfo);
            return;
        } else {
            for (Parcelable item : dynamicItems) {
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dataInfo = (DynamicDataInfo) item;
                if (dataInfo.getType() != 2) {
                    continue;
                }
                NoteInfo note = dataInfo.getNote();
                if (StringUtil.isEqual(note.getCid(), cid)) {
                    note.setPraise_count(remoteInfo.getPraise_count());
                    note.setReadPersonCount(remoteInfo.getReadPersonCount());
                    note.setReply_count(remoteInfo.getReply_count());
                    if (remoteInfo.getReply_count() == 0) {
                        note.setLastReply(null);
                    }
                    if (!StringUtil.isEmpty(remoteInfo.getNotebookName())) {
                        note.setNotebookName(remoteInfo.getNotebookName());
                    }
                    note.setIsPraise(remoteInfo.getIsPraise());
                    dataInfo.setNote(note);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An opened topic is reloaded from the server; otherwise its praise, read and reply counts and
     * praise state are copied onto every item with the same id.
     */
    @Subscribe
    public void onTopicOpend(TopicOpenedEvent event) {
        boolean opened = event.isRefresh();
        Topic topic = event.getTopic();
        if (opened) {
            // 话题被打开，直接重新加载该话题
            refreshTopicItem("" + topic.getId());
        } else {
            for (int i = 0; i < dynamicItems.size(); i++) {
                Parcelable item = dynamicItems.get(i);
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dataInfo = (DynamicDataInfo) item;
                if (dataInfo.getType() != 1) {
                    continue;
                }
                Topic4Newest ti = dataInfo.getTopic();
                if (ti.getId() == topic.getId()) {
                    ti.setPraise_count(topic.getPraise_count());
                    ti.setReadPersonCount(topic.getReadPersonCount());
                    ti.setReply_count(topic.getReply_count());
                    ti.setIsPraise(topic.getIsPraise());
                    dataInfo.setTopic(ti);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fetches the topic's detail; TopicRefreshLoaderCallbacks swaps the fetched item into the same
     * position.
     */
    private void refreshTopicItem(String topicId) {
        if (StringUtil.isEmpty(topicId)) {
            return;
        }
        loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
        String url = ApiUrls.getTopicDetailUrl(activity, topicId, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_TOPIC_REFRESH, args, new TopicRefreshLoaderCallbacks(topicId));
    }

    /**
     * Fetches the note's detail; NoteRefreshLoaderCallbacks replaces the matching note and keeps
     * its flower data and opened state.
     */
    private void loadNoteDetail(NoteInfo remoteInfo) {
        if (remoteInfo == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
        String url = ApiUrls.getNoteDetailUrl(activity, remoteInfo.getCid(), 1, 200);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_NOTE_REFRESH, args, new NoteRefreshLoaderCallbacks());
    }

    /**
     * Delivered on the main thread, unlike the other subscribers here, which run on whichever
     * thread posts. The moved note takes its new notebook's name and opened state from the local
     * database; an unknown notebook becomes the root folder with state 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoveNote(NoteHolder holder) {
        Note movedNote = holder.getNote();
        if (movedNote == null) {
            return;
        }
        for (int i = 0; i < dynamicItems.size(); i++) {
            Parcelable item = dynamicItems.get(i);
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dataInfo = (DynamicDataInfo) item;
            if (dataInfo.getType() != 2) {
                continue;
            }
            if (StringUtil.isEqual(dataInfo.getNote().getCid(), movedNote.getCid())) {
                NoteInfo note = dataInfo.getNote();
                note.setNotebookCid(movedNote.getNotebookCid());
                NoteBook noteBook = noteBookDao.getNoteBookByCid(movedNote.getNotebookCid());
                if (noteBook != null) {
                    note.setNotebookName(noteBook.getName());
                    note.setOpenedState(noteBook.getOpenedState());
                } else {
                    note.setNotebookName(getString(R.string.comment_root_folder));
                    note.setOpenedState(0);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the first note item with the deleted cid. The break right after the removal keeps
     * the for-each loop from reading the list again after the change, which would throw
     * ConcurrentModificationException.
     */
    @Subscribe
    public void onNoteDel(NoteRef ref) {
        if (ActivityUtil.isDestroyed(activity)) {
            return;
        }
        Note noteInfo = ref.getNote();
        if (dynamicItems == null) {
            return;
        }
        if (dynamicItems.isEmpty()) {
            return;
        }
        for (Parcelable item : dynamicItems) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dynamicItem = (DynamicDataInfo) item;
            if (dynamicItem.getType() != 2) {
                continue;
            }
            NoteInfo note = dynamicItem.getNote();
            if (note == null) {
                continue;
            }
            if (StringUtil.isEqual(noteInfo.getCid(), note.getCid())) {
                dynamicItems.remove(dynamicItem);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the topic item with the deleted topic's id, walking backwards and stopping at the
     * first match.
     */
    @Subscribe
    public void onTopicDel(TopicHolder holder) {
        Topic topic = holder.getTopic();
        for (int i = dynamicItems.size() - 1; i >= 0; i--) {
            Parcelable item = dynamicItems.get(i);
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dynamicItem = (DynamicDataInfo) item;
            if (dynamicItem.getType() != 1) {
                continue;
            }
            Topic4Newest t = dynamicItem.getTopic();
            if (t == null) {
                continue;
            }
            if (topic.getId() == t.getId()) {
                dynamicItems.remove(item);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A note was created (flag true) or edited (flag false) elsewhere. When the current list
     * cannot show it (a missing person group, list type 12, or search), a new note's cid is only
     * recorded for loadDraftItems. Otherwise an edit updates the matching item and a new note is
     * put at the top with read count 1, unless it is already there.
     */
    @Subscribe
    public void onNewNote(NoteInfoFlag infoFlag) {
        NoteInfo noteInfo = infoFlag.getNoteInfo();
        boolean newNote = infoFlag.getFlag();
        boolean visible = true;
        if (listType == PERSON_GROUP_TYPE) {
            visible = false;
            NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
            if (selNoteGroup != null) {
                PersonGroup selectedGroup = ContactManager.getInstance(activity).getPersonGroup(AccountManager.getInstance().getUser().getPuid(), Integer.parseInt(selNoteGroup.getGroupId()));
                if (selectedGroup != null) visible = true;
            }
        }
        // A note created while this list cannot show it is kept in KEY_LATEST_INSERT_NOTE for a
        // later first page, and in list type 12 the note tip is hidden.
        if (!visible || listType == 12 || searchHost != null) {
            if (newNote) {
                String recordStr = PreferenceUtil.getString(activity, KEY_LATEST_INSERT_NOTE,
                        "");
                String noteCid = noteInfo.getCid();
                if (!StringUtil.isEmpty(noteCid)) {
                    // Prepends to the record: "c1," plus new cid "c2" gives "c2,c1,".
                    String newRecordStr = noteCid + "," + recordStr;
                    PreferenceUtil.putString(activity, KEY_LATEST_INSERT_NOTE,
                            newRecordStr);
                }
                if (listType == 12 && DynamicTipManager.getInstance().isNoteTipVisible()) {
                    DynamicTipManager.getInstance().hideTip(0);
                }
            }
            return;
        }
        if (noteInfo == null) {
            return;
        }
        if (!newNote) {
            for (Parcelable itemData : dynamicItems) {
                if (itemData instanceof DynamicDataInfo) {
                    DynamicDataInfo dataInfo = ((DynamicDataInfo) itemData);
                    NoteInfo item = dataInfo.getNote();
                    if (item == null) {
                        continue;
                    }
                    if (StringUtil.isEqual(noteInfo.getCid(), item.getCid())) {
                        item.setContent(noteInfo.getContent());
                        item.setImgs(noteInfo.getImgs());
                        item.setAttachment(noteInfo.getAttachment());
                        item.setTitle(noteInfo.getTitle());
                        item.setNotebookCid(noteInfo.getNotebookCid());
                        item.setNotebookName(noteInfo.getNotebookName());
                        item.setOpenedState(noteInfo.getOpenedState());
                        dataInfo.setNote(item);
                        break;
                    }
                }
            }
        } else {
            // A new note that is already listed, for example one inserted by loadDraftItems, is
            // not added twice.
            if (containsNote(noteInfo)) {
                return;
            }
            DynamicDataInfo newItem = new DynamicDataInfo();
            newItem.setType(2);
            noteInfo.setReadPersonCount(1);
            newItem.setNote(noteInfo);
            dynamicItems.add(0, newItem);
        }
        if (!dynamicItems.isEmpty()) {
            // Loads flower data for the note creators now on screen.
            loadCreatorInfo();
        }
        adapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * True when any item holds a note with the same cid.
     */
    private boolean containsNote(NoteInfo noteInfo) {
        for (Parcelable itemData : dynamicItems) {
            if (itemData instanceof DynamicDataInfo) {
                NoteInfo item = ((DynamicDataInfo) itemData).getNote();
                if (item == null) {
                    continue;
                }
                if (StringUtil.isEqual(noteInfo.getCid(), item.getCid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores each new value; the feed reloads only when the value changed and a search keyword is
     * set.
     */
    @Subscribe
    public void onTimeChange(NoteIntHolder holder) {
        int type = holder.getValue();
        if (type == lastTimeFlag) {
            return;
        }
        lastTimeFlag = type;
        if (StringUtil.isEmpty(searchKeyword)) {
            return;
        }
        refreshList();
    }

    /**
     * Looks up views, adds the list headers outside search mode, and wires pull-to-refresh,
     * load-next-page and the scroll behaviour.
     */
    private void initViews(View contentView) {
        // listContainer belongs to the search bar header, not to the content layout; the loaders
        // show it only when items exist.
        listContainer = searchBar.findViewById(R.id.container);
        titleBar = (DynamicListTitleBar) contentView.findViewById(R.id.viewTitleBar);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView tv_content = (TextView) headerView.findViewById(R.id.tv_content);
        tv_content.setText(activity.getString(R.string.dynamic_my_note));
        CircleImageView iv_icon = (CircleImageView) headerView.findViewById(R.id.iv_icon);
        iv_icon.setImageResource(R.drawable.icon_dynamic_notebook);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                openNoteBookList();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        floatLayout = (FloatListRelativeLayout) contentView
                .findViewById(R.id.vgFloat);
        listView = (FloatListView) contentView.findViewById(R.id.listView);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DisplayUtil.dp2px(activity, 8));
        loadingView = contentView.findViewById(R.id.viewLoading);
        reloadView = contentView.findViewById(R.id.viewReload);
        reloadView2 = contentView.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        noDataTipView = (TextView) contentView.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
        reloadView.setOnClickListener(this);
        // Next-page loads keep the current cursors, while pull-to-refresh restarts from page 1.
        listView.enableLoadNextPage();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onPullRefresh();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void loadNextPage() {
                loadDynamicList(false);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // In search mode, any scroll hides the soft keyboard.
                if (searchHost != null && scrollState != SCROLL_STATE_IDLE) {
                    KeyboardUtils.hideKeyboard(getActivity().getCurrentFocus());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Shows the back-to-top button once the last visible row passes backTopThreshold;
                // with a threshold of 60, first 55 plus 8 visible gives 63 and shows it.
                if (firstVisibleItem + visibleItemCount > backTopThreshold
                        && totalItemCount > 0 && backTopThreshold > 0) {
                    backTopImageView.setVisibility(View.VISIBLE);
                } else {
                    backTopImageView.setVisibility(View.GONE);
                }
                int scrollY = estimateScrollY(firstVisibleItem);
                if (scrollY == -1) {
                    return;
                }
                // With rows of 300px, first visible 20 gives 6000px, past 3 × 1920 = 5760, so the
                // back-to-top tip shows if DynamicTipManager still allows it.
                if (scrollY > screenHeight * 3) {
                    if (DynamicTipManager.getInstance().canShowBackTopTip(activity)) {
                        DynamicTipManager.getInstance().setTipState(0);
                        DynamicTipManager.getInstance().showBackTopTip();
                    }
                }
            }
        });
        // Headers are added here, before onActivityCreated sets the adapter, as older ListView
        // versions require; search mode adds none.
        if (searchHost == null) {
            listView.addHeaderView(searchBar);
            searchHeaderAdded = true;
        }
        if (searchHost == null) {
            listView.addHeaderView(headerView);
        }
        searchBar.setOnClickListener(this);
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) contentView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) contentView.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
        backTopImageView = (ImageView) contentView.findViewById(R.id.ivBackTop);
        contentContainer = contentView.findViewById(R.id.container);
        backTopImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                scrollToTop();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Registered so onNightModeChanged can restyle the views; removed in onDestroy.
        NightModeHelper.addListener(this);
        applyNightMode();
    }

    /**
     * Pull-to-refresh: saves the ids of the local unsynced notes shown now (for the same list
     * types as onNoteGroupChanged), restarts paging and recommendations from page 1, alternates
     * recommendSubType, and reloads.
     */
    private void onPullRefresh() {
        if ((listType == 21 || listType == 1 || listType == 10
                || listType == 3) && searchHost == null) {
            if (listType == PERSON_GROUP_TYPE) {
                NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
                if (selNoteGroup != null) {
                    PersonGroup selectedGroup = ContactManager.getInstance(activity).getPersonGroup(AccountManager.getInstance().getUser().getPuid(), Integer.parseInt(selNoteGroup.getGroupId()));
                    if (selectedGroup != null) {
                        saveDraftIds();
                    }
                }
            } else {
                saveDraftIds();
            }
        }
        // A new list object is created here instead of clearing the old one. The adapter still
        // holds the old list until a load calls adapter.setItems with this one.
        dynamicItems = new ArrayList<Parcelable>();
        page = 1;
        backTopThreshold = 0;
        lastUpdateTime = "";
        lastIndexId = "";
        recommendPage = 1;
        adapter.setHasMoreData(true);
        if (recommendSubType == 200000001) {
            recommendSubType = 5;
        } else {
            recommendSubType = 200000001;
        }
        loaderManager.destroyLoader(LOADER_RECOMMEND);
        pendingRecommend = null;
        loadDynamicList(false);
    }

    /**
     * Records up to the first 20 entries' local unsynced notes: note items whose local copy has
     * version 0 and an edit status other than 5 or 2. Their cids are joined with trailing commas,
     * e.g. "c4,c2,"; when none qualify the stored value is left unchanged.
     */
    private void saveDraftIds() {
        StringBuilder sb = new StringBuilder();
        if (!dynamicItems.isEmpty()) {
            for (int i = 0; (i < dynamicItems.size() && i < PAGE_SIZE); i++) {
                Parcelable item = dynamicItems.get(i);
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo dataInfo = (DynamicDataInfo) item;
                if (dataInfo.getType() != 2) {
                    continue;
                }
                String cid = dataInfo.getNote().getCid();
                if (StringUtil.isEmpty(cid)) {
                    continue;
                }
                Note entry = noteDao.getNoteByCid(cid);
                if (entry != null && entry.getVersion() == 0) {
                    if (entry.getEditStatus() != 5 && entry.getEditStatus() != 2) {
                        sb.append(cid);
                        sb.append(",");
                    }
                }
            }
        }
        String draftIds = sb.toString();
        if (StringUtil.isEmpty(draftIds)) {
            return;
        }
        PreferenceUtil.putString(activity, KEY_LATEST_INSERT_NOTE, draftIds);
    }

    /**
     * Jumps near the top first when far down, then smooth-scrolls to position 0 after 20 ms and
     * hides the button; unlike onBackTop it does not refresh.
     */
    private void scrollToTop() {
        if (listView != null) {
            final int start = listView.getFirstVisiblePosition();
            final int end = listView.getLastVisiblePosition();
            if (start > 10 && end > 10)
                listView.setSelection(10);
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
            backTopImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Estimates the scroll offset as the height of the visible child at the header-count index
     * times firstVisibleItem, which assumes rows of equal height. Returns -1 when that child does
     * not exist, and the caller then skips the tip check.
     */
    private int estimateScrollY(int firstVisibleItem) {
        View c = listView.getChildAt(listView.getHeaderViewsCount());
        if (c == null)
            return -1;
        int itemHeight = c.getHeight(); // 第一行的高度
        return itemHeight * firstVisibleItem; // 第一行以上的高度
    }

    /**
     * Sets the empty-state text. For group 3 a link on "添加" opens the add-member screen for the
     * selected friend group; for group 21 a link on "写笔记" opens the note editor; any other text is
     * shown plain.
     */
    private void updateEmptyText(String emptyTip) {
        NoteGroup selGroup = titleBar.getSelNoteGroup();
        // Any group other than 21 with no server message gets the default tip.
        if (StringUtil.isEmpty(emptyTip) && 21 != selGroup.getId()) {
            noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
            return;
        }
        if (3 == selGroup.getId()) {
            // The span covers the two characters of "添加" from its first position; a message
            // without that word is shown plain.
            int pos = emptyTip.indexOf("添加");
            if (pos >= 0) {
                SpannableString sp = new SpannableString(emptyTip);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget, this);
                        if (!StringUtil.isEmpty(selectedGroupId)) {
                            PersonGroup group = contactsDao.findPersonGroup(selectedGroupId);
                            if (group != null) {
                                openAddMember(group);
                            }
                        }
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }
                }, pos, pos + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataTipView.setText(sp);
                // LinkMovementMethod lets the ClickableSpan receive taps.
                noDataTipView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                noDataTipView.setText(emptyTip);
            }
        } else if (21 == selGroup.getId()) {
            if (StringUtil.isEmpty(emptyTip)) {
                emptyTip = "暂无动态，点击右上角写笔记";
            }
            // The span covers the three characters of "写笔记"; the default text for group 21 always
            // contains them.
            int pos = emptyTip.indexOf("写笔记");
            if (pos >= 0) {
                SpannableString sp = new SpannableString(emptyTip);
                sp.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        NBSActionInstrumentation.onClickEventEnter(widget, this);
                        openCreateNoteWithMedia("", null, null);
                        NBSActionInstrumentation.onClickEventExit();
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(0xFF0099FF);
                    }
                }, pos, pos + 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                noDataTipView.setText(sp);
                noDataTipView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                noDataTipView.setText(emptyTip);
            }
        } else {
            noDataTipView.setText(emptyTip);
        }
    }

    /**
     * Opens member selection in add-member mode for the person group, with an empty preselection;
     * the global selected-person holder is cleared first. A RESULT_OK under REQUEST_SELECT_MEMBER
     * reloads the feed.
     */
    protected void openAddMember(PersonGroup selectedGroup) {
        Bundle args = new Bundle();
        args.putBoolean("showDeptList", true);
        args.putBoolean("showSearchHeader", true);
        args.remove("dept");
        args.putInt(FromConstants.KEY_MODE, FromConstants.MODE_ADD_MEMBER);
        args.putInt("newTeamDept", 2);
        args.putString("pid", "");
        args.putString("from", "addGroupMember");
        args.putInt(FromConstants.KEY_FROM, FromConstants.FROM_PERSON_GROUP);
        args.putBoolean("onlyChoicePerson", true);
        args.putParcelableArrayList("selectedItems", new ArrayList<Parcelable>());
        args.putParcelable("personGroup", selectedGroup);
        args.putInt("falg", 101);
        SelectedPersonHolder.setSelectedPersons(new ArrayList<ContactPersonInfo>());
        FragmentLauncher.startFragmentForResult(this, SelectMemberFragment.class, args, REQUEST_SELECT_MEMBER);
    }

    /**
     * Outside search, the list type and group come from the title bar and are saved to
     * preferences. In search, they come from the "shareDynamicType" argument, falling back to the
     * saved preferences and then to defaultListType.
     */
    protected void resolveListType() {
        if (searchHost == null) {
            NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
            listType = selNoteGroup.getId();
            selectedGroupId = selNoteGroup.getGroupId();
            PreferenceUtil.putInt(activity, KEY_CHECK_POS, listType);
            PreferenceUtil.putString(activity, KEY_CHECK_FRIEND_GROUP, selectedGroupId);
            PreferenceUtil.putString(activity, KEY_CHECK_FRIEND_GROUP_NAME, selNoteGroup.getName());
        } else {
            Bundle args = getArguments();
            listType = -1;
            if (args != null) {
                listType = args.getInt("shareDynamicType", -1);
                selectedGroupId = args.getString(ARG_FRIEND_GROUP_KEY, null);
            }
            if (listType == -1) {
                listType = PreferenceUtil.getInt(activity, KEY_CHECK_POS, defaultListType);
                selectedGroupId = PreferenceUtil.getString(activity, KEY_CHECK_FRIEND_GROUP, "");
            }
        }
    }

    /**
     * Starts loading the page held in page for the current list type. Outside search, the cached
     * copy of that page is requested from NoteLoader first (pages 1 to 25), and the network
     * request is skipped when offline; keyword-less searches and guests load nothing.
     */
    private void loadDynamicList(boolean showLoading) {
        if (StringUtil.isEmpty(searchKeyword) && searchHost != null) {
            return;
        }
        resolveListType();
        adapter.setTitleType("" + listType);
        // 未登录
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildListUrl(showLoading);
        Bundle args = new Bundle();
        args.putString("url", url);
        // Loader arguments for the cache-aware loader carry type, group, puid and page only
        // outside search and up to page 25; otherwise only the URL is passed.
        if (searchHost == null) {
            if (page <= 25) {
                args.putInt("type", listType);
                args.putString("groupId", selectedGroupId);
                args.putString("puids", AccountManager.getInstance().getUser().getPuid());
                args.putInt("page", page);
                loadDynamicPage(listType, selectedGroupId);
            }

            // Offline, only the cached page is shown and the network loader is not started.
            if (!NetUtil.isNetworkAvailable(activity)) {
                return;
            }
        }
        // First page of list type 1 or 12 without a keyword: the recommendation request starts
        // alongside the list request.
        if (page == 1 && StringUtil.isEmpty(searchKeyword) && searchHost == null) {
            if (listType == 1 || listType == 12) {
                loadRecommend();
            }
        }
        // Cleared so applyPendingRecommend waits for this network page before inserting a
        // recommendation that arrives first.
        listLoaded = false;
        loaderManager.initLoader(LOADER_DYNAMIC_LIST, args, new DynamicListLoaderCallbacks());

    }

    /**
     * Requests the recommendation page recommendPage with card width (screen - 90dp) / 2; on a
     * 1080px screen at density 3 that is (1080 - 270) / 2 = 405px. The "page" argument carries the
     * feed's page, not recommendPage.
     */
    private void loadRecommend() {
        int space = DisplayUtil.dp2px(activity, 90.0f);
        int width = (DisplayUtil.getScreenWidth(activity) - space) / 2;
        loaderManager.destroyLoader(LOADER_RECOMMEND);
        String url = ApiUrls.getRecommendUrl("", 100, recommendPage, "", width, "" + recommendSubType, "", "", "");
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putInt("type", RECOMMEND_TYPE);
        args.putString("groupId", RECOMMEND_GROUP_ID);
        args.putString("puids", AccountManager.getInstance().getUser().getPuid());
        args.putInt("page", page);
        recommendLoaded = false;
        loaderManager.initLoader(LOADER_RECOMMEND, args, new RecommendLoaderCallbacks());
    }

    /**
     * Picks the endpoint by list type: 21, 10, 1 and 13 each have their own URL with the two
     * cursors; 12 uses the recommendation endpoints; any other type is a person-group feed for
     * selectedGroupId. Image width is the screen width minus 30dp.
     */
    protected String buildListUrl(boolean showLoading) {
        int space = DisplayUtil.dp2px(activity, 30.0f);
        int width = DisplayUtil.getScreenWidth(activity) - space;
        String url = null;
        if (listType == 21) {
            url = ApiUrls.getFriendDynamicUrl(activity, PAGE_SIZE, searchKeyword, width, lastUpdateTime, lastIndexId);
        } else if (listType == 10) {
            url = ApiUrls.getUnitDynamicUrl(activity, PAGE_SIZE, searchKeyword, width, lastUpdateTime, lastIndexId);
        } else if (listType == 1) {
            url = ApiUrls.getAttentionDynamicUrl(activity, PAGE_SIZE, searchKeyword, width, lastUpdateTime, lastIndexId);
        } else if (listType == 13) {
            url = ApiUrls.getTopicDynamicUrl(activity, PAGE_SIZE, searchKeyword, width, lastUpdateTime, lastIndexId);
        } else if (listType == 12) {
            // Outside search, list type 12 asks the recommendation feed for types 1, 4, 100000001
            // and 100000006; in search it pages through the same types with the keyword.
            if (searchHost == null) {
                url = ApiUrls.getRecommendDynamicUrl(activity, "1,4,100000001,100000006", "0", "20", "", "1", 1, width);
            } else {
                url = ApiUrls.getRecommendUrl(searchKeyword, PAGE_SIZE, page, "", width, "1,4,100000001,100000006", "", "", "");
            }
        } else {
            url = ApiUrls.getPersonGroupDynamicUrl(activity, selectedGroupId, PAGE_SIZE, searchKeyword, width, lastUpdateTime, lastIndexId);
        }
        return url;
    }

    /**
     * A true request first checks for unsynced notes, then reloads if the list is at the top.
     */
    public void onRefreshRequested(boolean refresh) {
        if (refresh) {
            prepareNoteEditor();
            refreshIfTop();
        }
    }

    /**
     * If the title bar's group list is open, this only closes it. Otherwise it reloads from page 1
     * only when the list is scrolled to its first item; a scrolled list keeps its content.
     */
    public void refreshIfTop() {
        if (titleBar.isGroupListShown()) {
            titleBar.hideGroupList();
            adapter.notifyDataSetChanged();
        } else {
            if (listView.getFirstItemIndex() != 0) {
                return;
            }
            dynamicItems = new ArrayList<Parcelable>();
            page = 1;
            adapter.setHasMoreData(true);
            backTopThreshold = 0;
            lastUpdateTime = "";
            lastIndexId = "";
            loaderManager.destroyLoader(LOADER_RECOMMEND);
            pendingRecommend = null;
            loadDynamicList(true);

        }
    }

    /**
     * Loads a page from NoteLoader's local cache and merges it like a network page: items already
     * present are dropped by mergeItems, drafts are added on page 1, then the cursors and page
     * advance. It is skipped beyond page 25 and once a network page has arrived while online.
     */
    private void loadDynamicPage(final int type, String groupId) {
        if ((loadedFromNet && NetUtil.isNetworkAvailable(activity)) || (page > 25)) {
            return;
        }
        NoteLoader loader = NoteLoader.getInstance(activity);
        loader.load(type, groupId, AccountManager.getInstance().getUser().getPuid(), page, new SimpleAsyncTaskListener() {
            @Override
            public void onPostExecute(Object result) {
                // The refresh spinner is stopped even when the activity is gone.
                listView.onRefreshComplete();
                if (ActivityUtil.isDestroyed(activity)) {
                    return;
                }
                // Checked again because the network page may have arrived while the cache was
                // read; the cached page is then discarded.
                if ((loadedFromNet && NetUtil.isNetworkAvailable(activity)) || (page > 25)) {
                    return;
                }
                // No cached page: with items already shown, only the footer finishes; with an
                // empty list, load-more is turned off and, when offline, the reload view replaces
                // the loading view.
                if (result == null) {
                    if (!dynamicItems.isEmpty()) {
                        listView.loadFinish(true, null);
                    } else {
                        listView.setHasMoreData(false);
                        listContainer.setVisibility(View.GONE);
                        if (!NetUtil.isNetworkAvailable(activity)) {
                            loadingView.setVisibility(View.GONE);
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        listView.loadFinish(true, null);
                    }
                    return;
                }
                TDataDynamicList<DynamicDataInfo> list = (TDataDynamicList<DynamicDataInfo>) result;
                if (list.getResult() == 1) {
                    loadingView.setVisibility(View.GONE);
                    reloadView.setVisibility(View.GONE);
                    // Hands the list object to the adapter while it is still empty, which is how a
                    // list replaced by onPullRefresh or refreshIfTop gets attached.
                    if (dynamicItems.isEmpty()) {
                        adapter.setItems(dynamicItems);
                    }
                    List<DynamicDataInfo> newItems = list.getData().getList();
                    mergeItems(newItems);
                    loadDraftItems();
                    if (page == 3) {
                        backTopThreshold = dynamicItems.size();
                    }
                    TDynamicRecommendData<DynamicRecommend> recommendList = list.gettDynamicRecommendData();
                    // The cached page supplies a recommendation strip only for list type 1 and
                    // only on page 1.
                    if (recommendList != null && type == 1) {
                        if (page == 1 && recommendList.getData() != null) {
                            insertRecommend(recommendList.getData());
                        }
                    }
                    adapter.notifyDataSetChanged();
                    lastUpdateTime = "" + list.getData().getIndex_updateTime();
                    lastIndexId = "" + list.getData().getIndex_Id();
                    // List type 12 outside search compares the item count with the server's total,
                    // so 20 of 35 keeps load-more on; in search it compares page with pageCount.
                    // Other types stop when the update cursor is "-1".
                    if (listType == 12) {
                        if (searchHost == null) {
                            int totalCount = list.getData().getAllCount();
                            if (dynamicItems.size() >= totalCount) {
                                // 没有更多了
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }
                        } else {
                            if (list.getData().getPage() >= list.getData().getPageCount()) {
                                listView.setHasMoreData(false);
                            } else {
                                listView.setHasMoreData(true);
                            }

                        }
                    } else {
                        if (lastUpdateTime.equals("-1")) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    }
                    boolean showSearchHeader = !dynamicItems.isEmpty() && searchHeaderAdded;
                    if (showSearchHeader) {
                        listContainer.setVisibility(View.VISIBLE);
                    } else {
                        listContainer.setVisibility(View.GONE);
                    }
                    page++;
                    listView.loadFinish(true, null);
                }
            }
        });
    }

    /**
     * Appends only the new items not already listed. Items match by type plus topic id (type 1),
     * note cid (type 2) or resource URL (types 3 and 4); other types are always appended. Existing
     * entries stay untouched.
     */
    private void mergeItems(List<DynamicDataInfo> newItems) {
        if (newItems == null) {
            return;
        }
        for (int i = 0; i < newItems.size(); i++) {
            DynamicDataInfo newItem = newItems.get(i);
            int newItemType = newItem.getType();
            for (int j = 0; j < dynamicItems.size(); j++) {
                Parcelable itemObject = dynamicItems.get(j);
                if (!(itemObject instanceof DynamicDataInfo)) {
                    continue;
                }
                DynamicDataInfo item = (DynamicDataInfo) itemObject;
                int itemType = item.getType();
                if (newItemType != itemType) {
                    continue;
                }
                if (itemType == 1) {
                    if (!(newItem.getTopic().getId() == item.getTopic().getId())) {
                        continue;
                    }
                } else if (itemType == 2) {
                    if (!StringUtil.isEqual(newItem.getNote().getCid(), item.getNote().getCid())) {
                        continue;
                    }
                } else if (itemType == 3
                        || itemType == 4) {
                    if (!StringUtil.isEqual(newItem.getData().getResUrl(), item.getData().getResUrl())) {
                        continue;
                    }
                } else {
                    continue;
                }
                // Removing shifts the rest down, so i steps back: with [A, B, C] and B already
                // listed, B is removed at i = 1, i becomes 0, and the next pass checks C at 1.
                newItems.remove(newItem);
                i--;
                break;
            }
        }
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        dynamicItems.addAll(newItems);
    }


    /**
     * Outside search, resets the title bar and, once it is enabled, reselects the saved group,
     * using defaultListType when the saved position is 0.
     */
    protected void initTitleBar() {
        if (searchHost != null) {
            return;
        }
        titleBar.setType(0);
        titleBar.hideGroupList();
        if (titleBarEnabled) {
            int n = Integer.valueOf(PreferenceUtil.getInt(activity, KEY_CHECK_POS, 0));
            String gid = PreferenceUtil.getString(activity, KEY_CHECK_FRIEND_GROUP, "");
            if (n == 0) {
                n = defaultListType;
            }
            String name = PreferenceUtil.getString(activity, KEY_CHECK_FRIEND_GROUP_NAME, "");
            titleBar.selectGroup(n, gid, name);
        }
    }

    /**
     * Inserts the held recommendation only after both the recommendation and a list page have
     * arrived, then drops it so it is inserted once.
     */
    private void applyPendingRecommend() {
        if (recommendLoaded && listLoaded) {
            TDynamicRecommendList<DynamicRecommend> recommend = pendingRecommend;
            if (recommend != null) {
                insertRecommend(recommend);
                adapter.notifyDataSetChanged();
                pendingRecommend = null;
            }
        }
    }

    /**
     * Adds recommendation data: the "tag" entries are marked as activity and put at the very top,
     * and the card list becomes a horizontal strip whose type is the first card's type. A strip
     * with no cards, or an empty list, adds nothing.
     */
    private void insertRecommend(TDynamicRecommendList<DynamicRecommend> recommendList) {
        List<DynamicDataInfo> pendingActivity = recommendList.getListTag();
        List<DynamicRecommend> pendingList = recommendList.getList();
        int recommendType = 0;
        if ((pendingList != null && !pendingList.isEmpty())) {
            // An empty or missing card list leaves type 0, and nothing is inserted, not even the
            // activity entries.
            recommendType = pendingList.get(0).getType();
        }
        if (recommendType == 0) {
            return;
        }
        // 过滤已添加的好友和已加入的小组
        filterRecommend(pendingList, recommendType);
        // Later recommend pages extend the existing strip. If no strip is present yet, a new one
        // is added as for the first page; if either list is empty, the page is dropped.
        if (page != 1) {
            // Looks for an existing strip to extend; the strip object is replaced at the same
            // index after its list grows.
            DynamicRecommendList otherRL = null;
            int pos = 0;
            for (int i = 0; i < dynamicItems.size(); i++) {
                Parcelable o = dynamicItems.get(i);
                if (o instanceof DynamicRecommendList) {
                    otherRL = (DynamicRecommendList) o;
                    pos = i;
                    break;
                }
            }
            if (otherRL != null) {
                List<DynamicRecommend> otherRecoms = otherRL.getList();
                if (otherRecoms.isEmpty() || pendingList.isEmpty()) {
                    return;
                }
                otherRecoms.addAll(pendingList);
                otherRL.setList(otherRecoms);
                dynamicItems.remove(pos);
                dynamicItems.add(pos, otherRL);
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (!pendingList.isEmpty()) {
            if (dynamicItems.isEmpty()) {
                return;
            }
            DynamicRecommendList rl = new DynamicRecommendList();
            rl.setType(recommendType);
            rl.setList(pendingList);
            // With 15 entries the strip is inserted at index 9; with fewer than 10 it is appended
            // at the end.
            if (dynamicItems.size() >= 10) {
                // 插在第10条动态后
                dynamicItems.add(9, rl);
            } else {
                dynamicItems.add(rl);
            }
        }
        // Activity entries are inserted only when the list already has items.
        if (pendingActivity == null) {
            return;
        }
        if (pendingActivity.isEmpty()) {
            return;
        }
        if (dynamicItems.isEmpty()) {
            return;
        }
        for (DynamicDataInfo dd : pendingActivity) {
            dd.setIsActivity(1);
        }
        dynamicItems.addAll(0, pendingActivity);
    }

    /**
     * For each entry in pendingList, removes the first entry of otherList with the same type and
     * relation id, so otherList loses at most one entry per pending item.
     */
    private void removeDuplicateRecommend(List<DynamicRecommend> pendingList, List<DynamicRecommend> otherList) {
        if (pendingList == null || pendingList.isEmpty()) {
            return;
        }
        if (otherList == null || otherList.isEmpty()) {
            return;
        }
        for (int i = 0; i < pendingList.size(); i++) {
            DynamicRecommend item = pendingList.get(i);
            int type = item.getType();
            for (DynamicRecommend other : otherList) {
                if (type == other.getType() &&
                        StringUtil.isEqual(item.getRelationId(), other.getRelationId())) {
                    otherList.remove(other);
                    break;
                }
            }
        }
    }

    /**
     * Drops cards the user does not need. For type 200000001, entries without person data or whose
     * puid or uid already belongs to a friend are removed; for type 5, groups already joined are
     * removed and the rest are marked not joined. Removing steps i back so the next entry is not
     * skipped.
     */
    private void filterRecommend(List<DynamicRecommend> pendingList, int recommendType) {
        if (pendingList == null || pendingList.isEmpty()) {
            return;
        }
        if (recommendType == 200000001) {
            for (int i = 0; i < pendingList.size(); i++) {
                DynamicPersonInfo person = pendingList.get(i).getDynamicPersonInfo();
                if (person == null) {
                    pendingList.remove(i);
                    i--;
                    continue;
                }
                String puid = "" + person.getPuid();
                if (!StringUtil.isEmpty(puid)) {
                    int result = contactsDao.countFriendByPuid(puid);
                    if (result >= 1) {
                        // 过滤掉
                        pendingList.remove(i);
                        i--;
                        continue;
                    }
                }
                String uid = "" + person.getUid();
                if (!StringUtil.isEmpty(uid)) {
                    int result = contactsDao.countFriendByUid(uid);
                    if (result >= 1) {
                        // 过滤掉
                        pendingList.remove(i);
                        i--;
                        continue;
                    }
                }

            }
        } else if (recommendType == 5) {
            for (int i = 0; i < pendingList.size(); i++) {
                DynamicGroup dg = pendingList.get(i).getDynamicGroup();
                GroupManager groupManager = GroupManager.getInstance(activity);
                boolean joined = groupManager.isJoined("" + dg.getId());
                // 已经添加过了
                if (joined) {
                    pendingList.remove(i);
                    i--;
                    continue;
                }
                dg.setJoin(false);
            }
        }
    }

    /**
     * On page 1 of list types 1, 21, 10 and 3 outside search, rebuilds the local notes listed in
     * KEY_LATEST_INSERT_NOTE as feed items and puts them at the top. Notes missing locally or with
     * a version other than 0 are skipped, and the preference is rewritten to keep only version-0
     * notes whose edit status is not 5 or 2.
     */
    private void loadDraftItems() {
        if ((listType != 1 && listType != 21 && listType != 10 && listType != 3) || searchHost != null) return;
        if (page != 1) return;
        boolean visible = true;
        if (listType == PERSON_GROUP_TYPE) {
            visible = false;
            NoteGroup selNoteGroup = titleBar.getSelNoteGroup();
            if (selNoteGroup != null) {
                PersonGroup selectedGroup = ContactManager.getInstance(activity).getPersonGroup(AccountManager.getInstance().getUser().getPuid(), Integer.parseInt(selNoteGroup.getGroupId()));
                if (selectedGroup != null) visible = true;
            }
        }
        if (!visible) {
            return;
        }
        String recordStr = PreferenceUtil.getString(activity, KEY_LATEST_INSERT_NOTE, "");
        StringBuilder sb = new StringBuilder();
        draftItems.clear();
        if (!StringUtil.isEmpty(recordStr)) {
            String[] noteCids = recordStr.split(",");
            for (int i = 0; i < noteCids.length; i++) {
                String cid = noteCids[i];
                if (StringUtil.isEmpty(cid)) {
                    continue;
                }
                Note entry = noteDao.getNoteByCid(cid);
                if (entry == null) continue;
                // Record "c1,c2,c3," where c1 has version 0 and status 1, c2 has version 2 and c3
                // is missing locally: only c1 is shown and kept, and the preference becomes "c1,".
                if (entry != null && entry.getVersion() == 0) {
                    if (entry.getEditStatus() != 5 && entry.getEditStatus() != 2) {
                        sb.append(cid);
                        sb.append(",");
                    }
                }
                if (entry != null && entry.getVersion() != 0) continue;
                // The item is built from the local note: text and images come from its content,
                // the creator is the current user, and the notebook name and opened state come
                // from the local notebook, or the root folder with state 0.
                NoteInfo draftInfo = NoteInfo.convertFromNote(entry);
                ContentItems contentItem = new ContentItems(activity);
                contentItem.setContentText(entry.getContent());
                draftInfo.setImgs(contentItem.getNoteImages());
                draftInfo.setContent(contentItem.getTxtContentText());
                draftInfo.setCreaterName(AccountManager.getInstance().getUser().getName());
                draftInfo.setCreaterId(AccountManager.getInstance().getUser().getUid());
                draftInfo.setCreaterPuid(AccountManager.getInstance().getUser().getPuid());
                NoteBook noteBook = noteBookDao.getNoteBookByCid(draftInfo.getNotebookCid());
                if (noteBook == null) {
                    draftInfo.setOpenedState(0);
                    draftInfo.setNotebookName(getString(R.string.comment_root_folder));
                } else {
                    draftInfo.setOpenedState(noteBook.getOpenedState());
                    draftInfo.setNotebookName(noteBook.getName());
                }
                draftInfo.setSchoolname(AccountManager.getInstance().getUser().getSchoolname());
                draftInfo.setCreaterPic(AccountManager.getInstance().getUser().getPic());
                // Local items get delete turned off for the note and a fixed set of reply
                // permissions.
                UserAuth userAuth = new UserAuth();
                OperationAuth operationAuth = new OperationAuth();
                operationAuth.setDelete(0);

                userAuth.setOperationAuth(operationAuth);
                ReplyAuth replyAuth = new ReplyAuth();
                replyAuth.setDelete(1);
                replyAuth.setAdd(1);
                replyAuth.setTopSet(1);
                replyAuth.setUpdate(0);
                userAuth.setReplyAuth(replyAuth);
                draftInfo.setUserAuth(userAuth);
                draftInfo.setReadPersonCount(1);
                DynamicDataInfo dynamicDataInfo = new DynamicDataInfo();
                dynamicDataInfo.setType(2);
                dynamicDataInfo.setNote(draftInfo);
                draftItems.add(dynamicDataInfo);
            }
        }
        String draftIds = sb.toString();
        if (StringUtil.isEmpty(draftIds)) {
            PreferenceUtil.remove(activity, KEY_LATEST_INSERT_NOTE);
        } else {
            PreferenceUtil.putString(activity, KEY_LATEST_INSERT_NOTE, draftIds);
        }
        // Inserted at the top; addItems first removes a server copy of the same note, so the local
        // version replaces it.
        addItems(draftItems, true);
    }

    /**
     * Adds items at the top (isInsert) or the end. For topics and notes a listed item with the
     * same id is removed so the new one wins; for types 3 and 4 the new item is dropped instead
     * when its resource URL is already listed.
     */
    private void addItems(List<DynamicDataInfo> data, boolean isInsert) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            DynamicDataInfo newData = data.get(i);
            int newDataType = newData.getType();
            for (int j = 0; j < dynamicItems.size(); j++) {
                Parcelable item = dynamicItems.get(j);
                if (!(item instanceof DynamicDataInfo)) {
                    continue;
                }
                int type = ((DynamicDataInfo) item).getType();
                if (newDataType != type) {
                    continue;
                }
                if (type == 1) {
                    Topic4Newest newTopic = newData.getTopic();
                    Topic4Newest topic = ((DynamicDataInfo) item).getTopic();
                    if (newTopic.getId() == topic.getId()) {
                        dynamicItems.remove(((DynamicDataInfo) item));
                        break;
                    }
                } else if (type == 2) {
                    NoteInfo newNote = newData.getNote();
                    NoteInfo note = ((DynamicDataInfo) item).getNote();
                    if (StringUtil.isEqual(newNote.getCid(), note.getCid())) {
                        dynamicItems.remove(((DynamicDataInfo) item));
                        break;
                    }
                } else if (type == 3
                        || type == 4) {
                    if (StringUtil.isEqual(newData.getData().getResUrl(), ((DynamicDataInfo) item).getData().getResUrl())) {
                        data.remove(newData);
                        i--;
                        break;
                    }
                }
            }
        }
        // An input list emptied by the type 3 and 4 check adds nothing.
        if (isInsert) {
            if (data == null) {
                return;
            }
            if (data.isEmpty()) {
                return;
            }
            dynamicItems.addAll(0, data);
        } else {
            if (data == null) {
                return;
            }
            if (data.isEmpty()) {
                return;
            }
            dynamicItems.addAll(data);
        }
    }

    /**
     * Flips the praise state and count before sending, so the row updates at once; isPraise 0 with
     * 4 praises becomes 1 with 5. The URL is chosen from the state before the flip. A second tap
     * while this note's request runs is ignored through the isPraiseing flag that
     * NotePraiseCallback sets and clears.
     */
    private void togglePraiseNote(NoteInfo data) {
        if (data.isPraiseing()) {
            return;
        }
        String url = null;
        if (data.getIsPraise() == 0) {
            url = ApiUrls.getNotePraiseUrl(activity, data.getCid());
        } else {
            url = ApiUrls.getNoteCancelPraiseUrl(activity, data.getCid());
        }
        if (data.getIsPraise() == 0) {
            data.setIsPraise(1);
            data.setPraise_count(data.getPraise_count() + 1);

        } else {
            data.setIsPraise(0);
            data.setPraise_count(data.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        PraiseTask task = new PraiseTask(activity);
        task.setAsyncTaskListener(new NotePraiseCallback(data));
        task.startTask(new String[]{url});
    }

    /**
     * Praise toggles for topics and notes; other types do nothing.
     */
    private void togglePraise(DynamicDataInfo item) {
        int type = item.getType();
        if (type == 1) {
            Topic4Newest topic = item.getTopic();
            togglePraiseTopic(topic);
        } else if (type == 2) {
            NoteInfo note = item.getNote();
            togglePraiseNote(note);
        }
    }

    /**
     * Same update-then-send order as for notes: the URL comes from the state before the flip, and
     * the count moves by one in the row right away.
     */
    private void togglePraiseTopic(Topic4Newest topic) {
        String puid = AccountManager.getInstance().getUser().getPuid();
        String url = null;
        if (topic.getIsPraise() == 0) {
            url = ApiUrls.getTopicPraiseUrl(topic.getUuid(), puid);
        } else {
            url = ApiUrls.getTopicCancelPraiseUrl(topic.getUuid(), puid);
        }
        if (topic.getIsPraise() == 0) {
            topic.setIsPraise(1);
            topic.setPraise_count(topic.getPraise_count() + 1);

        } else {
            topic.setIsPraise(0);
            topic.setPraise_count(topic.getPraise_count() - 1);
        }

        adapter.notifyDataSetChanged();
        PraiseTask task = new PraiseTask(activity);
        task.setAsyncTaskListener(new TopicPraiseCallback(topic));
        task.startTask(new String[]{url});
    }

    /**
     * Opens a notebook's shared note list with the given title.
     */
    private void openShareNoteList(String noteBookId, String title) {
        Intent it = new Intent(activity, ShareNoteListActivity.class);
        it.putExtra("noteBookCid", noteBookId);
        it.putExtra("noteBookName", title);
        startActivity(it);
    }

    /**
     * Topics open their group home when the circle id is positive; notes open their notebook's
     * shared list titled as the notebook name followed by the creator's name in parentheses.
     */
    private void openGroupHomeForInfo(DynamicDataInfo info) {
        int type = info.getType();
        if (type == 1) {
            int gid = info.getTopic().getCircleId();
            if (gid <= 0) {
                return;
            }
            GroupHomeLauncher.open(getActivity(), "" + gid, null, info.getTopic().getCircleName());
        } else if (type == 2) {
            NoteInfo note = info.getNote();
            String title = note.getNotebookName();
            title += "(" + note.getCreaterName() + ")";
            openShareNoteList(note.getNotebookCid(), title);
        }
    }

    /**
     * Word segmentation of the current search from the last network page, or null before one
     * arrives.
     */
    public List<String> getWordSegments() {
        return wordSegments;
    }

    /**
     * The back button finishes the activity and taps on the title text do nothing. The search bar
     * opens the search screen with this fragment's arguments, or with the saved list type and
     * friend group when there are none; the right button starts a new note and the reload view
     * retries the load.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == leftButton) {
            activity.finish();
        } else if (v != titleBar.titleText) {
            if (v == searchBar) {
                Intent it = new Intent(activity, ShareDynamicSearchActivity.class);
                Bundle args = getArguments();
                if (args == null) {
                    args = new Bundle();
                    args.putInt("shareDynamicType", PreferenceUtil.getInt(activity, KEY_CHECK_POS, defaultListType));
                    args.putString(ARG_FRIEND_GROUP_KEY, PreferenceUtil.getString(activity, KEY_CHECK_FRIEND_GROUP, ""));
                }
                it.putExtras(args);
                startActivity(it);
            } else if (v == rightButton) {
                createNote("");
            } else if (v == reloadView) {
                loadDynamicList(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shows a drop-down with two choices: create a note (opens the notebook list) or open the
     * groups home.
     */
    private void showCreatePopup(final View anchor) {
        CreatePopupHelper pw = new CreatePopupHelper();
        final PopupWindow popup = pw.createPopup(activity);
        pw.setListener(new CreatePopupHelper.Listener() {
            @Override
            public void onCreateNote() {
                popup.dismiss();
                openNoteBookList();
            }

            @Override
            public void onOpenGroup() {
                popup.dismiss();
                openGroupHome();
            }
        });
        popup.showAsDropDown(anchor);
    }

    public void openGroupHome() {
        Intent it = new Intent(getActivity(), HomeGroupContainerActivity.class);
        startActivity(it);
    }

    /**
     * Requires a logged-in user, then opens the editor with no media.
     */
    public void createNote(String key) {
        if (!LoginHelper.checkLogin(getContext(), false)) return;
        openCreateNoteWithMedia(key, (ArrayList<Attachment>) null, (ArrayList<ForwardPictureInfo>) null);
    }

    /**
     * Opens the note editor with a notebook picked in advance: the id from
     * DynamicNoteBookResolver, where "-1" becomes a placeholder notebook with cid "-1", another id
     * is looked up locally, and an empty id falls back to the notebook named "个人笔记". An empty
     * action key turns on draft saving.
     */
    public void openCreateNoteWithMedia(String key, ArrayList<Attachment> selectedItems, ArrayList<ForwardPictureInfo> imgs) {
        Intent it = new Intent(activity, CreateNoteActivity.class);
        String lastNoteBookId = DynamicNoteBookResolver.getNoteBookId(activity, 1);
        NoteBook noteBook = null;
        if (!TextUtils.isEmpty(lastNoteBookId)) {
            if ("-1".equals(lastNoteBookId)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(activity).getNoteBookByCid(lastNoteBookId);
            }
        } else {
            noteBook = noteBookDao.findNoteBookByName(null, "个人笔记");
        }
        it.putExtra("noteBook", noteBook);
        it.putExtra("action", key);
        it.putExtra("useNewEditor", true);
        if (StringUtil.isEmpty(key)) {
            it.putExtra("isSaveDraft", true);
        }
        if (selectedItems != null) {
            it.putExtra("listAttachment", selectedItems);
        }
        if (imgs != null) {
            it.putExtra("pictureList", imgs);
        }
        it.putExtra(FromConstants.KEY_FROM, FromConstants.FROM_DYNAMIC);
        // Person-group feeds start the editor without a result and with loadType 3; all others use
        // request code 62226.
        if (listType == PERSON_GROUP_TYPE) {
            it.putExtra("isPersonGroupDynamic", true);
            it.putExtra("loadType", 3);
            activity.startActivity(it);
        } else {
            startActivityForResult(it, 62226);
        }
    }

    /**
     * Picks a group on a background thread and opens topic creation for it: the first group from
     * recent forward history, otherwise the server's default group, otherwise the first group
     * GroupManager holds. When it holds none, the groups are loaded on the main thread first, and
     * a toast appears if there are still none.
     */
    private void loadDefaultGroupAndCreateTopic() {
        if (loadingDefaultGroup) {
            return;
        }
        loadingDefaultGroup = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                ForwardHistoryManager manager = new ForwardHistoryManager();
                List<ForwardHistory> recentFavoriteGroups = manager.getHistoryList(activity, 1, 10);
                final List<Group> groupList = new ArrayList<Group>();
                if (recentFavoriteGroups == null || recentFavoriteGroups.isEmpty()) {
                    // 从收藏的小组里获取
                    String url = ApiUrls.getDefaultGroupUrl(activity);
                    try {
                        JSONObject json = NBSJSONObjectInstrumentation.init(NetUtil.getContent(url));
                        int result = json.optInt("result");
                        if (result == 1) {
                            defaultGroup = NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), json.optJSONObject("data").toString(), Group.class);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (defaultGroup != null) {
                        openCreateTopic(defaultGroup);
                        loadingDefaultGroup = false;
                    } else {
                        // The server gave no default group; GroupManager's cached groups are the
                        // next choice.
                        GroupManager groupManager = GroupManager.getInstance(getActivity());
                        if (groupManager.getGroupData().getList().isEmpty()) {
                            // The load must start on the main thread, so it is posted to the
                            // handler; isFinishing skips it when the screen is closing.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    GroupManager groupManager = GroupManager.getInstance(getActivity());
                                    groupManager.load(getActivity(), new GroupManager.LoadCallback() {
                                        @Override
                                        public void onLoaded(boolean result, String msg) {
                                            loadingDefaultGroup = false;
                                            if (isFinishing()) {
                                                return;
                                            }
                                            GroupManager groupManager = GroupManager.getInstance(getActivity());
                                            List<Group> list = groupManager.getGroups();
                                            if (list.isEmpty()) {
                                                String tip = activity.getResources().getString(R.string.create_new_topic_without_group);
                                                ToastUtil.showLong(activity, tip);
                                                return;
                                            }
                                            Group group = list.get(0);
                                            openCreateTopic(group);
                                            loadingDefaultGroup = false;
                                        }

                                        @Override
                                        public void onStart() {

                                        }
                                    });
                                }
                            });
                        } else {
                            List<Group> list = groupManager.getGroups();
                            defaultGroup = list.get(0);
                            openCreateTopic(defaultGroup);
                            loadingDefaultGroup = false;
                        }
                    }
                } else {
                    // History entries without a Group object are parsed from their stored JSON;
                    // entries that yield no group are skipped.
                    for (ForwardHistory history : recentFavoriteGroups) {
                        Group group = null;
                        if (history.getGroup() == null) {
                            group = NBSGsonInstrumentation.fromJson(GsonProvider.getGson(), history.getJson(), Group.class);
                        }
                        if (group == null) {
                            continue;
                        }
                        groupList.add(group);
                    }
                    defaultGroup = groupList.get(0);
                    openCreateTopic(defaultGroup);
                    loadingDefaultGroup = false;
                }
            }
        }).start();
    }

    /**
     * Opens topic creation for the group, with the feed as origin and REQUEST_CREATE_TOPIC as the
     * request code.
     */
    private void openCreateTopic(Group defaultGroup) {
        Bundle bundle = new Bundle();

        bundle.putParcelable("groupInfo", defaultGroup);
        bundle.putInt("from", FromConstants.FROM_DYNAMIC);

        Intent it = new Intent(activity, CreateTopicActivity.class);
        it.putExtra("args", bundle);
        startActivityForResult(it, REQUEST_CREATE_TOPIC);
    }

    /**
     * Collects the distinct creator puids of note items and loads their flower data; failed or
     * empty responses, or a destroyed activity, change nothing.
     */
    public void loadCreatorInfo() {
        if (dynamicItems == null || dynamicItems.isEmpty()) {
            return;
        }
        List<String> puids = new ArrayList<String>();
        for (Parcelable item : dynamicItems) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dataInfo = (DynamicDataInfo) item;
            int type = dataInfo.getType();
            String puid = null;
            if (type == 2) {
                NoteInfo noteInfo = dataInfo.getNote();
                if (noteInfo == null) {
                    continue;
                }
                puid = noteInfo.getCreaterPuid();

            }
            if (StringUtil.isEmpty(puid)) {
                continue;
            }
            if (puids.contains(puid)) {
                continue;
            }
            puids.add(puid);
        }
        if (puids.isEmpty()) {
            return;
        }
        FriendFlowerLoader loader = new FriendFlowerLoader(activity);
        loader.setPuids(puids);
        loader.loadFlowers(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtil.isDestroyed(getActivity())) {
                    return;
                }
                if (result == null) {
                    return;
                }
                TDataList list = (TDataList) result;
                if (list.getResult() != 1) {
                    return;
                }
                if (list.getData().getList() == null) {
                    return;
                }
                applyFlowerData(list.getData().getList());
            }
        });
    }

    /**
     * For each item, the inner loop stops at the first flower entry matching its creator (topics
     * by uid or puid, notes by puid) and stores it on the item; for other item types it stops at
     * the first non-null entry without a change.
     */
    private void applyFlowerData(final List<FriendFlowerData> flowerList) {
        if (dynamicItems == null || flowerList == null) {
            return;
        }
        for (Parcelable item : dynamicItems) {
            if (!(item instanceof DynamicDataInfo)) {
                continue;
            }
            DynamicDataInfo dynamicItem = (DynamicDataInfo) item;
            for (int i = 0; i < flowerList.size(); i++) {
                FriendFlowerData fd = flowerList.get(i);
                if (fd == null) {
                    continue;
                }
                int type = dynamicItem.getType();
                if (type == 1) {
                    Topic4Newest data = dynamicItem.getTopic();
                    if (data == null) {
                        continue;
                    }
                    if (!StringUtil.isEqual("" + data.getCreaterId(), fd.getUid())
                            && !StringUtil.isEqual(data.getCreate_puid(), fd.getPuid())) {
                        continue;
                    }
                    data.setFlowerData(fd);
                } else if (type == 2) {
                    NoteInfo data = dynamicItem.getNote();
                    if (data == null) {
                        continue;
                    }
                    if (!StringUtil.isEqual(data.getCreaterPuid(), fd.getPuid())) {
                        continue;
                    }
                    data.setFlowerData(fd);
                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the user's notebook list; REQUEST_NOTE_BOOK is its request code.
     */
    private void openNoteBookList() {
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, new Bundle(), REQUEST_NOTE_BOOK);
    }

    /**
     * Sends the special-attention change for a user. The contact carries the uid and the new
     * topsign, so FriendActionLoaderCallbacks knows which local flag to set or clear.
     */
    protected void loadFriendAttention(String targetUid, boolean addAttention) {
        loaderManager.destroyLoader(LOADER_FRIEND_ACTION);
        String puid = AccountManager.getInstance().getUser().getPuid();
        String uid = AccountManager.getInstance().getUser().getUid();
        int tid = addAttention ? 1 : 0;
        String url = ApiUrls.getTopSignUrl(puid, uid, "", targetUid, tid);
        Bundle args = new Bundle();
        args.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo contact = new ContactPersonInfo();
        contact.setUid(targetUid);
        contact.setTopsign(addAttention ? 1 : 0);
        loaderManager.initLoader(LOADER_FRIEND_ACTION, args, new FriendActionLoaderCallbacks(contact));
    }

    /**
     * Refreshes the title bar's person groups when friend groups change.
     */
    @Subscribe
    public void onFriendGroupRefresh(FriendGroupRefreshEvent event) {
        if (titleBar != null) titleBar.refreshPersonGroups();
    }

    /**
     * Unregisters from EventBus, night mode and the account manager.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        // The record of local notes to show lasts only as long as this fragment; the next instance
        // starts without it.
        PreferenceUtil.remove(activity, KEY_LATEST_INSERT_NOTE);
        AccountManager.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Restyles the fixed views and redraws the rows in the new mode.
     */
    @Override
    public void onNightModeChanged() {
        applyNightMode();
        adapter.notifyDataSetChanged();
    }

    /**
     * Applies the current night mode colours to the background, list, titles, search bar and title
     * bar.
     */
    private void applyNightMode() {
        contentContainer.setBackgroundResource(NightModeHelper.getResId(activity,
                R.color.background));
        listView.setBackgroundResource(NightModeHelper.getResId(activity,
                R.color.background));
        titleView.setTextColor(NightModeHelper.getColor(activity,
                R.color.CommentTextColor));
        titleBar.titleText.setTextColor(NightModeHelper.getColor(activity,
                R.color.CommentTextColor));

        searchBar.applyTheme(NightModeHelper.getMode());
        titleBar.setTitleBackgroundColor(NightModeHelper.getResId(activity, R.drawable.top_toolbar_bg));
    }

    /**
     * No reset work in this fragment.
     */
    public void onReset() {
    }

    /**
     * Receives the item views' extra action; this class does nothing with it.
     */
    public void handleExtraAction(DynamicDataInfo info) {
    }

    /**
     * Handles network pages for the feed and for search results.
     */
    private final class DynamicListLoaderCallbacks implements
            LoaderManager.LoaderCallbacks {

        @Override
        public Loader<TDataDynamicList<DynamicDataInfo>> onCreateLoader(int id,
                                                                        Bundle args) {
            if (id == LOADER_DYNAMIC_LIST) {
                return new DynamicDataLoader(activity, args);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onDynamicListLoaded(loader, (TDataDynamicList) data);
        }

        /**
         * On success the page is merged and the paging state advances; on failure a reload view or
         * a toast appears after 1 second. Either way the footer is settled afterwards.
         */
        public void onDynamicListLoaded(Loader<TDataDynamicList<DynamicDataInfo>> loader,
                                        final TDataDynamicList<DynamicDataInfo> list) {
            loaderManager.destroyLoader(LOADER_DYNAMIC_LIST);
            listView.onRefreshComplete();
            noDataTipView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (list.getResult() == 1) {
                listLoaded = true;
                loadingView.setVisibility(View.GONE);
                // The first network page can arrive after the cached page 1 has already moved page
                // to 2; the cached items are then cleared and page reset to 1, so the network page
                // replaces them. From then on loadedFromNet is true and later cache results are
                // discarded while online.
                if (!loadedFromNet && page == 2 && searchHost == null) {
                    dynamicItems.clear();
                    page = 1;
                } else if (page == 1) {
                    dynamicItems.clear();
                }
                loadedFromNet = true;
                lastUpdateTime = "" + list.getData().getIndex_updateTime();
                wordSegments = list.getData().getWordSegmentation();
                lastIndexId = "" + list.getData().getIndex_Id();
                if (dynamicItems.isEmpty()) {
                    adapter.setItems(dynamicItems);
                }
                List<DynamicDataInfo> newItems = list.getData().getList();
                // The feed dedupes and adds drafts; search results are appended as they come.
                if (searchHost == null) {
                    addItems(newItems, false);
                    loadDraftItems();
                } else {
                    if (newItems != null && !newItems.isEmpty()) {
                        dynamicItems.addAll(newItems);
                    }
                }
                if (page == 3) {
                    backTopThreshold = dynamicItems.size();
                }
                adapter.notifyDataSetChanged();
                // Same has-more rule as for cached pages: a total count for list type 12 outside
                // search, pageCount in search, and the "-1" cursor for other types.
                if (listType == 12) {
                    if (searchHost == null) {
                        int totalCount = list.getData().getAllCount();
                        if (dynamicItems.size() >= totalCount) {
                            // 没有更多了
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }
                    } else {
                        if (list.getData().getPage() >= list.getData().getPageCount()) {
                            listView.setHasMoreData(false);
                        } else {
                            listView.setHasMoreData(true);
                        }

                    }
                } else {
                    if (lastUpdateTime.equals("-1")) {
                        listView.setHasMoreData(false);
                    } else {
                        listView.setHasMoreData(true);
                    }
                }
                // An empty result shows the server's message through updateEmptyText, or a generic
                // "no data" string when there is none.
                if (dynamicItems.isEmpty()) {
                    noDataTipView.setVisibility(View.VISIBLE);
                    if (StringUtil.isEmpty(list.getMsg())) {
                        noDataTipView.setText(R.string.has_no_data);
                    } else {
                        updateEmptyText(list.getMsg());
                    }
                } else {
                    // 加载动态发表人的鲜花信息
                    loadCreatorInfo();
                }
                boolean showSearchHeader = !dynamicItems.isEmpty() && searchHeaderAdded;
                if (showSearchHeader) {
                    listContainer.setVisibility(View.VISIBLE);
                } else {
                    listContainer.setVisibility(View.GONE);
                }
                // Outside search, a recommendation that arrived before this page is inserted now.
                if (searchHost == null) {
                    applyPendingRecommend();
                }
                page++;
            } else if (list.getResult() == -2) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }

                    }
                }, 1000);
            } else {

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (adapter != null && adapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                            listContainer.setVisibility(View.GONE);
                        }
                        String errorMsg = list.getErrorMsg();
                        if (StringUtil.isBlank(errorMsg)) {
                            errorMsg = "加载失败";
                        }
                        // The error toast shows only after a network page has succeeded before, or
                        // when nothing is listed, so a failure behind a cached page stays quiet.
                        if (loadedFromNet || dynamicItems.isEmpty()) {
                            ToastUtil.showShort(activity, errorMsg);
                        }
                    }
                }, 1000);

            }
            // Posted to run after this pass: ends the pull or next-page spinner if one is active,
            // otherwise resets the footer.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isRefreshing() || listView.isLoadingNextPage()) {
                        listView.loadFinish(true, null);
                    } else {
                        listView.resetFooter();
                    }
                }
            });
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

    }

    /**
     * Handles recommendation pages for the first strip and for the strip's load-more.
     */
    private final class RecommendLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        @Override
        public Loader<TDynamicRecommendData<DynamicRecommend>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_RECOMMEND) {
                return new DynamicRecommendLoader<>(activity, args, DynamicRecommend.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onRecommendLoaded(loader, (TDynamicRecommendData) data);
        }

        /**
         * A successful page is held, inserted if the list page is already in, and the next page
         * number advances and wraps past the page count. The adapter's more-data flag is cleared
         * after every response, successful or not.
         */
        public void onRecommendLoaded(Loader<TDynamicRecommendData<DynamicRecommend>> loader, TDynamicRecommendData<DynamicRecommend> recommendData) {
            loaderManager.destroyLoader(LOADER_RECOMMEND);
            if (recommendData.getResult() == 1) {
                recommendLoaded = true;
                pendingRecommend = recommendData.getData();
                recommendPageCount = pendingRecommend.getPageCount();
                applyPendingRecommend();
                recommendPage += 1;
                if (recommendPage > recommendPageCount) {
                    recommendPage = 1;
                }
            }
            adapter.setHasMoreData(false);
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Wraps one note praise request: sets the note's busy flag and announces it before the
     * request, and on success triggers a group refresh and announces the new praise state.
     */
    private class NotePraiseCallback implements AsyncTaskListener {
        private NoteInfo data;

        public NotePraiseCallback(NoteInfo data) {
            this.data = data;
        }

        @Override
        public void onPreExecute() {
            data.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyPraising(data.isPraiseing(),
                    NotifyFrom.TOPICBODY, data);
        }

        @Override
        public void onPostExecute(Object result) {
            if (((TData) result).getResult() == 1) {
                GroupRefreshNotifier.getInstance().notifyRefresh();
                NotePraiseStateNotifier.getInstance().notifyPraiseChanged(data, NotifyFrom.TOPICBODY);
            }
            // The busy flag is cleared whatever the result, so the next tap can send again.
            data.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyPraising(data.isPraiseing(), NotifyFrom.TOPICBODY, data);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

    }

    /**
     * Same as NotePraiseCallback for topics, using the fragment-wide isPraising flag.
     */
    private class TopicPraiseCallback implements AsyncTaskListener {
        private Topic4Newest topic;

        public TopicPraiseCallback(Topic4Newest topic) {
            this.topic = topic;
        }

        @Override
        public void onPreExecute() {
            isPraising = true;
            TopicPraiseNotifier.getInstance().notifyPraising(isPraising.booleanValue(),
                    NotifyFrom.TOPICBODY, topic);
        }

        @Override
        public void onPostExecute(Object result) {
            if (((TData) result).getResult() == 1) {
                GroupRefreshNotifier.getInstance().notifyRefresh();
                TopicPraiseNotifier.getInstance().notifyPraised(topic, NotifyFrom.TOPICBODY);
            }
            isPraising = false;
            TopicPraiseNotifier.getInstance().notifyPraising(isPraising.booleanValue(), NotifyFrom.TOPICBODY,
                    topic);
        }

        @Override
        public void onUpdateProgress(Object progress) {

        }

    }

    /**
     * Replaces the NoteInfo of the matching note item with the fetched one, keeping the local
     * flower data and opened state; stops after the first match.
     */
    private final class NoteRefreshLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_NOTE_REFRESH) {
                return new MsgLoader<>(activity, args, DynamicDataInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object tMsg) {
            onNoteRefreshed(loader, (TMsg) tMsg);
        }

        public void onNoteRefreshed(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> tMsg) {
            loaderManager.destroyLoader(LOADER_NOTE_REFRESH);
            if (tMsg.getResult() == 1) {
                DynamicDataInfo newItem = tMsg.getMsg();
                if (newItem == null) {
                    return;
                }
                int newItemType = newItem.getType();
                for (Parcelable itemObject : dynamicItems) {
                    if (!(itemObject instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo item = (DynamicDataInfo) itemObject;
                    int itemType = item.getType();
                    if (newItemType != 2
                            || itemType != 2) {
                        continue;
                    }

                    if (!item.getNote().getCid().equals(newItem.getNote().getCid())) {
                        continue;
                    }
                    newItem.getNote().setFlowerData(item.getNote().getFlowerData());
                    newItem.getNote().setOpenedState(item.getNote().getOpenedState());
                    item.setNote(newItem.getNote());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * Replaces the whole matching topic item at the same index with the fetched item.
     */
    private final class TopicRefreshLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        String topicId;

        public TopicRefreshLoaderCallbacks(String topicId) {
            this.topicId = topicId;
        }

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_TOPIC_REFRESH) {
                return new MsgLoader<>(activity, args, DynamicDataInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object tMsg) {
            onTopicRefreshed(loader, (TMsg) tMsg);
        }

        public void onTopicRefreshed(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> tMsg) {
            loaderManager.destroyLoader(LOADER_TOPIC_REFRESH);
            if (tMsg.getResult() == 1) {
                DynamicDataInfo newItem = tMsg.getMsg();
                if (newItem == null) {
                    return;
                }
                int newItemType = newItem.getType();
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable itemObject = dynamicItems.get(i);
                    if (!(itemObject instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo item = (DynamicDataInfo) itemObject;
                    int itemType = item.getType();
                    if (newItemType != 1
                            || itemType != 1) {
                        continue;
                    }

                    if (!topicId.equals("" + item.getTopic().getId())) {
                        continue;
                    }
                    // Remove and insert at i keep the topic in its place in the list.
                    dynamicItems.remove(itemObject);
                    dynamicItems.add(i, newItem);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * On success, sets or clears the user's special attention in the local contacts; on failure
     * shows the server error or a default message.
     */
    private final class FriendActionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private ContactPersonInfo contact;

        public FriendActionLoaderCallbacks(ContactPersonInfo contact) {
            this.contact = contact;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (LOADER_FRIEND_ACTION == id) {
                return new MsgLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object response) {
            onFriendActionLoaded(loader, (TMsg) response);
        }

        public void onFriendActionLoaded(Loader<TMsg<String>> loader, TMsg<String> response) {
            loaderManager.destroyLoader(LOADER_FRIEND_ACTION);
            loadingView.setVisibility(View.GONE);
            if (response.getResult() == 1) {
                if (contact.getTopsign() == 1) {
                    contactsDao.setSpecialAttention(contact.getUid());
                } else {
                    contactsDao.cancelSpecialAttention(contact.getUid());
                }
                // List types 6 and 7 reload from page 1 after the change; other types only redraw
                // the rows.
                if (listType == 6 || listType == 7) {
                    dynamicItems = new ArrayList<Parcelable>();
                    page = 1;
                    adapter.setHasMoreData(true);
                    backTopThreshold = 0;
                    lastUpdateTime = "";
                    lastIndexId = "";
                    loadDynamicList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                String errorMsg = response.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "加载失败了，稍候再试吧";
                }
                ToastUtil.showShort(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * On success, sets the new attention flag on every topic item from the same circle, then
     * reloads list types 6 and 7 from page 1 or redraws others.
     */
    private class AttentionLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        DynamicDataInfo info;
        Boolean attention;

        public AttentionLoaderCallbacks(DynamicDataInfo mInfo, Boolean atten) {
            info = mInfo;
            attention = atten;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (LOADER_ATTENTION == id) {
                return new MsgLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object response) {
            onAttentionLoaded(loader, (TMsg) response);
        }

        public void onAttentionLoaded(Loader<TMsg<String>> loader, TMsg<String> response) {
            loaderManager.destroyLoader(LOADER_ATTENTION);
            loadingView.setVisibility(View.GONE);
            if (response.getResult() == 1) {
                int tid = attention.booleanValue() ? 1 : 0;
                for (Parcelable o : dynamicItems) {
                    if (!(o instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo data = (DynamicDataInfo) o;
                    if (data.getType() == 1) {
                        Group4Newest c = data.getCircle();
                        if (c != null && c.getId().equals(info.getCircle().getId())) {
                            data.getCircle().setAttention(tid);
                        }
                    }
                }
                if (listType == 6 || listType == 7) {
                    dynamicItems = new ArrayList<Parcelable>();
                    page = 1;
                    adapter.setHasMoreData(true);
                    backTopThreshold = 0;
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = response.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "加载失败了，稍候再试吧";
                }
                ToastUtil.showShort(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * On success, triggers a group refresh, shows the server message, removes the item and updates
     * the empty view; on failure shows the error.
     */
    private class TopicDeleteLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        DynamicDataInfo info;

        TopicDeleteLoaderCallbacks(DynamicDataInfo mInfo) {
            info = mInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (LOADER_TOPIC_DEL == id) {
                return new DepDataLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object response) {
            onTopicDeleted(loader, (TData) response);
        }

        public void onTopicDeleted(Loader<TData<String>> loader, TData<String> response) {
            loaderManager.destroyLoader(LOADER_TOPIC_DEL);
            loadingView.setVisibility(View.GONE);
            if (response.getResult() == 1) {
                GroupRefreshNotifier.getInstance().notifyRefresh();
                ToastUtil.showShort(activity, response.getMsg());
                dynamicItems.remove(info);
                adapter.notifyDataSetChanged();
                updateEmptyView();
            } else {
                String errorMsg = response.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "抱歉，话题删除失败~~(>_<)~~，请稍后再试";
                }
                ToastUtil.showShort(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * On success, removes every topic item from the hidden circle; an empty list then reloads from
     * page 1 so more items can fill it.
     */
    class CircleHideLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        DynamicDataInfo info;

        CircleHideLoaderCallbacks(DynamicDataInfo mInfo) {
            info = mInfo;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (LOADER_CIRCLE_HIDE == id) {
                return new DepDataLoader<>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object response) {
            onCircleHidden(loader, (TData) response);
        }

        public void onCircleHidden(Loader<TData<String>> loader, TData<String> response) {
            loaderManager.destroyLoader(LOADER_CIRCLE_HIDE);
            loadingView.setVisibility(View.GONE);
            if (response.getResult() == 1) {
                ToastUtil.showShort(activity, response.getMsg());
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable o = dynamicItems.get(i);
                    if (!(o instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo item = (DynamicDataInfo) o;
                    if (item.getType() != 1) {
                        continue;
                    }
                    if (StringUtil.isEqual(item.getCircle().getId(), info.getCircle().getId())) {
                        dynamicItems.remove(item);
                        i--;
                    }
                }
                // Notifies while the old list is still attached, then replaces the list and resets
                // paging before reloading.
                if (dynamicItems.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    dynamicItems = new ArrayList<Parcelable>();
                    page = 1;
                    backTopThreshold = 0;
                    recommendPage = 1;
                    adapter.setHasMoreData(true);
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }
            } else {
                String errorMsg = response.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "抱歉，关闭动态中该内容失败~~(>_<)~~，请稍后再试";
                }
                ToastUtil.showShort(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

    /**
     * On success, removes every note whose creator puid matches the hidden user; an empty list
     * then reloads from page 1.
     */
    private class UserHideLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        private DynamicDataInfo info;

        public UserHideLoaderCallbacks(DynamicDataInfo info) {
            this.info = info;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle bundle) {
            if (LOADER_USER_HIDE == id) {
                return new MsgLoader<>(activity, bundle, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader loader, Object response) {
            onUserHidden(loader, (TMsg) response);
        }

        public void onUserHidden(Loader<TMsg<String>> loader, TMsg<String> response) {
            loaderManager.destroyLoader(LOADER_USER_HIDE);
            loadingView.setVisibility(View.GONE);
            if (response.getResult() == 1) {
                ToastUtil.showShort(activity, response.getMsg());
                for (int i = 0; i < dynamicItems.size(); i++) {
                    Parcelable o = dynamicItems.get(i);
                    if (!(o instanceof DynamicDataInfo)) {
                        continue;
                    }
                    DynamicDataInfo item = (DynamicDataInfo) o;
                    if (item.getType() != 2) {
                        continue;
                    }
                    if (StringUtil.isEqual(item.getNote().getCreaterPuid(), info.getNote().getCreaterPuid())) {
                        dynamicItems.remove(item);
                        i--;
                    }
                }
                if (dynamicItems.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    dynamicItems = new ArrayList<Parcelable>();
                    page = 1;
                    recommendPage = 1;
                    adapter.setHasMoreData(true);
                    backTopThreshold = 0;
                    lastIndexId = "";
                    lastUpdateTime = "";
                    loadDynamicList(true);
                } else {
                    adapter.notifyDataSetChanged();
                }

            } else {
                String errorMsg = response.getErrorMsg();
                if (StringUtil.isBlank(errorMsg)) {
                    errorMsg = "关闭失败了,请重试";
                }
                ToastUtil.showShort(activity, errorMsg);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    }

}
