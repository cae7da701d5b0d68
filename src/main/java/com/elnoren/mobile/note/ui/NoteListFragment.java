/*
 * Shows one level of the user's note tree, either the root or a single notebook, as one mixed list
 * of notebook rows, local draft notes and note rows with server statistics. It lets the user pin,
 * move, delete, forward and search; in choice mode it instead collects notes and notebooks to hand
 * back to the caller. loadNoteList reads the local database on a background executor and rebuilds
 * listItems, the adapter's backing list. It then starts a loader whose server statistics are
 * merged into the note rows, while separate tasks fill notebook counts and the user's flower data;
 * the adapter is rebound once both notesLoaded and friendsLoaded are set. Sync is started by
 * pull-to-refresh, the unsynced-count header and edits, and the EventBus completion event reloads
 * the list. The selection lists are shared with the adapter and stored in (or taken from) the
 * fragment arguments, and loads assume onAttach has read those arguments and bindViews has built
 * the views.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupWindowManager;
import com.elnoren.core.widget.CustomDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchableFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.common.ListModes;
import com.elnoren.mobile.common.TaskExecutors;
import com.elnoren.mobile.forward.ForwardHelper;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.GroupRequestTask;
import com.elnoren.mobile.group.NotifyFrom;
import com.elnoren.mobile.login.LoginHelper;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteBookDefaults;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.note.NoteItemListener;
import com.elnoren.mobile.note.NoteSortHelper;
import com.elnoren.mobile.note.NoteStateNotifier;
import com.elnoren.mobile.note.NoteSyncManager;
import com.elnoren.mobile.note.TShareNoteLoader;
import com.elnoren.mobile.note.bean.TShareNoteDataList;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.data.NoteDao;
import com.elnoren.mobile.note.model.NoteBookContext;
import com.elnoren.mobile.note.model.NoteRef;
import com.elnoren.mobile.note.model.NoteStringHolder;
import com.elnoren.mobile.note.model.SyncFinishEvent;
import com.elnoren.mobile.note.sync.NoteSyncer;
import com.elnoren.mobile.note.widget.NewNoteItem;
import com.elnoren.mobile.note.widget.NoteBookItem;
import com.elnoren.mobile.note.widget.NoteListTitleBar;
import com.elnoren.mobile.note.widget.NoteMorePopup;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.ui.ResourceHelper;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.gartetor.task.SimpleTaskListener;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtil;
import com.gartetor.util.DisplayUtil;
import com.gartetor.util.NetworkUtil;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 笔记首页
 */
public class NoteListFragment extends SearchableFragment
        implements View.OnClickListener, NoteItemListener, NoteListAdapter2.NoteListener,
        NewNoteItem.ContentItemListener {
    /**
     * What handler understands: on this message it only calls notifyDataSetChanged on the adapter,
     * and only if the adapter exists.
     */
    private final static int MSG_REFRESH_LIST = 5;
    /**
     * Id of the share-statistics loader; loadNoteInfos destroys it before starting it and
     * handleShareNoteResult destroys it again, so at most one instance is registered.
     */
    public final static int NOTE_LOADER_ID = 0xFF02;

    public final static int REQUEST_EDIT_NOTEBOOK = 0xFF04;
    public final static int REQUEST_PARENT_NOTEBOOK = 0xFF05;

    private final static int REQUEST_CREATE_NOTE = 0xFF01;
    /**
     * REQUEST_SEARCH_NOTE is used both for the search screen and for child notebook lists opened
     * by openNoteBook, so onActivityResult handles results from both the same way.
     */
    private final static int REQUEST_SEARCH_NOTE = 0xFF03;
    private final static int REQUEST_MOVE_NOTE = 0x0296;

    /**
     * Static, so every instance of this fragment shares them: loadExecutor runs the list loads,
     * updateExecutor runs notebook counts and row removals.
     */
    private static Executor loadExecutor = TaskExecutors.newExecutor();
    private static Executor updateExecutor = TaskExecutors.newExecutor();

    private Activity activity;
    private View titleBarView;
    private NoteListTitleBar titleBar;
    private SearchBar searchBar;
    private View searchHeaderView;
    private View searchBarContainer;
    private Button leftButton;
    private Button rightButton;
    private Button rightButton2;
    private TextView titleText;
    private View updateHeaderView;
    private ImageView updateIcon;
    private TextView updateText;
    private SwipeListView listView;
    private View noDataView;
    private TextView noDataText;
    private View noDataArrow;
    private View loadingView;

    private LoaderManager loaderManager;
    private String searchKeyword;
    private ArrayList<Note> notes = new ArrayList<>();
    private ArrayList<Note> sharedNotes = new ArrayList<>();
    /**
     * Selected notes, matched by cid in toggleNoteSelection; the same list object is handed to the
     * adapter in bindViews, so changes here show after a notifyDataSetChanged.
     */
    private ArrayList<Note> selectedNotes = new ArrayList<>();
    private ArrayList<NoteBook> selectedNoteBooks = new ArrayList<>();
    /**
     * Maximum number of picks, read from "limitCount"; every check is guarded by a value above 0,
     * so 0 (the default) means unlimited.
     */
    private int selectionLimit;
    /**
     * With ListModes.MODE_NOTES_ONLY only notes count toward selectionLimit; in other modes notes
     * and notebooks count together.
     */
    private int listMode;
    private NoteSortHelper noteOrderHelper; // 用于排序
    private NoteSyncManager syncManager;
    private NoteSyncer noteSyncer;
    private Bundle arguments;
    /**
     * Read from the "choiceModel" argument; when true the list picks items and returns them
     * through returnSelectedNotes instead of opening them.
     */
    private boolean choiceMode;
    private NoteDao noteDao;
    private NoteBookDao noteBookDao;
    private NoteBook noteBook;
    /**
     * The adapter's backing list, holding NoteBook, Note and NoteInfo rows in that order after a
     * load; row removals elsewhere edit it in place and then rebind.
     */
    private ArrayList<Parcelable> listItems;
    private NoteListAdapter2 adapter;
    /**
     * The latest list load; loadNoteList cancels the previous one, and onLoaded drops results from
     * a cancelled task, so only the newest load changes listItems.
     */
    private AsyncTask<Void, Integer, Map<String, List>> loadListTask;
    /**
     * Root filter for notebooks: -1 shows all, otherwise a notebook's opened state is clamped to 0
     * or 1 and compared with this value in loadNoteList.
     */
    private int openedState = -1;
    private int page = 1;
    private int pageSize = 30;
    /**
     * Both must be true before updateFooterVisibility rebinds the adapter; loadNoteList resets
     * them and the share loader and flower request each set one.
     */
    private boolean friendsLoaded, notesLoaded;
    /**
     * Created without an explicit Looper, so it posts to the thread that builds the fragment; it
     * also runs the delayed footer and header-hiding Runnables.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                default:
            }
        }
    };
    private AnimationDrawable updateAnimation;
    private FriendFlowerData selfFlower;
    /**
     * Width of one of three columns across the screen, passed to the share-list URL in
     * loadNoteInfos.
     */
    private int itemWidth;
    /**
     * Latest notebook count task; updateNoteBookCounts cancels the running one before starting a
     * new one.
     */
    AsyncTask<Void, Void, Void> countTask;

    /**
     * Callers must pass a Bundle: onAttach reads from getArguments() without a null check.
     */
    public static NoteListFragment newInstance(Bundle args) {
        NoteListFragment fragment = new NoteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing for an empty cid or a cid not in the local database; otherwise opens the stored
     * copy of that notebook.
     */
    public static void openNoteBookById(Activity activity, String cid) {
        if (TextUtils.isEmpty(cid)) return;
        NoteBook noteBook = NoteBookDao.getInstance(activity).getNoteBook(cid);
        if (noteBook == null) return;
        open(activity, noteBook);
    }

    /**
     * Starts this fragment with only "noteBook" set, so choice mode, list mode and limit take
     * their defaults in onAttach.
     */
    public static void open(Context context, NoteBook noteBook) {
        Bundle b = new Bundle();
        b.putParcelable("noteBook", noteBook);
        FragmentLauncher.start(context, NoteListFragment.class, b);
    }

    /**
     * Reads the launch arguments and prepares DAOs, sync helpers and layout sizes; it runs before
     * onCreateView, so bindViews can rely on noteBook, choiceMode and the selection lists.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        loaderManager = getLoaderManager();
        noteDao = NoteDao.getInstance(this.activity);
        noteBookDao = NoteBookDao.getInstance(this.activity);
        noteSyncer = NoteSyncer.getInstance(this.activity);
        noteOrderHelper = new NoteSortHelper(this.activity);

        arguments = getArguments();
        noteBook = arguments.getParcelable("noteBook");
        openedState = arguments.getInt("openedState", -1);
        listMode = arguments.getInt(ListModes.KEY_LIST_MODE);
        choiceMode = arguments.getBoolean("choiceModel", false);
        selectionLimit = arguments.getInt("limitCount", 0);
        ArrayList<Note> listSelectedNote = arguments.getParcelableArrayList("listSelectedNote");
        ArrayList<NoteBook> listSelectedNoteBook = arguments.getParcelableArrayList("listSelectedNoteBook");
        // When the caller passed no selection, the fragment's own empty lists are put into the
        // arguments; bindViews and canGoBack copy these arguments into intents, so they carry the
        // current selection.
        if (listSelectedNote != null) {
            selectedNotes = listSelectedNote;
        } else {
            arguments.putParcelableArrayList("listSelectedNote", selectedNotes);
        }
        if (listSelectedNoteBook != null) {
            selectedNoteBooks = listSelectedNoteBook;
        } else {
            arguments.putParcelableArrayList("listSelectedNoteBook", selectedNoteBooks);
        }
        // The passed notebook is replaced by the database copy unless that copy has edit status 2,
        // and the arguments are updated so child screens receive the fresh copy.
        if (noteBook != null) {
            NoteBook dbNoteBook = noteBookDao.getNoteBook(noteBook.getCid());
            if (dbNoteBook != null && dbNoteBook.getEditStatus() != 2) {
                noteBook = dbNoteBook;
                arguments.putParcelable("noteBook", noteBook);
            }

            // Only top-level notebooks (whose parent is not in the database) are added to the
            // recent list, and never in choice mode.
            NoteBook pNoteBook = noteBookDao.getNoteBook(noteBook.getPcid());
            if (!choiceMode && pNoteBook == null) {
                RecentManager.getInstance().addNoteBook(this.activity, noteBook);
            }
        }
        // Subtracts 36dp of padding from the screen width and splits the rest in three; for
        // example, if 36dp is 108px on a 1080px screen, itemWidth is (1080 - 108) / 3 = 324.
        int w = DisplayUtil.getScreenWidth(activity);
        int padding = DisplayUtil.dp2px(activity, 36);
        w = w - padding;
        itemWidth = w / 3;

        syncManager = NoteSyncManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            return null;
        }
        View v = inflater.inflate(R.layout.fragment_notebook_result_list, container, false);
        this.searchHeaderView = inflater.inflate(R.layout.search_bar_normal, null);
        this.searchBar = (SearchBar) this.searchHeaderView.findViewById(R.id.searchBar);
        // Registered here and unregistered in onDestroy, so the @Subscribe handlers below receive
        // events only while the fragment exists.
        EventBus.getDefault().register(this);
        bindViews(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The draft prompt appears only in the normal browsing screen, not while picking items or
        // when a search callback is attached.
        if (!choiceMode && callback == null) {
            showDraftRecoveryDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The notebook is reloaded so renames or sharing changes made on other screens show;
        // loadNoteList then runs, and its isResumed guard passes because super.onResume has
        // already run.
        if (noteBook != null) {
            NoteBook dbNoteBook = noteBookDao.getNoteBook(noteBook.getCid());
            if (dbNoteBook != null) {
                noteBook = dbNoteBook;
            }
        }

        loadNoteList();
    }

    /**
     * Offers to resume the first draft returned by getNormalSaveNotes; with no such drafts no
     * dialog appears.
     */
    private void showDraftRecoveryDialog() {
        final List<Note> drafts = noteDao.getNormalSaveNotes();
        if (drafts == null || drafts.isEmpty()) {
            return;
        }
        CustomDialog draftDialog = new CustomDialog(activity);
        draftDialog.setMessage("你有一篇未完成的笔记已保存至草稿箱，是否继续编辑？");
        draftDialog.setNegativeButton("暂不编辑", null).setPositiveButton("继续编辑", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(activity, CreateNoteActivity.class);
                i.putExtra("editMode", true);
                i.putExtra("editPos", -1);
                // Only the first draft is opened, with editPos -1 and the draft flags that
                // CreateNoteActivity receives from the draft box as well.
                i.putExtra("note", drafts.get(0));
                i.putExtra("isSaveDraft", true);
                i.putExtra("isShowSaveDraftPmt", true);
                startActivity(i);
                dialog.dismiss();
            }
        });
        draftDialog.show();
        // However the dialog closes, including after "继续编辑", each listed draft gets its
        // normal-save flag set to 0 and is saved again.
        draftDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                for (Note note : drafts) {
                    note.getEditorData();
                    note.setIsNormalSave(0);
                    noteDao.saveNoteDefault(note);
                }
            }
        });
    }

    @Override
    public void search(String text) {
        // The keyword stays set after this call; loadNoteList takes its search branch whenever
        // searchKeyword is non-null.
        super.search(text);
        searchKeyword = text;
        loadNoteList();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Finds the views, wires listeners, sets the title and buttons for the current mode, and
     * builds the adapter over listItems; it must run before any load touches listView, adapter or
     * loadingView.
     */
    private void bindViews(View v) {
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), NoteSearchActivity.class);
                // Passes the current number of picked items so the search screen knows how many
                // are already taken; the whole argument bundle, including the selection lists,
                // goes along as extras.
                arguments.putInt("selCount", selectedNotes.size() + selectedNoteBooks.size());
                i.putExtras(arguments);
                startActivityForResult(i, REQUEST_SEARCH_NOTE);
            }
        });

        searchBarContainer = searchBar.findViewById(R.id.container);

        titleBarView = v.findViewById(R.id.viewTitleBar);
        titleBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollListToTop();
            }
        });
        // In search-callback mode the title bar is hidden and, further down, no search header is
        // added to the list.
        if (!hasCallback) {
            titleBarView.setVisibility(View.VISIBLE);
        } else {
            titleBarView.setVisibility(View.GONE);
        }

        updateHeaderView = v.findViewById(R.id.rl_updateHeader);
        updateHeaderView.setOnClickListener(this);
        updateIcon = (ImageView) v.findViewById(R.id.ivImage);

        updateText = (TextView) v.findViewById(R.id.tv_Notice);

        // Needs updateHeaderView, updateIcon and updateText, assigned just above; its result
        // arrives later through a listener.
        checkUnsyncedCount();
        loadingView = v.findViewById(R.id.viewLoading);
        noDataView = v.findViewById(R.id.vg_no_list_tip);
        noDataArrow = v.findViewById(R.id.tv_no_data_arrow);
        leftButton = (Button) v.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        rightButton = (Button) v.findViewById(R.id.btnRight2);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);

        titleBar = (NoteListTitleBar) titleBarView;
        titleText = (TextView) v.findViewById(R.id.tvTitle);
        titleText.setTextColor(Color.BLACK);

        // Must run after titleBar and titleText are set and before the lines below, because it
        // assigns rightButton2 and uses titleBar.radioGroup.
        initRightButton(v);

        // Overrides the icon set a few lines up; choice and callback modes then clear it so the
        // button shows only the selection count text.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_new_topic, 0, 0, 0);
        if (choiceMode || hasCallback) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            if (noteBook == null) {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            } else {
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            }
            rightButton2.setVisibility(View.VISIBLE);
            rightButton2.setOnClickListener(this);
        }
        // A notebook with operable 0 gets no create button outside choice mode.
        if (!choiceMode && noteBook != null && noteBook.getOperable() == 0) {
            rightButton.setVisibility(View.GONE);
        }

        if (noteBook != null) {
            // The draft box ("-2") swaps the menu for a text "clear" button on rightButton2 and
            // hides the create button.
            if (TextUtils.equals(noteBook.getCid(), "-2")) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                rightButton.setVisibility(View.GONE);
                rightButton2.setVisibility(View.VISIBLE);
                rightButton2.setOnClickListener(this);
                rightButton2.setText(R.string.common_clear);
            }

            titleText.setText(noteBook.getName());
            if (noteBook != null && noteBook.getOpenedState() > 0) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_public_icon, 0, 0, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.note_detail_title_icon, 0, 0, 0);
            }
            titleText.setCompoundDrawablePadding(12);

            noteBook.getOpenedState();
        } else {
            // At the root the title depends on openedState: 0 or below (including the default -1)
            // shows "my notes", any positive value the shared label.
            titleText.setText(openedState <= 0 ? activity
                    .getString(R.string.dynamic_my_note) : "共享给好友");
            titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // 初始化笔记本列表
        listView = (SwipeListView) v.findViewById(R.id.lvTopic);
        listView.setFooterBackground(0xfff5f6f8);
        listView.setFooterPaddingBottom(DisplayUtil.dp2px(activity, 8));
        // Swipe actions are off in choice mode, so rows there can only be tapped to select.
        if (!choiceMode) {
            listView.setSwipeMode(SwipeListView.MODE_SWIPE);
        }
        listView.enablePullRefresh();
        setListListeners();
        if (!hasCallback) {
            listView.addHeaderView(searchHeaderView);
        }

        // The adapter keeps this same list; later loads clear and refill it in place rather than
        // assigning a new list.
        listItems = new ArrayList<Parcelable>();
        adapter = new NoteListAdapter2(activity);
        adapter.setNoteListener((NoteListAdapter2.NoteListener) this);
        adapter.setDeleteItemListener((NoteListAdapter2.NoteListener) this); // the notebook rows' buttons
        adapter.setContentItemListener((NewNoteItem.ContentItemListener) this);
        adapter.setItems(listItems);
        adapter.setNoteBook(noteBook);
        adapter.setChoiceMode(choiceMode);
        adapter.setSelectedNotes(selectedNotes);
        adapter.setSelectedNoteBooks(selectedNoteBooks);
        adapter.setViewType(listMode);
        listView.setAdapter(adapter);

        noDataText = (TextView) v.findViewById(R.id.tvNoDataTip);
        // Picks the empty-state text: search results, a choice-mode notebook, the draft box, a
        // notebook with a tappable "写一条" link, or the root.
        if (hasCallback) {
            adapter.setSearchMode(true);
            noDataText.setText(getString(R.string.common_no_search_result));
        } else if (noteBook != null) {
            if (choiceMode) {
                noDataText.setText("还没有任何笔记哦");
            } else if (TextUtils.equals(noteBook.getCid(), "-2")) {
                noDataText.setText("草稿箱空空如也");
                // Returning here also skips setOpenLongClickMod and updateSelectionCount below for
                // the draft box.
                return;
            } else {
                String str = getString(R.string.note_nonoteandwrite);
                // The span covers the three characters starting at "写一条"; if the string lacks that
                // phrase, the plain text is shown without a link.
                int markStartIndex = str.indexOf(("写一条"));
                if (markStartIndex >= 0) {
                    SpannableString spanStr = new SpannableString(str);
                    spanStr.setSpan(new ClickableSpan() {
                                        @Override
                                        public void onClick(View widget) {
                                            createNote();
                                        }

                                        @Override
                                        public void updateDrawState(TextPaint ds) {
                                            ds.setColor(0xff0099ff);
                                        }
                                    }
                            , markStartIndex, markStartIndex + 3,

                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    noDataText.setText(spanStr);
                    // Without LinkMovementMethod the ClickableSpan would not receive taps.
                    noDataText.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    noDataText.setText(str);
                }
            }
        } else {
            noDataText.setText("没有笔记文件夹,新建一个吧");
        }
        listView.setOpenLongClickMod(true);
        // Sets the count shown on rightButton from any selection passed in the arguments.
        if (choiceMode) {
            updateSelectionCount();
        }
    }

    /**
     * Asks NoteSyncManager how many notes are unsynced and acts on that count; it is skipped in
     * choice mode and when a callback is set.
     */
    private void checkUnsyncedCount() {
        if (callback != null || choiceMode) {
            return;
        }
        syncManager.refreshNotes(new TaskListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
                if (result == null) {
                    return;
                }
                // Counts of 1 to 20 sync right away and hide the header; larger counts show the
                // header as a prompt, for example 45 shows "45" and 150 shows "99+"; a negative
                // count hides it and 0 leaves it as it is.
                int cnt = (Integer) result;
                if (cnt > 0) {
                    if (cnt <= 20) {
                        syncManager.syncNow();
                        updateHeaderView.setVisibility(View.GONE);
                    } else {
                        updateIcon.setImageResource(R.drawable.icon_note_update);
                        if (cnt > 99) {
                            updateText.setText("您有99+条笔记未同步，点击同步");
                        } else {
                            updateText.setText("您有" + cnt + "条笔记未同步，点击同步");
                        }
                        updateText.setTextColor(activity.getResources().getColor(R.color.blue_0099ff));
                        updateHeaderView.setVisibility(View.VISIBLE);
                    }
                } else if (cnt < 0) {
                    updateHeaderView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });
    }

    /**
     * Swaps in the animated drawable and starts it; stopUpdateAnimation or onSyncFinish replaces
     * the image afterwards.
     */
    private void startUpdateAnimation() {
        updateIcon.setImageResource(R.drawable.note_update_anim);
        updateAnimation = (AnimationDrawable) updateIcon.getDrawable();
        updateAnimation.start();
    }

    private void stopUpdateAnimation() {
        if (updateAnimation != null) {
            updateAnimation.stop();
        }
        updateIcon.setImageResource(R.drawable.icon_note_updating);
    }

    /**
     * Does nothing when the first row is already visible; otherwise scrolls smoothly to the top.
     */
    private void scrollListToTop() {
        if (listView != null) {
            int firstIndex = listView.getFirstVisiblePosition();
            int lastIndex = listView.getLastVisiblePosition();
            if (firstIndex == 0) {
                return;
            }
            // For a long jump it first moves to row 10, so the smooth scroll covers at most about
            // ten rows; for example, first visible row 50 jumps to 10 and then scrolls to 0.
            if (firstIndex > 10 && lastIndex > 10) {
                listView.setSelection(10);
            }
            // The 20ms delay lets the setSelection jump finish laying out before the smooth scroll
            // starts.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(0);
                }
            }, 20);
        }
    }

    /**
     * Hides the radio group, shows the title, fetches rightButton2, and wires rightButton to
     * create a note or, in choice mode, to return the selection.
     */
    private void initRightButton(View v) {
        titleBar.radioGroup.setVisibility(View.GONE);
        titleText.setVisibility(View.VISIBLE);
        rightButton2 = (Button) v.findViewById(R.id.btnRight);
        if (!choiceMode) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    createNote();
                }
            });
        } else {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnSelectedNotes();
                }
            });
        }
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the selection on the activity's own intent with RESULT_OK and closes the activity,
     * so whoever started it reads "listSelectedNote" and "listSelectedNoteBook".
     */
    private void returnSelectedNotes() {
        Intent intent = activity.getIntent();
        intent.putParcelableArrayListExtra("listSelectedNote", selectedNotes);
        intent.putParcelableArrayListExtra("listSelectedNoteBook", selectedNoteBooks);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * Wires long-press, pull-to-refresh and tap on the list; every handler ignores positions
     * inside the header views.
     */
    private void setListListeners() {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so choice mode and header or draft-box
                // rows get no menu and no tap follows.
                if (choiceMode) {
                    return true;
                }
                if (position < listView.getHeaderViewsCount()) {
                    return true;
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    String cid = noteBook.getCid();
                    if (TextUtils.equals(cid, "-2")) {
                        return true;
                    }
                }

                // Note rows are NewNoteItem views, which is why the cast holds; they get the
                // pin/move/delete popup.
                if (item instanceof Note) {
                    NewNoteItem newNoteItem = (NewNoteItem) view;
                    showNoteMenu((Note) item, newNoteItem, hasCallback);
                } else {
                    // For non-note rows, the normal screen opens the create-notebook screen, while
                    // callback mode opens the row's swipe actions through this fragment's
                    // onRefresh.
                    if (!hasCallback) {
                        listView.closeSlideItem();
                        onCreateNoteBookClick();
                    } else {
                        listView.setSlidePosition(position);
                        onRefresh();
                    }
                }
                return true;
            }
        });

        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The draft box is local only, so it just reloads; other lists force a full sync,
                // and the completion event calls onSyncFinish, which ends the refresh and reloads.
                if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                    loadNoteList();
                } else {
                    NoteSyncManager.getInstance(getActivity()).setForceSync(true);
                    noteSyncer.requestSync();
                }
            }
        });

        AdapterView.OnItemClickListener itemClickListener =
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView,
                                            View view,
                                            int position,
                                            long id) {
                        if (position < listView.getHeaderViewsCount()) {
                            return;
                        }
                        // The callback is told of the click, and processing continues so the item
                        // is still opened or toggled.
                        if (hasCallback) {
                            onSearchResultClick();
                        }
                        Object item = adapterView.getItemAtPosition(position);
                        if (item instanceof NoteBook) {
                            NoteBook noteBook = (NoteBook) item;
                            NoteBookItem noteBookItem = (NoteBookItem) view;
                            // A notebook whose checkbox is already checked is unselected; an
                            // unchecked notebook is opened rather than selected (selecting goes
                            // through onNoteBookClick).
                            if (noteBookItem.selectedBox.isChecked()) {
                                toggleNoteBookSelection(noteBook);
                            } else {
                                openNoteBook(noteBook);
                            }
                        } else if (item instanceof Note) {
                            Note note = (Note) item;
                            if (choiceMode) {
                                toggleNoteSelection(note);
                            } else if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                                Intent i = new Intent(activity, CreateNoteActivity.class);
                                i.putExtra("editMode", true);
                                i.putExtra("editPos", -1);
                                i.putExtra("note", note);
                                i.putExtra("isSaveDraft", true);
                                i.putExtra("isShowSaveDraftPmt", true);
                                startActivity(i);
                            } else {
                                // A note with a non-zero edit status has local changes, so it is
                                // uploaded before the detail screen opens.
                                if (note.getEditStatus() != 0) {
                                    updateNoteTopRemote(note.getCid());
                                }

                                Intent intent = new Intent(activity, ShowNoteActivity.class);
                                intent.putExtra("noteId", note.getCid());
                                if (noteBook != null) {
                                    intent.putExtra("notebookCid", noteBook.getCid());
                                    intent.putExtra("notebookName", noteBook.getName());
                                } else {
                                    // At the root the note's own notebook is looked up; if it is
                                    // missing, an empty cid and "根目录" are passed, matching the
                                    // empty cid that moveNoteToRoot stores.
                                    String mNotebookCid = note.getNotebookCid();
                                    NoteBook mNoteBook = noteBookDao.getNoteBook(mNotebookCid);
                                    if (mNoteBook != null) {
                                        intent.putExtra("notebookCid", mNoteBook.getCid());
                                        intent.putExtra("notebookName", mNoteBook.getName());
                                    } else {
                                        intent.putExtra("notebookCid", "");
                                        intent.putExtra("notebookName", "根目录");
                                    }
                                }
                                startActivity(intent);
                            }
                        }
                    }
                };
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Shows the long-press menu above the pressed note row, darkening the row with its cover until
     * the popup is dismissed.
     */
    private void showNoteMenu(final Note note, final NewNoteItem newNoteItem, boolean hasCallBack) {
        if (note == null) {
            return;
        }
        newNoteItem.cover.setVisibility(View.VISIBLE);
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View view = layoutInflater.inflate(R.layout.pw_toolbar_3_2, null);
        //窗口大小自适应内容
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        ColorDrawable cd = new ColorDrawable(activity.getResources().getColor(android.R.color.transparent));
        popupWindow.setBackgroundDrawable(cd);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                newNoteItem.cover.setVisibility(View.GONE);
            }
        });
        Button btn = (Button) view.findViewById(R.id.btn0);
        btn.setText(activity.getString(note.getTop() == 1 ? R.string.grouplist_Unpin : R.string.grouplist_Top));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteEdit(note);
            }
        });
        View line0 = view.findViewById(R.id.line0);
        View line1 = view.findViewById(R.id.line1);
        View line2 = view.findViewById(R.id.line2);
        Button btn1 = (Button) view.findViewById(R.id.btn1);
        btn1.setText(getString(R.string.common_move));
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteMove(note);
            }
        });
        Button btn2 = (Button) view.findViewById(R.id.btn2);
        btn2.setText(getString(R.string.common_delete));
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                onNoteDelete(note);
            }
        });
        Button btn3 = (Button) view.findViewById(R.id.btn3);
        btn3.setText(getString(R.string.pcenter_notice_daiban));
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                forwardNote(note);
            }
        });
        btn.setVisibility(View.VISIBLE);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        line0.setVisibility(View.VISIBLE);
        line1.setVisibility(View.VISIBLE);
        btn3.setVisibility(View.VISIBLE);
        line2.setVisibility(View.VISIBLE);
        note.getTag();

        NoteBook pt = null;
        String pCid = note.getNotebookCid();
        if (!StringUtil.isEmpty(pCid)) {
            pt = noteBookDao.getNoteBook(note.getNotebookCid());
        }
        // A note inside a notebook with operable 0 cannot be moved or deleted, unless it is a
        // draft (edit status 5).
        if (pt != null && pt.getOperable() == 0 && note.getEditStatus() != 5) {
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        // Drafts (edit status 5, the status the draft box lists) keep only the delete button; pin,
        // move and the btn3 action are hidden.
        if (note.getEditStatus() == 5) {
            btn.setVisibility(View.GONE);
            btn1.setVisibility(View.GONE);
            line0.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);

            btn3.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown; the touch
        // test and the position below both need that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int measuredWidth = view.getMeasuredWidth();
        final int measuredHeight = view.getMeasuredHeight();
        // A down press outside the measured bounds, or an ACTION_OUTSIDE event, dismisses the
        // popup and is consumed so it does not reach the list below.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                if ((event.getAction() == MotionEvent.ACTION_DOWN)
                        && ((x < 0) || (x >= measuredWidth) || (y < 0) || (y >= measuredHeight))) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });
        Rect rect = new Rect();
        if (newNoteItem.getVisibility() == View.VISIBLE) {
            newNoteItem.getGlobalVisibleRect(rect);
        }
        // Places the popup just above the row, but no higher than 30dp from the top; for example,
        // row top 400px with a 150px popup gives y 250, while row top 100px gives -50, which
        // becomes 30dp.
        int y = -measuredHeight + rect.top;
        int height = DisplayUtil.dp2px(getContext(), 30);
        int v = y >= height ? y : height;
        popupWindow.showAtLocation(newNoteItem, Gravity.TOP, 0, v);
        PopupWindowManager.getInstance().add(popupWindow);
    }

    /**
     * Converts the note to an Attachment for the current user, serialises it with Gson, and passes
     * the JSON to ScheduleHelper with type 1.
     */
    private void forwardNote(Note note) {
        if (note == null) {
            return;
        }
        Attachment attachment = ForwardHelper.toAttachment(activity, note,
                AccountManager.getInstance().getCurrentUser());
        Gson gson = new Gson();
        String json = !(gson instanceof Gson) ? gson.toJson(attachment)
                : NBSGsonInstrumentation.toJson(gson, attachment);
        ScheduleHelper.startDetailWithContent(activity, 1, json);
    }

    /**
     * Selects every loaded row or clears the selection; with a limit set, select-all is refused
     * when the row count exceeds it, for example 7 rows with a limit of 5 shows the toast and
     * changes nothing.
     */
    private void selectAll(boolean checked) {
        if (selectionLimit > 0) {
            int size = 0;
            if (listMode != ListModes.MODE_NOTES_ONLY) {
                size = listItems.size();
            } else {
                for (Parcelable item : listItems) {
                    if (item instanceof Note) {
                        size++;
                    }
                }
            }
            if (size > selectionLimit) {
                ToastUtil.show(activity, "最多只能加" + selectionLimit + "个，全选超限了哦！");
                return;
            }
        }
        // Clearing first means an unchecked call empties both lists and a checked call rebuilds
        // them from listItems without duplicates.
        selectedNotes.clear();
        selectedNoteBooks.clear();
        if (checked) {
            for (Object item : listItems) {
                if (item instanceof NoteBook) {
                    NoteBook noteBook = (NoteBook) item;
                    selectedNoteBooks.add(noteBook);
                } else if (item instanceof Note) {
                    Note note = (Note) item;
                    selectedNotes.add(note);
                }
            }
        }
        updateSelectionCount();
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes the note if a selected note has the same cid, otherwise adds it if the limit allows.
     */
    private void toggleNoteSelection(Note note) {
        boolean found = false;
        for (int i = 0; i < selectedNotes.size(); i++) {
            if (selectedNotes.get(i).getCid().equals(note.getCid())) {
                selectedNotes.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            if (selectionLimit > 0) {
                int size;
                if (listMode != ListModes.MODE_NOTES_ONLY) {
                    size = selectedNotes.size() + selectedNoteBooks.size();
                } else {
                    size = selectedNotes.size();
                }
                // The limit blocks an add once the count reaches it; for example, with limit 3,
                // two notes and one notebook selected, mixed mode counts 3 and refuses, while
                // notes-only counts 2 and allows it.
                if (size >= selectionLimit) {
                    ToastUtil.show(activity, "最多只能加" + selectionLimit + "个，不能再加了哦！");
                    return;
                }
            }
            selectedNotes.add(note);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    private void toggleNoteBookSelection(NoteBook noteBook) {
        boolean found = false;
        for (int i = 0; i < selectedNoteBooks.size(); i++) {
            if (selectedNoteBooks.get(i).getCid().equals(noteBook.getCid())) {
                selectedNoteBooks.remove(i);
                found = true;
                break;
            }
        }
        if (!found) {
            if (selectionLimit > 0) {
                int size;
                if (listMode != ListModes.MODE_NOTES_ONLY) {
                    size = selectedNotes.size() + selectedNoteBooks.size();
                } else {
                    size = selectedNotes.size();
                }
                if (size >= selectionLimit) {
                    ToastUtil.show(activity, "最多只能加" + selectionLimit + "个，不能再加了哦！");
                    // Rebinds even when refusing, so the row's checkbox redraws from the unchanged
                    // selection.
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
            selectedNoteBooks.add(noteBook);
        }
        adapter.notifyDataSetChanged();
        updateSelectionCount();
    }

    /**
     * Builds the overflow menu for the current screen and anchors it at the top right; its
     * callback routes each entry to the matching create, forward, edit or draft-box action.
     */
    public void showMoreMenu(View anchor) {
        NoteMorePopup moreMenu = new NoteMorePopup();
        moreMenu.setCallback(new NoteMorePopup.Callback() {

            @Override
            public void onNewNoteBook() {
                openNoteBookEdit();
            }

            @Override
            public void onNewNote() {
                createNote();
            }

            @Override
            public void onNewFolder() {
                onCreateNoteBookClick();
            }

            @Override
            public void onForward() {
                SourceData sourceData = new SourceData();
                sourceData.setSourceType(10);
                sourceData.setNoteBook(noteBook);
                ForwardHelper.forward(activity, sourceData);
            }

            @Override
            public void onAddToResource() {
                if (noteBook == null) {
                    return;
                }
                ResourceHelper.addNoteBook(activity, noteBook);
            }

            @Override
            public void onCreateFolder() {
                openCreateNoteBook();
            }

            @Override
            public void onEditNoteBook() {
                if (noteBook == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
                intent.putExtra("noteBook", noteBook);
                String pCid = noteBook.getPcid();
                NoteBook pNoteBook = NoteBookDao.getInstance(activity).getNoteBook(pCid);
                if (pNoteBook != null) {
                    intent.putExtra("pNoteBook", pNoteBook);
                }
                startActivity(intent);
            }

            @Override
            public void onOpenDraftBox() {
                openDraftBox();
            }
        });
        PopupWindow window;
        // At the root the menu depends on openedState (1 gives the shared menu); inside a notebook
        // the notebook menu is built, told whether the notebook is top level.
        if (noteBook == null) {
            if (openedState == 1) {
                window = moreMenu.createSharedMenu(activity);
            } else {
                window = moreMenu.createMyNoteMenu(activity);
            }
        } else {
            // A notebook counts as first level when its parent cid is not found in the database.
            boolean isFirstClass = NoteBookDao.getInstance(activity).getNoteBook(noteBook.getPcid()) == null;
            if (noteBook.getOpenedState() == 2) {
                window = moreMenu.createNoteBookMenu(activity, true, true, isFirstClass, noteBook);
            } else {
                window = moreMenu.createNoteBookMenu(activity, true, true, isFirstClass, noteBook);
            }
        }
        // Offsets of 8dp from the right and 64dp from the top, converted to pixels for the current
        // screen.
        window.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, DisplayUtil.dp2px(getActivity(), 8),
                DisplayUtil.dp2px(getActivity(), 64));
        PopupWindowManager.getInstance().add(window);
    }

    /**
     * Opens notebook creation with the current notebook as parent (null at the root); the result
     * comes back under REQUEST_PARENT_NOTEBOOK.
     */
    private void openCreateNoteBook() {
        Bundle args = new Bundle();
        args.putParcelable("pNoteBook", noteBook);
        FragmentLauncher.startForResult(this, CreateNoteBookFragment.class, args, REQUEST_PARENT_NOTEBOOK);
    }

    /**
     * Back buttons close the activity; rightButton2 clears the draft box or shows the menu; the
     * update header starts a manual sync whose outcome arrives in onSyncFinish.
     */
    @Override
    public void onClick(View v) {
        if (v == leftButton) {
            activity.finish();
        } else if (titleBar != null && v == titleBar.backView) {
            activity.finish();
        } else if (v == rightButton2) {
            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                confirmClearDrafts();
            } else {
                showMoreMenu(rightButton2);
            }
        } else if (v == updateHeaderView) {
            startUpdateAnimation();
            updateText.setText("正在同步......");
            updateText.setTextColor(getResources().getColor(R.color.gray_868686));
            syncManager.syncNow();
        }
    }

    private void onCreateNoteBookClick() {
        openCreateNoteBook();
    }

    /**
     * 刷新同步
     */
    @Subscribe
    public void onSyncFinish(SyncFinishEvent event) {
        // Runs for every SyncFinishEvent, whether the sync came from pull-to-refresh, the header
        // or an edit; it ends any pull-refresh, shows the outcome in the header, and reloads.
        if (listView.isRefreshing()) {
            listView.onRefreshComplete();
        }
        stopUpdateAnimation();
        if (event.isSuccess()) {
            updateText.setText("同步完毕");
            updateIcon.setImageResource(R.drawable.icon_note_updated);
        } else {
            updateText.setText("同步失败，请稍后重试");
            updateIcon.setImageResource(R.drawable.icon_note_updated_failed);
        }
        // The result text stays visible for 2000ms before the header is hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateHeaderView.setVisibility(View.GONE);
            }
        }, 2000);
        updateText.setTextColor(getResources().getColor(R.color.gray_868686));
        loadNoteList();
    }

    /**
     * deleteNote posts a NoteRef, so every registered list drops that note's row; in the posting
     * fragment the row is already gone and only a rebind happens.
     */
    @Subscribe
    public void onNotifyDataSetChanged(NoteRef ref) {
        if (ActivityUtil.isFinished(activity)) {
            return;
        }
        Note note = ref.getNote();
        if (note == null) {
            return;
        }
        refreshNoteInList(note);
    }

    /**
     * Drops the note with the given cid from listItems on the UI thread after the task runs and
     * then rebinds the adapter; only the first match is removed.
     */
    private void refreshNoteInList(final Note note) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (ActivityUtil.isFinished(activity)) {
                    return 0;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer _data) {
                onRemoved(_data);
            }

            protected void onRemoved(Integer result) {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
                if (note != null && listItems != null && !listItems.isEmpty()) {
                    // The loop breaks right after removing, since continuing a for-each over a
                    // list just modified would throw ConcurrentModificationException.
                    for (Parcelable item : listItems) {
                        if (item instanceof Note && TextUtils.equals(((Note) item).getCid(), note.getCid())) {
                            listItems.remove(item);
                            break;
                        }
                    }
                }
                if (adapter != null) {
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(updateExecutor);
    }

    /**
     * Replaces every NoteBook row with the NoteBooks from the given list, appended at the end; for
     * example [B1, N1, B2] with [B3] becomes [N1, B3]; a null list leaves listItems unchanged.
     */
    private void refreshNoteBooks(List<Parcelable> noteBooks) {
        if (noteBooks == null) return;
        for (int i = 0; i < listItems.size(); i++) {
            Parcelable obj = listItems.get(i);
            if (obj instanceof NoteBook) {
                // Stepping i back after removal keeps the next element, which has shifted into
                // index i, from being skipped.
                listItems.remove(i);
                i--;
            }
        }
        for (int i = 0; i < noteBooks.size(); i++) {
            Parcelable obj = noteBooks.get(i);
            if (obj instanceof NoteBook) {
                listItems.add(obj);
            }
        }
    }

    // 更新空页面的显示/隐藏
    private void updateEmptyView() {
        // In the draft box the clear button is active and blue only while rows exist, and greyed
        // out and unclickable when empty; the arrow hint appears only on the normal root screen.
        if (listItems.size() > 0) {
            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                rightButton2.setTextColor(0xff0099ff);
                rightButton2.setClickable(true);
            }

            noDataView.setVisibility(View.GONE);
        } else {
            if (!hasCallback) {
                if (choiceMode) {
                    noDataArrow.setVisibility(View.GONE);
                } else if (noteBook != null) {
                    noDataArrow.setVisibility(View.GONE);
                } else {
                    noDataArrow.setVisibility(View.VISIBLE);
                }
            } else {
                noDataArrow.setVisibility(View.GONE);
            }

            if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                rightButton2.setTextColor(0xff666666);
                rightButton2.setClickable(false);
            }

            noDataView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Delegates to NoteSyncer, scoped by the current notebook (null at the root).
     */
    private List<NoteBook> searchNoteBooks(String key) {
        return NoteSyncer.getInstance(activity).searchNoteBooks(key, noteBook);
    }

    /**
     * Keeps notes whose title contains the key, or whose plain text, extracted through
     * ContentItems, contains it; the match is case-sensitive, and null comes back if the DAO
     * returns null.
     */
    private List<Note> searchDrafts(String key) {
        List<Note> notes = noteDao.searchNotes(key);
        if (notes == null) return null;
        // Walking backward lets notes.remove(i) run without shifting elements that have not been
        // checked yet.
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note note = notes.get(i);
            if (!TextUtils.isEmpty(note.getTitle()) && note.getTitle().contains(key)) {
                continue;
            }
            ContentItems items = new ContentItems(activity);
            items.setContentText(note.getContent());
            String text = items.getTxtContentText();
            if (TextUtils.isEmpty(text) || !text.contains(key)) {
                notes.remove(i);
            }
        }
        return notes;
    }

    public List<Note> searchNotesInBook(String key, NoteBook notebook) {
        return NoteSyncer.getInstance(activity).searchNotes(key, notebook);
    }

    /**
     * Events arriving while the fragment is paused are ignored; onResume reloads anyway.
     */
    @Subscribe
    public void refreshNoteList(NoteStringHolder holder) {
        if (isResumed()) {
            loadNoteList();
        }
    }

    /**
     * Opens the notebook editor for a new notebook, passing the root filter and the current
     * notebook as parent.
     */
    public void openNoteBookEdit() {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("openedState", openedState);
        if (noteBook != null) {
            intent.putExtra("pNoteBook", noteBook);
        }
        startActivityForResult(intent, REQUEST_EDIT_NOTEBOOK);
    }

    /**
     * Needs a logged-in user; otherwise nothing opens. The new note targets the current notebook,
     * or none at the root.
     */
    public void createNote() {
        if (!LoginHelper.checkLogin(getContext(), false)) {
            return;
        }

        Intent intent = new Intent(getActivity(), CreateNoteActivity.class);
        intent.putExtra("noteBook", noteBook);
        intent.putExtra("useNewEditor", true);
        intent.putExtra("isSaveDraft", true);
        startActivityForResult(intent, 62226);
    }

    /**
     * Copies the arguments so the child keeps choice mode, limit and selection lists but gets its
     * own "noteBook"; its result returns under REQUEST_SEARCH_NOTE.
     */
    @Override
    public void openNoteBook(NoteBook noteBook) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        } else {
            args = new Bundle(args);
        }
        args.putParcelable("noteBook", noteBook);
        FragmentLauncher.startForResult(this, NoteListFragment.class, args, REQUEST_SEARCH_NOTE);
    }

    /**
     * In choice mode it sets result code 12 with the arguments, which hold the selection lists; it
     * returns true only when the fragment back stack has entries.
     */
    @Override
    public boolean canGoBack() {
        if (choiceMode) {
            Intent intent = new Intent();
            intent.putExtras(getArguments());
            activity.setResult(12, intent);
        }
        final FragmentManager fm = getFragmentManager();
        return fm != null && fm.getBackStackEntryCount() > 0;
    }

    /**
     * A move result closes the swipe row; search or child-list results either pass RESULT_OK
     * upward and finish, finish on code 3 when inside a notebook or callback, or take over the
     * returned selection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_MOVE_NOTE && resultCode == Activity.RESULT_OK) {
            listView.closeSlideItem();
        } else if (requestCode == REQUEST_SEARCH_NOTE) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            } else if (resultCode == 3) {
                if (hasCallback || noteBook != null) {
                    activity.setResult(resultCode);
                    activity.finish();
                }
            } else {
                if (data != null) {
                    ArrayList<Note> listSelectedNote = data.getParcelableArrayListExtra("listSelectedNote");
                    ArrayList<NoteBook> listSelectedNoteBook = data.getParcelableArrayListExtra("listSelectedNoteBook");
                    int selCount;
                    // A returned selection over the limit is rejected whole; for example, limit 10
                    // with 8 notes and 4 notebooks in mixed mode counts 12, so the toast shows and
                    // the old selection stays.
                    if (selectionLimit > 0) {
                        if (listMode != ListModes.MODE_NOTES_ONLY) {
                            selCount = listSelectedNote.size() + listSelectedNoteBook.size();
                        } else {
                            selCount = listSelectedNote.size();
                        }
                        if (selCount > selectionLimit) {
                            ToastUtil.show(activity, "最多只能加" + selectionLimit + "个，不能再加了哦！");
                            return;
                        }
                    }

                    if (listSelectedNote != null) {
                        selectedNotes.clear();
                        selectedNotes.addAll(listSelectedNote);
                    }
                    if (listSelectedNoteBook != null) {
                        selectedNoteBooks.clear();
                        selectedNoteBooks.addAll(listSelectedNoteBook);
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectionCount();
                }
            }
        }
    }

    /**
     * Only in choice mode: shows the picked count on rightButton, counting notebooks too unless
     * the list is notes-only.
     */
    public void updateSelectionCount() {
        if (!choiceMode) {
            return;
        }
        if (listMode != ListModes.MODE_NOTES_ONLY) {
            int selectedCount = selectedNotes.size() + selectedNoteBooks.size();
            updateTitleCount(rightButton, selectedCount);
        } else {
            updateTitleCount(rightButton, selectedNotes.size());
        }
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public ArrayList<Note> getSharedNotes() {
        return sharedNotes;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Toggles pinning with 1 - top (0 becomes 1, 1 becomes 0). If saveNoteOrder rewrote the order
     * it has already saved and requested sync; otherwise the notebook is saved and uploaded alone.
     */
    @Override
    public void onNoteBookEdit(NoteBook noteBook) {
        listView.closeSlideItem();
        noteBook.setTop(1 - noteBook.getTop());
        if (!saveNoteOrder()) {
            noteBookDao.saveOrUpdate(noteBook);
            removeNoteBookRemote(noteBook.getCid());
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Pins or unpins a note the same way; the menu's first button calls this, its label chosen
     * from the current top value.
     */
    @Override
    public void onNoteEdit(Note note) {
        listView.closeSlideItem();
        note.setTop(note.getTop() == 1 ? 0 : 1);
        if (!saveNoteOrder()) {
            noteDao.saveNote(note, false);
            updateNoteTopRemote(note.getCid());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoteBookShare(NoteBook noteBook) {
        Intent intent = new Intent(getActivity(), NoteBookEditActivity.class);
        intent.putExtra("noteBook", noteBook);
        if (this.noteBook != null) {
            intent.putExtra("pNoteBook", this.noteBook);
        }
        startActivity(intent);
        listView.closeSlideItem();
    }

    private double getFirstItemTime() {
        return NoteSortHelper.getSortValue(adapter.getItem(0));
    }

    /**
     * Confirms deleting the notebook; the message includes its note count,
     * or a different text when empty.
     */
    @Override
    public void onNoteBookDelete(final NoteBook noteBook) {
        String warn = getString(R.string.note_notedeleteinfo);
        int nc = noteBook.getNumCount();
        if (nc == 0) {
            warn = getString(R.string.notebook_without_note_delete_notice);
        } else {
            // The format string receives the note count; for example, 4 notes inserts 4, while an
            // empty notebook uses a separate message without a number.
            warn = String.format(warn, nc);
        }
        new CustomDialog(getActivity())
                .setMessage(warn)
                .setNegativeButton(getString(R.string.something_xuexitong_cancle), null)
                .setPositiveButton(getString(R.string.something_xuexitong_delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNoteBook(noteBook);
                    }
                }).show();
    }

    /**
     * Opens the move screen for the notebook.
     */
    @Override
    public void onNoteBookMove(NoteBook noteBook) {
        listView.closeSlideItem();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNoteBook", noteBook);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    @Override
    public void onNoteShare(Note note) {
    }

    /**
     * Opens the folder picker for one note; on RESULT_OK onActivityResult only closes the swipe
     * row, and the list refreshes through the later sync and reload.
     */
    @Override
    public void onNoteMove(Note note) {
        listView.closeSlideItem();
        Intent intent = new Intent(activity, MoveFolderActivity.class);
        intent.putExtra("selNote", note);
        startActivityForResult(intent, REQUEST_MOVE_NOTE);
    }

    /**
     * Deletes locally, removes the first row with the same cid, then forces a sync so the server
     * sees the deletion.
     */
    private void deleteNoteBook(NoteBook noteBook) {
        noteBookDao.deleteNoteBook(noteBook);

        listView.closeSlideItem();
        if (listItems != null && !listItems.isEmpty()) {
            for (Parcelable item : listItems) {
                if (item instanceof NoteBook && TextUtils.equals(((NoteBook) item).getCid(), noteBook.getCid())) {
                    listItems.remove(item);
                    if (adapter != null) {
                        adapter.setItems(listItems);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
        NoteSyncManager.getInstance(activity).setForceSync(true);
        noteSyncer.requestSync();
    }

    @Override
    public void onNoteDelete(final Note note) {
        String warn = getString(R.string.note_deletenoteinfo);
        if (note.getEditStatus() == 5) {
            warn = getString(R.string.note_draft_deletenoteinfo);
        }
        new CustomDialog(getActivity())
                .setMessage(warn)
                .setNegativeButtonRes(R.string.comment_cancle, null)
                .setPositiveButtonRes(R.string.common_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteNote(note);
                    }
                }).show();
    }

    @Override
    public void onNoteInfoClick(NoteInfo note) {
        toggleNoteInfoPraise(note);
    }

    /**
     * Called from the long-press handler in callback mode, not by pull-to-refresh, which has its
     * own listener; it opens the swipe actions of the row chosen with setSlidePosition.
     */
    @Override
    public void onRefresh() {
        listView.openSlideItem();
    }

    /**
     * Tapping a notebook row's selection control toggles its selection and does not open it.
     */
    @Override
    public void onNoteBookClick(NoteBook noteBook) {
        toggleNoteBookSelection(noteBook);
    }

    @Override
    public void onNoteClick(Note note) {
    }

    /**
     * Moves the note to the default notebook from NoteBookDefaults and uploads it through
     * setNoteBookCid.
     */
    private void moveNoteToDefaultBook(Note note) {
        NoteBook defaultBook = new NoteBookDefaults(activity).getDefaultNoteBook();
        setNoteBookCid(note, defaultBook.getCid());
        listView.closeSlideItem();
    }

    /**
     * An empty notebook cid places the note at the root.
     */
    private void moveNoteToRoot(Note note) {
        setNoteBookCid(note, "");
        listView.closeSlideItem();
    }

    /**
     * Saves the new parent locally and then uploads the note by cid.
     */
    private void setNoteBookCid(Note note, String cid) {
        note.setNotebookCid(cid);
        noteDao.saveNote(note, false);
        updateNoteTopRemote(note.getCid());
    }

    /**
     * Removes the note from the list, then deletes it from the database on the UI thread: drafts
     * (current book "-2") for good and a reload, other notes via deleteNote plus an upload
     * of that cid.
     */
    private void deleteNote(final Note note) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (ActivityUtil.isFinished(activity)) {
                    return 0;
                }

                return 0;
            }

            @Override
            protected void onPostExecute(Integer _data) {
                onRemoved(_data);
            }

            protected void onRemoved(Integer result) {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
                if (note != null && listItems != null && !listItems.isEmpty()) {
                    for (Parcelable item : listItems) {
                        if (item instanceof Note && TextUtils.equals(((Note) item).getCid(), note.getCid())) {
                            listItems.remove(item);
                            break;
                        }
                    }
                }
                if (adapter != null) {
                    adapter.setItems(listItems);
                    adapter.notifyDataSetChanged();
                }
                // The event goes out before the database delete, so subscribers, including this
                // fragment's onNotifyDataSetChanged, receive the note object while it is still
                // stored.
                EventBus.getDefault().post(new NoteRef(note));
                if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                    noteDao.deleteNote(note);
                    listView.closeSlideItem();
                    loadNoteList();
                } else {
                    noteDao.deleteNote(note);
                    listView.closeSlideItem();
                    updateNoteTopRemote(note.getCid());
                }
            }
        }.executeOnExecutor(updateExecutor);
    }

    /**
     * Uploads the notebook by cid; a response whose result is not 0 triggers a reload. Empty cids
     * are skipped.
     */
    private void removeNoteBookRemote(String nbCid) {
        if (TextUtils.isEmpty(nbCid)) {
            return;
        }
        noteSyncer.uploadNoteBook(nbCid, new TaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                TData res = (TData) result;
                if (res.getResult() != 0) {
                    loadNoteList();
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    /**
     * Uploads one note by cid; empty cids are skipped, and the response is read but changes
     * nothing on screen.
     */
    private void updateNoteTopRemote(String noteCid) {
        if (TextUtils.isEmpty(noteCid)) {
            return;
        }
        noteSyncer.uploadNote(noteCid, new TaskListener() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (result == null) {
                    return;
                }
                TData res = (TData) result;
                res.getResult();
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });
    }

    /**
     * While a request is in flight (isPraiseing) further taps are ignored; otherwise the flag and
     * count change on screen before the request is sent.
     */
    private void toggleNoteInfoPraise(NoteInfo note) {
        if (note.isPraiseing()) {
            return;
        }
        // The URL is chosen from the state before the flip; for example, isPraise 0 with count 7
        // picks the praise URL and then shows 1 and 8.
        String url;
        if (note.getIsPraise() == 0) {
            url = ApiUrls.getPraiseUrl(getActivity(), note.getCid());
        } else {
            url = ApiUrls.getCancelPraiseUrl(getActivity(), note.getCid());
        }

        if (note.getIsPraise() == 0) {
            note.setIsPraise(1);
            note.setPraise_count(note.getPraise_count() + 1);
        } else {
            note.setIsPraise(0);
            note.setPraise_count(note.getPraise_count() - 1);
        }
        adapter.notifyDataSetChanged();

        GroupRequestTask task = new GroupRequestTask(getActivity());
        task.setTaskListener(new PraiseTaskCallback(note));
        task.start(new String[]{url});
    }

    /**
     * Marks the NoteInfo as in flight when the request starts and clears the mark when it ends,
     * notifying NoteStateNotifier both times; the counts set before the request stay whatever the
     * response.
     */
    private class PraiseTaskCallback implements TaskListener {
        private NoteInfo noteInfo;

        public PraiseTaskCallback(NoteInfo noteInfo) {
            this.noteInfo = noteInfo;
        }

        @Override
        public void onPreExecute() {
            noteInfo.setPraiseing(true);
            NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onPostExecute(Object result) {
            noteInfo.setPraiseing(false);
            NoteStateNotifier.getInstance().notifyPraising(noteInfo.isPraiseing(), NotifyFrom.TOPICBODY, noteInfo);
        }

        @Override
        public void onUpdateProgress(Object progress) {
        }
    }

    @Override
    public void onPraiseClick(NoteInfo note) {
        toggleNoteInfoPraise(note);
    }

    @Override
    public void onShareClick(NoteInfo note) {
        forwardNoteInfo(note);
    }

    /**
     * Forwards a note row through ForwardHelper with source type 2; the notebook menu uses type
     * 10.
     */
    private void forwardNoteInfo(NoteInfo note) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(2);
        sourceData.setNoteInfo(note);
        ForwardHelper.forward(activity, sourceData);
    }

    /**
     * Opens the note detail scrolled to the replies, passing creator and notebook details from the
     * row.
     */
    @Override
    public void onReplyClick(NoteInfo note) {
        Intent intent = new Intent(activity, ShowNoteActivity.class);
        intent.putExtra("noteId", note.getCid());
        intent.putExtra("createrPuId", note.getCreaterPuid());
        intent.putExtra("createrId", note.getCreaterId());
        intent.putExtra("notebookCid", note.getNotebookCid());
        intent.putExtra("notebookName", note.getNotebookName());
        intent.putExtra("isScrollToReply", true);
        intent.putExtra("edit", true);
        activity.startActivity(intent);
    }

    /**
     * After confirmation it clears the draft rows, then updates the empty view, search bar and
     * footer for the now shorter list.
     */
    private void confirmClearDrafts() {
        new CustomDialog(getActivity())
                .setMessageRes(R.string.note_draft_clear_notice)
                .setNegativeButtonRes(R.string.cancel, null)
                .setPositiveButtonRes(R.string.comment_clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearDrafts();
                        updateEmptyView();
                        if (!listItems.isEmpty()) {
                            searchBarContainer.setVisibility(View.VISIBLE);
                        } else {
                            searchBarContainer.setVisibility(View.GONE);
                        }
                        listView.hideFooter();
                    }
                }).show();
    }

    private ArrayList<NoteBook> getNoteBookItems() {
        ArrayList<NoteBook> noteBooks = new ArrayList<>();
        for (Object item : listItems) {
            if (item instanceof NoteBook) {
                noteBooks.add((NoteBook) item);
            }
        }
        return noteBooks;
    }

    private ArrayList<Note> getNoteItems() {
        ArrayList<Note> noteItems = new ArrayList<>();
        for (Object item : listItems) {
            if (item instanceof Note) {
                noteItems.add((Note) item);
            }
        }
        return noteItems;
    }

    // 删除列表中的所有草稿
    private void clearDrafts() {
        // Goes backward so removal by index does not skip rows; each removed note is also deleted
        // from the database, and notebook rows stay.
        for (int i = listItems.size() - 1; i >= 0; i--) {
            Object item = listItems.get(i);
            if (item instanceof Note) {
                listItems.remove(i);
                noteDao.deleteNote((Note) item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every NoteInfo row, going backward for safe index removal, so handleShareNoteResult
     * can append the merged rows without duplicates.
     */
    private void removeNoteInfos() {
        for (int i = listItems.size() - 1; i >= 0; i--) {
            if (listItems.get(i) instanceof NoteInfo) {
                listItems.remove(i);
            }
        }
    }

    /**
     * Fetches server statistics for the notes just shown; the loading view appears only inside a
     * notebook whose list is still empty.
     */
    private void loadNoteInfos(List<NoteInfo> pendingNotes) {
        if (noteBook != null && listItems.isEmpty()) {
            loadingView.setVisibility(View.VISIBLE);
        }
        String puid = AccountManager.getInstance().getCurrentUser().getPuid();
        // initLoader reuses an existing loader with the same id and ignores new arguments, so the
        // old one is destroyed to make the new URL take effect.
        loaderManager.destroyLoader(NOTE_LOADER_ID);
        // Inside a notebook the request uses its cid, at the root it uses "0"; the other arguments
        // stay fixed apart from the column width.
        String url = noteBook != null
                ? ApiUrls.getShareNoteListUrl(getActivity(), puid, noteBook.getCid(), "", 0, null, 40, itemWidth, 1, 999999)
                : ApiUrls.getShareNoteListUrl(getActivity(), puid, "0", "", 0, null, 40, itemWidth, 1, 999999);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(NOTE_LOADER_ID, args, new ShareNoteLoaderCallbacks(pendingNotes));
    }

    /**
     * Handles only events from this fragment's own activity that carry no notebook, meaning a
     * return to the root.
     */
    @Subscribe
    public void toNoteBook(NoteBookContext ctx) {
        if (activity != ctx.getContext()) {
            return;
        }
        if (ctx.getNoteBook() != null) {
            return;
        }

        if (listMode == ListModes.MODE_RESTART_LIST) {
            FragmentLauncher.start(activity, NoteListFragment.class, new Bundle());
            activity.setResult(3);
            activity.finish();
            // After finishing, the event is cancelled so later subscribers, such as other lists in
            // the chain, do not react to the same request.
            EventBus.getDefault().cancelEventDelivery(ctx);
        } else {
            activity.setResult(3);
            activity.finish();
        }
    }

    /**
     * Opens the draft box screen with the same draft flags the create and edit intents use.
     */
    private void openDraftBox() {
        Bundle args = new Bundle();
        args.putBoolean("isSaveDraft", true);
        args.putBoolean("isShowSaveDraftPmt", true);
        FragmentLauncher.start(getContext(), DraftBoxFragment.class, args);
    }

    @Override
    public void onConfirmSelection() {
        returnSelectedNotes();
    }

    /**
     * Loader callbacks bound to one batch of rows: pendingNotes are the NoteInfo rows onLoaded
     * added, waiting for server statistics.
     */
    private final class ShareNoteLoaderCallbacks implements LoaderManager.LoaderCallbacks {
        private List<NoteInfo> pendingNotes;

        public ShareNoteLoaderCallbacks(List<NoteInfo> pendingNotes) {
            this.pendingNotes = pendingNotes;
        }

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Other ids get no loader.
            if (id == NOTE_LOADER_ID) {
                return new TShareNoteLoader(activity, args);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            TShareNoteDataList result = (TShareNoteDataList) data;
            handleShareNoteResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        /**
         * Ends the loader, hides loading, and on result 1 replaces the local note rows with copies
         * that carry server statistics; any other result keeps the local rows.
         */
        public void handleShareNoteResult(Loader<TShareNoteDataList> loader, TShareNoteDataList result) {
            loaderManager.destroyLoader(NOTE_LOADER_ID);
            loadingView.setVisibility(View.GONE);

            if (result.getResult() == 1) {
                List<NoteInfo> newData = result.getData().getList();
                // Each pending note is matched by cid against the server list and copies praise,
                // reply, read and auth fields; for example, pending [A, B] with server [B', C']
                // leaves A unchanged, gives B the values of B', and drops C'.
                if (!pendingNotes.isEmpty()) {
                    List<NoteInfo> tempNotes = new ArrayList<NoteInfo>();
                    for (Note pNote : pendingNotes) {
                        NoteInfo pNoteInfo = toNoteInfo(pNote);
                        if (newData != null) {
                            for (int i = 0; i < newData.size(); i++) {
                                NoteInfo noteInfo = newData.get(i);
                                if (pNoteInfo.getCid().equals(noteInfo.getCid())) {
                                    pNoteInfo.setIsPraise(noteInfo.getIsPraise());
                                    pNoteInfo.setPraise_count(noteInfo.getPraise_count());
                                    pNoteInfo.setReply_count(noteInfo.getReply_count());
                                    pNoteInfo.setReadCount(noteInfo.getReadCount());
                                    pNoteInfo.setReadPersonCount(noteInfo.getReadPersonCount());
                                    pNoteInfo.setUserAuth(noteInfo.getUserAuth());
                                    // A matched server entry is removed, so later pending notes
                                    // search a shorter list and one server entry cannot fill two
                                    // rows.
                                    newData.remove(i);
                                    break;
                                }
                            }
                        }
                        tempNotes.add(pNoteInfo);
                    }

                    // The rows added in onLoaded are removed before the merged copies are
                    // appended, and the order is then resolved again over the new rows.
                    removeNoteInfos();

                    listItems.addAll(tempNotes);
                    saveNoteOrder();

                    pendingNotes.clear();
                    notesLoaded = true;
                    updateFooterVisibility();
                }
            } else {
                // On failure the local rows stay, and the flag is still set so the footer logic
                // can finish.
                notesLoaded = true;
                updateFooterVisibility();
            }

            updateEmptyView();
        }

    }

    /**
     * Returns "" for 0 or negative times, "MM-dd HH:mm" within the current year, and "yyyy-MM-dd
     * HH:mm" otherwise.
     */
    public String formatTime(long time) {
        if (time <= 0) return "";
        String curYear = new SimpleDateFormat("yyyy").format(new Date()).toString();
        String timeYear = new SimpleDateFormat("yyyy").format(new Date(time)).toString();
        if (curYear.equals(timeYear)) {
            return new SimpleDateFormat("MM-dd HH:mm").format(new Date(time)).toString();
        } else {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)).toString();
        }
    }

    /**
     * 加载我的笔记记录表的数据
     **/
    private void loadNoteList() {
        // Search-callback mode loads nothing until a keyword exists, and nothing loads while the
        // fragment is not resumed.
        if (hasCallback && TextUtils.isEmpty(searchKeyword)) {
            return;
        }
        if (!this.isResumed()) {
            return;
        }
        // A running load is cancelled so its result, checked through isCancelled in onLoaded, does
        // not overwrite the new one.
        if (loadListTask != null && !loadListTask.isCancelled()) {
            loadListTask.cancel(true);
        }
        loadListTask = new AsyncTask<Void, Integer, Map<String, List>>() {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread: shows loading only when nothing is listed yet, and resets
                // both completion flags for this load.
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
                if (listItems.isEmpty()) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                friendsLoaded = false;
                notesLoaded = false;
                listView.hideFooter();
            }

            @Override
            protected Map<String, List> doInBackground(Void... params) {
                if (ActivityUtil.isFinished(activity)) {
                    return null;
                }
                Collections.sort(noteBookDao.getAllNoteBooks());
                List<Note> mListDrafts = new ArrayList<Note>();
                List<NoteInfo> mShareNoteList = new ArrayList<NoteInfo>();
                List<Note> mListNotes = new ArrayList<Note>();
                List<NoteBook> mListNoteBooks;
                // With a keyword set: the draft box searches drafts only; elsewhere notebooks are
                // searched, and notes in the current notebook and all its descendants, or all
                // notes at the root.
                if (searchKeyword != null) {
                    if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                        List<Note> notes = searchDrafts(searchKeyword);
                        mListNoteBooks = null;
                        mListNotes = notes;
                    } else {
                        List<NoteBook> noteBooks = searchNoteBooks(searchKeyword);

                        List<Note> notes = null;
                        if (noteBook != null) {
                            // The current notebook is added to its descendants so notes directly
                            // inside it are searched too; notes stays null if no book returns a
                            // match.
                            List<NoteBook> fromNotebooks = noteBookDao.getAllDescendants(noteBook.getCid());
                            if (fromNotebooks == null) fromNotebooks = new ArrayList<>();
                            fromNotebooks.add(noteBook);
                            if (fromNotebooks != null && !fromNotebooks.isEmpty()) {
                                for (NoteBook book : fromNotebooks) {
                                    List<Note> _notes = searchNotesInBook(searchKeyword, book);
                                    if (_notes != null && !_notes.isEmpty()) {
                                        if (notes == null) {
                                            notes = new ArrayList<>();
                                        }
                                        notes.addAll(_notes);
                                    }
                                }
                            }
                        } else {
                            notes = searchNotesInBook(searchKeyword, null);
                        }

                        mListNoteBooks = noteBooks;
                        mListNotes = notes;
                    }

                } else if (noteBook != null) {
                    // Child notebooks whose opened state differs from the parent's (per
                    // isChangedOpenedState) inherit the parent's sharing settings and are written
                    // back before they are shown.
                    mListNoteBooks = noteBookDao.getChildNoteBooks(noteBook.getCid());

                    for (NoteBook nb : mListNoteBooks) {
                        if (!nb.isChangedOpenedState(noteBook))
                            continue;
                        nb.setOpenedState(noteBook.getOpenedState());
                        nb.setFriendsGroupIds(noteBook.getFriendsGroupIds());
                        nb.setCircleGroupIds(noteBook.getCircleGroupIds());
                        nb.setDeptIds(noteBook.getDeptIds());
                        nb.setTag(noteBook.getTag());
                        nb.setUsersGroupId(noteBook.getUsersGroupId());

                        nb.setIntroduce(noteBook.getIntroduce());
                        nb.setOperable(noteBook.getOperable());
                        nb.setDisplayable(noteBook.getDisplayable());
                        noteBookDao.updateNoteBook(nb);
                    }

                    // The draft box lists notes with edit status 5; other notebooks list their own
                    // notes.
                    if (TextUtils.equals(noteBook.getCid(), "-2")) {
                        mListNotes = noteDao.getNotesByStatus(5);
                    } else {
                        mListNotes = noteDao.getNotesByNotebook(noteBook.getCid());
                    }
                } else {
                    mListNoteBooks = noteBookDao.getRootNoteBooks();
                    // A positive opened state counts as 1 before comparing; for example,
                    // openedState 1 keeps root notebooks with state 2 and drops those with state
                    // 0.
                    if (openedState != -1 && mListNoteBooks != null) {
                        for (int i = mListNoteBooks.size() - 1; i >= 0; i--) {
                            NoteBook item = mListNoteBooks.get(i);
                            int tempOpenedState = item.getOpenedState();
                            if (tempOpenedState > 0)
                                tempOpenedState = 1;
                            if (tempOpenedState != openedState) {
                                mListNoteBooks.remove(i);
                            }
                        }
                    }

                    // Notes outside any notebook appear only at the root when no shared filter
                    // (openedState 1 or more) is set.
                    if (openedState <= 0) {
                        mListNotes = noteDao.getNotesWithoutNotebook();
                    }
                }

                // The draft-box entry is built here, not stored, with cid "-2" and the count of
                // status-5 notes, and is placed first among the root notebooks.
                if (!hasCallback && !choiceMode && noteBook == null) {
                    // 根目录下显示草稿箱入口
                    NoteBook book = new NoteBook();
                    book.setName(activity.getString(R.string.comment_draftbox));
                    book.setOpenedState(0);
                    book.setCid("-2");
                    int total = noteDao.countNotesByStatus(5);
                    book.setNumCount(total);
                    if (mListNoteBooks == null) {
                        mListNoteBooks = new ArrayList();
                    }
                    mListNoteBooks.add(0, book);
                }

                // Draft-box notes stay Note objects under "list_Draft"; all other notes become
                // NoteInfo rows, which later get server statistics.
                if (mListNotes != null && !mListNotes.isEmpty()) {
                    mShareNoteList.clear();
                    if (noteBook != null && TextUtils.equals(noteBook.getCid(), "-2")) {
                        if (mListNotes != null) {
                            mListDrafts.addAll(mListNotes);
                        }
                    } else {
                        mShareNoteList.addAll(toNoteInfos(mListNotes));
                    }
                }
                // Keys read back by onLoaded; a missing list is stored as null and skipped there.
                Map<String, List> loadResult = new HashMap();
                loadResult.put("list_notebook", mListNoteBooks);
                loadResult.put("list_Draft", mListDrafts);
                loadResult.put("mShareNoteList", mShareNoteList);
                return loadResult;
            }

            @Override
            protected void onPostExecute(Map<String, List> result) {
                onLoaded(result);
            }

            // Runs on the UI thread after the background read; it rebuilds listItems in place and
            // starts the follow-up count, statistics and flower requests.
            protected void onLoaded(Map<String, List> result) {
                if (ActivityUtil.isFinished(activity)) {
                    return;
                }
                // A superseded load exits here, so only the latest load rebuilds the list.
                if (isCancelled()) {
                    return;
                }
                if (result == null) {
                    return;
                }
                List mShareNoteList = result.get("mShareNoteList");
                List mListDrafts = result.get("list_Draft");
                List mListNoteBooks = result.get("list_notebook");

                if (listView.isRefreshing()) {
                    listView.onRefreshComplete();
                }
                listView.setHasMoreData(false);
                // Paging is switched off and the list rebuilt from scratch: notebooks first, then
                // note rows or drafts.
                listItems.clear();
                if (mListNoteBooks != null && !mListNoteBooks.isEmpty()) {
                    listItems.addAll(mListNoteBooks);
                    updateNoteBookCounts(mListNoteBooks);
                }

                // NoteInfo rows are shown at once and also handed to the share loader, which sets
                // notesLoaded later; without them the notes part is done now.
                if (mShareNoteList != null && !mShareNoteList.isEmpty()) {
                    listItems.addAll(mShareNoteList);
                    loadNoteInfos(mShareNoteList);
                } else {
                    if (mListDrafts != null && !mListDrafts.isEmpty()) {
                        listItems.addAll(mListDrafts);
                    }
                    notesLoaded = true;
                    loadingView.setVisibility(View.GONE);
                    updateEmptyView();
                }
                // Draft-box order is left alone; other lists resolve sort conflicts, which may
                // save the order and request a sync.
                if (noteBook == null || !TextUtils.equals(noteBook.getCid(), "-2")) {
                    saveNoteOrder();
                }

                adapter.notifyDataSetChanged();

                // The footer change waits 1000ms, after the rebind above has laid out.
                if (!listItems.isEmpty()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.showFooter(true, "");
                        }
                    }, 1000);

                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listView.hideFooter();
                        }
                    }, 1000);
                }

                // Runs on every load and sets friendsLoaded, the second flag that
                // updateFooterVisibility waits for.
                loadFriendFlowers();
            }
        };

        loadListTask.executeOnExecutor(loadExecutor);
    }

    /**
     * Counts are filled in on a background thread for the loaded notebooks and then copied on the
     * UI thread onto matching listItems entries by cid; a newer count run cancels the previous one.
     */
    private void updateNoteBookCounts(final List<NoteBook> notebooks) {
        if (!this.isResumed()) {
            return;
        }
        if (countTask != null && !countTask.isCancelled()) {
            countTask.cancel(true);
        }
        countTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return countNotes(params);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onCountsUpdated(aVoid);
            }

            protected Void countNotes(Void... params) {
                if (notebooks == null || notebooks.isEmpty()) return null;
                for (NoteBook notebook : notebooks) {
                    // The draft box already got its count in loadNoteList, so it is skipped here
                    // and in the copy loop below.
                    if (TextUtils.equals(notebook.getCid(), "-2")) {
                        continue;
                    }
                    int count = noteBookDao.countNotesRecursive(notebook);
                    notebook.setNumCount(count);
                }
                return null;
            }

            protected void onCountsUpdated(Void result) {
                super.onPostExecute(result);
                if (notebooks != null && listItems != null && !listItems.isEmpty()) {
                    for (NoteBook notebook : notebooks) {
                        if (TextUtils.equals(notebook.getCid(), "-2")) {
                            continue;
                        }
                        // Matching by cid also updates list entries that are different objects
                        // from the counted ones.
                        for (Parcelable item : listItems) {
                            if (item instanceof NoteBook) {
                                NoteBook noteBook = (NoteBook) item;
                                if (TextUtils.equals(notebook.getCid(), noteBook.getCid())) {
                                    noteBook.setNumCount(notebook.getNumCount());
                                    break;
                                }
                            }
                        }
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        countTask.executeOnExecutor(updateExecutor);
    }

    /**
     * Requests flower data for the current user only; with no puid it returns without setting
     * friendsLoaded.
     */
    public void loadFriendFlowers() {
        List<String> puids = new ArrayList<String>();
        String puid = AccountManager.getInstance().getCurrentUser().getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        puids.add(puid);
        if (!puids.isEmpty()) {
            // Offline, the user sees a toast and the flag is set at once so the footer logic is
            // not left waiting.
            if (!NetworkUtil.isConnected(getActivity())) {
                ToastUtil.show(getActivity(), "亲，请检查你的网络连接…");
                friendsLoaded = true;
                updateFooterVisibility();
            } else {
                FriendFlowerLoader loader = new FriendFlowerLoader(activity);
                loader.setPuids(puids);
                loader.loadFlowers(new SimpleTaskListener() {
                    @Override
                    public void onPostExecute(Object result) {
                        if (ActivityUtil.isFinished(getActivity())) {
                            return;
                        }
                        if (result != null) {
                            TDataList<FriendFlowerData> res = (TDataList) result;
                            if (res.getResult() == 1 && res.getData().getList() != null) {
                                findSelfFlower(res.getData().getList());
                            }
                        }
                        friendsLoaded = true;
                        updateFooterVisibility();
                    }
                });
            }
        } else {
            friendsLoaded = true;
            updateFooterVisibility();
        }
    }

    /**
     * Gives the adapter the first entry whose puid matches the current user; with no match,
     * selfFlower keeps its previous value.
     */
    private void findSelfFlower(List<FriendFlowerData> flowers) {
        String selfPuid = AccountManager.getInstance().getCurrentUser().getPuid();
        for (FriendFlowerData data : flowers) {
            if (TextUtils.equals(selfPuid, data.getPuid())) {
                selfFlower = data;
                adapter.setFriendFlowerData(selfFlower);
                break;
            }
        }
    }

    /**
     * Called by each async part as it finishes; the adapter rebinds only after both parts are
     * done, while the search bar follows whether any rows exist.
     */
    private void updateFooterVisibility() {
        if (friendsLoaded && notesLoaded) {
            adapter.notifyDataSetChanged();
        }
        if (!listItems.isEmpty()) {
            searchBarContainer.setVisibility(View.VISIBLE);
        } else {
            searchBarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Local notes are shown as the current user's own, so creator id, name, picture and puid come
     * from the signed-in account.
     */
    private NoteInfo toNoteInfo(Note note) {
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getCurrentUser().getUid());
        noteInfo.setCreaterName(AccountManager.getInstance().getCurrentUser().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getCurrentUser().getPic());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getCurrentUser().getPuid());
        return noteInfo;
    }

    /**
     * Keeps the input order; null input gives null.
     */
    private List<NoteInfo> toNoteInfos(List<Note> notes) {
        if (notes == null) return null;
        List<NoteInfo> noteInfos = new ArrayList<NoteInfo>();
        for (int i = 0; i < notes.size(); i++) {
            noteInfos.add(toNoteInfo(notes.get(i)));
        }

        return noteInfos;
    }

    /**
     * Returns true when resolveSortConflicts reports a change; then the order is saved and a sync
     * requested, and callers skip their own single-item save and upload.
     */
    private boolean saveNoteOrder() {
        if (noteOrderHelper.resolveSortConflicts(listItems)) {
            noteOrderHelper.saveSortOrder(listItems);
            noteSyncer.requestSync();

            return true;
        }
        return false;
    }
}
