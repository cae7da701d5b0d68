/*
 * A fragment that pages a list of shared notes from the server and lets the user praise, forward,
 * edit and open them. The arguments read in onAttach pick the mode: with no notebook cid and no
 * fpuid it is the friend list with a search header, otherwise it shows one notebook or one user's
 * notes. loadNotes builds a page URL from the size of noteInfos and runs a loader;
 * handleLoadResult merges that page into noteInfos and rebuilds displayItems, folders first, for
 * the adapter. EventBus events registered in onActivityCreated patch both lists in place. Praise
 * taps change a note at once and are rolled back if the server refuses.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.dao.NoteImageDao;
import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupCacheManager;
import com.elnoren.mobile.group.LastReply;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.group.RequestTask;
import com.elnoren.mobile.note.NotePraiseStateNotifier;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.PublicNoteBookProvider;
import com.elnoren.mobile.note.ShareNoteBook;
import com.elnoren.mobile.note.TShareNoteLoader;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteInfoFlag;
import com.elnoren.mobile.note.model.NoteInfoStatus;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.SyncFinishEvent;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.ShareNoteItemView;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 共享笔记列表对应的Fragment
 */
public class ShareNoteListFragment extends BaseSearchFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Only this one loader ID is used, so loadNotes destroys the previous loader before it starts
     * a new one.
     */
    private static final int LOADER_ID = 66;
    /**
     * Notes asked for per page, and also the divisor that turns the count of held notes into the
     * next page number.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Screen width less 30 dp, sent with each page request.
     */
    private int listItemWidth;
    private String noteBookCid;
    /**
     * When set and no notebook cid is given, the title shows the title argument or the note tab
     * name, and the right button is hidden.
     */
    private String fpuid;
    private NoteBook noteBook;
    /**
     * 笔记本名称
     */
    private String noteBookName;
    private NoteBookDao noteBookDao;
    private NoteImageDao imageDao;
    private NoteDao noteStore;
    private SwipeListView listView;
    private ShareNoteListAdapter adapter;
    private View loadingView;
    private TextView noDataTipView;
    private String title;
    private View searchHeaderView;
    private NoteSyncManager noteHelper;
    /**
     * Read from the EXTRA_FROM argument; CODE_32 hides the sign and the left title in the note
     * detail screen.
     */
    private int fromType;

    private LoaderManager loaderManager;
    private TextView titleView;
    /**
     * Notes loaded so far, in server order, with notes created here put at the head. Its size sets
     * the next page number and is compared with totalCount.
     */
    private List<NoteInfo> noteInfos;
    /**
     * What the adapter shows: folders from the latest page, then every entry of noteInfos. It
     * holds the same NoteInfo objects, so changes made to noteInfos entries show on redraw without
     * copying.
     */
    private List<Parcelable> displayItems;
    /**
     * Total note count reported by the last successful page.
     */
    private int totalCount;
    private View reloadView;
    private View noDataView;
    private Button leftButton;
    private Button rightButton;
    private ImageView createButton;
    private ImageView emptyImage;
    private TextView emptyTip;
    private NoteListTitleBar titleBar;
    private View titleBarView;
    /**
     * Search keyword sent with every page request; null until search is called.
     */
    private String keyword3;
    /**
     * Handler of the thread that creates the fragment, used to post list cleanup and to hide the
     * private note tip later.
     */
    private Handler handler = new Handler();
    private Activity activity;
    /**
     * The resume and works cids come from preferences. A notebook with either cid gets an upload
     * empty view and a create button instead of the shared note tip.
     */
    private String resumeCid;
    private String worksCid;
    private RelativeLayout personalNoteLayout;
    private TextView personalNoteView;
    private int userSex;
    private String fromFlowers;
    private Account visitedUser;
    private Account currentUser;
    /**
     * Total notes of the visited user, from the arguments; the difference from totalCount is the
     * number of notes the viewer can't see.
     */
    private int noteTotalCount;
    /**
     * Set in initViews and cleared after the first showPrivateNoteTip call, so the tip is
     * considered once per created view.
     */
    private boolean pendingPersonalTip;

    /**
     * Arguments are only attached when cid is non-empty; with an empty cid the fragment has none
     * and opens as the friend list. The other keys read in onAttach are not set here, so they read
     * as null or 0.
     */
    public static ShareNoteListFragment newInstance(String cid, String name, String kw) {
        ShareNoteListFragment fragment = new ShareNoteListFragment();
        if (!StringUtils.isEmpty(cid)) {
            Bundle args = new Bundle();
            args.putString("noteBookCid", cid);
            args.putString("noteBookName", name);
            args.putString("kw", kw);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.loaderManager = getLoaderManager();
        this.imageDao = NoteImageDao.getInstance(activity);
        noteBookDao = NoteBookDao.getInstance(this.activity);
        noteStore = NoteDao.getInstance(this.activity);

        resumeCid = PreferenceUtils.getString(this.activity, "MY_RESUME_CID", "");
        worksCid = PreferenceUtils.getString(this.activity, "MY_WORKS_CID", "");
        Bundle args = getArguments();
        if (args != null) {
            noteBookCid = args.getString("noteBookCid");
            noteBookName = args.getString("noteBookName");
            fpuid = args.getString("fpuid");
            title = args.getString("title");
            fromFlowers = args.getString("fromFlowers");
            visitedUser = args.getParcelable("userInfo");
            currentUser = args.getParcelable("curUser");
            noteTotalCount = args.getInt("noteAllCount");
            noteBook = args.getParcelable("noteBook");
            fromType = args.getInt(CommonCodes.EXTRA_FROM);
        }
        // A passed notebook overrides the cid and name read from the plain arguments.
        if (noteBook != null) {
            noteBookCid = noteBook.getCid();
            noteBookName = noteBook.getName();
        }

        // The lists and adapter are made before any view exists, so event handlers and loads
        // always find them; onActivityCreated replaces the lists again before the first load.
        this.noteInfos = new ArrayList<>();
        this.displayItems = new ArrayList<>();
        this.adapter = new ShareNoteListAdapter(this.activity);
        // Tells the adapter whether this list belongs to a single notebook.
        adapter.setFromNoteBook(!StringUtils.isEmpty(noteBookCid));
        // Example: on a 1080-pixel wide screen at density 3, this gives 1080 - 90 = 990.
        this.listItemWidth = DensityUtils.getScreenWidth(activity) - DensityUtils.dp2px(activity, 30.0F);
        this.noteHelper = NoteSyncManager.getInstance(this.activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The search header is inflated here, but initViews only adds it to the list in friend
        // mode outside search; its click listener is set in every mode.
        this.searchHeaderView = inflater.inflate(R.layout.search_bar_normal, null);
        View root = inflater.inflate(R.layout.fragment_share_note_list, null);
        // initViews must run before onActivityCreated, which sets text and visibility on the
        // buttons and title that initViews finds.
        this.initViews(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; the @Subscribe methods below change the
        // lists and redraw the adapter.
        EventBus.getDefault().register(this);

        // Friend mode, with no notebook and no fpuid. Outside search the right button creates a
        // note and the title is hidden; in search mode the whole title bar is hidden.
        if (StringUtils.isEmpty(noteBookCid) && TextUtils.isEmpty(fpuid)) {
            if (!searchMode) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
                titleView.setText("好友笔记");
                titleView.setVisibility(View.GONE);
            } else {
                titleBarView.setVisibility(View.GONE);
            }
        } else {
            // A notebook or user list: the tab group is hidden and the back button and title are
            // shown. A notebook gets a forward icon on the right button, while a user list hides
            // that button.
            titleBar.radioGroup.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            leftButton.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(noteBookCid)) {
                titleView.setText(noteBookName);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.group_shared, 0, 0, 0);
                rightButton.setVisibility(View.VISIBLE);
            } else {
                if (!StringUtils.isEmpty(fpuid)) {
                    if (!StringUtils.isEmpty(title)) {
                        titleView.setText(title);
                    } else {
                        titleView.setText(activity.getString(R.string.tab_note));
                    }
                    rightButton.setVisibility(View.GONE);
                }
            }
        }

        // For the resume or works notebook the right button becomes a create button, which onClick
        // turns into createNoteWithTitle.
        if (noteBook != null && TextUtils.equals(resumeCid, noteBook.getCid())) {
            titleView.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        } else if (noteBook != null && TextUtils.equals(worksCid, noteBook.getCid())) {
            titleView.setText(noteBookName);
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
            rightButton.setVisibility(View.VISIBLE);
        }

        adapter.setContentItemListener(new ShareNoteItemView.NoteItemListener() {
            @Override
            public void onPraiseClick(NoteInfo info) {
                togglePraise(info);
            }

            @Override
            public void onForwardClick(NoteInfo info) {
                //如果笔记未同步，转发提示“笔记未同步，请同步后再转发”，并不执行转发
                Note note = noteStore.getNote(info.getCid());
                // The local copy from noteStore decides; a note with no local copy goes on to
                // handleNoteShare as usual.
                if (note != null && (note.getEditStatus() == 5 || note.getEditStatus() == 3)) {
                    ToastUtils2.showText(activity, "笔记未同步，请同步后再转发");
                    return;
                }
                handleNoteShare(info);
            }

            @Override
            public void onEditClick(NoteInfo info) {
                // Opens the detail screen for this note in edit mode.
                Intent intent = new Intent(getContext(), ShowNoteActivity.class);
                intent.putExtra("noteId", info.getCid());
                intent.putExtra("edit", true);
                getContext().startActivity(intent);
            }

            @Override
            public void onLastReplyClick(NoteInfo info) {
                LastReply lastReply = info.getLastReply();
                // Without a last reply the tap does nothing; otherwise the detail screen opens at
                // that reply, with the creator and notebook passed along.
                if (lastReply == null) {
                    return;
                }
                Intent intent = new Intent(activity, ShowNoteActivity.class);
                intent.putExtra("noteId", info.getCid());
                intent.putExtra("from", CommonCodes.CODE_29);
                intent.putExtra("replyId", lastReply.getReplyId());
                intent.putExtra("createrPuId", info.getCreaterPuid());
                intent.putExtra("createrId", info.getCreaterId());
                intent.putExtra("notebookCid", info.getNotebookCid());
                intent.putExtra("notebookName", info.getNotebookName());
                activity.startActivity(intent);
            }

            @Override
            public void onNoteBookClick(String cid, String name) {
                openShareNoteList(cid, name);
            }
        });
        // The adapter is attached after its item listener is set, so the first rows already route
        // taps to the handlers above.
        listView.setAdapter(adapter);


        // Fresh lists make loadNotes ask for page 1.
        noteInfos = new ArrayList<>();
        displayItems = new ArrayList<>();
        this.loadNotes();
    }

    private void handleNoteShare(final NoteInfo info) {
        if (info == null) {
            return;
        }
        String infoCreaterID = info.getCreaterPuid();
        Account account = AccountManager.getInstance().getCurrentAccount();
        String currentUserPuid = account.getPuid();

        // Notes owned by the current user, and notes whose opened state is neither 0 nor 2, are
        // forwarded at once. Example: another user's note with state 2 reaches the dialog, while
        // one with state 1 is forwarded directly.
        if (StringUtils.isEqual(infoCreaterID, currentUserPuid) || (info.getOpenedState() != 0) && info.getOpenedState() != 2) {
            forwardNote(info);
            return;
        }

        showShareConfirmDialog(info);
    }

    /**
     * Only reached for opened state 0 or 2, each of which picks its own warning text; cancel just
     * closes the dialog and OK forwards the note.
     */
    private void showShareConfirmDialog(final NoteInfo info) {

        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        if (info.getOpenedState() == 0) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_private_message));
        } else if (info.getOpenedState() == 2) {
            confirmDialog.setMessage(getString(R.string.pcenter_notes_share_limit_message));
        }
        DialogInterface.OnClickListener onConfirm = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                forwardNote(info);
            }
        };
        confirmDialog.setNegativeButton(R.string.cancel, null);
        confirmDialog.setPositiveButton(R.string.ok, onConfirm);
        confirmDialog.show();
    }

    private void forwardNote(NoteInfo info) {
        // Hands the note to the shared forward flow with source type 2.
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(info);
        ForwardHelper2.startForward(activity, sourceData);
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        // The keyword is kept for all later page loads. A new search starts from empty lists, so
        // its first page replaces what was shown before.
        this.keyword3 = keyword;
        noteInfos = new ArrayList<>();
        displayItems = new ArrayList<>();
        this.loadNotes();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super stops events from reaching the lists and views after the
        // fragment ends.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In friend mode outside search the friend tab is selected again on each resume.
        if (StringUtils.isEmpty(noteBookCid) && StringUtils.isEmpty(fpuid)) {
            if (!searchMode) {
                titleBar.selectFriendTab();
            }
        }
    }

    /**
     * Copies read, praise and reply counts from the event onto the held note with the same cid,
     * then redraws. Because displayItems holds that same object, the row updates without touching
     * it. Only the first match is changed.
     */
    @Subscribe
    public void onNoteOpend(NoteInfoStatus event) {
        NoteInfo noteInfo = event.getNoteInfo();
        for (int i = 0; i < noteInfos.size(); i++) {
            NoteInfo info = noteInfos.get(i);
            if (!info.getCid().equals(noteInfo.getCid())) continue;
            info.setReadPersonCount(noteInfo.getReadPersonCount());
            info.setReadCount(noteInfo.getReadCount());
            info.setPraise_count(noteInfo.getPraise_count());
            info.setPraise_users(noteInfo.getPraise_users());
            info.setIsPraise(noteInfo.getIsPraise());
            info.setReply_count(noteInfo.getReply_count());
            if (adapter != null) adapter.notifyDataSetChanged();
            break;
        }
    }

    @Subscribe
    public void onSyncFinish(SyncFinishEvent event) {
    }

    /**
     * Returns early once the activity is finished. Otherwise it removes the first note with the
     * deleted note's cid from both lists, stopping right after the removal so the loop never
     * continues over a changed list, then sets the empty views as a load would.
     */
    @Subscribe
    public void onNoteDel(NoteRef noteRef) {
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        Note note = noteRef.getNote();
        if (noteInfos != null && !noteInfos.isEmpty()) {
            for (NoteInfo info : noteInfos) {
                if (StringUtils.isEqual(note.getCid(), info.getCid())) {
                    noteInfos.remove(info);
                    displayItems.remove(info);
                    break;
                }
            }
        }
        if (displayItems.isEmpty()) {
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                noDataView.setVisibility(View.VISIBLE);
                noDataTipView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.VISIBLE);
                noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
            }
        } else {
            noDataView.setVisibility(View.GONE);
            noDataTipView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    private void initViews(View rootView) {
        // Armed on each view creation; see showPrivateNoteTip.
        pendingPersonalTip = true;
        personalNoteLayout = (RelativeLayout) rootView.findViewById(R.id.rlPersonnalNote);
        personalNoteView = (TextView) rootView.findViewById(R.id.tvPersonnalNote);
        this.titleBarView = rootView.findViewById(R.id.viewTitleBar);
        // Tapping the title bar scrolls the list back to the top.
        titleBarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });
        this.titleBar = (NoteListTitleBar) this.titleBarView;
        //加载列表以及加载更多
        this.listView = (SwipeListView) rootView.findViewById(R.id.listView);
        listView.setFooterBackground(0xFFF5F6F8);
        listView.setFooterPaddingBottom(DensityUtils.dp2px(activity, 8.0F));
        listView.setOnItemClickListener(this);
        //正在加载中
        this.loadingView = rootView.findViewById(R.id.viewLoading);
        //重新加载
        this.reloadView = rootView.findViewById(R.id.viewReload);
        //加载无数据
        this.noDataTipView = (TextView) rootView.findViewById(R.id.tvNoDataTip);
        noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
        this.reloadView.setOnClickListener(this);
        //加载无数据
        this.noDataView = rootView.findViewById(R.id.viewNoData);
        this.emptyImage = (ImageView) rootView.findViewById(R.id.iv_img);
        this.emptyTip = (TextView) rootView.findViewById(R.id.tvTip);
        this.createButton = (ImageView) rootView.findViewById(R.id.tvCreate);
        // Only the resume and works notebooks get an upload image, text and a clickable create
        // button; for other notebooks the create button has no listener.
        if (noteBook != null && TextUtils.equals(resumeCid, noteBook.getCid())) {
            emptyImage.setImageResource(R.drawable.icon_my_resume);
            emptyTip.setText("您暂时还没有上传简历哦～");
            createButton.setBackgroundResource(R.drawable.icon_upload_resume);
            createButton.setOnClickListener(this);
        } else if (noteBook != null && TextUtils.equals(worksCid, noteBook.getCid())) {
            emptyImage.setImageResource(R.drawable.icon_my_works);
            emptyTip.setText("快上传自己创作的各种作品吧");
            createButton.setBackgroundResource(R.drawable.icon_upload_works);
            createButton.setOnClickListener(this);
        }

        //下拉刷新
        listView.enablePullToRefresh();
        // A pull clears both lists, so the next request is page 1 and its result replaces what was
        // shown.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                noteInfos = new ArrayList<>();
                displayItems = new ArrayList<>();
                loadNotes();
            }
        });
        // The lists are kept, so the page number follows from the notes already held.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {

            @Override
            public void onLoadNextPage() {
                loadNotes();
            }
        });

        // The header is only added in friend mode outside search. List positions then include it,
        // which is why onItemClick reads items through the parent.
        if (!searchMode && TextUtils.isEmpty(noteBookCid) && TextUtils.isEmpty(fpuid)) {
            this.listView.addHeaderView(this.searchHeaderView);
        }
        this.searchHeaderView.setOnClickListener(this);

        this.leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        this.rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        this.titleView = (TextView) rootView.findViewById(R.id.tvTitle);
    }

    private void loadNotes() {
        // initLoader hands back an existing loader with the same ID and ignores new arguments, so
        // the old loader is destroyed first for the new URL to take effect.
        loaderManager.destroyLoader(LOADER_ID);
        // The full loading view only shows while nothing is listed; with rows on screen the pull
        // or footer indicators cover the wait.
        if (adapter.getCount() == 0) {
            this.loadingView.setVisibility(View.VISIBLE);
        }
        // The reload view is hidden and loses its listener so it can't start a second load;
        // handleLoadResult sets both again after a failed first load.
        this.reloadView.setVisibility(View.GONE);
        this.reloadView.setOnClickListener(null);
        // Integer division. A partly filled last page asks for that same page again, but notes
        // already held are not added a second time.
        int pageNum = noteInfos.size() / PAGE_SIZE + 1;
        // With 45 notes held, the page number above is 45 / 20 + 1 = 3, and this URL asks for 20
        // notes of page 3 along with fpuid, the notebook cid, the keyword and the item width.
        String url = ApiUrls.getNoteActivities(activity, fpuid, noteBookCid, null, keyword3, 128, listItemWidth, pageNum, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(LOADER_ID, args, new ShareNoteLoaderCallbacks());
    }

    /**
     * Loader callbacks for the page request; each finished load goes to handleLoadResult.
     */
    private final class ShareNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TShareNoteDataList> {

        @Override
        public void onLoadFinished(Loader<TShareNoteDataList> loader, TShareNoteDataList data) {
            handleLoadResult(loader, data);
        }

        @Override
        public Loader<TShareNoteDataList> onCreateLoader(int id, Bundle args) {
            // Only LOADER_ID is served; the page URL travels in the arguments bundle.
            if (id == LOADER_ID) {
                return new TShareNoteLoader(ShareNoteListFragment.this.activity, args);
            }
            return null;
        }

        @Override
        public void onLoaderReset(Loader<TShareNoteDataList> loader) {

        }

        public void handleLoadResult(Loader<TShareNoteDataList> loader,
                                     TShareNoteDataList result) {

            // The loader is dropped as soon as its result arrives, so the next loadNotes starts
            // from no loader. Both list indicators stop and every empty and loading view is hidden
            // before the ones that fit this result are shown.
            loaderManager.destroyLoader(LOADER_ID);
            loadingView.setVisibility(View.GONE);
            listView.onRefreshComplete();
            listView.onLoadMoreComplete();
            noDataTipView.setVisibility(View.GONE);
            ShareNoteListFragment.this.noDataView.setVisibility(View.GONE);
            // Result 1 is success. displayItems is then rebuilt from scratch: folders from this
            // page first, then every held note.
            if (result.getResult() == 1) {
                totalCount = result.getData().getAllCount();
                displayItems.clear();
                if (displayItems.isEmpty()) {
                    adapter.setItems(displayItems);
                    List<ShareNoteBook> folderList = result.getData().getFolderList();
                    if (folderList != null) {
                        displayItems.addAll(folderList);
                    }
                }
                // Only notes whose cid isn't held yet are appended, so a repeated page adds
                // nothing twice. Example: with 45 held, page 3 returns notes 41 to 46 and only 46
                // is added.
                for (NoteInfo loaded : result.getData().getList()) {
                    if (!containsNote(loaded)) {
                        noteInfos.add(loaded);
                    }
                }
                displayItems.addAll(noteInfos);
                adapter.notifyDataSetChanged();
                // Example: with totalCount 45, pages of 20, 20 and 5 notes reach 45 and end
                // paging, while after two pages 40 is below 45 and paging stays on.
                if (noteInfos.size() >= totalCount) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
                // An empty success shows the upload view for the resume or works notebook, and
                // otherwise the tip with the server message or the default text. In notebook mode
                // the right button is hidden when the server flags the notebook as deleted and
                // shown otherwise.
                if (displayItems.isEmpty()) {
                    if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataTipView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        noDataTipView.setVisibility(View.VISIBLE);
                        if (result.getData().getNotebookDeleted() == 1) {//已删除
                            if (!StringUtils.isEmpty(noteBookCid)) {
                                rightButton.setVisibility(View.GONE);
                            }
                        } else {
                            if (!StringUtils.isEmpty(noteBookCid)) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }
                        String errorMsg = result.getMsg();
                        if (StringUtils.isEmpty(errorMsg)) {
                            noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
                        } else {
                            noDataTipView.setText(result.getMsg());
                        }
                    }
                } else {
                    //加载好友鲜花状态
                    loadFriendFlowers();
                }
            } else {
                //加载失败
                if (displayItems.isEmpty()) {
                    // On failure the reload view only appears when nothing is listed; rows already
                    // shown stay, and a toast always gives the server error or a default text.
                    reloadView.setVisibility(View.VISIBLE);
                    reloadView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadNotes();
                        }
                    });
                }
                String error = result.getErrorMsg();
                if (StringUtils.isBlank(error)) {
                    error = "加载失败";
                }
                ToastUtils2.showText(activity, error);
            }
            //加载完成
            listView.setLoadResult(true, null);
            // Runs after the current message; if no refresh or load-more has started in the
            // meantime, the refresh header is closed again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listView.isRefreshing() || listView.isLoadingMore()) {
                        return;
                    }
                    listView.onRefreshComplete();
                }
            });
            //弹出私有笔记数量提示
            showPrivateNoteTip();
        }
    }

    /**
     * Linear search by cid over the held notes, run once for each note a page returns.
     */
    private boolean containsNote(NoteInfo note) {
        for (NoteInfo info : noteInfos) {
            if (StringUtils.isEqual(info.getCid(), note.getCid())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shown at most once per view, only when opened from flowers with a known total larger than
     * the visible total, and only for another user's notes; the layout hides itself after 5
     * seconds. pendingPersonalTip is cleared whether or not the tip shows.
     */
    public void showPrivateNoteTip(){
        if ("fromFlowers".equals(fromFlowers) && pendingPersonalTip && noteTotalCount > 0 && (noteTotalCount - totalCount) > 0) {
            // When fromFlowers matches, both accounts must be in the arguments, since their uids
            // are compared here.
            if (!currentUser.getUid().equals(visitedUser.getUid())) {
                personalNoteLayout.setVisibility(View.VISIBLE);
                userSex = visitedUser.getSex();
                SpannableString hintSpan = new SpannableString("其中有"
                        + (noteTotalCount - totalCount) + "条为" + (userSex == 1 ? "他" : "她") + "的私有笔记，您不能看到哦");
                // The text starts with three characters before the count, so the red span begins
                // at index 3. Example: noteTotalCount 25 and totalCount 20 give 5 hidden notes,
                // and the span covers index 3 to 4, the digit 5.
                hintSpan.setSpan(new ForegroundColorSpan(Color.RED), 3, 3 + String.valueOf(noteTotalCount - totalCount).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // append adds to whatever text the view already holds.
                personalNoteView.append(hintSpan);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        personalNoteLayout.setVisibility(View.GONE);
                    }
                }, 5 * 1000);
            }
        }
        pendingPersonalTip = false;
    }

    /**
     * 切换笔记点赞状态
     */
    private void togglePraise(final NoteInfo noteInfo) {
        // The URL is chosen from the state before the flip, so an unpraised note sends add and a
        // praised one sends cancel. Example: isPraise 0 with count 4 sends add and shows 1 and 5
        // at once; if PraiseTask sees a failure it flips back to 0 and 4.
        String url;
        if (noteInfo.getIsPraise() == 0) {
            url = ApiUrls.addNotePraise(activity, noteInfo.getCid());
        } else {
            url = ApiUrls.cancelNotePraise(activity, noteInfo.getCid());
        }
        flipPraise(noteInfo);
        adapter.notifyDataSetChanged();
        RequestTask getPraiseTask = new RequestTask(activity);
        getPraiseTask.setCallback(new PraiseTask(noteInfo));
        getPraiseTask.execute(new String[]{url});
    }

    /** Flips the praise state and count: at a tap, and back when the server refuses it. */
    private static void flipPraise(NoteInfo noteInfo) {
        // A praise state of 0 counts as not praised; any other value is treated as praised and
        // moves to 0.
        if (noteInfo.getIsPraise() == 0) {
            noteInfo.setIsPraise(1);
            noteInfo.setPraise_count(noteInfo.getPraise_count() + 1);
        } else {
            noteInfo.setIsPraise(0);
            noteInfo.setPraise_count(noteInfo.getPraise_count() - 1);
        }
    }

    /**
     * Opens a new list screen for that notebook, the same as tapping a folder row in onItemClick.
     */
    private void openShareNoteList(String cid, String name) {
        Intent intent = new Intent(activity, ShareNoteListActivity.class);
        intent.putExtra("noteBookCid", cid);
        intent.putExtra("noteBookName", name);
        startActivity(intent);
    }

    /**
     * Marks the note as praising while the request runs and tells other listeners. The praising
     * flag is cleared after every response, and the local flip from togglePraise is undone when
     * the result is missing or not 1.
     */
    private class PraiseTask implements TaskCallback {

        /**
         * The same NoteInfo object the list shows, so flips and flags appear on the next redraw.
         */
        private NoteInfo info;

        public PraiseTask(NoteInfo info) {
            this.info = info;
        }

        @Override
        public void onPreExecute() {
            // Other listeners learn the note is being praised before the request goes out.
            info.setPraiseing(true);
            NotePraiseStateNotifier.getInstance().notifyPraiseState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }

        @Override
        public void onPostExecute(Object result) {
            TData data = (TData) result;
            // On success the group cache is cleared and the new praise state is published; on
            // failure or a null result the local flip is undone.
            if (data != null && data.getResult() == 1) {
                GroupCacheManager.getInstance().clear();
                adapter.notifyDataSetChanged();
                NotePraiseStateNotifier.getInstance().updatePraiseState(info, NotifyFrom.TOPICBODY);
            } else {
                flipPraise(info);
                adapter.notifyDataSetChanged();
            }
            // Runs for every response, so the praising flag never stays set after a request.
            info.setPraiseing(false);
            NotePraiseStateNotifier.getInstance().notifyPraiseState(info.isPraiseing(), NotifyFrom.TOPICBODY, info);
        }

    }

    @Override
    public void onClick(View v) {
        //返回
        if (v == this.leftButton) {
            activity.finish();
            //搜索
        } else if (v == this.searchHeaderView) {
            Intent intent = new Intent(activity, ShareNoteSearchActivity.class);
            startActivity(intent);
        } else if (v == this.rightButton) {
            // An ordinary notebook forwards itself. The resume and works notebooks open the editor
            // with a preset title, and with no notebook cid a new note goes to the public
            // notebook.
            if (!StringUtils.isEmpty(noteBookCid) && !StringUtils.isEqual(resumeCid, noteBookCid) && !StringUtils.isEqual(worksCid, noteBookCid)) {//非简历、作品笔记本时转发笔记本
                forwardNoteBook(noteBookCid, noteBookName);
            } else {
                if (StringUtils.isEqual(resumeCid, noteBookCid) || StringUtils.isEqual(worksCid, noteBookCid)) {
                    String title = "";
                    if (StringUtils.isEqual(resumeCid, noteBookCid)) {
                        title = "上传简历";
                    } else if (StringUtils.isEqual(worksCid, noteBookCid)) {
                        title = "上传作品";
                    }
                    createNoteWithTitle(title);
                } else {
                    createNote();
                }
            }
        } else if (v == this.createButton) {
            // The empty-view button only gets a listener for the resume or works notebook; this
            // check keeps its action to those two.
            if (StringUtils.isEqual(resumeCid, noteBookCid) || StringUtils.isEqual(worksCid, noteBookCid)) {
                String title = "";
                if (StringUtils.isEqual(resumeCid, noteBookCid)) {
                    title = "上传简历";
                } else if (StringUtils.isEqual(worksCid, noteBookCid)) {
                    title = "上传作品";
                }
                createNoteWithTitle(title);
            }
        }
    }

    /**
     * Builds a notebook holding only the cid and name and hands it to the forward flow with source
     * type 10.
     */
    private void forwardNoteBook(String noteBookCid, String noteBookName) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(10);
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(noteBookCid);
        noteBook.setName(noteBookName);
        sourceData.setNoteBook(noteBook);
        ForwardHelper2.startForward(activity, sourceData);
    }

    /**
     * Passes the current notebook with folder change off, so the new note stays in this notebook.
     */
    public void createNoteWithTitle(String title) {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("canChangeFolder", false);
        intent.putExtra("title", title);
        intent.putExtra("useNewEditor", true);
        activity.startActivity(intent);
    }

    @Subscribe
    public void onNewNote(NoteInfoFlag noteInfoFlag) {
        NoteInfo noteNew = noteInfoFlag.getNoteInfo();
        if (noteNew == null) {
            return;
        }
        // An edit copies content, images, attachment and title onto the held note with the same
        // cid, then puts that held object at the matching place in displayItems.
        if (!noteInfoFlag.getFlag()) {//如果是修改后的
            NoteInfo updatedInfo = null;
            for (NoteInfo info : noteInfos) {
                if (!noteNew.getCid().equals(info.getCid())) continue;
                info.setContent(noteNew.getContent());
                info.setImgs(noteNew.getImgs());
                info.setAttachment(noteNew.getAttachment());
                info.setTitle(noteNew.getTitle());
                updatedInfo = info;
                break;
            }
            for (int i = 0; i < displayItems.size(); i++) {
                Parcelable item = displayItems.get(i);
                if (item instanceof NoteInfo) {
                    NoteInfo info = (NoteInfo) item;
                    if (noteNew.getCid().equals(info.getCid())) {
                        displayItems.remove(i);
                        displayItems.add(i, updatedInfo);
                        break;
                    }
                }
            }
        } else {
            // A new note goes to the head of both lists. Being added outside paging, it also
            // counts in noteInfos.size() and so in the next page number.
            noteInfos.add(0, noteNew);
            displayItems.add(0, noteNew);
        }
        // Sets the empty views the same way as after a deletion.
        if (displayItems.isEmpty()) {
            if (noteBook != null && (TextUtils.equals(resumeCid, noteBook.getCid()) || TextUtils.equals(worksCid, noteBook.getCid()))) {
                noDataView.setVisibility(View.VISIBLE);
                noDataTipView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.VISIBLE);
                noDataTipView.setText("亲，小伙伴还没有共享笔记哦");
            }
        } else {
            noDataView.setVisibility(View.GONE);
            noDataTipView.setVisibility(View.GONE);
        }
        //更新好友鲜花
        loadFriendFlowers();
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the editor on the public notebook from PublicNoteBookProvider, started for a result
     * with request code 62226.
     */
    public void createNote() {
        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        PublicNoteBookProvider provider = new PublicNoteBookProvider(activity);
        NoteBook publicNodeBook = provider.getPublicNoteBook();
        intent.putExtra("noteBook", publicNodeBook);
        intent.putExtra("useNewEditor", true);
        startActivityForResult(intent, 62226);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition on the parent allows for the search header, so the raw position is
        // never used against the adapter. Note rows open the detail screen; folder rows open a new
        // list for that notebook.
        Object item = parent.getItemAtPosition(position);
        if (item instanceof NoteInfo) {
            openNote((NoteInfo) item);
        } else if (item instanceof ShareNoteBook) {
            ShareNoteBook book = (ShareNoteBook) item;
            Intent intent = new Intent(activity, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", book.getCid());
            intent.putExtra("noteBookName", book.getName());
            startActivity(intent);
        }
    }

    private void openNote(NoteInfo noteInfo) {
        openNoteDetail(noteInfo);
    }

    /**
     * CODE_23 marks where the detail screen was opened from; when this fragment came with CODE_32
     * the sign and left title are hidden.
     */
    private void openNoteDetail(NoteInfo noteInfo) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", noteInfo.getCid());
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_23);
        if (fromType == CommonCodes.CODE_32) {
            intent.putExtra("isShowSign", false);
            intent.putExtra("isShowTitleLeft", false);
        }
        startActivity(intent);
    }

    /**
     * Gathers each distinct creator id of the held notes in a set, so one request covers a creator
     * with many notes. Only a result of 1 with a list is bound; other results are dropped.
     */
    public void loadFriendFlowers() {
        if (noteInfos == null || noteInfos.isEmpty()) return;
        Set<String> friendUids = new HashSet<>();
        for (NoteInfo info : noteInfos) {
            friendUids.add(info.getCreaterId());
        }
        if (friendUids.isEmpty()) return;
        FriendFlowerLoader loader = new FriendFlowerLoader(activity);
        loader.setUids(new ArrayList<String>(friendUids));
        loader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    // The result is cast to a flower list without a check, so the loader must
                    // return that type.
                    TDataList<FriendFlowerData> dataList = (TDataList<FriendFlowerData>) result;
                    if (dataList.getResult() == 1 && dataList.getData().getList() != null) {
                        bindFlowerData(dataList.getData().getList());
                    }
                }
            }
        });
    }

    /**
     * Notes that already have flower data are skipped, so a reload only fills notes that lack it.
     * Each other note takes the first entry whose uid equals its creator id. Example: notes by A,
     * B and A with entries only for A set data on the two A notes and leave B empty.
     */
    private void bindFlowerData(List<FriendFlowerData> friendFlowers) {
        if (noteInfos == null || friendFlowers == null) return;
        for (NoteInfo info : noteInfos) {
            if (info.getFlowerData() != null) continue;
            for (int i = 0; i < friendFlowers.size(); i++) {
                FriendFlowerData flowerData = friendFlowers.get(i);
                if (info.getCreaterId().equals(flowerData.getUid())) {
                    info.setFlowerData(flowerData);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

}
