/*
 * Shows a paged list of notes fetched from the server for a comma-separated string of note cids
 * passed in through newInstance. onAttach splits the cids and computes the page count, then
 * onActivityCreated wires the adapter and calls resetAndLoad. From there updatePageCids cuts out
 * the current page's cids, loadNoteList starts a loader on the URL from buildListUrl, and
 * onNotesLoaded appends results to the shared items list before loadFriendFlowers decorates them.
 * Taps on item parts reach this fragment through noteListener. EventBus events (registered in
 * onCreate, unregistered in onDestroy) patch or remove entries in items in place.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.group.DynamicSubject;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.note.CommonLog;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteActionListener;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.widget.CommomLogListTitleBar;
import com.elnoren.mobile.note.widget.FloatListView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.loader.DataListLoaderNew;
import com.gartetor.loader.MsgLoader;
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

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 根据cids拉拉取笔记内容
 */
public class ShareCommonLogListFragment extends BaseFragment implements OnClickListener, NightModeHelper.NightModeListener, CommomLogListTitleBar.CommonLogSelectListener {
    /**
     * Request codes checked in onActivityResult or passed when starting other screens; only the
     * values compared there change what happens on return.
     */
    public static final int REQUEST_CODE_REFRESH = 1004;
    public static final int REQUEST_CODE_NOTEBOOK = 1085;
    public static final int REQUEST_CODE_SHARE = 65320;


    /**
     * Number of cids sent per request; both pageCount in onAttach and the slicing in
     * updatePageCids divide the cid array by this size.
     */
    private static final int PAGE_SIZE = 20;

    public static final int REQUEST_CODE_VALIDATE_FRIEND = 65059;
    private static final int MODE_REPLY = 3;

    /**
     * Each background request kind gets its own loader id so the note list, contact top-sign and
     * single-note detail loaders can run side by side without replacing one another.
     */
    private static final int LOADER_ID_NOTE_LIST = 66;
    protected static final int LOADER_ID_CONTACT = 33;
    private static final int LOADER_ID_DYNAMIC = 18;

    private Activity activity;
    private ShareLogAdapter adapter;
    private Button leftButton, rightButton;
    private Button rightButton2;//发讨论
    private View reloadView,reloadViewSecondary;
    protected View loadingView;
    private TextView titleView;
    private ImageView backTopView;
    private View container;
    private CommomLogListTitleBar titleBar;
    private FloatListView listView;

    private TextView noDataTipView;
    private LoaderManager loaderManager;

    /**
     * The list the adapter renders; it mixes in any Parcelable, so every loop over it checks for
     * NoteInfo before casting. resetAndLoad swaps in a new instance, which onNotesLoaded hands
     * back to the adapter.
     */
    private List<Parcelable> items;//list数据对象
    /**
     * Width in pixels of one of three image columns, computed in onActivityCreated and sent with
     * the list request.
     */
    private int itemWidth;
    /**
     * 1-based page being requested; loadNextPage raises it before loading and rollBackPage lowers
     * it again when a request cannot run or fails.
     */
    protected int pageIndex = 1;
    /**
     * Item count after the third page has loaded; 0 keeps the back-to-top button hidden until
     * then.
     */
    private int backTopThreshold=0;
    private Handler handler = new Handler();
    private boolean canLoad = true;
    private NoteDao noteManager;
    private ContactManager contactManager;
    private String currentPuid;
    /**
     * Raw cid string from the arguments; buildListUrl returns null when it is blank, and it is
     * sent whole when everything fits on one page.
     */
    private String noteCids;
    /**
     * Comma-separated cids for the current page only, rebuilt by updatePageCids whenever pageIndex
     * changes.
     */
    private String pageCids;
    /**
     * Set only when noteCids contains a comma; while pageCount is 1 it is never read, so a single
     * cid works without it.
     */
    private String[] noteCidArray;
    private int pageCount = 1;

    /**
     * Flower data gathered across all requests, merged by uid or puid in mergeFlowers and matched
     * to notes by creator puid.
     */
    private List<FriendFlowerData> flowerList;

    /**
     * Receives the adapter's per-item actions and maps each one to a method of this fragment;
     * onNoteAction is left empty.
     */
    private NoteActionListener noteListener = new NoteActionListener() {
        @Override
        public void onPraise(NoteInfo noteInfo) {
            togglePraise(noteInfo);
        }

        @Override
        public void onOpenNotebook(String notebookCid, String notebookName) {
            openNoteBookShare(notebookCid, notebookName);
        }

        @Override
        public void onOpenSharedNotebook(NoteInfo noteInfo) {
            openSharedNoteList(noteInfo);
        }

        @Override
        public void onAddFriend(NoteInfo noteInfo) {
            openContactValidation(noteInfo, true);
        }

        @Override
        public void onTopContact(NoteInfo noteInfo) {
            topContact(noteInfo);
        }

        @Override
        public void onDelete(NoteInfo noteInfo) {
            confirmDeleteNote(noteInfo);
        }

        @Override
        public void onOpenReply(NoteInfo noteInfo) {
            openNoteReply(noteInfo);
        }

        @Override
        public void onEdit(NoteInfo noteInfo) {
            openNoteEdit(noteInfo);
        }

        @Override
        public void onForward(NoteInfo noteInfo) {
            checkSyncAndForward(noteInfo);
        }

        @Override
        public void onShowMenu(NoteInfo noteInfo, View anchorView) {
            showPopupMenu(noteInfo, anchorView);
        }

        @Override
        public void onSelect(NoteInfo noteInfo) {
            onNoteSelected(noteInfo);
        }

        @Override
        public void onNotebookClick(NoteInfo noteInfo) {
            // A note with no notebook cid opens the notebook picker for a result, while one that
            // has a cid opens that notebook directly.
            String notebookCid = noteInfo.getNotebookCid();
            if (StringUtils.isEmpty(notebookCid)) {
                openNoteBookSelector();
            } else {
                NoteListFragment.openNoteBookById(activity, notebookCid);
            }
        }

        @Override
        public void onNoteAction(NoteInfo noteInfo) {
        }
    };

    /**
     * Stores the cid string in the arguments so it survives fragment re-creation and is read back
     * in onAttach.
     */
    public static ShareCommonLogListFragment newInstance(String noteCids) {
        ShareCommonLogListFragment fragment = new ShareCommonLogListFragment();
        Bundle args = new Bundle();
        args.putString("noteCids", noteCids);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();

        noteManager = NoteDao.getInstance(activity);
        contactManager = ContactManager.getInstance(activity);
        // Current user's puid, sent with every list request built in buildListUrl.
        currentPuid = AccountManager.getInstance().getAccount().getPuid();

        Bundle arg = getArguments();
        if(arg != null){
            noteCids = arg.getString("noteCids");
            if(!StringUtils.isEmpty(noteCids) && noteCids.contains(",")){
                // Worked example: 45 cids give pageCount = (45 - 1) / 20 + 1 = 3, and exactly 20
                // cids give (19 / 20) + 1 = 1, so the whole string is sent at once.
                noteCidArray = noteCids.split(",");
                pageCount = (noteCidArray.length - 1) / PAGE_SIZE + 1;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layoutView = inflater.inflate(getLayoutId(), null);
        initViews(layoutView);
        return layoutView;
    }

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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // items must exist before resetAndLoad runs at the end of this method, and the views used
        // below were found in initViews during onCreateView.
        items = new ArrayList<Parcelable>();
        adapter = new ShareLogAdapter(activity);
        int padding = DensityUtils.dp2px(activity, 36.0F);
        // Example: a 1080 px wide screen at density 3 gives padding 108 px and itemWidth (1080 -
        // 108) / 3 = 324 px.
        itemWidth = (DensityUtils.getScreenWidth(activity) - padding) / 3;
        rightButton2.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResourceId(activity, R.drawable.ic_new_topic), 0, 0, 0);
        rightButton2.setVisibility(View.GONE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper.getSkinResourceId(activity, R.drawable.icon_common_log_add_person), 0, 0, 0);
        rightButton.setVisibility(View.GONE);
        titleBar.setNoteGroupListener(this);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                titleBar.showLogDialog();
            }
        });
        adapter.setContentItemListener(noteListener);
        listView.setAdapter(adapter);
        initListListeners();
        // refreshTitleBar and resetAndLoad run only after the adapter and listeners are set, since
        // the first load result goes straight into the adapter.
        refreshTitleBar();
        resetAndLoad();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Forwarding is blocked for a locally stored note whose edit status is 5 or 3, which the toast
     * reports as not yet synced; notes not found locally go on to the permission check.
     */
    private void checkSyncAndForward(final NoteInfo noteInfo) {
        if(noteInfo == null){
            return;
        }
        Note note = noteManager.getNoteByCid(noteInfo.getCid());
        if(note != null && (
                note.getEditStatus() == 5 ||
                        note.getEditStatus() == 3)){
            ToastUtils2.showText(activity, "笔记未同步，请同步后再转发");
        }else{
            checkPermissionAndForward(noteInfo);
        }
    }

    private void checkPermissionAndForward(final NoteInfo noteInfo) {
        if(noteInfo == null){
            return;
        }
        // Someone else's note with opened state 0 or 2 needs the user's confirmation before it is
        // forwarded; the user's own notes and other states forward at once.
        if (!StringUtils.isEqual(noteInfo.getCreaterPuid(), AccountManager.getInstance().getAccount().getPuid()) && (noteInfo.getOpenedState() == 0 || noteInfo.getOpenedState() == 2)) {
            showPrivateShareDialog(noteInfo);
        } else {
            forwardNote(noteInfo);
        }
    }

    /**
     * Source type 2 marks the forwarded content as a note for ForwardHelper2, which receives the
     * whole NoteInfo.
     */
    private void forwardNote(NoteInfo noteInfo) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(noteInfo);
        ForwardHelper2.forward(activity, sourceData);
    }

    private void showPrivateShareDialog(final NoteInfo noteInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        // The message depends on the opened state; the confirm button forwards in both cases and
        // cancel does nothing.
        if (noteInfo.getOpenedState() == 0) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (noteInfo.getOpenedState() == 2) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(noteInfo);
            }
        });
        confirmDialog.show();
    }


    /**
     * Always pins (sign true) the note's creator; setContactTop shows the loading view until the
     * server answers.
     */
    public void topContact(NoteInfo noteInfo) {
        setContactTop(noteInfo.getCreaterId(), true);
    }



    /**
     * 吊起弹框
     */
    private void showPopupMenu(NoteInfo noteInfo,View anchorView) {
        // The popup fills the screen and sits at the bottom of the anchor's window; tapping the
        // shield row, cancel or the backdrop all just dismiss it.
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dynamic_popwindow_view, null);
        // 创建 PopupWindow 对象，指定宽度和高度
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //声明控件
        TextView bt_add_attention = (TextView) contentView.findViewById(R.id.tvAddAttention);
        TextView bt_shield = (TextView) contentView.findViewById(R.id.tvShield);
        TextView bt_report= (TextView) contentView.findViewById(R.id.tvReport);
        TextView bt_cancel= (TextView) contentView.findViewById(R.id.tvCancel);
        contentView.findViewById(R.id.llReport);
        View rl_pop= contentView.findViewById(R.id.rlpop);
        View ll_shield= contentView.findViewById(R.id.llShield);

        bt_add_attention.setVisibility(View.GONE);
        noteInfo.getType();
        bt_shield.setText("不显示Ta的动态");
        ll_shield.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        rl_pop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // 设置 PopupWindow 的背景
        popupWindow.setOutsideTouchable(true);
        // A background drawable together with outside-touchable and focusable lets a touch outside
        // or the back key close the window.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        // 显示 PopupWindow
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
        // The window is also handed to DialogManager after being shown.
        DialogManager.getInstance().addPopupWindow(popupWindow);
    }

    private void initListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps within 500 ms of the previous one, or after the activity is finishing, are
                // dropped so a note is not opened twice or on a dying screen.
                if (CommonUtils.isFastClick(500L) || ActivityUtils.isFinished(activity)) {
                    return;
                }
                Parcelable item = (Parcelable) adapterView.getItemAtPosition(position);
                if (item == null) {
                    return;
                }
                if (item instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) item;
                    // A plain item tap opens the note in mode 1, read view without edit or reply
                    // extras.
                    openNote(noteInfo,1);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // A fast repeat long press returns false so the event is not consumed; any other
                // long press is consumed and starts no action.
                if (CommonUtils.isFastClick(500L) || ActivityUtils.isFinished(activity)) {
                    return false;
                }
                Parcelable item = (Parcelable) adapterView.getItemAtPosition(position);
                if (item == null) {
                    return true;
                }
                if (item instanceof NoteInfo) {
                    NoteInfo noteInfo = (NoteInfo) item;
                }
                return true;
            }
        });
    }

    /* Gets a view by position */

    public View getChildView(int position) {
        // Works out which adapter positions currently have a child view. Example: first visible 5
        // with 4 children covers positions 5 to 8, so position 7 maps to child index 2.
        final int firstPosition = listView.getFirstVisiblePosition();
        final int lastPosition = firstPosition + listView.getChildCount() - 1;

        if (position < firstPosition ||
                position > lastPosition) {
            // Positions off screen have no child, so the adapter builds a fresh, unattached view
            // for them instead.
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void openWebSubject(DynamicSubject subject) {
        // Opens the subject's resource URL in the web viewer with the client tool and the close
        // button on forwarded pages switched on.
        WebViewerParams params = new WebViewerParams();
        params.setUrl(subject.getResUrl());
        params.setTitle(subject.getResTitle());
        params.setUseClientTool(1);
        params.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(activity, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    private void openNote(NoteInfo noteInfo,int type) {
        openNoteByType(noteInfo,type);
    }

    /**
     * Type 3 (MODE_REPLY) opens the note at its last reply, 1 opens it for reading and 2 opens it
     * with edit and scroll-to-reply flags; any other type does nothing.
     */
    private void openNoteByType(NoteInfo noteInfo, int type) {
        if (type == MODE_REPLY) {
            LastReply lastReply = noteInfo.getLastReply();
            // Without a last reply there is no reply id to jump to, so nothing is opened.
            if (lastReply == null) {
                return;
            }
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra("from", CommonCodes.CODE_29);
            intent.putExtra("replyId", lastReply.getReplyId());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            activity.startActivity(intent);
        } else if (type == 1) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            // An empty notebook name is replaced with the root-folder label on the NoteInfo
            // itself, so the list item keeps that label too.
            if(TextUtils.isEmpty(noteInfo.getNotebookName())){
                noteInfo.setNotebookName(getString(R.string.comment_root_folder));
            }
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            startActivity(intent);
        } else if (type == 2) {
            Intent intent = new Intent(activity, ShowNoteActivity.class);
            intent.putExtra("noteId", noteInfo.getCid());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
            intent.putExtra("createrPuId", noteInfo.getCreaterPuid());
            intent.putExtra("createrId", noteInfo.getCreaterId());
            intent.putExtra("notebookCid", noteInfo.getNotebookCid());
            intent.putExtra("notebookName", noteInfo.getNotebookName());
            intent.putExtra("edit", true);
            intent.putExtra("isScrollToReply", true);
            activity.startActivity(intent);
        }
    }

    private void openNoteEdit(NoteInfo noteInfo) {
        if(noteInfo == null){
            return;
        }
        openNote(noteInfo,2);
    }

    private void confirmDeleteNote(final NoteInfo noteInfo) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setMessage(getString(R.string.note_deletenoteinfo));
        confirmDialog.setNegativeButton(getString(R.string.Timeline_code_Cancel), null);
        confirmDialog.setPositiveButton(getString(R.string.gTimeline_Delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion runs only after confirmation; the NoteInfo is cast to Note because
                // deleteNote needs the local Note type.
                deleteNote((Note) noteInfo);
            }
        });
        confirmDialog.show();
    }

    public void openNoteReply(NoteInfo noteInfo) {
        if(noteInfo == null){
            return;
        }
        openNote(noteInfo,3);
    }

    @Override
    public void onSelected(CommonLog commonLog) {
        // Choosing an entry in the title bar's log dialog restarts loading from the first page.
        reload();

    }


    @Override
    public void onNightModeChanged() {
        applyTheme();
        // Existing rows are redrawn so they pick up the new skin along with the views updated by
        // applyTheme.
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onBackTop(BackTopEvent event) {
        // Only type 1 events scroll back up and reload; other types are ignored.
        if (event.getType() == 1) {
            scrollToTop();
        }
    }


    /**
     * Like resetAndLoad, this rebuilds pageCids for the first page after pageIndex goes back to 1.
     */
    public void reload() {
        // Clearing and notifying first empties the visible list even if the views are already gone
        // and the method returns early.
        items.clear();
        adapter.notifyDataSetChanged();
        if (listView == null) {
            return;
        }
        listView.setSelection(0);
        loadingView.setVisibility(View.VISIBLE);
        pageIndex = 1;
        backTopThreshold=0;
        canLoad = true;
        updatePageCids();
        loadNoteList();
    }
    /**
     * Advances to the next page; if the load cannot start or fails, rollBackPage restores
     * pageIndex so a later attempt asks for the same page.
     */
    private void loadNextPage(){
        pageIndex++;
        updatePageCids();
        loadNoteList();
    }

    /**
     * Page 1 is never rolled back below itself, and pageCids is rebuilt so a retry via the reload
     * view uses the restored page.
     */
    private void rollBackPage() {
        if (pageIndex > 1) {
            pageIndex--;
            updatePageCids();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy and enables the three Subscribe
        // handlers below.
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
     * Opens friend validation for the note's creator; notes without a creator puid are ignored.
     * The last argument is the inverse of canValidate.
     */
    public void openContactValidation(NoteInfo dynamicInfo, boolean canValidate) {
        if(dynamicInfo == null){
            return;
        }
        String puid = dynamicInfo.getCreaterPuid();
        if(StringUtils.isEmpty(puid)){
            return;
        }
        ValidateFriendActivity.startForResult(activity, REQUEST_CODE_VALIDATE_FRIEND, puid, !canValidate);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful validation only redraws rows, while the refresh code and 62226 both reload
        // the list from the first page.
        if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }else if(requestCode == REQUEST_CODE_REFRESH){
            if (resultCode == Activity.RESULT_OK) {
                reload();
            }
        }else if(requestCode == 62226){
            if (resultCode == Activity.RESULT_OK) {
                reload();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Subscribe
    public void onNoteOpend(NoteInfoStatus noteInfoStatus) {
        // The flag picks between fetching the note's full content again and copying counters from
        // the event onto the list entries.
        NoteInfo noteInfo = noteInfoStatus.getNoteInfo();
        boolean shouldLoadDetail = noteInfoStatus.getFlag();
        String cid = noteInfo.getCid();
        if (shouldLoadDetail) {
            loadNoteDetail(noteInfo);
        } else {
            for (Parcelable item : items) {
                if (item instanceof NoteInfo) {
                    NoteInfo target = (NoteInfo) item;
                    // Every list entry with the same cid is updated, not just the first one found.
                    if (target.getCid().equals(cid)) {
                        target.setPraise_count(noteInfo.getPraise_count());
                        target.setReadPersonCount(noteInfo.getReadPersonCount());
                        target.setReply_count(noteInfo.getReply_count());
                        // Zero replies means the cached last reply is stale, so it is cleared.
                        if (noteInfo.getReply_count() == 0) {
                            target.setLastReply(null);
                        }
                        // An empty notebook name in the event leaves the entry's existing name
                        // untouched.
                        if (!StringUtils.isEmpty(noteInfo.getNotebookName())) {
                            target.setNotebookName(noteInfo.getNotebookName());
                        }
                        target.setIsPraise(noteInfo.getIsPraise());
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void loadNoteDetail(NoteInfo noteInfo) {
        if(noteInfo == null){
            return;
        }
        // The old detail loader is destroyed so initLoader builds a new one with this note's URL
        // instead of returning the previous loader and its result.
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC);
        String url = ApiUrls.getUpdateNoteUrl(activity, noteInfo.getCid(), 1, 200);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        loaderManager.initLoader(LOADER_ID_DYNAMIC, bundle, new DynamicInfoLoaderCallbacks());
    }

    /**
     * Creates a MsgLoader parsing DynamicDataInfo for the detail id and hands its result to
     * onDynamicLoaded.
     */
    private final class DynamicInfoLoaderCallbacks implements LoaderManager.LoaderCallbacks<TMsg<DynamicDataInfo>> {

        @Override
        public Loader<TMsg<DynamicDataInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_DYNAMIC) {
                MsgLoader<DynamicDataInfo> loader = new MsgLoader<DynamicDataInfo>(activity, args,
                        DynamicDataInfo.class, false);
                return loader;
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
            onDynamicLoaded(loader, msg);
        }

        @Override
        public void onLoaderReset(Loader<TMsg<DynamicDataInfo>> loader) {
        }
    }

    private void onDynamicLoaded(Loader<TMsg<DynamicDataInfo>> loader, TMsg<DynamicDataInfo> msg) {
        // The loader is destroyed as soon as it finishes so the next loadNoteDetail starts fresh.
        loaderManager.destroyLoader(LOADER_ID_DYNAMIC);
        // Only a result of 1 with a message updates the list; any other result is ignored without
        // feedback.
        if (msg.getResult() == 1) {
            DynamicDataInfo dynamicDataInfo = msg.getMsg();
            if (dynamicDataInfo == null) {
                return;
            }
            for (Parcelable item : items) {
                if (item instanceof NoteInfo) {
                    NoteInfo info = (NoteInfo) item;
                    // The first entry whose cid matches gets the new title, content, images and
                    // attachment, then the loop stops after redrawing.
                    if (StringUtils.isEqual(info.getCid(),
                            dynamicDataInfo.getNote().getCid())) {
                        info.setTitle(dynamicDataInfo.getNote().getTitle());
                        info.setContent(dynamicDataInfo.getNote().getContent());
                        info.setImgs(dynamicDataInfo.getNote().getImgs());
                        info.setImgs_size(dynamicDataInfo.getNote().getImgs_size());
                        info.setAttachment(dynamicDataInfo.getNote().getAttachment());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        return;
                    }
                }
            }
        }
    }

    @Subscribe
    public void onNoteDel(NoteRef note) {
        // Deletion events for a finishing activity or an empty list are ignored.
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        Note delNote = note.getNote();
        if (items == null || items.isEmpty()) {
            return;
        }
        for (Parcelable item : items) {
            if (!(item instanceof NoteInfo)) {
                continue;
            }
            NoteInfo dynamicInfo = (NoteInfo) item;
            if (StringUtils.isEqual(delNote.getCid(), dynamicInfo.getCid())) {
                // The loop breaks right after removal because continuing a for-each over a list
                // just modified would throw ConcurrentModificationException.
                items.remove(dynamicInfo);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }


    private void deleteNote(Note note) {
        // The note is removed locally first, then a commit for its cid is queued with the sync
        // manager so the deletion reaches the server.
        noteManager.removeNote(note);
        NoteSyncManager.getInstance(activity).commit("type_commit_note", note.getCid());
        for (Parcelable item : items) {
            if (!(item instanceof NoteInfo)) {
                continue;
            }
            NoteInfo dynamicInfo = (NoteInfo) item;
            if (StringUtils.isEqual(note.getCid(), dynamicInfo.getCid())) {
                // Only the first matching entry is removed; the break avoids modifying the list
                // while still iterating it.
                items.remove(dynamicInfo);
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the views and attaches listeners; it runs from onCreateView, before onActivityCreated
     * uses these fields.
     */
    private void initViews(View rootView) {
        titleBar = (CommomLogListTitleBar) rootView.findViewById(R.id.viewTitleBar);
        titleBar.showTitle("读书笔记");
        titleBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });
        listView = (FloatListView) rootView.findViewById(R.id.listView);
        loadingView = rootView.findViewById(R.id.viewLoading);
        reloadView = rootView.findViewById(R.id.viewReload);
        reloadViewSecondary = rootView.findViewById(R.id.viewReload2);
        reloadViewSecondary.setClickable(false);
        noDataTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        reloadView.setOnClickListener(this);

        // Pull-to-refresh restarts from page 1, while reaching the end of the list asks for the
        // next page.
        listView.enableLoadNextPage();
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.LoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button shows once the last visible position passes backTopThreshold.
                // Example: with threshold 60, rows 52 to 61 visible give 62 > 60, so it appears;
                // while the threshold is 0 it stays hidden.
                if (firstVisibleItem+visibleItemCount >backTopThreshold && totalItemCount > 0 && backTopThreshold>0) {
                    backTopView.setVisibility(View.VISIBLE);
                } else {
                    backTopView.setVisibility(View.GONE);
                }
            }
        });

        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        leftButton.setText("");
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.navigation_img_back, 0, 0, 0);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setOnClickListener(this);

        rightButton.setVisibility(View.GONE);
        rightButton2.setVisibility(View.GONE);

        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        backTopView = (ImageView) rootView.findViewById(R.id.ivBackTop);
        container = rootView.findViewById(R.id.container);

        backTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToTop();
            }
        });


        // Registers for night-mode changes, removed again in onDestroy, and applies the current
        // skin immediately.
        NightModeHelper.addListener(this);
        applyTheme();
    }

    /**
     * Unlike reload, it swaps in a new list object instead of clearing the old one and leaves the
     * list position and loading view as they are.
     */
    private void resetAndLoad() {
        items = new ArrayList<Parcelable>();
        pageIndex = 1;
        backTopThreshold=0;
        canLoad = true;
        updatePageCids();
        loadNoteList();
    }

    /**
     * Builds the page's cid string from noteCidArray. Example with 45 cids: page 1 takes indexes 0
     * to 19 with commas after 0 to 18; page 3 takes 40 to 44 with commas after every index except
     * 44.
     */
    private void updatePageCids(){
        if(pageCount > 1){
            StringBuilder cidBuilder = new StringBuilder();
            int maxIndex = pageIndex * PAGE_SIZE - 1;
            for(int index = (pageIndex - 1) * PAGE_SIZE; index < noteCidArray.length; index++){
                // The loop runs to the end of the array, but indexes past maxIndex add neither cid
                // nor comma, so only this page's cids are kept.
                if(index <= maxIndex){
                    cidBuilder.append(noteCidArray[index]);
                }
                if(pageIndex < pageCount && index < maxIndex){
                    cidBuilder.append(",");
                }else if(pageIndex == pageCount && index != (noteCidArray.length - 1)){
                    cidBuilder.append(",");
                }
            }
            pageCids = cidBuilder.toString();
        }else{
            // With a single page the whole original string is used, which also covers strings
            // without commas, where noteCidArray was never set.
            pageCids = noteCids;
        }
    }

    private void scrollToTop() {
        if (listView != null) {
            // Example: with row 50 first visible it jumps to row 10 at once, so the smooth scroll
            // only has ten rows to travel.
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisibleItemIndex = listView.getLastVisiblePosition();
            //先尽快跳到位置10，然后加载未加载的数据
            if (firstVisiblePosition > 10 && lastVisibleItemIndex > 10) {
                listView.setSelection(10);
            }
            // After a 20 ms delay it scrolls smoothly to the top and then reloads from page 1, so
            // going back to the top also refreshes the list.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                    resetAndLoad();
                }
            }, 20);
            backTopView.setVisibility(View.GONE);
        }
    }

    private void showNoDataTip() {
        noDataTipView.setText("暂无数据");
    }

    private void loadNoteList() {
        // Guest mode loads nothing and leaves the current list and views as they are.
        if (AccountManager.getInstance().isGuestMode()) {
            canLoad = true;
            return;
        }
        // Any earlier list loader is destroyed so initLoader creates a new one with this page's
        // URL rather than reusing the old one.
        loaderManager.destroyLoader(LOADER_ID_NOTE_LIST);
        // The full-screen loading view is shown only when there is nothing on screen yet; later
        // pages rely on the list's own footer.
        if (adapter.getCount() == 0) {
            loadingView.setVisibility(View.VISIBLE);
            noDataTipView.setVisibility(View.GONE);
        }
        reloadView.setVisibility(View.GONE);
        String url = buildListUrl();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        // Offline, it stops the refresh spinner, shows the reload view if the list is empty and
        // rolls back the page counter raised by loadNextPage.
        if (!NetworkUtils.isConnected(activity)) {
            canLoad = true;
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            if (adapter.getCount() == 0) {
                reloadView.setVisibility(View.VISIBLE);
            }
            rollBackPage();
            return;
        }
        loaderManager.initLoader(LOADER_ID_NOTE_LIST, bundle, new NoteListLoaderCallbacks());
    }

    /**
     * Returns null when no cids were given; otherwise it asks for the current page's cids together
     * with the user's puid, the fixed value 125 and the column width.
     */
    protected String buildListUrl() {
        if(!StringUtils.isBlank(noteCids)) {
            return ApiUrls.buildOpenedNoteListUrl(currentPuid, pageCids, 125, itemWidth);
        }

        return null;
    }



    /**
     * Creates a DataListLoaderNew parsing NoteInfo items for the list id and passes the result to
     * onNotesLoaded.
     */
    private final class NoteListLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataListNew<NoteInfo>> {
        @Override
        public Loader<TDataListNew<NoteInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_NOTE_LIST) {
                return new DataListLoaderNew<NoteInfo>(activity, args, NoteInfo.class, false);
            }else{
                return null;
            }

        }

        @Override
        public void onLoadFinished(Loader<TDataListNew<NoteInfo>> loader, TDataListNew<NoteInfo> msg) {
            onNotesLoaded(loader, msg);
        }

        @Override
        public void onLoaderReset(Loader<TDataListNew<NoteInfo>> loader) {
        }
    }

    protected void refreshTitleBar() {
        // The title is refreshed only while the title bar's radio group is visible.
        if (titleBar.radioGroup.getVisibility() == View.GONE) {
            return;
        }
        titleBar.updateTitle();
    }

    public void onNoteSelected(NoteInfo note) {
    }

    private void onNotesLoaded(Loader<TDataListNew<NoteInfo>> loader, TDataListNew<NoteInfo> msg) {
        // Shared cleanup runs on success and failure alike: the loader is dropped, the refresh
        // spinner and tip views are reset, and canLoad is set back to true.
        this.loaderManager.destroyLoader(LOADER_ID_NOTE_LIST);
        this.listView.onRefreshComplete();
        this.noDataTipView.setVisibility(View.GONE);
        this.reloadView.setVisibility(View.GONE);
        this.canLoad = true;
        if (msg.getResult() == 1) {
            this.loadingView.setVisibility(View.GONE);
            // Page 1 replaces earlier content, and handing the list to the adapter while it is
            // empty makes sure the adapter points at the current list after resetAndLoad swapped
            // it.
            if (pageIndex == 1) {
                items.clear();
            }
            if (items.isEmpty()) {
                adapter.setItems(items);
            }
            List<NoteInfo> datas = msg.getData();
            if (datas != null && !datas.isEmpty()) {
                items.addAll(datas);
            }
            // When page 3 arrives the item count becomes the back-to-top threshold. Example: three
            // full pages set it to 60.
            if(pageIndex == 3){
                backTopThreshold = items.size();
            }
            adapter.notifyDataSetChanged();
            if (items.isEmpty()) {
                noDataTipView.setVisibility(View.VISIBLE);
                showNoDataTip();
            } else {
                // Only a non-empty list triggers the flower request; an empty one shows the
                // no-data tip instead.
                loadFriendFlowers();
            }
            // More pages remain while pageIndex is below pageCount. Example: with pageCount 3,
            // pages 1 and 2 allow loading more, page 3 does not.
            if(pageIndex < pageCount){
                listView.setHasMoreData(true);
            }else{
                listView.setHasMoreData(false);
            }
        } else {
            // On failure the page counter is rolled back, and after one second the loading view is
            // hidden and the no-data tip shown if the list is still empty.
            rollBackPage();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(View.GONE);
                    if (adapter != null && adapter.getCount() == 0) {
                        noDataTipView.setVisibility(View.VISIBLE);
                        showNoDataTip();
                    }
                }
            }, 1000);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The posted step ends a pending next-page load while more pages remain; otherwise
                // it shows the list's load result.
                if (listView.isLoadingNextPage() && !listView.isLastPage()) {
                    listView.finishLoadNextPage();
                    return;
                }
                listView.showLoadResult(true, null);
            }
        });
    }

    private void togglePraise(NoteInfo noteInfo) {
        // A praise request already in flight for this note blocks another tap, so the optimistic
        // flip cannot be applied twice.
        if (noteInfo.isPraiseing()) {
            return;
        }
        // The current state picks the request: not yet praised (0) adds a praise, anything else
        // cancels it.
        String praiseUrl = noteInfo.getIsPraise() == 0 ?
                ApiUrls.addNotePraise(activity, noteInfo.getCid()) :
                ApiUrls.cancelNotePraise(activity, noteInfo.getCid());

        // The count and state change on screen before the request is sent; the request undoes
        // them if it fails.
        flipPraise(noteInfo);

        adapter.notifyDataSetChanged();

        RequestTask requestTask = new RequestTask(activity);
        requestTask.setCallback(new PraiseTask(noteInfo));
        requestTask.execute(new String[]{praiseUrl});
    }

    /** Flips the praise state and count: at a tap, and back when the server refuses it. */
    private static void flipPraise(NoteInfo noteInfo) {
        // Example: state 0 with count 4 becomes state 1 with count 5, and a second call restores 0
        // and 4.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
    }

    /**
     * Tracks one praise request for one note: it marks the note busy before sending, then confirms
     * or reverts the optimistic change and clears the busy flag.
     */
    private class PraiseTask implements TaskCallback {

        private NoteInfo note;

        public PraiseTask(NoteInfo note) {
            this.note = note;
        }

        @Override
        public void onPreExecute() {
            // The busy flag set here is what togglePraise checks, and listeners are told the note
            // is now busy.
            note.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }

        @Override
        public void onUpdateProgress(Object o) {

        }

        @Override
        public void onPostExecute(Object object) {
            TData tData = (TData) object;
            // Success clears the group cache and broadcasts the new praise state; any other result
            // flips the state and count back to where they were before the tap.
            if (tData.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                NotePraiseStateNotifier.getInstance().notifyPraiseChanged(note, NotifyFrom.TOPICBODY);
            } else {
                flipPraise(note);
                adapter.notifyDataSetChanged();
            }
            // The busy flag is cleared in both outcomes so the note can be praised again.
            note.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyPraising(note.isPraiseing(), NotifyFrom.TOPICBODY, note);
        }
    }

    private void onPraiseClicked(NoteInfo noteInfo) {

        togglePraise(noteInfo);
    }

    private void openNoteBookShare(String notebookCid, String notebookName) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", notebookCid);
        intent.putExtra("noteBookName", notebookName);
        startActivity(intent);
    }

    private void openSharedNoteList(NoteInfo noteInfo) {
        // The notebook name is shown with the creator's name in parentheses, for example
        // "Reading(Alice)".
        openNoteBookShare(noteInfo.getNotebookCid(), noteInfo.getNotebookName() + "(" + noteInfo.getCreaterName() + ")");
    }

    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (v == reloadView) {
            // Retrying from the reload view reloads the current page without resetting items or
            // pageIndex.
            loadNoteList();
        }
    }

    @Override
    public void onDestroy() {
        // Both unregistrations undo what onCreate and initViews registered, so no event reaches a
        // destroyed fragment.
        EventBus.getDefault().unregister(this);
        NightModeHelper.removeListener(this);
        super.onDestroy();
    }

    public void loadFriendFlowers() {
        if (items == null || items.isEmpty()) {
            return;
        }
        // Flowers already known are bound first, so only notes still without flower data cause a
        // request.
        bindFlowersToNotes();
        List<String> puids = new ArrayList<>();
        for (Parcelable item : items) {
            if (item instanceof NoteInfo) {
                NoteInfo noteInfo = (NoteInfo) item;
                // Notes that already have flower data give a null puid and are skipped; duplicate
                // creators are sent once.
                String puid = noteInfo.getFlowerData() == null ? noteInfo.getCreaterPuid() : null;
                if (!StringUtils.isEmpty(puid) && !puids.contains(puid)) {
                    puids.add(puid);
                }
            }
        }
        if (puids.isEmpty()) {
            return;
        }
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.setPuids(puids);
        flowerLoader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                // Results arriving after the activity has finished are discarded.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }
                if (o != null) {
                    TDataList<FriendFlowerData> tdl = (TDataList<FriendFlowerData>) o;
                    // Only a result of 1 with a non-null list is merged; otherwise the notes keep
                    // the flowers they already have.
                    if (tdl.getResult() == 1 && tdl.getData().getList() != null) {
                        mergeFlowers(tdl.getData().getList());
                    }
                }
            }
        });
    }

    private void mergeFlowers(List<FriendFlowerData> moreFlowers) {
        if (flowerList == null) {
            flowerList = new ArrayList<>();
        }
        // The cache is walked from the end so removing entry i does not shift entries not yet
        // checked; an old entry goes when either its uid or puid matches a new one.
        for (int i = flowerList.size() - 1; i >= 0; i--) {
            FriendFlowerData flower = flowerList.get(i);
            for (FriendFlowerData moreFlower : moreFlowers) {
                if (StringUtils.isEqual(flower.getUid(), moreFlower.getUid())
                        || StringUtils.isEqual(flower.getPuid(), moreFlower.getPuid())) {
                    flowerList.remove(i);
                    break;
                }
            }
        }
        // New entries are appended after the stale ones are removed, so each user has one current
        // entry, and then all notes are rebound.
        flowerList.addAll(moreFlowers);
        bindFlowersToNotes();
    }

    private void bindFlowersToNotes() {
        if (items == null || flowerList == null) {
            return;
        }
        for (Parcelable item : items) {
            if (!(item instanceof NoteInfo)) {
                continue;
            }
            NoteInfo noteInfo = (NoteInfo) item;
            // Each note takes the first cached flower whose puid matches its creator's puid; notes
            // without a match keep their current flower data.
            for (int i = 0; i < flowerList.size(); i++) {
                FriendFlowerData flower = flowerList.get(i);
                if (flower != null && StringUtils.isEqual(noteInfo.getCreaterPuid(), flower.getPuid())) {
                    noteInfo.setFlowerData(flower);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void openNoteBookSelector() {
        // Opens the note list screen for a result using the notebook request code.
        FragmentLauncher.startFragmentForResult(this, NoteListFragment.class, new Bundle(), REQUEST_CODE_NOTEBOOK);
    }

    protected void setContactTop(String uid, boolean sign) {
        // The previous contact loader is destroyed so the new URL is used. The sign becomes 1 to
        // pin and 0 to unpin, and the same value is kept in contactPersonInfo so the callback
        // knows which change to apply locally.
        loaderManager.destroyLoader(LOADER_ID_CONTACT);
        AccountManager accountManager = AccountManager.getInstance();
        String url = ApiUrls.updateFollowTopsign(accountManager.getAccount().getPuid(), accountManager.getAccount().getUid(), "", uid, sign ? 1 : 0);
        Bundle arg = new Bundle();
        arg.putString("url", url);
        loadingView.setVisibility(View.VISIBLE);
        ContactPersonInfo contactPersonInfo = new ContactPersonInfo();
        contactPersonInfo.setUid(uid);
        contactPersonInfo.setTopsign(sign ? 1 : 0);
        loaderManager.initLoader(LOADER_ID_CONTACT, arg, new ContactTopCallbacks(contactPersonInfo));
    }


    /**
     * Carries the requested uid and top sign into the result handling for the contact loader.
     */
    private class ContactTopCallbacks implements LoaderManager.LoaderCallbacks<TMsg<String>> {

        private ContactPersonInfo contactInfo;

        public ContactTopCallbacks(ContactPersonInfo contactInfo) {
            this.contactInfo = contactInfo;
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_CONTACT) {
                return new MsgLoader<String>(activity, args, String.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader, TMsg<String> msg) {
            onContactLoaded(loader, msg);
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {

        }

        public void onContactLoaded(Loader<TMsg<String>> loader, TMsg<String> msg) {
            loaderManager.destroyLoader(LOADER_ID_CONTACT);
            loadingView.setVisibility(View.GONE);
            // On success the local contact manager adds or removes the pin to match the request
            // and rows are redrawn; on failure the server's message is shown, or a generic "load
            // failed, try again later" text when that message is blank.
            if (msg.getResult() == 1) {
                if (contactInfo.getTopsign() == 1) {
                    contactManager.addTop(contactInfo.getUid());
                } else {
                    contactManager.removeTop(contactInfo.getUid());
                }
                adapter.notifyDataSetChanged();
            } else {
                String msgContent = msg.getErrorMsg();
                if (StringUtils.isBlank(msgContent)) {
                    msgContent = "加载失败了，稍候再试吧";
                }
                ToastUtils2.showText(activity, msgContent);
            }
        }
    }

    /**
     * Pulls the current skin's colors and drawables into the container, list, title and title bar;
     * it is called at view creation and on every night-mode change.
     */
    private void applyTheme() {
        container.setBackgroundResource(NightModeHelper.getSkinResourceId(activity, R.color.background));
        listView.setBackgroundResource(NightModeHelper.getSkinResourceId(activity, R.color.background));
        titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.titleView.setTextColor(NightModeHelper.getSkinColor(activity, R.color.CommentTextColor));
        titleBar.setTitleBackgroundColor(NightModeHelper.getSkinResourceId(activity, R.drawable.top_toolbar_bg));
        listView.setThemeMode(NightModeHelper.getCurrentMode());

    }
}
