/*
 * Shows one list of notice folders and notices under a drafts header and a sent-items header, and
 * keeps it in step with the server, the local caches and other screens. The base list fragment
 * asks buildUrl for each page URL and passes the reply to parseResult. parseResult flattens
 * folders, pinned notices and notices into one Parcelable list and writes copies of the notices to
 * the notice cache. When a request fails, parseResult rebuilds the page from that cache instead.
 * Row actions arrive through the folder and notice listener callbacks, which call the server by
 * loader or JsonTask and then either patch dataList in place or reload. Shared state moves through
 * EventBus events, activity results keyed by the REQUEST_ constants, and preference values such as
 * sendNoticeId and controlLetterNoticeDraft.
 */
package com.elnoren.mobile.notify.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.chat.util.TimeFormatUtil;
import com.elnoren.mobile.common.BaseDataListFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.json.GsonProvider;
import com.elnoren.mobile.main.Model.BackTopEvent;
import com.elnoren.mobile.notify.NoticeDeleteTask;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.Notices;
import com.elnoren.mobile.notify.bean.TDataListLastId;
import com.elnoren.mobile.notify.bean.TListLastId;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.mobile.notify.db.DraftNoticeDao;
import com.elnoren.mobile.notify.db.FoldersDao;
import com.elnoren.mobile.notify.db.ListNoticeDao;
import com.elnoren.mobile.notify.model.FoldersHolder;
import com.elnoren.mobile.notify.model.IntHolder;
import com.elnoren.mobile.notify.model.NoticeOperEvent;
import com.elnoren.mobile.notify.model.Placeholder;
import com.elnoren.mobile.notify.helper.NoticeDetailOpener;
import com.elnoren.mobile.notify.widget.NoticeDraftsHeader;
import com.elnoren.mobile.notify.widget.NoticeListMySendHeader;
import com.elnoren.mobile.notify.widget.NoticeTitlePopup;
import com.elnoren.mobile.notify.widget.ViewNoticeFolderItem;
import com.elnoren.mobile.notify.widget.ViewNoticeItem;
import com.elnoren.mobile.util.PreferenceUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.ListPopupMenu;
import com.gartetor.widget.SwipeBackLayout;
import com.gartetor.widget.SwipeListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The element type is Parcelable so dataList can hold Folders and NoticeInfo side by side. After a
 * first page loads from the server, the order is folders, then pinned notices, then the rest, and
 * several handlers below rely on that order when they insert items.
 */
@NBSInstrumented
public class NoticeListFragment2 extends BaseDataListFragment<Parcelable> implements View.OnClickListener,
        ViewNoticeFolderItem.FolderItemListener, ViewNoticeItem.NoticeItemListener {
    /**
     * Codes 15 to 17 also serve as loader ids: each stick, unstick or recall call destroys and
     * re-creates the loader under its code, and the matching callback class creates a loader only
     * for that id. Codes 18 to 24 serve only as activity request codes.
     */
    public static final int REQUEST_DELETE_NOTICE = 15; // 撤回通知
    public static final int REQUEST_TOP_NOTICE = 16;    // 置顶通知
    public static final int REQUEST_CANCEL_TOP = 17;    // 取消置顶
    public static final int REQUEST_SEARCH = 18;    // 搜索通知
    public static final int REQUEST_FOLDER_LIST = 19;   // 通知夹列表
    public static final int REQUEST_MOVE_NOTICE = 20;   // 移动通知
    public static final int REQUEST_EDIT_FOLDER = 21;   // 协同消息夹编辑列表
    public static final int REQUEST_BATCH_EDIT = 22;    // 协同消息批量编辑
    public static final int REQUEST_DRAFT_LIST = 23;    // 草稿箱列表
    private static final int REQUEST_SEND_NOTICE = 24;  // 发件箱列表
    /**
     * Both values still fit in 16 bits, which support-library fragments require of request codes
     * passed to startActivityForResult. REQUEST_CREATE_NOTICE results are handled for any result
     * code, REQUEST_NOTICE_DETAIL only on RESULT_OK.
     */
    public static final int REQUEST_NOTICE_DETAIL = 65299; // 打开通知详情页面
    public static final int REQUEST_CREATE_NOTICE = 65301; // 创建一个新的协同消息

    /**
     * A non-empty courseId puts the screen in course mode: the title no longer opens the filter
     * popup, the drafts header is hidden, and buildUrl switches to the course notice URLs.
     */
    public String courseId;
    /**
     * When true, a long press on a row does nothing; the search screen opened from the search bar
     * is started with this set to true.
     */
    protected boolean forbidBatch;
    public String courseName;
    /**
     * Search keyword, read from the kw argument or set by search(). When it is non-empty, the
     * title bar is hidden, folders are left out of first pages, and notices moved to another
     * folder are not removed from the list.
     */
    private String keyword5;
    /**
     * Class list passed with the course. In course mode, a null list hides both title buttons, and
     * buildUrl passes "1" when the list is present and "2" when it is null.
     */
    public ArrayList<Clazz> clazzList;
    public String tag;
    public boolean showRightBtn = true;
    /**
     * Current filter category, 0 to 4, as set by selectAllFilter through selectUnreadFilter.
     * parseResult also handles 10, a value this class does not set.
     */
    public int isShow = 0;
    /**
     * Sort order, passed unchanged to both non-course URL builders; this class does not assign it,
     * so it stays at its default of 0.
     */
    public int sortType;

    /**
     * Drop-down anchored under the title and created in onActivityCreated; showFilterPopup
     * re-attaches its listener on every call.
     */
    public NoticeTitlePopup filterPopup;
    /**
     * Index of the active filter, 0 to 4, passed to showPopup as the selected position.
     */
    public int filterType;
    /**
     * Query values sent with the list request: readFilter "0" is used by the unread filter, and
     * sourceTypeFilter holds "0", "1000", "4000" or null depending on the chosen filter.
     */
    public String readFilter;
    public String sourceTypeFilter;
    /**
     * Both default to "2", and every filter in the title popup restores that value; the course
     * filter menu sets them to null instead.
     */
    public String sendStatus = "2";
    public String publishStatus = "2";
    /**
     * Copy of the sendNoticeId preference, read in the cache fallback. Any value other than 0
     * keeps folders out of a cached first page, and under the all filter a value of 1 loads
     * received notices instead of sent ones.
     */
    public int sendNoticeId;
    /**
     * Set to 1 once a search URL is built and never reset in this class; from then on parseResult
     * keeps the my-sent header hidden.
     */
    public int mySendFilter = 0;

    /**
     * Header rows added to the list view above the data. Their visibility is switched from
     * parseResult, buildUrl and the draft handlers, not from the adapter.
     */
    public NoticeListMySendHeader mySendHeader;
    public MessageSpeciesManager speciesManager;
    /**
     * Local stores opened in onAttach. parseResult fills the folder and notice stores from each
     * server page and reads them back when a request fails; the draft store supplies the drafts
     * header count.
     */
    private FoldersDao folderCache;
    private DraftNoticeDao draftCache;
    private ListNoticeDao noticeCache;
    public NoticeDraftsHeader draftsHeader;
    /**
     * Folders from the last first page loaded from the server. TopNoticeLoaderCallback uses their
     * count as the insert position for a newly pinned notice.
     */
    public List<Folders> folders;

    /**
     * Read from the isMirror argument. A value of 1 changes the course id prefix built in
     * buildUrl, and the value is forwarded to the create screen.
     */
    protected int mirrorFlag = 0;
    /**
     * Read from CommonCodes.EXTRA_FROM and handed to the adapter. When it equals CODE_32, a failed
     * request is not answered from the cache.
     */
    public int listType;
    /**
     * 0 means the whole list is shown: folders may lead a cached first page, and folders from
     * FoldersHolder events are inserted. Any other value is passed to loadByFolder as the folder
     * to read from the cache, and those inserts are skipped.
     */
    public int topFolderMode;
    /**
     * When 1, openCreateNotice adds from_common to the create intent, but only when neither a
     * course nor a tag is set.
     */
    public int sendType = 0;
    /**
     * When 1, the drafts header stays hidden in draft mode 2 even if drafts exist, both in
     * refreshNoticeDraftList and after the create screen closes.
     */
    protected int draftControl = 0;

    /**
     * Reads every argument and opens the caches before any view exists, so onActivityCreated and
     * buildUrl can use them. The EventBus registration made here is undone in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        speciesManager = new MessageSpeciesManager(activity);
        draftCache = DraftNoticeDao.getInstance(this.activity);
        folderCache = FoldersDao.getInstance(this.activity);
        noticeCache = ListNoticeDao.getInstance(this.activity);
        Bundle args = getArguments();
        if (args != null) {
            keyword5 = args.getString("kw");
            // Unlike the other string arguments, courseId falls back to an empty string rather
            // than null, and the StringUtils.isEmpty checks treat both the same.
            courseId = args.getString("courseId", "");
            courseName = args.getString("courseName");
            // Unchecked cast. A missing key leaves clazzList null, which in course mode hides both
            // title buttons.
            clazzList = (ArrayList<Clazz>) args.getSerializable("clazzList");
            tag = args.getString("tag");
            showRightBtn = args.getBoolean("showRightBtn", true);
            isShow = args.getInt("isShow");
            listType = args.getInt(CommonCodes.EXTRA_FROM, 0);
            mirrorFlag = args.getInt("isMirror", 0);
            sendType = args.getInt("send_type");
            forbidBatch = args.getBoolean("forbidBatch");
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wraps the base content view in a SwipeBackLayout and returns the wrapper. A completed swipe
     * is routed to the host activity's back handling.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        SwipeBackLayout layout = new SwipeBackLayout(getContext());
        layout.init();
        layout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        return layout.attachContent(contentView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The two right buttons get their icons here; whether they are shown is decided just below
        // from courseId, clazzList and showRightBtn.
        titleBar.btnRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_new_topic, 0);
        titleBar.btnRight2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);

        titleBar.tvTitle.setOnClickListener(this);
        titleBar.btnRight.setOnClickListener(this);
        titleBar.btnRight2.setOnClickListener(this);
        titleBar.btnLeft.setOnClickListener(this);

        //下拉框
        filterPopup = new NoticeTitlePopup(getActivity(), titleBar.tvTitle);

        // Course mode without a class list hides both buttons. Otherwise they are made visible
        // only when showRightBtn is true; with showRightBtn false, their visibility is left as the
        // layout set it.
        if (!StringUtils.isEmpty(courseId) && clazzList == null) {
            titleBar.btnRight.setVisibility(View.GONE);
            titleBar.btnRight2.setVisibility(View.GONE);
            noDataTipView.setTipText("暂无通知");
        } else if (showRightBtn) {
            titleBar.btnRight.setVisibility(View.VISIBLE);
            titleBar.btnRight2.setVisibility(View.VISIBLE);
        }

        TextView textView = (TextView) noDataTipView.findViewById(R.id.tv_no_data_tip);
        textView.setTextColor(Color.parseColor("#b3b3b3"));
        textView.setTextSize(16);

        // A keyword means this fragment is showing search results, so the title bar is hidden and
        // addSearchBar is skipped; otherwise addSearchBar supplies the bar that is wired further
        // down.
        if (!StringUtils.isEmpty(keyword5)) {
            titleBar.setVisibility(View.GONE);
        } else {
            addSearchBar();
        }
        //初始化状态值
        PreferenceUtils.putInt(activity, "sendNoticeId", 0);
        // The drafts header opens the draft list for a result, and the REQUEST_DRAFT_LIST branch
        // recounts drafts when it returns. The sendNoticeId preference is reset to 0 just above,
        // the same value the sent-list result restores.
        draftsHeader = new NoticeDraftsHeader(getContext());
        draftsHeader.setIcon(R.drawable.ic_folder_draft);
        draftsHeader.setLabel(getString(R.string.comment_draftbox));
        draftsHeader.setLabelTextColor(getResources().getColor(R.color.color_333333));
        draftsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NoticeDraftListActivity.class);
                startActivityForResult(intent, REQUEST_DRAFT_LIST);
            }
        });
        // Header views take up list positions, so the item handlers below use getItemAtPosition
        // rather than indexing dataList. A header's position yields a null item, which matches
        // neither NoticeInfo nor Folders and is ignored.
        listView.addHeaderView(draftsHeader);
        // 初始化控制变量
        PreferenceUtils.putInt(activity, "controlLetterNoticeDraft", 2);

        // The sent-items header opens the sent list for a result; when that result comes back, the
        // only effect is that sendNoticeId is reset to 0.
        mySendHeader = new NoticeListMySendHeader(getContext());
        mySendHeader.setIcon(R.drawable.ic_folder_private);
        mySendHeader.setLabel(getString(R.string.message_notice_sendNotice));
        mySendHeader.setLabelTextColor(getResources().getColor(R.color.color_333333));
        mySendHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, NoticeEmitListActivity.class);
                startActivityForResult(intent, REQUEST_SEND_NOTICE);
            }
        });
        listView.addHeaderView(mySendHeader);

        listView.setSwipeMode(SwipeListView.DEFAULT_SWIPE_MODE);

        // A long press starts batch editing for folders and for notices whose send_sign is 0.
        // Every path returns true, so a long press never also triggers the click handler.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (forbidBatch) {
                    return true;
                }
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoticeInfo) {
                    int sendSign = ((NoticeInfo) item).getSend_sign();
                    if (sendSign == 0) {
                        startBatchEdit();
                    }
                } else if (item instanceof Folders) {
                    startBatchEdit();
                }
                return true;
            }
        });
        // Notices of source type 3 open nothing. Other notices go through NoticeDetailOpener with
        // REQUEST_NOTICE_DETAIL, and onActivityResult swaps in the notice that comes back.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) item;
                    if (notice.getSourceType() == 3) {
                        return;
                    }
                    NoticeDetailOpener.open(notice, getActivity(), REQUEST_NOTICE_DETAIL);

                } else if (item instanceof Folders) {
                    Folders folder = (Folders) item;
                    // 打开消息夹邮件列表
                    Intent intent = new Intent(activity, NoticeEmitListActivity.class);
                    // A folder's contents open in the sent-list screen, keyed by folderId and
                    // folderName. That screen is started without a result, so counts changed there
                    // reach this list only through events or a later reload.
                    Bundle bundle = new Bundle();
                    bundle.putString("folderName", folder.getFolderName());
                    bundle.putInt("folderId", folder.getId());
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });

        // isShow 0 applies the all filter, which also starts the first load; for other isShow
        // values, nothing here calls reload.
        if (isShow == 0) {
            selectAllFilter();
        }

        // Search opens NoticeSearchActivity with this fragment's arguments plus isShow and
        // forbidBatch=true. When arguments exist, getArguments returns the fragment's own Bundle,
        // so those two keys are written into it as well.
        if (searchBarView != null) {
            TextView textSearch = (TextView) searchBarView.findViewById(R.id.tvSearchText);
            textSearch.setText(R.string.notice_search_bar_text);
            searchBarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, NoticeSearchActivity.class);
                    Bundle args = getArguments();
                    if (null == args) {
                        args = new Bundle();
                    }
                    args.putInt("isShow", isShow);
                    //去除批量管理
                    args.putBoolean("forbidBatch", true);
                    intent.putExtras(args);
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
            });
        }

        // 草稿箱不为空时显示
        if (draftCache != null && draftCache.queryAll().size() > 0) {
            // Sets the initial draft header state from the draft store; parseResult and the draft
            // handlers fill in the count later.
            draftsHeader.showContent();
        } else {
            draftsHeader.hideContent();
        }
        // Course mode fixes the title text, removes its arrow and disables it, so taps on the
        // title no longer reach onClick. The menu button and the drafts header are hidden too.
        if (!StringUtils.isEmpty(courseId)) {
            titleBar.btnRight2.setVisibility(View.GONE);
            titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
            titleBar.tvTitle.setCompoundDrawables(null, null, null, null);
            titleBar.tvTitle.setEnabled(false);
            draftsHeader.hideContent();
        } else {
            titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notes_all));
        }
    }

    /**
     * 设置全部消息过滤标题及参数
     */
    private void selectAllFilter() {
        // Each select method sets filterType and isShow to the same number, resets the read, send,
        // publish and source filters, and reloads. Here readFilter and sourceTypeFilter are both
        // null, and buildUrl passes them on as null.
        filterType = 0;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notes_all));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        isShow = 0;
        readFilter = null;
        sendStatus = "2";
        publishStatus = "2";
        sourceTypeFilter = null;
        reload();
    }

    /**
     * 设置通知过滤标题及参数
     */
    private void selectNoticeFilter() {
        // Notice filter: sourceTypeFilter "0", read filter cleared.
        filterType = 1;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        isShow = 1;
        readFilter = null;
        sendStatus = "2";
        publishStatus = "2";
        sourceTypeFilter = "0";
        reload();
    }

    /**
     * 设置信件过滤标题及参数
     */
    private void selectLetterFilter() {
        // Letter filter: sourceTypeFilter "1000", the same source type that onDelete, deleteNotice
        // and the draft count single out.
        filterType = 2;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_letter));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        isShow = 2;
        readFilter = null;
        sendStatus = "2";
        publishStatus = "2";
        sourceTypeFilter = "1000";
        reload();
    }

    /**
     * 设置审批过滤标题及参数
     */
    private void selectApprovalFilter() {
        // Approval filter: sourceTypeFilter "4000", the other source type with its own messages in
        // deleteNotice.
        filterType = 3;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notice_shenpi));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        isShow = 3;
        readFilter = null;
        sendStatus = "2";
        publishStatus = "2";
        sourceTypeFilter = "4000";
        reload();
    }

    /**
     * 设置未读过滤标题及参数
     */
    private void selectUnreadFilter() {
        // The only filter that sets readFilter, to "0", while leaving the source type open.
        filterType = 4;
        titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_notice_unread));
        titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        isShow = 4;
        readFilter = "0";
        sendStatus = "2";
        publishStatus = "2";
        sourceTypeFilter = null;
        reload();
    }

    /**
     * 响应筛选按钮点击事件
     */
    private void onFilterButtonClick() {
        // Each branch passes filterType unchanged, so for 0 to 4 this equals
        // showFilterPopup(filterType); any other value opens nothing.
        if (filterType == 0) {
            //筛选按钮状态为全部，显示筛选列表
            showFilterPopup(0);
        } else if (filterType == 1) {
            //筛选按钮状态为通知，显示筛选列表
            showFilterPopup(1);
        } else if (filterType == 2) {
            //筛选按钮状态为信件，显示筛选列表
            showFilterPopup(2);
        } else if (filterType == 3) {
            //筛选按钮状态为审批，显示筛选列表
            showFilterPopup(3);
        } else if (filterType == 4) {
            //筛选按钮状态为未读，显示筛选列表
            showFilterPopup(4);
        }
    }

    /**
     * Popup callbacks: each choice applies its filter and reloads. Dismissing restores the down
     * arrow that showFilterPopup swapped for an up arrow.
     */
    NoticeTitlePopup.OnPopupActionListener filterListener = new NoticeTitlePopup.OnPopupActionListener() {

        @Override
        public void onAllClick() {
            selectAllFilter();
        }

        @Override
        public void onNoticeClick() {
            selectNoticeFilter();
        }

        @Override
        public void onLetterClick() {
            selectLetterFilter();
        }

        @Override
        public void onApprovalClick() {
            selectApprovalFilter();
        }

        @Override
        public void onUnreadClick() {
            selectUnreadFilter();
        }

        @Override
        public void onDismiss() {
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    };

    /**
     * 显示可选的过滤菜单
     *
     * @param position 当前选中的过滤方式
     */
    private void showFilterPopup(int position) {
        // Works as a toggle: a visible popup is dismissed and the arrow points down again;
        // otherwise the popup opens at position and the arrow points up. The listener is set
        // before either branch so it is in place for any choice.
        filterPopup.setListener(filterListener);
        if (filterPopup.isShowing()) {
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
            filterPopup.dismiss();
        } else {
            filterPopup.showPopup(position);
            titleBar.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        }

    }


    /**
     * Parcelable is the common type of Folders and NoticeInfo, so one adapter can hold both.
     */
    @Override
    protected Class<Parcelable> getResultType() {
        return Parcelable.class;
    }

    /**
     * The adapter reports row actions back to this fragment through both listener interfaces, so
     * the recall, stick, move, folder and delete methods below are its handlers.
     */
    @Override
    protected BaseAdapter createAdapter() {
        NoticeListAdapter adapter = new NoticeListAdapter(activity, dataList);
        adapter.setFrom(listType);
        adapter.setDeleteItemListener(this);
        adapter.setNoticeFolderItemListener(this);
        return adapter;
    }

    /**
     * The right button creates a notice and the second right button opens the folder menu. The
     * title opens the course menu in course mode and the filter popup otherwise.
     */
    @Override
    public void onClick(View v) {
        if (v == titleBar.btnRight) {
            openCreateNotice();
        } else if (v == titleBar.btnRight2) {
            showNewFolderMenu();
        } else if (v == titleBar.btnLeft) {
            activity.onBackPressed();
        } else if (v == titleBar.tvTitle) {
            if (!StringUtils.isEmpty(courseId)) {
                showFilterMenu();
            } else {
                onFilterButtonClick();
            }
        }
    }

    /**
     * The chosen entry is matched by its displayed string, so the comparisons must use the same
     * string resources as the entries. isFastClick drops repeated taps.
     */
    public void showNewFolderMenu() {
        String[] entities = new String[]{
                getString(R.string.public_new_folder),
                getString(R.string.menu_group_list_edit)};
        new PopupMenu().setItems(Arrays.asList(entities))
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new PopupMenu.ItemClickListener() {
                    @Override
                    public void onItemClick(String name) {
                        if (CommonUtils.isFastClick()) {
                            return;
                        }
                        if (StringUtils.isEqual(name, getString(R.string.public_new_folder))) {
                            openFolderList();
                        } else if (StringUtils.isEqual(name, getString(R.string.menu_group_list_edit))) {
                            startBatchEdit();
                        }
                    }
                }).show(titleBar.btnRight2, 0, -DensityUtil.dip2px(activity, 2.0F), Gravity.END | Gravity.BOTTOM);
    }

    /**
     * Hands the whole current list, folders and notices alike, to the batch editor. On RESULT_OK
     * the list reloads unless the isRefreshed preference holds a value other than 2.
     */
    protected void startBatchEdit() {
        Intent intent = new Intent(getActivity(), NoticeFolderBatchEditingActivity.class);
        intent.putParcelableArrayListExtra("mListData", (ArrayList) dataList);
        startActivityForResult(intent, REQUEST_BATCH_EDIT);
    }

    /**
     * Opens the screen that creates a folder. onActivityResult places the new Folders returned
     * with RESULT_OK.
     */
    public void openFolderList() {
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        startActivityForResult(intent, REQUEST_FOLDER_LIST);
    }

    /**
     * 课程通知列表的筛选菜单，只有“通知”一项
     */
    private void showFilterMenu() {
        // Unlike the title popup filters, choosing this item sets sendStatus and publishStatus to
        // null and leaves sourceTypeFilter unchanged before reloading. The menu is dismissed after
        // any choice that passes the fast-click check.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.pcenter_contents_Notice));
        final ListPopupMenu menu = new ListPopupMenu();
        menu.setItems(getActivity(), items);
        menu.show(titleBar.tvTitle, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        menu.setListener(new ListPopupMenu.ListPopupListener() {
            @Override
            public void onItemClick(String name) {
                if (CommonUtils.isFastClick()) {
                    return;
                }
                if (StringUtils.isEqual(name, getString(R.string.pcenter_contents_Notice))) {
                    isShow = 0;
                    readFilter = null;
                    sendStatus = null;
                    publishStatus = null;
                    titleBar.tvTitle.setText(getResources().getString(R.string.pcenter_contents_Notice));
                    reload();
                }
                menu.dismiss();
            }
        });


    }

    /**
     * Picks one of three ways to start the create screen, in order. Course mode passes the course,
     * class list and mirror flag inside an args bundle. A non-blank tag forwards the host intent's
     * extraArgs bundle as extras. Otherwise CODE_19 is sent as the source, plus from_common when
     * sendType is 1. Whatever the result code, the return recounts the drafts header.
     */
    public void openCreateNotice() {
        if (!StringUtils.isEmpty(courseId)) {
            Intent intent = new Intent(activity, CreateNoticeActivity2.class);
            Bundle args = new Bundle();
            args.putSerializable("clazzList", clazzList);
            args.putString("courseid", courseId);
            args.putString("courseName", courseName);
            args.putInt("mFrom", 1);
            args.putInt("isMirror", mirrorFlag);
            intent.putExtra("args", args);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else if (!StringUtils.isBlank(tag)) {
            Intent intent = new Intent(activity, CreateNoticeActivity2.class);
            Bundle args = activity.getIntent().getBundleExtra("extraArgs");
            if (args != null) {
                intent.putExtras(args);
            }
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        } else {
            Intent intent = new Intent(activity, CreateNoticeActivity2.class);
            if (sendType == 1) {
                intent.putExtra("from_common", 1);
            }
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_19);
            startActivityForResult(intent, REQUEST_CREATE_NOTICE);
        }

    }

    /**
     * 通知列表状态变化事件（删除、已读、撤回、移动）
     */
    @Subscribe
    public void onNoticeOper(NoticeOperEvent event) {
        // Type 1 removes a deleted notice, type 2 records a read, type 3 moves a notice to the
        // end, and type 4 moves notices between folders. Other types are ignored.
        NoticeInfo notice = event.getNotice();
        Folders folder = event.getFolder();
        int count = event.getNoticeCount();
        int readCount = event.getNoReadCount();
        int oldFolderId = event.getFromFolderId();
        if (event.getType() == 1) {// 删除通知
            if (dataList != null) {
                // deleteNotice removes the notice before posting this event, so on that path this
                // remove finds nothing and only the folder count changes; for example, a folder
                // showing 5 drops to 4.
                dataList.remove(notice);

                if (notice.getFolderId() != 0) {
                    for (Parcelable folder0 : dataList) {
                        if (folder0 instanceof Folders)
                            if (((Folders) folder0).getId() == notice.getFolderId()) {
                                ((Folders) folder0).setNoticeCount(((Folders) folder0).getNoticeCount() - 1);
                                adapter.notifyDataSetChanged();
                            }
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 2) {// 更新通知的未读数
            // Marks the matching notice read and lowers its folder's unread count through
            // updateReadState.
            updateReadState(notice);

        } else if (event.getType() == 3) {
            if (dataList != null) {
                // Posted by the recall callback. A notice present in the list is moved to the end;
                // one that is absent is not added.
                boolean isNotice = dataList.remove(notice);
                if (isNotice) {// 列表中有这条消息时移到末尾
                    dataList.add(notice);
                }
                adapter.notifyDataSetChanged();
            }
        } else if (event.getType() == 4) {// 通知移动到其他消息夹
            // For a move, the target folder gains count and readCount, the source folder loses
            // them, and both are written back to the folder cache. Example: moving 2 notices, 1 of
            // them unread, from folder 7 to folder 9 turns folder 9's counts from 3/0 to 5/1 and
            // folder 7's from 4/2 to 2/1.
            if (folder != null) {
                for (Parcelable folder1 : dataList) {
                    if (folder1 instanceof Folders) {
                        if (((Folders) folder1).getId() == folder.getId()) {
                            ((Folders) folder1).setNoticeCount(((Folders) folder1).getNoticeCount() + count);
                            ((Folders) folder1).setNoReadCount(((Folders) folder1).getNoReadCount() + readCount);
                            folderCache.save((Folders) folder1);
                        } else if (((Folders) folder1).getId() == oldFolderId) {
                            ((Folders) folder1).setNoticeCount(((Folders) folder1).getNoticeCount() - count);
                            ((Folders) folder1).setNoReadCount(((Folders) folder1).getNoReadCount() - readCount);
                            folderCache.save((Folders) folder1);
                        }
                    }
                }
                if (StringUtils.isEmpty(keyword5) && notice != null) {// 消息有其他消息夹移入全部列表时还停留在原来的全部列表需要删除
                    // The loop stops right after the removal, because changing the list and then
                    // advancing its iterator would throw ConcurrentModificationException on the
                    // standard list types.
                    Iterator<Parcelable> folderIterator = dataList.iterator();
                    while (folderIterator.hasNext()) {
                        Object item = folderIterator.next();
                        if (item instanceof NoticeInfo) {
                            NoticeInfo info = (NoticeInfo) item;
                            if (notice.getId() == info.getId()) {
                                dataList.remove(notice);
                                break;
                            }
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            } else {
                // Without a target folder, the counts cannot be patched, so the list is reloaded.
                reload();
            }
        }
    }

    /**
     * Set once and never cleared, so only the first matching BackTopEvent triggers the back press.
     */
    public boolean goToTopHandled = false;

    @Subscribe
    public void onGoToTop(BackTopEvent event) {
        // Acts only on index 4 events, and only while getUserVisibleHint reports this fragment as
        // visible.
        if (!goToTopHandled && event.getIndex() == 4) {
            if (getUserVisibleHint()) {
                goToTopHandled = true;
                activity.onBackPressed();
            }
        }
    }

    /**
     * 按通知id标记为已处理，id为0时刷新列表
     */
    @Subscribe
    public void refreshList(IntHolder holder) {
        // A non-zero id sets isProcess to 1 on the first notice with that id. The adapter is
        // refreshed even when no notice matched.
        int id = holder.getValue();
        if (id != 0) {
            for (Parcelable data : dataList) {
                if (data instanceof NoticeInfo) {
                    NoticeInfo notice = (NoticeInfo) data;
                    if (notice.getId() == id) {
                        notice.setIsProcess(1);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
            return;
        }

        reload();
    }

    /**
     * 刷新草稿箱数量及显示状态
     */
    @Subscribe
    public void refreshNoticeDraftList(Placeholder event) {
        // Draft mode 2 counts every draft and shows the header only outside course mode and when
        // draftControl is not 1. Any other mode leaves out drafts of source type 1000 and shows
        // the header when any remain. Example: 5 drafts with 2 of type 1000 give 5 in mode 2 and 3
        // otherwise; 2 drafts that are both type 1000 hide the header outside mode 2.
        int controlMode = PreferenceUtils.getInt(activity, "controlLetterNoticeDraft", 2);
        List<NoticeInfo> list = draftCache.queryAll();
        if (draftCache != null && list.size() > 0) {
            int approvalNum = 0;
            if (controlMode == 2) {
                if (StringUtils.isEmpty(courseId) && draftControl != 1) {
                    draftsHeader.showContent();
                } else {
                    draftsHeader.hideContent();
                }
                draftsHeader.setNumber("" + list.size());
            } else {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSourceType() == 1000) {
                        approvalNum++;
                    }
                }
                if (list.size() - approvalNum > 0) {
                    draftsHeader.showContent();
                } else {
                    draftsHeader.hideContent();
                }
                draftsHeader.setNumber("" + (list.size() - approvalNum));
            }
        } else {
            draftsHeader.hideContent();
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRecall(final NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            DialogManager.getInstance().addDialog(dialog);
        } else if (notice.getSourceType() == 4000) {//审批-撤回
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            DialogManager.getInstance().addDialog(dialog);
        } else {
            ConfirmDialog dialog = new ConfirmDialog(getActivity());
            dialog.setMessage(getString(R.string.message_notice_recall_message))
                    .setPositiveButton(getString(R.string.message_notice_recall), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            recallNotice(notice);
                        }
                    })
                    .setNegativeButton(getString(R.string.comment_cancle), null);
            dialog.show();
            DialogManager.getInstance().addDialog(dialog);
        }
    }

    @Override
    public void onStick(NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        try {
            loaderManager.destroyLoader(REQUEST_TOP_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.setNoticeTop(activity,
                    notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(REQUEST_TOP_NOTICE, bundle, new TopNoticeLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same checks and loader reset as onStick under REQUEST_CANCEL_TOP; on success the
     * callback reloads the list instead of moving the notice.
     */
    @Override
    public void onUnstick(NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }

        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }

        try {
            loaderManager.destroyLoader(REQUEST_CANCEL_TOP);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.cancelNoticeTop(activity,
                    notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(REQUEST_CANCEL_TOP, bundle, new CancelTopLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the notice, the current keyword and its folder id. The REQUEST_MOVE_NOTICE result
     * updates folder counts and may drop the notice from this list.
     */
    @Override
    public void onMove(NoticeInfo notice) {
        Intent intent = new Intent(activity, MoveNoticeFolderActivity.class);
        intent.putExtra("noticeInfo", notice);
        intent.putExtra("kw", keyword5);
        intent.putExtra("folderId", notice.getFolderId());
        startActivityForResult(intent, REQUEST_MOVE_NOTICE);
    }

    /**
     * Recalls under loader id REQUEST_DELETE_NOTICE, so DeleteNoticeLoaderCallback handles the
     * reply; the network and account checks match onStick.
     */
    public void recallNotice(final NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        try {
            loaderManager.destroyLoader(REQUEST_DELETE_NOTICE);
            reloadView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);

            String url = ApiUrls.recallNotice(activity, notice.getId(), notice.getIdCode());
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            loaderManager.initLoader(REQUEST_DELETE_NOTICE, bundle, new DeleteNoticeLoaderCallback(notice));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends top flag 0 for the folder's uuid. On result 1 the list is reloaded rather than
     * patched; other results show the server's error text.
     */
    @Override
    public void onUnpinFolder(final Folders folder) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        final String url = ApiUrls.updateNoticeFolderTop(activity, folder.getUuid(), "", 0);
        new JsonTask<>(activity, url, Folders.class, new TaskCallbackAdapter() {

            @Override
            public void onPostExecute(Object o) {
                TData data = (TData) o;
                if (data.getResult() == 1) {
                    reload();
                } else {
                    ToastUtils2.showText(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * Sends top flag 1. On success the same folder object is marked top and moved to index 0,
     * ahead of every other item, without a reload.
     */
    @Override
    public void onPinFolder(final Folders folder) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        final String url = ApiUrls.updateNoticeFolderTop(activity, folder.getUuid(), "", 1);
        new JsonTask<>(activity, url, Folders.class, new TaskCallbackAdapter() {

            @Override
            public void onPostExecute(Object o) {
                TData data = (TData) o;
                if (data.getResult() == 1) {
                    folder.setTop(1);
                    dataList.remove(folder);
                    dataList.add(0, folder);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils2.showText(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * The rename comes back under REQUEST_EDIT_FOLDER and is copied onto the folder with the same
     * id.
     */
    @Override
    public void onEditFolder(Folders folders) {
        listView.closeOpenedItems();
        Intent intent = new Intent(getActivity(), NoticeListFolderActivity.class);
        intent.putExtra("noticeFolder", folders);
        startActivityForResult(intent, REQUEST_EDIT_FOLDER);
    }

    /**
     * A null folder is ignored. A folder with a notice count of 0 is deleted without asking; any
     * other folder needs confirmation first.
     */
    @Override
    public void onDeleteFolder(final Folders folder) {
        if (folder == null) return;
        if (folder.getNoticeCount() == 0) {
            deleteFolder(folder);
        } else {
            new ConfirmDialog(activity)
                    .setMessage(getString(R.string.pcenter_folder_delete))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteFolder(folder);
                        }
                    })
                    .show();
        }
    }

    /**
     * On result 1 the folder leaves the list and the folder cache. Its unread count is subtracted
     * through speciesManager even when dataList is null.
     */
    private void deleteFolder(final Folders folder) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        String url = ApiUrls.deleteNoticeFolders(activity, folder.getUuid(), "");

        new JsonTask<>(activity, url, Folders.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                TData data = (TData) o;
                if (data.getResult() == 1) {
                    if (dataList != null) {
                        dataList.remove(folder);
                        adapter.notifyDataSetChanged();
                        folderCache.deleteById("" + folder.getId());
                    }
                    speciesManager.decrementNoRead(3, folder.getNoReadCount());
                } else {
                    ToastUtils2.showText(activity, data.getErrorMsg());
                }
            }
        }).execute();
    }

    /**
     * All three branches show the same confirm dialog, which leads to deleteNotice; there the
     * source type only chooses the fallback toast text.
     */
    @Override
    public void onDelete(final NoticeInfo notice) {
        if (notice.getSourceType() == 1000) {//信件删除
            new ConfirmDialog(activity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    })
                    .show();
        } else if (notice.getSourceType() == 4000) {//审批-删除
            new ConfirmDialog(activity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    })
                    .show();
        } else {
            new ConfirmDialog(activity)
                    .setMessage(getString(R.string.message_notice_delete_message))
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.delete_resource), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteNotice(notice);
                        }
                    })
                    .show();
        }
    }

    /**
     * Loader callback for a recall, bound to the notice that was swiped. On success it sets the
     * notice's status to 1 and copies a non-empty logo from the reply. It then posts a type 3
     * NoticeOperEvent, which this fragment also receives and which moves the notice to the end of
     * dataList. Finally it reloads and shows the server message.
     */
    public final class DeleteNoticeLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public DeleteNoticeLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            // Returns a loader only for the id this callback serves; any other id gets null.
            if (id == REQUEST_DELETE_NOTICE) {
                return new DepDataLoader<>(activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            handleResult(loader, data);
        }

        /**
         * Nothing to release, because the result is not kept after handleResult.
         */
        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            // Destroying the loader first keeps a later recall from being handed this finished
            // result again.
            loaderManager.destroyLoader(REQUEST_DELETE_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                if (dataList != null) {
                    NoticeInfo o = data.getData();
                    notice.setStatus(1);
                    if (o != null && !StringUtils.isEmpty(o.getLogo())) {
                        notice.setLogo(o.getLogo());
                    }
                    adapter.notifyDataSetChanged();
                    EventBus.getDefault().post(new NoticeOperEvent(notice, 3));
                }
                reload();
                ToastUtils2.showText(activity, data.getMsg());
            } else {
                ToastUtils2.showText(activity, data.getErrorMsg());
            }
        }
    }

    /**
     * Deletes through NoticeDeleteTask rather than a loader. On result 1 the notice leaves
     * dataList and the notice cache, an unread-count broadcast goes out, and a type 1 event is
     * posted; the handler in this fragment lowers the folder count. Empty server messages are
     * replaced with local text chosen by source type: 1000, 4000 or any other. When the task
     * returns null, no toast is shown, but the loading view is still hidden.
     */
    public void deleteNotice(final NoticeInfo notice) {
        listView.closeOpenedItems();
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            ToastUtils2.showNoNetwork(activity);
            return;
        }
        if (AccountManager.getInstance().isAccountIncomplete()) {
            AccountManager.getInstance().onLoginCancelled();
            return;
        }
        NoticeDeleteTask task = new NoticeDeleteTask();
        final String url = ApiUrls.deleteNotice(activity, notice.getId());
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object o) {
                super.onPostExecute(o);
                TMsg tMsg = (TMsg) o;
                if (tMsg != null) {
                    String msg;
                    if (tMsg.getResult() == 1) {
                        msg = (String) tMsg.getMsg();
                        if (StringUtils.isEmpty(msg)) {
                            if (notice.getSourceType() == 1000) {
                                msg = "删除信件成功";
                            } else if (notice.getSourceType() == 4000) {
                                msg = "删除审批成功";
                            } else {
                                msg = "删除通知成功";
                            }
                        }
                        if (dataList != null) {
                            dataList.remove(notice);
                            adapter.notifyDataSetChanged();
                        }
                        activity.sendBroadcast(new Intent(AppConfig.ACTION_PREFIX + "updateUnreadMsg"));
                        EventBus.getDefault().post(new NoticeOperEvent(notice, 1));
                        noticeCache.deleteNotice("" + notice.getId());
                    } else {
                        msg = tMsg.getErrorMsg();
                        if (StringUtils.isEmpty(msg)) {
                            if (notice.getSourceType() == 1000) {
                                msg = "删除信件失败";
                            } else if (notice.getSourceType() == 4000) {
                                msg = "删除审批失败";
                            } else {
                                msg = "删除通知失败";
                            }
                        }
                    }
                    ToastUtils2.showText(activity, msg);
                }
                loadingView.setVisibility(View.GONE);
            }
        });
        task.execute(url);
    }

    /**
     * Marks every list notice with the same id as read and copies its read count. Folder rows are
     * checked only when the notice has a folder id, and each matching folder's unread count drops
     * by one per call, so a folder showing 3 goes to 2.
     */
    public void updateReadState(NoticeInfo notice) {
        for (Parcelable data : dataList) {
            if (data instanceof NoticeInfo) {
                NoticeInfo note = (NoticeInfo) data;
                if (note.getId() == notice.getId()) {
                    note.setIsread(1);
                    note.setCount_read(notice.getCount_read());
                }
            } else if (notice.getFolderId() != 0) {
                if (data instanceof Folders) {
                    Folders folder = (Folders) data;
                    if (folder.getId() == notice.getFolderId())
                        folder.setNoReadCount(folder.getNoReadCount() - 1);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * On success the notice is marked top and moved just past the folders. With 3 folders from the
     * last first page and no keyword it lands at index 3; during a search, or before any folders
     * are known, it goes to index 0.
     */
    public final class TopNoticeLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public TopNoticeLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_TOP_NOTICE) {
                return new DepDataLoader<>(activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            loaderManager.destroyLoader(REQUEST_TOP_NOTICE);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                if (dataList != null) {
                    notice.setTop(1);
                    dataList.remove(notice);
                    int folderCount = folders != null && StringUtils.isEmpty(keyword5) ? folders.size() : 0;
                    dataList.add(folderCount, notice);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastUtils2.showText(activity, data.getErrorMsg());
            }
        }
    }

    /**
     * Unpinning moves nothing locally: success reloads, failure shows the server error.
     */
    public final class CancelTopLoaderCallback implements LoaderManager.LoaderCallbacks<TData<NoticeInfo>> {

        private NoticeInfo notice;

        public CancelTopLoaderCallback(NoticeInfo notice) {
            this.notice = notice;
        }

        @Override
        public Loader<TData<NoticeInfo>> onCreateLoader(int id, Bundle args) {
            if (id == REQUEST_CANCEL_TOP) {
                return new DepDataLoader<>(activity, args, NoticeInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            handleResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
        }

        public void handleResult(Loader<TData<NoticeInfo>> loader, TData<NoticeInfo> data) {
            loaderManager.destroyLoader(REQUEST_CANCEL_TOP);
            loadingView.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                reload();
            } else {
                ToastUtils2.showText(activity, data.getErrorMsg());
            }
        }
    }

    /**
     * Required by the folder listener interface; this list takes no action on a selection.
     */
    @Override
    public void onFolderSelected(Folders folders) {
    }

    /**
     * Results are told apart by request code. For detail, folder list, batch edit, move, edit
     * folder and draft list, only RESULT_OK is acted on; create-notice and sent-list results are
     * handled for any result code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTICE_DETAIL && resultCode == Activity.RESULT_OK) {
            // The returned notice replaces the item with the same id at the same index, so it
            // keeps its place in the list.
            NoticeInfo notice = data.getParcelableExtra("notice");
            if (notice != null) {
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof NoticeInfo && ((NoticeInfo) item).getId() == notice.getId()) {
                        dataList.remove(i);
                        dataList.add(i, notice);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else if (requestCode == REQUEST_FOLDER_LIST && resultCode == Activity.RESULT_OK) {
            // The new folder goes before the first unpinned folder, or before the first notice if
            // that comes first, and is appended when neither exists. Example: [pinned A, unpinned
            // B, notice N] puts it at index 1; [pinned A, notice N] at index 1; [pinned A] at the
            // end.
            boolean isAdd = false;
            Folders folders = data.getParcelableExtra("folders");
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof Folders) {
                    if (((Folders) item).getTop() == 0) {
                        dataList.add(i, folders);
                        adapter.notifyDataSetChanged();
                        isAdd = true;
                        break;
                    }
                } else if (item instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    adapter.notifyDataSetChanged();
                    isAdd = true;
                    break;
                }
            }
            if (!isAdd) {
                dataList.add(folders);
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_BATCH_EDIT && resultCode == Activity.RESULT_OK) {
            // isRefreshed is read with a default of 2, so the list reloads unless the batch screen
            // stored some other value.
            int refreshflag = PreferenceUtils.getInt(activity, "isRefreshed", 2);
            if (refreshflag == 2) {
                reload();
            }
        } else if (requestCode == REQUEST_MOVE_NOTICE) {// 移动通知界面返回
            if (resultCode == Activity.RESULT_OK) {
                // The result must carry folder whenever it carries noticeInfo, because folder is
                // dereferenced for each folder row in the loop below.
                Bundle bundle = data.getExtras();
                int selectedFolderId = bundle.getInt("folderId");
                NoticeInfo moveNotice = (NoticeInfo) data.getParcelableExtra("noticeInfo");
                Folders selectFolder = (Folders) data.getParcelableExtra("folder");
                if (moveNotice != null) {
                    for (int i = 0; i < dataList.size(); i++) {
                        Parcelable item = dataList.get(i);
                        if (item instanceof Folders) {
                            Folders folder = (Folders) item;
                            // The target folder takes the notice count the move screen returns,
                            // and takes the returned unread count only when the moved notice was
                            // unread.
                            if (selectFolder.getId() == folder.getId()) {
                                folder.setNoticeCount(selectFolder.getNoticeCount());
                                if (moveNotice.getIsread() == 0) {
                                    folder.setNoReadCount(selectFolder.getNoReadCount());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        } else if (item instanceof NoticeInfo) {
                            if (((NoticeInfo) item).getId() == moveNotice.getId() && StringUtils.isEmpty(keyword5)) {// 消息有其他消息夹移入全部列表时还停留在原来的全部列表需要删除
                                // Removing by index and breaking at once keeps the index loop from
                                // skipping the item that shifts into position i.
                                dataList.remove(i);
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    // The moved notice is saved to the notice cache whether or not it was found in
                    // the list.
                    noticeCache.saveNotice(moveNotice);
                }
            }
        } else if (requestCode == REQUEST_EDIT_FOLDER) {// 协同消息列表编辑界面
            if (resultCode == Activity.RESULT_OK) {
                // Only the folder name is copied; every folder row with a matching id is checked.
                Folders folders = data.getParcelableExtra("folders");
                for (int i = 0; i < dataList.size(); i++) {
                    Parcelable item = dataList.get(i);
                    if (item instanceof Folders) {
                        Folders folder = (Folders) item;
                        if (folders.getId() == folder.getId()) {
                            folder.setFolderName(folders.getFolderName());
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_DRAFT_LIST && resultCode == Activity.RESULT_OK) {
            // Same draft count as refreshNoticeDraftList, except that in mode 2 the header is
            // shown regardless of course mode or draftControl.
            int controlMode = PreferenceUtils.getInt(activity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftCache.queryAll();
            if (draftCache != null && list.size() > 0) {
                int approvalNum = 0;
                if (controlMode == 2) {
                    draftsHeader.showContent();
                    draftsHeader.setNumber("" + list.size());
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getSourceType() == 1000) {
                            approvalNum++;
                        }
                    }
                    if (list.size() - approvalNum > 0) {
                        draftsHeader.showContent();
                    } else {
                        draftsHeader.hideContent();
                    }
                    draftsHeader.setNumber("" + (list.size() - approvalNum));
                }
            } else {
                draftsHeader.hideContent();
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CREATE_NOTICE) {
            // Repeats the refreshNoticeDraftList rule, so the drafts header matches the draft
            // store after the create screen closes.
            int controlMode = PreferenceUtils.getInt(activity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftCache.queryAll();
            if (draftCache != null && list.size() > 0) {
                int approvalNum = 0;
                if (controlMode == 2) {
                    if (StringUtils.isEmpty(courseId) && draftControl != 1) {
                        draftsHeader.showContent();
                    } else {
                        draftsHeader.hideContent();
                    }
                    draftsHeader.setNumber("" + list.size());
                } else {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getSourceType() == 1000) {
                            approvalNum++;
                        }
                    }
                    if (list.size() - approvalNum > 0) {
                        draftsHeader.showContent();
                    } else {
                        draftsHeader.hideContent();
                    }
                    draftsHeader.setNumber("" + (list.size() - approvalNum));
                }
            } else {
                draftsHeader.hideContent();
            }
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SEND_NOTICE) {//发件箱返回，重置状态值
            // Leaving the sent list resets sendNoticeId to 0, so a cached first page can include
            // folders again.
            PreferenceUtils.putInt(activity, "sendNoticeId", 0);
        }
    }

    /**
     * Turns the server's TNoticeData into the TDataListLastId wrapper the base list expects, or on
     * failure rebuilds a page from the caches. On success the page holds folders (first page with
     * no keyword only), then pinned notices, then regular notices, and copies of the notices are
     * written to the notice cache. On failure the cache is used unless listType is CODE_32, both
     * caches are null, or the cache holds no folders and no sent notices for this lastId.
     */
    @Override
    public void parseResult(Result result) {
        DataParser.parseObject(getActivity(), result, TNoticeData.class);
        TDataListLastId<Parcelable> listLastId = new TDataListLastId<>();
        if (result.getStatus() == 1) {
            TNoticeData data = (TNoticeData) result.getData();
            // The result's data is replaced with the wrapper before anything is added, so the base
            // class reads idList from it.
            result.setData(listLastId);
            TListLastId idList = new TListLastId();
            listLastId.setData(idList);
            // An empty lastId marks the first page; only then are folders taken and the my-sent
            // header updated.
            if (StringUtils.isEmpty(lastId)) {
                folders = data.getFolders();
                // 只有加载第一页且不是搜索时才加入消息夹
                if (folders != null && StringUtils.isEmpty(keyword5)) {
                    appendFolders(folders, idList);
                    folderCache.saveAll(folders);
                }

                NoticeInfo sendInfo = data.getMySendNotice();
                // mySendFilter 1, set when a search URL is built, keeps the header hidden.
                if (sendInfo != null && mySendFilter != 1) {
                    mySendHeader.showContent();
                    int count = data.getMySendNoticeCount();
                    String sendString = TimeFormatUtil.formatTime(sendInfo.getInsertTime(), getContext());
                    if (count > 0) {
                        // Counts above 10000 are capped in the label: 9876 shows 9876 and 12345
                        // shows 10000+. With a count of 0, the header shows the formatted time of
                        // the latest sent notice and hides the next icon.
                        String number = count <= 10000 ? ("" + count) : "10000+";
                        mySendHeader.setTvTime(number);
                        mySendHeader.showNextIcon();
                    } else {
                        mySendHeader.setTvTime(sendString);
                        mySendHeader.hideNextIcon();
                    }
                    // Both values are saved so the cache fallback below can redraw the header
                    // without the server.
                    PreferenceUtils.putInt(activity, "sendNoticeCount", count);
                    PreferenceUtils.putString(activity, "SendNoticeTime", sendString);
                } else {
                    mySendHeader.hideContent();
                }
            }

            int controlMode = PreferenceUtils.getInt(activity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftCache.queryAll();
            // In mode 2 only the number is updated and visibility is left as it was; other modes
            // also set visibility from the drafts not of type 1000.
            if (controlMode == 2) {
                draftsHeader.setNumber("" + list.size());
            } else {
                int approvalNum = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSourceType() == 1000) {
                        approvalNum++;
                    }
                }
                if (list.size() - approvalNum > 0) {
                    draftsHeader.showContent();
                } else {
                    draftsHeader.hideContent();
                }
                draftsHeader.setNumber("" + (list.size() - approvalNum));
            }
            List<NoticeInfo> topNotices = data.getTopNotices();
            // appendTopNotices sets top=1 on the server objects themselves before adding them to
            // the page.
            appendTopNotices(topNotices, idList);
            if (topNotices != null) {
                // The cache gets fresh copies with the recipient list serialized to a JSON string
                // in toNamesStr, which the cache fallback parses back into a list; null entries
                // are skipped.
                List<NoticeInfo> noticeList = new ArrayList<>();
                for (NoticeInfo source : topNotices) {
                    if (source != null) {
                        NoticeInfo notice = new NoticeInfo();
                        Gson gson = GsonProvider.getGson();
                        List<String> to_names = source.getToNames();
                        // With a non-null Gson the instanceof test is true, so serialization goes
                        // through NBSGsonInstrumentation.toJson.
                        String json = !(gson instanceof Gson) ? gson.toJson(to_names) : NBSGsonInstrumentation.toJson(gson, to_names);
                        notice.setToNamesStr(json);
                        notice.setId(source.getId());
                        notice.setLogo(source.getLogo());
                        notice.setTitle(source.getTitle());
                        notice.setContent(source.getContent());
                        notice.setCreaterPuid(source.getCreaterPuid());
                        notice.setCreaterName(source.getCreaterName());
                        notice.setInsertTime(source.getInsertTime());
                        notice.setSourceType(source.getSourceType());
                        notice.setIdCode(source.getIdCode());
                        notice.setSend_sign(source.getSend_sign());
                        notice.setTop(source.getTop());
                        notice.setIsread(source.getIsread());
                        notice.setCount_read(source.getCount_read());
                        notice.setCount_all(source.getCount_all());
                        notice.setFolderId(source.getFolderId());
                        notice.setLetterMode(source.getLetterMode());
                        noticeList.add(notice);
                    }
                }
                //存入信件、审批、通知
                noticeCache.saveNotices(noticeList);
            }

            Notices notices = data.getNotices();
            if (notices != null) {
                List<NoticeInfo> notifyList = notices.getList();
                // lastGetId becomes the paging cursor for the next request, and is set even when
                // the list itself is null.
                idList.setLastValue("" + notices.getLastGetId());
                appendNotices(notifyList, idList);
                if (notifyList != null) {
                    List<NoticeInfo> saveNotifyList = new ArrayList<>();
                    for (NoticeInfo source : notifyList) {
                        if (source != null) {
                            NoticeInfo notice1 = new NoticeInfo();
                            Gson gson = GsonProvider.getGson();
                            List<String> to_names = source.getToNames();
                            String json = !(gson instanceof Gson) ? gson.toJson(to_names) : NBSGsonInstrumentation.toJson(gson, to_names);
                            notice1.setToNamesStr(json);
                            notice1.setId(source.getId());
                            notice1.setLogo(source.getLogo());
                            notice1.setTitle(source.getTitle());
                            notice1.setContent(source.getContent());
                            notice1.setCreaterPuid(source.getCreaterPuid());
                            notice1.setCreaterName(source.getCreaterName());
                            notice1.setInsertTime(source.getInsertTime());
                            notice1.setSourceType(source.getSourceType());
                            notice1.setIdCode(source.getIdCode());
                            notice1.setSend_sign(source.getSend_sign());
                            notice1.setTop(source.getTop());
                            notice1.setIsread(source.getIsread());
                            notice1.setCount_read(source.getCount_read());
                            notice1.setCount_all(source.getCount_all());
                            notice1.setFolderId(source.getFolderId());
                            notice1.setLetterMode(source.getLetterMode());
                            saveNotifyList.add(notice1);
                        }
                    }
                    //存入信件、审批、通知
                    noticeCache.saveNotices(saveNotifyList);
                }

            }
            // When dataList is empty at this point, the load error is raised with the server
            // message and the empty tip is chosen by isShow, or the no-search-result text is used
            // when a keyword is set; the result still ends up marked 1.
            if (dataList.isEmpty()) {
                onLoadError(result.getMessage());
                if (StringUtils.isEmpty(keyword5)) {
                    if (isShow == 0) {
                        noDataTipView.setTipText("暂无内容");
                    } else if (isShow == 1) {
                        noDataTipView.setTipText("暂无通知");
                    } else if (isShow == 2) {
                        noDataTipView.setTipText("暂无信件");
                    } else if (isShow == 3) {
                        noDataTipView.setTipText("暂无审批");
                    } else if (isShow == 4) {
                        noDataTipView.setTipText("暂无未读");
                    }
                } else {
                    noDataTipView.setTipText(getString(R.string.common_no_search_result));
                }
            }
            listLastId.setResult(1);
        } else if (listType == CommonCodes.CODE_32) {
            listLastId.setResult(0);
        } else if (folderCache == null && noticeCache == null) {
            listLastId.setResult(0);
        } else if (folderCache.listAll() != null && folderCache.listAll().size() != 0
                || noticeCache.loadSentNotices(lastId) != null && noticeCache.loadSentNotices(lastId).size() != 0) {
            // Builds a page from the cache when it holds folders or sent notices for this lastId;
            // otherwise the result is left as the server returned it.
            List<Parcelable> notices = new ArrayList<>();
            List<NoticeInfo> noticeList = null;//内容
            final List<Folders> mFolderList = folderCache.listAll();
            sendNoticeId = PreferenceUtils.getInt(activity, "sendNoticeId", 0);
            // Cached folders lead the page only on the first page, with no folder selected,
            // sendNoticeId 0 and no keyword.
            if (StringUtils.isEmpty(lastId) && topFolderMode == 0 && sendNoticeId == 0 && StringUtils.isEmpty(keyword5)) {
                notices.addAll(mFolderList);
            }

            // isShow decides which cache query fills the page. 0 chooses by selected folder,
            // received notices or sent notices; 1 to 3 load sent notices of source type 0, 1000
            // and 4000; 4 loads unread notices; 10 loads received notices or runs a search. Any
            // other value leaves noticeList null, so only folders are returned.
            if (isShow == 0) {
                if (topFolderMode != 0) {// 当前显示的是消息夹
                    mySendHeader.hideContent();
                    noticeList = noticeCache.loadByFolder(lastId, topFolderMode);
                } else if (sendNoticeId == 1) {
                    mySendHeader.hideContent();
                    if (StringUtils.isEmpty(keyword5)) {
                        noticeList = noticeCache.loadReceivedNotices(lastId);
                    } else {
                        noticeList = noticeCache.searchNotices(keyword5, "1", lastId);
                    }
                    // Received notices keep their recipients as JSON in toNamesStr. Each is parsed
                    // back into toNames, and the list is then refilled in place from its copy.
                    if (noticeList != null) {
                        List<NoticeInfo> noticeInfoList = new ArrayList<>();
                        noticeInfoList.addAll(noticeList);
                        for (NoticeInfo noticeInfo : noticeInfoList) {
                            if (noticeInfo != null) {
                                Type typeOfT = new TypeToken<ArrayList<String>>() {
                                }.getType();
                                Gson gson = GsonProvider.getGson();
                                String from = noticeInfo.getToNamesStr();
                                List<String> stringList = (List<String>) (!(gson instanceof Gson) ? gson.fromJson(from, typeOfT) : NBSGsonInstrumentation.fromJson(gson, from, typeOfT));
                                noticeInfo.setToNames(stringList);
                            }
                        }
                        noticeList.clear();
                        noticeList.addAll(noticeInfoList);
                    }
                } else {
                    if (StringUtils.isEmpty(keyword5)) {
                        noticeList = noticeCache.loadSentNotices(lastId);
                    } else {
                        noticeList = noticeCache.searchNotices(keyword5, "0", lastId);
                    }
                }
            } else if (isShow == 1) {
                noticeList = noticeCache.loadSentBySourceType(lastId, 0);
            } else if (isShow == 2) {
                noticeList = noticeCache.loadSentBySourceType(lastId, 1000);
            } else if (isShow == 3) {
                noticeList = noticeCache.loadSentBySourceType(lastId, 4000);
            } else if (isShow == 4) {
                noticeList = noticeCache.loadByReadState(lastId, 0);
            } else if (isShow == 10) {
                mySendHeader.hideContent();
                if (StringUtils.isEmpty(keyword5)) {
                    noticeList = noticeCache.loadReceivedNotices(lastId);
                } else if (topFolderMode != 0) {
                    noticeList = noticeCache.searchNotices(keyword5, "0", lastId);
                } else {
                    noticeList = noticeCache.searchNotices(keyword5, "1", lastId);
                }
            }
            if (noticeList != null) {
                notices.addAll(noticeList);
            }
            // The cursor is the id of the last cached notice; for example, notices with ids 50, 42
            // and 37 give 37. With no notices, the cursor stays unset.
            TListLastId<Parcelable> last = new TListLastId<>();
            List<Parcelable> lists = last.getList();
            if (lists == null) {
                lists = new ArrayList<>();
                last.setList(lists);
            }
            if (noticeList != null && noticeList.size() != 0) {
                last.setLastValue("" + noticeList.get(noticeList.size() - 1).getId());
            }
            lists.addAll(notices);
            listLastId.setData(last);
            result.setData(listLastId);
            // Status 1 makes the base class treat cached data like a server page.
            result.setStatus(1);

            // Redraws the my-sent header from the values saved on the last successful first page:
            // 10000 still shows as 10000, and anything higher as 10000+.
            int count = PreferenceUtils.getInt(activity, "sendNoticeCount", 0);
            String time = PreferenceUtils.getString(activity, "SendNoticeTime", "");
            if (count > 0) {
                String number = count > 10000 ? "10000+" : ("" + count);
                mySendHeader.setTvTime(number);
                mySendHeader.showNextIcon();
            } else {
                mySendHeader.setTvTime(time);
                mySendHeader.hideNextIcon();
            }

            // Uses the same drafts header rule as the success path.
            int controlMode = PreferenceUtils.getInt(activity, "controlLetterNoticeDraft", 2);
            List<NoticeInfo> list = draftCache.queryAll();
            if (controlMode == 2) {
                draftsHeader.setNumber("" + list.size());
            } else {
                int appNum = 0;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).getSourceType() == 1000) {
                        appNum++;
                    }
                }
                if (list.size() - appNum > 0) {
                    draftsHeader.showContent();
                } else {
                    draftsHeader.hideContent();
                }
                draftsHeader.setNumber("" + (list.size() - appNum));
            }
        }
    }

    /**
     * Null lists are ignored; otherwise the notices are added in server order after whatever the
     * page already holds.
     */
    public void appendNotices(List<NoticeInfo> notices, TListLastId<Parcelable> idList) {
        if (notices == null) return;
        appendToList(notices, idList);
    }

    /**
     * Null lists are ignored; otherwise the folders are added first on a first page, because
     * parseResult calls this before the notice appends.
     */
    public void appendFolders(List<Folders> folders, TListLastId<Parcelable> idList) {
        if (folders == null) return;
        appendToList(folders, idList);
    }

    /**
     * Marks each pinned notice top=1 on the passed objects before appending, so those rows carry
     * the pinned flag whatever the server sent.
     */
    public void appendTopNotices(List<NoticeInfo> notices, TListLastId<Parcelable> idList) {
        if (notices == null) return;
        for (int i = 0; i < notices.size(); i++) {
            notices.get(i).setTop(1);
        }
        appendToList(notices, idList);
    }


    /**
     * Creates the page list on first use, then adds the items in order. The calls in parseResult
     * run folders, pinned notices, then notices, which fixes their order in the page.
     */
    public void appendToList(List<? extends Parcelable> data, TListLastId<Parcelable> idList) {
        List<Parcelable> list = idList.getList();
        if (list == null) {
            list = new ArrayList<>();
            idList.setList(list);
        }
        list.addAll(data);
    }

    /**
     * The keyword is stored first so that buildUrl, which reads keyword5, sees it on any request
     * made from the base search.
     */
    @Override
    public void search(String kw) {
        keyword5 = kw;
        super.search(kw);

    }

    /**
     * Course mode builds course URLs with the course id behind a prefix chosen by mirrorFlag.
     * Otherwise a non-null keyword, even an empty one, gives the full search URL with filters
     * fixed per isShow. With no keyword, the plain list URL is built from sendStatus and the
     * current filters.
     */
    @Override
    protected String buildUrl(String lastId, int fid) {
        String url;
        if (!StringUtils.isEmpty(courseId)) {
            String cid = mirrorFlag == 1 ? "fyjxcourseId" + courseId : "courseId" + courseId;
            if (!StringUtils.isEmpty(keyword5)) {
                url = ApiUrls.myNoticesV2ByLastId(activity, null, 10, keyword5, cid,
                        30, null, 0, fid, lastId);
            } else {

                // Course lists without a keyword pass "1" when a class list was given and "2" when
                // it is null.
                url = ApiUrls.myNoticesV2(activity, clazzList != null ? "1" : "2", cid, lastId, fid);
            }
        } else {
            // Search mode also hides both headers and sets mySendFilter, so later first pages keep
            // the my-sent header hidden.
            if (keyword5 != null) {
                if (isShow == 0) {
                    if (!StringUtils.isEmpty(courseId)) {
                        readFilter = null;
                        publishStatus = "2";
                    } else {
                        readFilter = null;
                        publishStatus = "2";
                    }
                } else if (isShow == 1) {
                    readFilter = null;
                    publishStatus = "2";
                    sourceTypeFilter = "0";
                } else if (isShow == 2) {
                    readFilter = null;
                    publishStatus = "2";
                    sourceTypeFilter = "1000";
                } else if (isShow == 3) {
                    readFilter = null;
                    publishStatus = "2";
                    sourceTypeFilter = "4000";
                } else if (isShow == 4) {
                    readFilter = "0";
                    publishStatus = "2";
                }
                mySendHeader.hideContent();
                draftsHeader.hideContent();
                mySendFilter = 1;
                url = ApiUrls.myNoticesV2Full(activity, publishStatus, 10,
                        keyword5, tag, 30, null,
                        0, fid, lastId, readFilter, sourceTypeFilter, sortType);
            } else {
                url = ApiUrls.getMyNoticesV2(activity, lastId,
                        sendStatus, sourceTypeFilter, sortType, 0, fid, readFilter);
            }
        }

        return url;
    }

    /**
     * 监听新建消息夹消息
     */
    @Subscribe
    public void onCreateNoticeFolder(FoldersHolder holder) {
        // Only the full list (topFolderMode 0) takes new folders, and a folder already present by
        // equals is not added a second time.
        if (topFolderMode != 0) {
            return;
        }
        Folders folders = holder.getFolders();
        // The folder goes before the first unpinned folder or the first notice. Unlike the
        // activity-result path, nothing is added to an empty list.
        if (!dataList.contains(folders)) {
            for (int i = 0; i < dataList.size(); i++) {
                Parcelable item = dataList.get(i);
                if (item instanceof Folders) {
                    if (((Folders) item).getTop() == 0) {
                        dataList.add(i, folders);
                        break;
                    }
                } else if (item instanceof NoticeInfo) {
                    dataList.add(i, folders);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notice_list;
    }

    /**
     * Returning false leaves back handling to the host.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }
}
