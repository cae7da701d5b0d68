/*
 * Shows a paged list of shared notes for one common log, or for a fixed date range taken from the
 * arguments, and handles the actions a user takes on those notes. Each page loads in two steps:
 * loadList starts a loader that returns creator puids, its callback passes them to
 * loadNotesByPuids, and the note-list callback appends the returned NoteInfo items to noteItems,
 * the list the adapter draws. canLoadMore is cleared when a page request starts and set again when
 * either step finishes or gives up, so loadList cannot start a second page in between. pageIndex,
 * totalPages and listCount track paging and are reset together by refreshList, resetAndReload and
 * search. EventBus handlers keep loaded items in step with note opens, deletions and back-to-top
 * requests, while taps, praise, forwarding and note creation open other screens or send requests.
 * The arguments are read in onAttach, before the views are built in onCreateView, because
 * initViews depends on them.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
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
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.login.CompleteUserNameGuard;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.CommonLogList;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListRelativeLayout;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.history.HistoryDatabase;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TDataListNew;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements View.OnClickListener for the header and search views, NightModeListener to reapply
 * colours, CommonLogSelectListener so picking a log in the title bar reloads the list, and
 * SearchFragment so a search host can drive the list by keyword.
 */
@NBSInstrumented
public class ShareCommonLogListFragment2 extends BaseFragment implements View.OnClickListener,NightModeHelper.NightModeListener,
        CommomLogListTitleBar.CommonLogSelectListener,SearchFragment {

    /**
     * Request code given to the notebook picker that onNotebookClick opens when a note has no
     * notebook cid.
     */
    public static final int REQUEST_CODE_PICK_NOTE_BOOK = 1085;
    /**
     * A RESULT_OK returned under this code makes onActivityResult reload from page 1.
     */
    public static final int REQUEST_CODE_REFRESH = 1004;
    public static final int REQUEST_CODE_CREATE_OTHER = 1008;
    public static final int REQUEST_CODE_SHARE_OTHER = 65320;
    /**
     * Sent as pageSize in every list URL and used to turn the server's total count into
     * totalPages.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * A RESULT_OK returned under this code after friend validation only redraws the rows.
     */
    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65059;
    /**
     * Loader ids for the two steps of a page load: creator puids first, then the notes of those
     * puids. Each is destroyed before reuse, because initLoader with a live id returns the
     * existing loader and would ignore the new URL arguments.
     */
    private static final int LOADER_ID_PUID_LIST = 77;
    private static final int LOADER_ID_NOTE_LIST = 66;
    /**
     * Id under which getContactInfo runs the pin request handled by ContactTopCallback.
     */
    protected static final int LOADER_ID_CONTACT = 33;
    protected static final int LOADER_ID_CONTACT_TOP = 34;
    protected static final int REQUEST_CODE_OPEN_NOTE_LEGACY = 62228;
    public static final String NEW_NOTE_BOOK_KEY = "sp_new_dynamic_note_book";
    public static final String NEW_DYNAMIC_TYPE_KEY = "sp_new_dynamic_type";
    /**
     * Mode for startNoteDetail that opens the note at its last reply. Mode 1 opens the note for
     * reading and mode 2 opens it for editing.
     */
    private static final int VIEW_MODE_REPLY = 3;
    /**
     * Id of the single detail refetch started by loadNoteDetail. A new request destroys the
     * previous one.
     */
    private static final int LOADER_ID_DYNAMIC_DETAIL = 18;
    private static final int REQUEST_CODE_NOTE_DRAFT = 662;

    /**
     * Null until search is called. When non-null it is sent URL-encoded as parm. While a search
     * host is attached, an empty value stops loadList.
     */
    protected String searchKeyword;
    private View searchBarContainer;
    /**
     * Set by setCallback. When non-null the fragment is in search mode: the title bar is hidden,
     * no header search bar is added, and nothing loads before a keyword is given.
     */
    private SearchCallback searchListener;
    /**
     * True only when initViews added the search bar as a list header. After a load, the bar's
     * inner view is shown only if this is true and items exist.
     */
    private boolean headerViewAdded;

    private CommonLogList commonLogList;
    protected String extraShareText;
    /**
     * 1-based page to request next. onNoteListResult advances it only while it is below
     * totalPages.
     */
    protected int pageIndex = 1;
    private Activity hostActivity;
    private ShareLogAdapter listAdapter;
    private LoaderManager loaderManager;
    private NoteBookDao noteBookManager;
    private JsonTask<NoteBook> noteBookTask;
    /**
     * Set while openCreateNoteBook waits for its notebook reply, so repeat taps return early.
     */
    private boolean isLoadingNoteBook;
    private ImageView noNoteIcon;
    private TextView emptyTipView;
    private ContactManager contactManager;
    /**
     * Item count recorded when page 3 has loaded. The scroll listener shows the back-to-top button
     * once the visible range passes it. A value of 0 keeps the button hidden.
     */
    private int listCount = 0;
    /**
     * Posts the delayed error display and the reset of the refresh header after each load result.
     */
    private Handler handler = new Handler();

    public String shareDynamicFriendGroup = "shareDynamicFriendGroup";
    /**
     * Items the adapter shows. It is handed over through setItems when a successful page arrives
     * while the list is empty, and it is changed in place by the event handlers, so the adapter
     * must be notified after each change.
     */
    private List<Parcelable> noteItems;
    private HistoryDatabase historyDatabase;
    private FloatListView listView;
    protected View loadingView;
    private View containerView;
    private View reloadView;
    private View reloadView2;
    private Button addButton;
    private Button newTopicButton;
    private Button backButton;

    private int screenHeight;
    private TextView titleText;
    private ImageView backTopButton;
    private CommomLogListTitleBar titleBar;
    private FloatListRelativeLayout floatLayout;
    /**
     * Screen width minus 30 dp, in pixels, sent with each note-list request. For example, 1080 px
     * at density 3.0 gives about 990.
     */
    private int itemWidth;
    private long lastActionTime = 0;
    private  NoteDao noteManager;
    private View searchBarView;
    private SearchBar searchBar;

    private ImageView calendarButton;
    /**
     * Set only from the arguments. When both dates are present the fragment shows a fixed range:
     * the header buttons are hidden, the log picker is off, and the log comes from the arguments.
     */
    private Date startTime;
    private Date endTime;
    private boolean isDateRangeMode;
    /**
     * Guard against overlapping page loads. loadList clears it just before starting the puid
     * loader, and both result paths set it again.
     */
    private boolean canLoadMore = true;

    /**
     * Recomputed from allCount in every successful puid result, as a ceiling division by
     * PAGE_SIZE.
     */
    private int totalPages;

    /**
     * Caches the host and the data-manager singletons and reads the arguments. This must happen
     * before any view is built, because initViews uses commonLogList and isDateRangeMode.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
        loaderManager = getLoaderManager();
        noteBookManager = NoteBookDao.getInstance(hostActivity);
        noteManager = NoteDao.getInstance(hostActivity);
        historyDatabase = HistoryDatabase.getInstance(hostActivity);
        contactManager = ContactManager.getInstance(hostActivity);
        Bundle bundle = getArguments();
        if(bundle != null){
            commonLogList = bundle.getParcelable("commonLogList");
            startTime = (Date) bundle.getSerializable("startTime");
            endTime =  (Date) bundle.getSerializable("endTime");
            // Date-range mode needs both ends. With only one date the mode stays off, but
            // buildListUrl still appends that one date.
            if(startTime != null && endTime != null){
                isDateRangeMode = true;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The search bar layout is inflated on its own so that initViews can add it to the list as
        // a header instead of placing it in the page layout.
        searchBarContainer = inflater.inflate(R.layout.commonlog_search_bar, null);
        View rootView = inflater.inflate(getLayoutId(), null);
        initViews(rootView);

        return rootView;
    }

    /**
     * Subclasses may supply another page layout. It must still contain every view id that
     * initViews looks up.
     */
    protected int getLayoutId() {
        return R.layout.fragment_share_common_log_list;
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
     * Builds the adapter and the list state once the views exist, then wires listeners and starts
     * the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        noteItems = new ArrayList<>();
        listAdapter = new ShareLogAdapter(hostActivity);
        itemWidth =  DensityUtils.getScreenWidth(hostActivity) - DensityUtils.dip2px(hostActivity, 30.0F);
        screenHeight =  getResources().getDisplayMetrics().heightPixels;

        // Header icons are resolved through NightModeHelper so they match the current skin.
        newTopicButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResourceId(hostActivity,R.drawable.ic_new_topic),0,0,0);
        newTopicButton.setVisibility(View.VISIBLE);
        addButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResourceId(hostActivity,R.drawable.icon_common_log_add_person),0,0,0);
        addButton.setVisibility(View.VISIBLE);
        titleBar.setNoteGroupListener(this);
        // Tapping the title text opens the log picker. The title bar reports the chosen log to
        // onSelected, which reloads the list.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.showLogDialog();
            }
        });
        // In search mode the title bar is hidden.
        if(searchListener != null){
            titleBar.setVisibility(View.GONE);
        }
        listAdapter.setContentItemListener(noteActionListener);
        listView.setAdapter(listAdapter);

        // Date-range mode turns off every control that changes the log or creates content, and
        // shows both dates in the year-month-day pattern, joined by a dash, as a smaller title.
        if(isDateRangeMode){
            newTopicButton.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            titleText.setOnClickListener(null);
            titleBar.setNoteGroupListener(null);
            titleText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            titleText.setTextSize(12);
            titleBar.showTitle(df.format(startTime)+"——"+df.format(endTime));
        }
        // The adapter must be set on the list before loadList, because loadList reads the
        // adapter's count to decide whether to show the loading view.
        setListListeners();
        refreshTitle();
        loadList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Entry point for the forward action. A local note whose edit status marks it unsynced is
     * refused with a toast. A note not found locally goes straight to the share rules.
     */
    private void checkAndShareNote(NoteInfo info) {
        if (info == null) {
            return;
        }
        Note note = noteManager.getNoteByCid(info.getCid());
        // edit states 5 and 3 mean the note has not been synced yet
        if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
            ToastUtils2.show(hostActivity, "笔记未同步，请同步后再转发");
        } else {
            shareNote(info);
        }
    }

    /**
     * The current user's own notes are forwarded directly. For notes by others, opened states 0
     * and 2 first ask for confirmation through showShareDialog, and any other state forwards
     * directly.
     */
    private void shareNote(NoteInfo info) {
        if (info == null) {
            return;
        }
        if (StringUtils.equals(info.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid())) {
            forwardNote(info);
        } else {
            if (info.getOpenedState() == 0 || info.getOpenedState() == 2) {
                showShareDialog(info);
            } else {
                forwardNote(info);
            }
        }
    }

    /**
     * The common exit of every share path: the note is wrapped as source type 2 and passed to
     * ForwardHelper2.
     */
    private void forwardNote(NoteInfo info) {
        SourceData data = new SourceData();
        data.setSourceType(2);
        data.setNoteInfo(info);
        ForwardHelper2.forward(hostActivity, data);
    }

    /**
     * Only shareNote calls this, and only for states 0 and 2, so one of the two messages is always
     * set. Confirming forwards the note, and cancelling does nothing.
     */
    private void showShareDialog(final NoteInfo info) {
        ConfirmDialog dialog = new ConfirmDialog(hostActivity);
        if (info.getOpenedState() == 0) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (info.getOpenedState() == 2) {
            dialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(info);
            }
        });
        dialog.show();
    }

    /**
     * Always asks to pin the creator, with top-sign 1. getContactInfo sends the request, and
     * ContactTopCallback updates the local pinned set on success.
     */
    public void topCreatorContact(NoteInfo info) {
        getContactInfo(info.getCreaterId(), true);

    }


    /**
     * Builds a full-screen popup anchored at the bottom. Tapping the background layout, cancel or
     * the hide option dismisses it, and the follow option is hidden.
     */
    private void showItemPopup(final NoteInfo info, View view) {
        View popView = LayoutInflater.from(hostActivity).inflate(R.layout.dynamic_popwindow_view, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView addAttentionTV = (TextView) popView.findViewById(R.id.tvAddAttention);
        TextView shieldTV = (TextView) popView.findViewById(R.id.tvShield);
        TextView reportTV = (TextView) popView.findViewById(R.id.tvReport);
        TextView cancelTV = (TextView) popView.findViewById(R.id.tvCancel);
        View reportLL = popView.findViewById(R.id.llReport);
        View rlPop = popView.findViewById(R.id.rlpop);
        View shieldLL = popView.findViewById(R.id.llShield);
        addAttentionTV.setVisibility(View.GONE);
        info.getType();
        shieldTV.setText("不显示Ta的动态");
        shieldLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNoteStateChanged(info);
                popupWindow.dismiss();
            }
        });
        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rlPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set so the popup handles outside touches and the back key on
        // older platform versions; together with setOutsideTouchable and setFocusable, touches
        // outside dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // The popup is also registered with DialogManager's shared instance after it is shown.
        DialogManager.getInstance().add(popupWindow);
    }


    /**
     * Row taps open the note for reading. When a keyword is active, the selection is also posted
     * as an event and the search host is told to clear.
     */
    private void setListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isFastClick(500) drops a tap that follows the previous one too quickly, and taps
                // are ignored when ActivityUtils reports the host invalid.
                if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityInvalid(hostActivity)) {
                    return;
                }
                // Positions include the header. The search bar header was added without data, so
                // tapping it yields null and returns here.
                Parcelable data = (Parcelable) parent.getItemAtPosition(position);
                if (data == null) {
                    return;
                }
                if (data instanceof NoteInfo) {
                    NoteInfo info = (NoteInfo) data;
                    openNoteByMode(info, 1);
                }
                if (!StringUtils.isEmpty(searchKeyword)) {
                    EventBus.getDefault().post(new ConversationSelectedEvent(hostActivity));
                }
                if (searchListener!=null) {
                    searchListener.onSearchCleared();
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A fast repeat or an invalid host returns false and leaves the long press
                // unconsumed. Every other long press returns true.
                if (CommonUtils.isFastClick(500) || ActivityUtils.isActivityInvalid(hostActivity)) {
                    return false;
                }
                Parcelable data = (Parcelable) parent.getItemAtPosition(position);
                if (data == null) {
                    return true;
                }
                if (data instanceof NoteInfo) {
                    // long clicks on notes are consumed without an action
                    NoteInfo info = (NoteInfo) data;
                }
                return true;
            }
        });
    }

    /**
     * Any log choice, even the current one, restarts from page 1, because buildListUrl reads the
     * selected log from the title bar.
     */
    @Override
    public void onSelected(CommonLog clickedCL) {
        refreshList();
    }


    /**
     * Only back-top events of type 1 scroll. scrollToTop also reloads from page 1.
     */
    @Subscribe
    public void onBackTop(BackTopEvent event){
        if(event.getType() == 1){
            scrollToTop();
        }
    }

    @Override
    public void refresh() {
        refreshList();
    }

    /**
     * Clears the rows and resets paging before loadList, so loadList sees an empty adapter and
     * keeps the loading view up. canLoadMore is forced true so a reload can start even while a
     * page request runs, and loadList destroys that request's puid loader.
     */
    public void refreshList() {
        noteItems.clear();
        listAdapter.notifyDataSetChanged();
        if(listView == null){
            return;
        }
        listView.reset();
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        listCount =  0;
        canLoadMore = true;
        loadList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so the subscriber methods also run while the
        // fragment is stopped.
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
     * Opens friend validation for the note's creator and stops when the creator puid is empty. The
     * last argument is the inverse of autoAddFriend, and the only caller passes true.
     */
    public void requestAddFriend(NoteInfo info, boolean autoAddFriend) {
        if (info == null) {
            return;
        }
        String puid = info.getCreaterPuid();
        if (StringUtils.isEmpty(puid)) {
            return;
        }
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_CODE_VALIDATE_FRIEND, puid, !autoAddFriend);
    }

    /**
     * After friend validation the rows are only redrawn. REQUEST_CODE_REFRESH and 62226, the code
     * used whenever CreateNoteActivity is started here, reload from page 1. Anything other than
     * RESULT_OK is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                listAdapter.notifyDataSetChanged();
            }
        }else if(requestCode == REQUEST_CODE_REFRESH){
            if(resultCode == Activity.RESULT_OK){
                refreshList();
            }
        }else if(requestCode == 62226){
            if(resultCode == Activity.RESULT_OK){
                refreshList();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Applies a note change reported elsewhere. With the flag set, the note body is fetched again
     * through loadNoteDetail. Otherwise counts and praise state are copied onto every loaded item
     * with the same cid.
     */
    @Subscribe
    public void onNoteOpend(NoteInfoStatus status) {
        NoteInfo noteInfo = status.getNoteInfo();
        boolean reloadDetail = status.getFlag();
        String noteId = noteInfo.getCid();
        if (reloadDetail) {
            loadNoteDetail(noteInfo);
        } else {
            for (Parcelable item : noteItems) {
                if (item instanceof NoteInfo) {
                    NoteInfo info = (NoteInfo) item;
                    if (info.getCid().equals(noteId)) {
                        info.setPraise_count(noteInfo.getPraise_count());
                        info.setReadPersonCount(noteInfo.getReadPersonCount());
                        info.setReply_count(noteInfo.getReply_count());
                        // A reply count of zero also clears the cached last reply. An empty
                        // notebook name in the event keeps the item's old name.
                        if (noteInfo.getReply_count() == 0) {
                            info.setLastReply(null);
                        }
                        if (!StringUtils.isEmpty(noteInfo.getNotebookName())) {
                            info.setNotebookName(noteInfo.getNotebookName());
                        }
                        info.setIsPraise(noteInfo.getIsPraise());
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the first loaded item whose cid matches the deleted note. deleteNote posts this same
     * event, so after a local delete the item is already gone and the loop finds no match.
     */
    @Subscribe
    public void onNoteDel(NoteRef noteRef) {
        if (ActivityUtils.isActivityInvalid(hostActivity)) {
            return;
        }
        Note note = noteRef.getNote();
        if (noteItems == null || noteItems.isEmpty()) {
            return;
        }
        for (Parcelable item : noteItems) {
            if (!(item instanceof NoteInfo)) {
                continue;
            }
            NoteInfo info = (NoteInfo) item;
            if (StringUtils.equals(note.getCid(), info.getCid())) {
                noteItems.remove(info);
                // The break right after remove is required: advancing the for-each iterator after
                // the list changed would throw ConcurrentModificationException.
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Precondition: info must really be a Note, because the confirm handler casts it before
     * deleting.
     */
    private void confirmDeleteNote(final NoteInfo info) {
        new ConfirmDialog(hostActivity).setMessage(getString(R.string.note_deletenoteinfo))
                .setNegativeButton(getString(R.string.Timeline_code_Cancel), null)
                .setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote((Note) info);
                    }
                }).show();
    }

    /**
     * Removes the row, deletes the note from NoteDao, posts NoteRef so every subscriber, including
     * onNoteDel here, can drop it, and then asks NoteSyncManager to commit the change for that
     * cid.
     */
    private void deleteNote(Note note) {
        for (Parcelable item : noteItems) {
            if (!(item instanceof NoteInfo)) {
                continue;
            }
            NoteInfo info = (NoteInfo) item;
            if (StringUtils.equals(note.getCid(), info.getCid())) {
                noteItems.remove(info);
                break;
            }
        }
        listAdapter.notifyDataSetChanged();
        noteManager.removeNote(note);
        EventBus.getDefault().post(new NoteRef(note));
        NoteSyncManager.getInstance(hostActivity).commit("type_commit_note", note.getCid());
    }

    /**
     * The earlier detail loader is destroyed first, so initLoader builds a new one with this cid's
     * URL. The result arrives in DynamicDetailLoaderCallback.
     */
    private void loadNoteDetail(NoteInfo info) {
        if (info == null) {
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC_DETAIL);
        String url = ApiUrls.getUpdateNoteUrl(hostActivity, info.getCid(), 1, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID_DYNAMIC_DETAIL, bundle, new DynamicDetailLoaderCallback());
    }

    /**
     * Routes the adapter's row actions to this fragment's methods. onNoteInfoClick does nothing
     * here.
     */
    private NoteActionListener noteActionListener = new NoteActionListener() {
        @Override
        public void onNoteInfoClick(NoteInfo info) {

        }

        @Override
        public void onOpenShareList(String nodeCid, String name) {
            openShareNoteList(nodeCid, name);
        }

        @Override
        public void onOpenNotebook(NoteInfo info) {
            openNotebook(info);
        }

        @Override
        public void onRequestAddFriend(NoteInfo info) {
            requestAddFriend(info, true);
        }

        @Override
        public void onTopCreatorClick(NoteInfo info) {
            topCreatorContact(info);
        }

        @Override
        public void onDeleteClick(NoteInfo info) {
            confirmDeleteNote(info);
        }

        @Override
        public void onReplyClick(NoteInfo info) {
            openNoteReply(info);
        }

        @Override
        public void onEditClick(NoteInfo info) {
            editNote(info);
        }

        @Override
        public void onForwardClick(NoteInfo info) {
            checkAndShareNote(info);
        }

        @Override
        public void onItemPopupClick(NoteInfo info, View rightPopupButton) {
            showItemPopup(info, rightPopupButton);
        }

        @Override
        public void onPraiseClick(NoteInfo info) {
            togglePraise(info);
        }

        @Override
        public void onNoteAction(NoteInfo info) {
            ShareCommonLogListFragment2.this.onNoteAction(info);
        }

        // A note with no notebook cid opens the notebook picker. Otherwise NoteListFragment opens
        // that notebook by cid.
        @Override
        public void onNotebookClick(NoteInfo info) {
            String notebookCid = info.getNotebookCid();
            if (StringUtils.isEmpty(notebookCid)) {
                openNoteBookPicker();
            } else {
                NoteListFragment.openNoteBookById(hostActivity, notebookCid);
            }
        }
    };

    /**
     * Empty public hook reached through the row listener's onNoteAction. Subclasses can override
     * it.
     */
    public void onNoteAction(NoteInfo info){

    }

    private void openNoteByMode(final NoteInfo info, int mode) {
        startNoteDetail(info, mode);
    }

    /**
     * Mode 1 reads, started from the fragment. Mode 2 opens in edit mode scrolled to the replies.
     * VIEW_MODE_REPLY opens at the last reply, or does nothing if there is none. Any other mode
     * does nothing.
     */
    private void startNoteDetail(NoteInfo info, int mode) {
        if (mode == 1) {
            Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("notebookCid", info.getNotebookCid());
            // The default root-folder name is written onto the loaded item itself, not only into
            // the intent.
            if (TextUtils.isEmpty(info.getNotebookName())) {
                info.setNotebookName(getString(R.string.comment_root_folder));
            }
            intent.putExtra("notebookName", info.getNotebookName());
            startActivity(intent);
        } else if (mode == 2) {
            Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            intent.putExtra("edit", true);
            intent.putExtra("isScrollToReply", true);
            hostActivity.startActivity(intent);
        }else if(mode == VIEW_MODE_REPLY){
            LastReply reply = info.getLastReply();
            if (reply == null) {
                return;
            }
            Intent intent = new Intent(hostActivity, ShowNoteActivity.class);
            intent.putExtra("noteId", info.getCid());
            intent.putExtra("from", CommonCodes.CODE_29);
            intent.putExtra("replyId", reply.getReplyId());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrPuId", info.getCreaterPuid());
            intent.putExtra("createrId", info.getCreaterId());
            intent.putExtra("notebookCid", info.getNotebookCid());
            intent.putExtra("notebookName", info.getNotebookName());
            hostActivity.startActivity(intent);
        }
    }

    private void editNote(NoteInfo info) {
        if (info == null) {
            return;
        }
        openNoteByMode(info, 2);
    }

    public void openNoteReply(NoteInfo info) {
        if (info == null) {
            return;
        }
        openNoteByMode(info, VIEW_MODE_REPLY);
    }


    /**
     * Returns the on-screen row when the position is visible, otherwise asks the adapter to build
     * a detached view. For example, with rows 4 to 9 visible, position 6 returns child 2 and
     * position 12 builds a new view.
     */
    public View getItemView(int position) {
        int firstPos = listView.getFirstVisiblePosition();
        int lastPos = firstPos + listView.getChildCount() - 1;
        if (position < firstPos || position > lastPos) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            return listView.getChildAt(position - firstPos);
        }
    }

    /**
     * Opens a subject's resource page in the common web viewer with the client tool turned on and
     * a close button on forwarded pages.
     */
    private void openSubjectPage(DynamicSubject subject) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(hostActivity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        hostActivity.startActivity(intent);
    }

    /**
     * Finds and wires every view. It runs inside onCreateView, before onActivityCreated uses these
     * fields.
     */
    private void initViews(View rootView) {
        searchBarView  = searchBarContainer.findViewById(R.id.rlcontainer);
        calendarButton = (ImageView) searchBarContainer.findViewById(R.id.iv_calander);
        calendarButton.setOnClickListener(this);
        searchBar =  (SearchBar) searchBarContainer.findViewById(R.id.searchBar);
        searchBar.applyTheme(NightModeHelper.getCurrentMode());
        titleBar = (CommomLogListTitleBar) rootView.findViewById(R.id.viewTitleBar);
        // Outside date-range mode, commonLogList must be non-null and hold at least one group,
        // because the first group becomes the initial selection.
        if(!isDateRangeMode){
            titleBar.setGroupList(commonLogList.getGroupList());
            titleBar.setSelCommonLog(commonLogList.getGroupList().get(0));
        }
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    scrollToTop();
            }
        });
        floatLayout = (FloatListRelativeLayout) rootView.findViewById(R.id.vgFloat);
        listView = (FloatListView) rootView.findViewById(R.id.listView);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DensityUtils.dip2px(hostActivity, 8.0F));
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadView2 = rootView.findViewById(R.id.viewReload2);
        reloadView2.setClickable(false);
        emptyTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        noNoteIcon = (ImageView) rootView.findViewById(R.id.ivNoNote);
        reloadView.setOnClickListener(this);
        // Pull-to-refresh goes through resetAndReload, which keeps the old rows on screen until
        // page 1 returns.
        listView.enablePullToRefresh();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndReload();
            }
        });
        // The search bar becomes a list header only in the normal mode. Search mode and date-range
        // mode get none, and headerViewAdded records which case applies.
        if(searchListener == null && !isDateRangeMode) {
            listView.addHeaderView(searchBarContainer);
            headerViewAdded = true;
        }
        searchBar.setOnClickListener(this);
        // Reaching the end asks for the next page. loadList refuses while canLoadMore is false, so
        // duplicate page requests are dropped.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadList();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // With listCount 60, for example three full pages of 20, the button appears once first
            // plus visible exceeds 60: first 55 with 8 visible gives 63.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (firstVisibleItem + visibleItemCount > listCount && totalItemCount > 0 && listCount > 0) {
                    backTopButton.setVisibility(View.VISIBLE);
                } else {
                    backTopButton.setVisibility(View.GONE);
                }
            }
        });
        backButton = (Button) rootView.findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        backButton.setText("");
        backButton.setVisibility(View.VISIBLE);
        backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        addButton = (Button) rootView.findViewById(R.id.btnRight);
        addButton.setOnClickListener(this);
        newTopicButton = (Button) rootView.findViewById(R.id.btnRight2);
        newTopicButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.tvTitle);
        backTopButton = (ImageView) rootView.findViewById(R.id.ivBackTop);
        containerView = rootView.findViewById(R.id.container);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        // Registered here and removed in onDestroy. applyTheme needs every view above, so it comes
        // last.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Unlike refreshList, this keeps the old rows visible until page 1 returns. The adapter still
     * holds the previous list object until onNoteListResult hands it the new, empty one.
     */
    private void resetAndReload() {
        noteItems = new ArrayList();
        pageIndex = 1;
        listCount =  0;
        canLoadMore =  true;
        loadList();
    }

    /**
     * When the list is more than 10 rows down, it first jumps to row 10 so the smooth scroll
     * covers a short distance. After 20 ms it scrolls to the top and reloads from page 1, so every
     * back-to-top request also refreshes.
     */
    private void scrollToTop() {
        if(listView == null){
            return;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        if (firstVisiblePosition > 10 && lastVisiblePosition > 10) {

            listView.setSelection(10);
        }
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.smoothScrollToPosition(0);
                resetAndReload();
            }
        }, 20);
        backTopButton.setVisibility(View.GONE);
    }

    /**
     * Returns -1 when no row below the headers is laid out. For example, rows 150 px tall and
     * position 4 give 600.
     */
    private int getScrollOffset(int position) {
        /*
         * Estimates the offset as the height of the first item
         * below the headers times the position.
         */
        final View child = listView.getChildAt(listView.getHeaderViewsCount());
        if (child == null) {
            return -1;
        }
        return child.getHeight() * position;
    }


    /**
     * Dispatches by view identity. The calendar and search entries pass this fragment's own
     * arguments on. The calendar also writes the selected log into that same arguments bundle, so
     * later getArguments calls see it.
     */
    @Override
    public void onClick(View v) {
        if (v == backButton) {
            hostActivity.finish();
        } else if (v == titleBar.titleView) {

        } else if (v == newTopicButton) {
            // Creating a note needs commonLogList for the notebook type and the sync URL.
            if (commonLogList == null) {
                return;
            }
            openCreateNoteBook();
        } else if (v == addButton) {
            // The add button opens the log's management page in the web viewer only when the log
            // supplies one.
            if (commonLogList != null && !StringUtils.isEmpty(commonLogList.getManagerMethod())) {
                Intent intent = new Intent(hostActivity, WebAppViewerActivity.class);
                intent.putExtra("url", commonLogList.getManagerMethod());
                intent.putExtra("useClientTool", 1);
                hostActivity.startActivity(intent);
            }
        } else if (v == reloadView) {
            // Retries with the current pageIndex, so the page that failed is requested again.
            loadList();
        } else if (v == calendarButton) {
            Intent intent = new Intent(hostActivity, CommLogCalanderSelectActivity.class);
            Bundle bundle = getArguments();
            if(bundle != null){
                bundle.putParcelable("commonLog", titleBar.getSelCommonLog());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (v == searchBar) {
            Bundle bundle = getArguments();
            Intent intent = new Intent(hostActivity, ShareCommonLogSearchActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * The default tip is shown when the text is empty; otherwise the given message is shown.
     */
    private void showEmptyTip(String text) {
        emptyTipView.setVisibility(View.VISIBLE);
        if (StringUtils.isEmpty(text)) {
            emptyTipView.setText("亲，小伙伴还没有共享笔记哦");
        } else {
            emptyTipView.setText(text);
        }
    }

    /**
     * First step of a page load. It stops for guests, in search mode before a keyword exists, and
     * while a page is in progress. Otherwise it shows the loading view only if nothing is listed,
     * builds the URL for pageIndex and starts the puid loader.
     */
    private void loadList() {
        if(AccountManager.getInstance().isGuest()){
            return;
        }
        if(StringUtils.isEmpty(searchKeyword) && searchListener!=null) {
            return;
        }
        if (!canLoadMore) {
            return;
        }
        // Destroying first makes initLoader create a loader with the new URL instead of returning
        // the finished one.
        loaderManager.destroyLoader(LOADER_ID_PUID_LIST);
        if (listAdapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            emptyTipView.setVisibility(View.GONE);
            noNoteIcon.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildListUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // With no network this returns while canLoadMore is still true, after hiding the loading
        // view and closing the refresh header.
        if(!NetworkUtils.isNetworkAvailable(hostActivity)){
            loadingView.setVisibility(View.GONE);
            if (listAdapter.getCount() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
            ToastUtils2.show(hostActivity, "加载失败");
            listView.finishLoad();
            if (listView.isRefreshing() || listView.isLoadingMore()) {
                listView.finishRefresh(true, null);
            }
            return;
        }
        // Cleared only when the loader actually starts. PuidListLoaderCallback or loadNotesByPuids
        // sets it again.
        canLoadMore = false;
        loaderManager.initLoader(LOADER_ID_PUID_LIST, bundle, new PuidListLoaderCallback());
    }

    /**
     * Second step. It joins the non-empty puids with commas, so a, empty and b become "a,b", and
     * requests the notes written by them. Each early return sets canLoadMore back, because
     * loadList left it false.
     */
    private void loadNotesByPuids(List<String> puids){
        if(AccountManager.getInstance().isGuest()){
            canLoadMore = true;
            return;
        }
        loaderManager.destroyLoader(LOADER_ID_NOTE_LIST);
        if (listAdapter.getCount() == 0) {
             loadingView.setVisibility(View.VISIBLE);
             emptyTipView.setVisibility(View.GONE);
             noNoteIcon.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        StringBuffer buffer = new StringBuffer();
        for (String puid:puids) {
            if(!StringUtils.isEmpty(puid)){
                buffer.append(puid);
                buffer.append(",");
            }
        }
        if (buffer.length() <= 0) {
            canLoadMore = true;
            return;
        }
        // substring drops the trailing comma. The length check above ensures at least one puid was
        // appended.
        String puidsText = buffer.substring(0, buffer.length() - 1);
        String url = ApiUrls.buildOpenedNoteListUrl(hostActivity,puidsText,125,itemWidth);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Without network the method returns without starting the loader or showing a toast.
        if(!NetworkUtils.isNetworkAvailable(hostActivity)){
            canLoadMore = true;
            return;
        }
        loaderManager.initLoader(LOADER_ID_NOTE_LIST, bundle, new NoteListLoaderCallback());
    }

    /**
     * Returns null when there is no log list or no selected log. In date-range mode the log comes
     * from the arguments, because the title bar has no group list then. The keyword is added
     * URL-encoded.
     */
    protected String buildListUrl(){
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        if(commonLogList != null) {
            String commonLogListMethod = commonLogList.getLogListMethod();
            CommonLog commonLog;
            if(isDateRangeMode && getArguments() != null){
                commonLog = getArguments().getParcelable("commonLog");
            }else {
                commonLog = titleBar.getSelCommonLog();
            }
            if (commonLog == null){
                return null;
            }
            // With pageIndex 2, PAGE_SIZE 20 and mark m, this gives
            // method?page=2&pageSize=20&mark=m. The optional parm, startTime and endTime follow,
            // with dates formatted as yyyy-MM-dd.
            String listUrl = commonLogListMethod + "?page=" + pageIndex + "&pageSize=" + PAGE_SIZE+"&mark="+commonLog.getMark();
            // An empty but non-null keyword still adds an empty parm.
            if(searchKeyword != null){
                 listUrl  += "&parm="+Uri.encode(searchKeyword);
            }
            if(startTime != null){
                listUrl += "&startTime="+df.format(startTime);
            }
            if(endTime != null){
                listUrl += "&endTime="+df.format(endTime);
            }
            return listUrl;
        }
        return null;
    }

    /**
     * Updates the title only while the title bar's radio group is showing and not in date-range
     * mode, where onActivityCreated already set the range as the title.
     */
    protected void refreshTitle() {
        if(titleBar.radioGroup.getVisibility() == View.GONE){
            return;
        }
        if(isDateRangeMode){
            return;
        }
        titleBar.updateTitle();
    }

    /**
     * Replaces loaded items that share a cid with new ones. For each new note the first old match
     * is removed, then the whole new list goes to the top or the end. For example, old A, B, C and
     * new B, D added on top give B, D, A, C.
     */
    private void mergeItems(List<NoteInfo> noteList, boolean insertTop) {
        if (noteList == null) {
            return;
        }
        for (int i = 0; i < noteList.size(); i++) {
            NoteInfo note = noteList.get(i);
            for (int j = 0; j < noteItems.size(); j++) {
                Parcelable item = noteItems.get(j);
                if (item instanceof NoteInfo) {
                    NoteInfo oldItem = (NoteInfo) item;
                    if (StringUtils.equals(note.getCid(), oldItem.getCid())) {
                        noteItems.remove(oldItem);
                        break;
                    }
                }
            }
        }
        if (insertTop) {
            if (noteList != null && !noteList.isEmpty()) {
                noteItems.addAll(0, noteList);
            }
        } else {
            if (noteList != null && !noteList.isEmpty()) {
               noteItems.addAll(noteList);
            }
        }
    }

    private void praiseNote(NoteInfo info) {
        togglePraise(info);
    }

    /**
     * The praise state and count change right away, before the request returns. isPraiseing blocks
     * a second toggle while a request is running, and the flag is set in the task callback's
     * onPreExecute. A failed request undoes the local change.
     */
    private void togglePraise(NoteInfo info) {
        if (info.isPraiseing()) {
            return;
        }
        String praiseUrl;
        // The URL follows the state before the flip: 0 sends add, and any other value sends
        // cancel.
        if (info.getIsPraise() == 0) {
            praiseUrl = ApiUrls.addNotePraise(hostActivity, info.getCid());
        } else {
            praiseUrl = ApiUrls.cancelNotePraise(hostActivity, info.getCid());
        }
        // The local change shows at once. For example, count 4 with state 0 shows 5 and praised
        // before the server answers.
        flipPraise(info);
        listAdapter.notifyDataSetChanged();
        RequestTask task = new RequestTask(hostActivity);
        task.setCallback(new NotePraiseCallback(info));
        task.execute(new String[]{praiseUrl});
    }

    /** Flips the praise state and count: at a tap, and back when the server refuses it. */
    private static void flipPraise(NoteInfo noteInfo) {
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            // Any non-zero state counts as praised and is set back to 0.
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
    }


    private void openShareNoteList(String cid, String nodeName) {
        Intent intent = new Intent(hostActivity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", cid);
        intent.putExtra("noteBookName", nodeName);
        startActivity(intent);
    }

    /**
     * The list title combines the notebook name with the creator's name in parentheses.
     */
    private void openNotebook(NoteInfo info) {
        openShareNoteList(info.getNotebookCid(), info.getNotebookName() + "(" + info.getCreaterName() + ")");
    }


    /**
     * Fetches the fixed notebook for this log's type before opening the editor. A successful
     * notebook is saved locally. A reply with any other result still opens the editor, where
     * openCreateNote substitutes a placeholder. A null reply opens nothing.
     */
    private void openCreateNoteBook() {
        if (isLoadingNoteBook) {
            return;
        }
        String url = ApiUrls.fixedNotebookUrl(commonLogList.getType()+"", null);
        isLoadingNoteBook = true;
        noteBookTask = new JsonTask(hostActivity, url, NoteBook.class, new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            @SuppressWarnings("rawtypes")
            public void onPostExecute(Object obj) {
                if (ActivityUtils.isActivityInvalid(hostActivity)) {
                    return;
                }
                // The flag is cleared only after the host check above, and before the reply is
                // examined, so a later tap can fetch again.
                isLoadingNoteBook = false;
                if (obj == null) {
                    return;
                }
                NoteBook noteBook = null;
                TData tData = (TData) obj;
                if (tData.getResult() == 1) {
                    noteBook = (NoteBook) tData.getData();
                    if (noteBook != null) {
                        noteBookManager.saveFromServer(noteBook);
                    }
                }
                openCreateNote(noteBook);
            }

            @Override
            public void onUpdateProgress(Object obj) {
            }
        });
        noteBookTask.execute(new String[]{url});
    }

    /**
     * A null notebook becomes a placeholder with cid -1. The editor is started under 62226, so a
     * RESULT_OK reply reloads the list through onActivityResult.
     */
    public void openCreateNote(NoteBook noteBook) {
        Intent intent = new Intent(hostActivity, CreateNoteActivity.class);
        if(noteBook == null){
            noteBook = new NoteBook();
            noteBook.setCid("-1");
        }
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("isSaveDraft", false);
        intent.putExtra("isPersonGroupDynamic", true);
        intent.putExtra("noteSyncUrl",commonLogList.getNoteSyncMethod());
        intent.putExtra("useNewEditor", true);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_50);
        startActivityForResult(intent, 62226);
    }


    /**
     * Stops when requireCompleteUserName returns false. Otherwise it opens the editor with the
     * topic and no attachments or pictures.
     */
    public void checkLoginAndCreate(String topic) {
        if (!CompleteUserNameGuard.requireCompleteUserName(getContext(), false)) {
            return;
        }
        openEditorWithContent(topic, null, null);
    }

    /**
     * Notebook choice: a stored cid of -1 gives a placeholder, any other stored cid is looked up
     * in the local database and may be null, and no stored cid falls back to the notebook found by
     * name. An empty topic also asks the editor to save a draft.
     */
    public void openEditorWithContent(String topic, ArrayList<Attachment> attList, ArrayList<ForwardPictureInfo> pictures) {
        Intent intent = new Intent(hostActivity, CreateNoteActivity.class);
        NoteBook noteBook = null;
        String storeBookId = PreferenceUtils.getString(hostActivity, NEW_NOTE_BOOK_KEY, "");
        if (!TextUtils.isEmpty(storeBookId)) {
            if ("-1".equals(storeBookId)) {
                noteBook = new NoteBook();
                noteBook.setCid("-1");
            } else {
                noteBook = NoteBookDao.getInstance(hostActivity).getNoteBookByCid(storeBookId);
            }
        }else{
            noteBook = noteBookManager.findNoteBookByName(null,"个人笔记");
        }

        intent.putExtra("noteBook", noteBook);

        intent.putExtra("action", topic);
        if (StringUtils.isEmpty(topic)) {
            intent.putExtra("isSaveDraft", true);
        }
        if (attList != null) {
            intent.putExtra("listAttachment", attList);
        }
        if (pictures != null) {
            intent.putExtra("pictureList", pictures);
        }
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
        intent.putExtra("useNewEditor", true);
        startActivityForResult(intent, 62226);
    }

    /**
     * Collects each distinct creator puid in list order, so creators p1, p2, p1 give p1, p2, and
     * fetches their flower data in one request. It runs after every successful page and covers all
     * loaded items, not just the new page.
     */
    public void loadCreatorInfo(){
         if(noteItems == null || noteItems.isEmpty()){
             return;
         }
         List<String> puids = new ArrayList<>();
         for (Parcelable item:noteItems) {
             if(item instanceof NoteInfo){
                 NoteInfo info = (NoteInfo) item;
                 final String puid = info!=null? info.getCreaterPuid():null;
                 if(!StringUtils.isEmpty(puid) && !puids.contains(puid)) {
                     puids.add(puid);
                 }
             }
         }
         if(!puids.isEmpty()){
             FriendFlowerLoader loader = new FriendFlowerLoader(hostActivity);
             loader.setPuids(puids);
             loader.loadFlowers(new TaskCallbackAdapter() {
                 @Override
                 public void onPostExecute(Object obj) {
                     // The host may have gone while the request ran, so results are dropped if the
                     // activity is invalid.
                     if (ActivityUtils.isActivityInvalid(getActivity())) {
                         return;
                     }
                     if(obj != null){
                         TDataList<FriendFlowerData> dataList = (TDataList<FriendFlowerData>) obj;
                         if(dataList.getResult() == 1 && dataList.getData().getList() != null){
                             attachFlowerData(dataList.getData().getList());
                         }
                     }
                 }
             });
         }
    }

    /**
     * Each item takes the first flower entry with the same puid. Items with no match keep their
     * earlier data. The work is items times entries.
     */
    private void attachFlowerData(List<FriendFlowerData> flowerList) {
        if(noteItems != null && flowerList != null) {
            for (Parcelable item : noteItems) {
                if(item instanceof NoteInfo){
                    NoteInfo info = (NoteInfo) item;
                    int size = flowerList.size();
                    for (int i = 0; i < size; i++) {
                        FriendFlowerData flowerData = flowerList.get(i);
                        if (flowerData != null) {
                            if (info != null && StringUtils.equals(info.getCreaterPuid(), flowerData.getPuid())) {
                                info.setFlowerData(flowerData);
                                break;
                            }
                        }
                    }
                }
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens NoteListFragment under REQUEST_CODE_PICK_NOTE_BOOK with empty arguments.
     */
    private void openNoteBookPicker() {
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, new Bundle(), REQUEST_CODE_PICK_NOTE_BOOK);
    }


    /**
     * Handles the first step of a page load and starts the second step on success.
     */
    private final class PuidListLoaderCallback implements LoaderManager.LoaderCallbacks {

        public PuidListLoaderCallback() {
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Loader onCreateLoader(int id, Bundle args) {
            // Returns null for any other id. This callback is registered only under
            // LOADER_ID_PUID_LIST.
            if (id == LOADER_ID_PUID_LIST) {
                return new DataListLoader<String>(hostActivity, args, String.class, false);
            }
            return null;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void onLoadFinished(Loader loader, Object data) {
            onPuidListResult((Loader<TDataList<String>>) loader,
                    (TDataList<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Destroys the loader at once so the next page builds a fresh one. On success it either
         * shows the empty state and ends paging, or passes the puids on. Either way it computes
         * totalPages from allCount.
         */
        public void onPuidListResult(Loader<TDataList<String>> loader,
                                  TDataList<String> result) {
            loaderManager.destroyLoader(LOADER_ID_PUID_LIST);
            listView.finishLoad();
            emptyTipView.setVisibility(View.GONE);
            noNoteIcon.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                final List<String> data = result.getData().getList();
                int allCount = result.getData().getAllCount();
                if (data == null || data.isEmpty()) {
                    loadingView.setVisibility(View.GONE);
                    // Date-range mode shows only the icon. The normal mode shows the tip with the
                    // server message or the default text.
                    if(isDateRangeMode){
                        noNoteIcon.setVisibility(View.VISIBLE);
                    }else {
                        emptyTipView.setVisibility(View.VISIBLE);
                        if (StringUtils.isEmpty(result.getMsg())) {
                            emptyTipView.setText(R.string.has_no_data);
                        } else {
                            showEmptyTip(result.getMsg());
                        }
                    }
                    listView.setHasMoreData(false);
                    canLoadMore =true;
                }else{
                    loadNotesByPuids(data);
                }
                // For example, allCount 45 gives 45 / 20 = 2 with remainder 5, so 3 pages, while
                // 40 gives exactly 2.
                if(allCount%PAGE_SIZE == 0 ){
                    totalPages = allCount/PAGE_SIZE;
                }else {
                    totalPages = allCount/PAGE_SIZE+1;
                }
            } else {
                // On failure the error display waits one second, while the refresh header is
                // closed on the next pass of the message loop.
                canLoadMore =true;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (listAdapter != null
                                && listAdapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        String msg = result.getErrorMsg();
                        if (StringUtils.isBlank(msg)) {
                            msg = "加载失败";
                        }
                        // The toast appears only when nothing is listed, so a failed later page
                        // shows no message.
                        if (noteItems.isEmpty()) {
                            ToastUtils2.show(hostActivity, msg);

                        }
                    }
                }, 1000);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // finishRefresh closes a pull-to-refresh or load-more that is in progress.
                        // Otherwise reset returns the list to its idle state.
                        if (listView.isRefreshing() || listView.isLoadingMore()) {
                            listView.finishRefresh(true, null);
                        } else {
                            listView.reset();
                        }
                    }
                });
            }
        }

    }


    /**
     * Handles the second step: adds the returned notes to the list and decides whether more pages
     * exist.
     */
    private final class NoteListLoaderCallback implements LoaderManager.LoaderCallbacks {

        public NoteListLoaderCallback() {
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_NOTE_LIST) {
                return new DataListLoaderNew<NoteInfo>(hostActivity, args, NoteInfo.class, false);
            }
            return null;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void onLoadFinished(Loader loader, Object data) {
            onNoteListResult((Loader<TDataListNew<NoteInfo>>) loader,
                    (TDataListNew<NoteInfo>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onNoteListResult(Loader<TDataListNew<NoteInfo>> loader,
                                     TDataListNew<NoteInfo> result) {

            loaderManager.destroyLoader(LOADER_ID_NOTE_LIST);
            listView.finishLoad();
            emptyTipView.setVisibility(View.GONE);
            noNoteIcon.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
            // Set for every outcome, so the next page or a retry can start.
            canLoadMore = true;
            if (result.getResult() == 1) {
                loadingView.setVisibility(View.GONE);
                // Page 1 replaces the contents. Later pages are appended without checking cids
                // against earlier rows.
                if(pageIndex == 1){
                    noteItems.clear();
                }
                // Whenever the list is empty, the adapter is given noteItems. This also picks up
                // the new list object created by resetAndReload.
                if (noteItems.isEmpty()) {
                    listAdapter.setItems(noteItems);
                }
                List<NoteInfo> noteList = result.getData();
                if (noteList != null && !noteList.isEmpty()) {
                    noteItems.addAll(noteList);
                }
                // listCount is fixed at the size reached after page 3 and becomes the threshold
                // for the back-to-top button.
                if(pageIndex == 3){
                    listCount = noteItems.size();
                }
                listAdapter.notifyDataSetChanged();
                if (noteItems.isEmpty()) {
                    if(isDateRangeMode){
                        noNoteIcon.setVisibility(View.VISIBLE);
                    }else {
                        emptyTipView.setVisibility(View.VISIBLE);
                        if (StringUtils.isEmpty(result.getMsg())) {
                            emptyTipView.setText(R.string.has_no_data);
                        } else {
                            showEmptyTip(result.getMsg());
                        }
                    }
                } else {
                    loadCreatorInfo();
                }
                if (!noteItems.isEmpty() && headerViewAdded) {
                    searchBarView.setVisibility(View.VISIBLE);
                } else {
                    searchBarView.setVisibility(View.GONE);
                }
                // pageIndex advances only while pages remain. With totalPages 3, it stays at 3
                // after page 3 loads and hasMoreData becomes false.
                if (pageIndex < totalPages) {
                    pageIndex += 1;
                    listView.setHasMoreData(true);
                } else {
                    listView.setHasMoreData(false);
                }
            } else {
                // The error display waits one second. The toast appears only if the list is still
                // empty then.
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        if (listAdapter != null
                                && listAdapter.getCount() == 0) {
                            reloadView.setVisibility(View.VISIBLE);
                        }
                        String msg = result.getErrorMsg();
                        if (StringUtils.isBlank(msg)) {
                            msg = "加载失败";
                        }
                        if (noteItems.isEmpty()) {
                            ToastUtils2.show(hostActivity, msg);

                        }
                    }
                }, 1000);
            }
            // The refresh header is closed after both success and failure.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isRefreshing() || listView.isLoadingMore()) {
                        listView.finishRefresh(true, null);
                    } else {
                        listView.reset();
                    }
                }
            });
        }
    }





    /**
     * Follows one praise request for one note. onPreExecute marks the note busy so togglePraise
     * ignores more taps, and onPostExecute clears that mark.
     */
    private class NotePraiseCallback implements TaskCallback {
        NoteInfo note;

        public NotePraiseCallback(NoteInfo info) {
            this.note = info;
        }
        @Override
        public void onPreExecute() {
            note.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyState(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }
        @Override
        public void onPostExecute(Object obj) {
            TData<NoteInfo> data = (TData) obj;
            if (data.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                NotePraiseStateNotifier.getInstance().notifyState(note, NotifyFrom.TOPICBODY);
            } else {
                // A refused request flips the state and count back, undoing the change
                // togglePraise made.
                flipPraise(note);
                listAdapter.notifyDataSetChanged();
            }
            // On either outcome the busy flag is cleared and the change announced, so the next tap
            // is accepted.
            note.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyState(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onUpdateProgress(Object obj) {
        }
    }


    /**
     * Copies the refetched title, content, images and attachment onto the first loaded item with
     * the same cid, then redraws. Counts and praise state are not touched here.
     */
    private final class DynamicDetailLoaderCallback implements
            LoaderManager.LoaderCallbacks {

        public DynamicDetailLoaderCallback() {
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DYNAMIC_DETAIL) {
                return new MsgLoader<>(hostActivity, args, DynamicDataInfo.class, false);
            }

            return null;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onLoadFinished(Loader loader, Object data) {
            onDetailResult((Loader<TMsg<DynamicDataInfo>>) loader,
                    (TMsg<DynamicDataInfo>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void onDetailResult(Loader<TMsg<DynamicDataInfo>> loader,
                                   TMsg<DynamicDataInfo> result) {
            loaderManager.destroyLoader(LOADER_ID_DYNAMIC_DETAIL);
            if (result.getResult() == 1) {
                DynamicDataInfo subInfo = result.getMsg();
                if (subInfo == null) {
                    return;
                }
                for (Parcelable object : noteItems) {
                    if (!(object instanceof NoteInfo)) {
                        continue;
                    }
                    NoteInfo info = (NoteInfo) object;
                    if (!StringUtils.equals(info.getCid(),
                            subInfo.getNote().getCid())) {
                        continue;
                    }
                    info.setTitle(subInfo.getNote().getTitle());
                    info.setContent(subInfo.getNote().getContent());
                    info.setImgs(subInfo.getNote().getImgs());
                    info.setImgs_size(subInfo.getNote().getImgs_size());
                    info.setAttachment(subInfo.getNote().getAttachment());
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }

    }

    /**
     * Keeps the uid and the requested top-sign, so a success updates the local pinned set the same
     * way the request asked.
     */
    private class ContactTopCallback implements
            LoaderManager.LoaderCallbacks {
        private ContactPersonInfo contactInfo;

        public ContactTopCallback(ContactPersonInfo info) {
            this.contactInfo = info;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public Loader onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CONTACT) {
                return new MsgLoader<>(hostActivity, args, String.class, false);
            }
            return null;
        }

        @Override
        @SuppressWarnings({"unchecked"})
        public void onLoadFinished(Loader loader, Object data) {
            onContactResult((Loader<TMsg<String>>) loader,
                    (TMsg<String>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }


        public void onContactResult(Loader<TMsg<String>> loader,
                                    TMsg<String> result) {
            loaderManager.destroyLoader(LOADER_ID_CONTACT);
            // The loading view shown by getContactInfo is hidden for any result.
            loadingView.setVisibility(View.GONE);
            if (result.getResult() == 1) {//置顶和取消置顶
                if (contactInfo.getTopsign() == 1) {
                    contactManager.addTopFriend(contactInfo.getUid());
                } else {
                    contactManager.removeTopFriend(contactInfo.getUid());
                }
                listAdapter.notifyDataSetChanged();
            } else {
                String message = result.getErrorMsg();
                if (StringUtils.isBlank(message)) {
                    message = "加载失败了，稍候再试吧";
                }
                ToastUtils2.show(hostActivity, message);
            }
        }
    }

    /**
     * Sends a pin or unpin request for uid on behalf of the current account and shows the loading
     * view. true maps to 1 and false to 0, both in the URL and in the record given to the
     * callback.
     */
    protected void getContactInfo(String uid, boolean topsign) {
        loaderManager.destroyLoader(LOADER_ID_CONTACT);
        String url = ApiUrls.updateFollowTopsign(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), "", uid, topsign ? 1 : 0);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(uid);
        contactPersonInfo.setTopsign(topsign ? 1 : 0);
        loaderManager.initLoader(LOADER_ID_CONTACT, bundle, new ContactTopCallback(contactPersonInfo));
    }

    /**
     * Running list requests are dropped and canLoadMore is reset, so a new search always starts
     * from page 1.
     */
    @Override
    public void search(String text) {
        this.searchKeyword = text;
        // Both steps are destroyed, because either may still be running for the previous keyword.
        loaderManager.destroyLoader(LOADER_ID_PUID_LIST);
        loaderManager.destroyLoader(LOADER_ID_NOTE_LIST);
        noteItems.clear();
        listAdapter.notifyDataSetChanged();
        pageIndex = 1;
        listCount = 0;
        canLoadMore = true;
        loadList();
    }



    /**
     * Must be called before the view is created for search mode to hide the title bar and skip the
     * header. After that it still changes loadList and row taps.
     */
    @Override
    public void setCallback(SearchCallback searchCallback) {
        searchListener = searchCallback;
    }



    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }

    /**
     * Reapplies the colours and redraws the rows so the items pick up the new skin.
     */
    @Override
    public void onNightModeChanged() {
        applyTheme();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * First called from initViews, so every view touched here must already be found at that point.
     */
    private void applyTheme() {
        containerView.setBackgroundResource(NightModeHelper.getSkinResourceId(hostActivity,R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(hostActivity,R.color.background));
        titleText.setTextColor(NightModeHelper.getSkinColor(hostActivity,R.color.CommentTextColor));
        titleBar.titleView.setTextColor(NightModeHelper.getSkinColor(hostActivity,R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResourceId(hostActivity,R.drawable.top_toolbar_bg));
        searchBar.applyTheme(NightModeHelper.getCurrentMode());
    }

    private void onNoteStateChanged(NoteInfo info) {
    }

    public void onSelectionChanged() {
    }
}
