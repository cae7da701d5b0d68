/*
 * Builds and shows the messages list (conversation rows, folder entries and, in search mode,
 * matching contacts), and routes taps, swipes and long presses to other screens or to read, delete
 * and pin actions. Each load is an AsyncTask on a single-thread executor. It fills
 * allConversations off the main thread, then copies it into conversationList, which the adapter
 * shows. loadingFlag and lastRefreshTime hold back calls that come too close together. EventBus
 * events and uiHandler messages 1 (reload) and 2 (redraw) turn outside changes into loads. A
 * non-null searchListener, set through setCallback before the view is built, switches on search
 * mode with paged server contacts.
 */
package com.elnoren.mobile.chat.ui;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.util.ViewFinder;
import com.elnoren.core.widget.CircleProgressBar;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.email.activity.EmailPullHomeActivity;
import com.elnoren.email.utils.EmailManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.ActivityLauncher;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.MessageSpecies;
import com.elnoren.mobile.chat.bean.ConversationFolder;
import com.elnoren.mobile.chat.dao.MessageFileInfoDao;
import com.elnoren.mobile.chat.event.ConversationInfoUpdateEvent;
import com.elnoren.mobile.chat.event.ConversationUpdateEvent;
import com.elnoren.mobile.chat.event.FolderCacheRegistry;
import com.elnoren.mobile.chat.event.MessageIconDoubleClickEvent;
import com.elnoren.mobile.chat.event.NumberHolder;
import com.elnoren.mobile.chat.event.PersonLoadedEvent;
import com.elnoren.mobile.chat.manager.ChatConnectManager;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.manager.ConversationManager;
import com.elnoren.mobile.chat.manager.GroupListManager;
import com.elnoren.mobile.chat.manager.MessageSpeciesManager;
import com.elnoren.mobile.chat.manager.NoticeSendAuthManager;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.fanya.ui.HomeworkListActivity;
import com.elnoren.mobile.fanya.ui.HomeworkListType;
import com.elnoren.mobile.fanya.ui.TaskListType;
import com.elnoren.mobile.group.ui.AtMeActivity;
import com.elnoren.mobile.group.ui.CommentValidateMsgActivity;
import com.elnoren.mobile.group.ui.GroupMessageActivity;
import com.elnoren.mobile.group.ui.ReplyMeAndMyReplyActivity;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.main.NightModeHelper;
import com.elnoren.mobile.mobileoa.approval.ApprovalFragment;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.reminder.activity.RemindBoxActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.ContactsFragment2;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.gartetor.AppConfig;
import com.gartetor.loader.DataListLoader;
import com.gartetor.task.AsyncTaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.FragmentTabHost;
import com.gartetor.widget.PullToRefreshAndLoadListView;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeListView;
import com.gartetor.widget.SwipeListView2;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationListFragment extends ChildFragment
        implements View.OnClickListener, BaseConversationAdapter.OnConversationClickListener,
        NightModeHelper.NightModeListener, SearchFragment, FragmentTabHost.OnTabVisibilityListener {
    public static final String EXTRA_FROM = "from";
    public static final int SOURCE_MAIN = 1;
    public static final int REQUEST_CODE_COMMENT = 0xFF13;
    /**
     * CONTACT_LOADER_ID is the one loader id used for server contact pages. CONTACT_PAGE_SIZE is
     * the number of rows asked for per page, and loadContactPage also uses it to work out the next
     * page number.
     */
    private static final int CONTACT_LOADER_ID = 79;
    private static final int CONTACT_PAGE_SIZE = 20;
    /**
     * 滚动距离超过此阀值显示置顶按钮
     */
    private static final int SCROLL_THRESHOLD = 30;

    /**
     * sBackgroundExecutor runs work that nothing waits on: the attach-time file-info preload and
     * the two folder read-marking tasks. sSingleExecutor runs every conversation load one after
     * another, so two loads never rebuild allConversations at the same time.
     */
    private static Executor sBackgroundExecutor = ExecutorFactory.newThreadPool(3, 3, 6);
    private static Executor sSingleExecutor = ExecutorFactory.newSingleThreadExecutor();

    public static int sDisplayMode = 2;

    protected static final int TYPE_CONTACT = 1;
    protected static final int TYPE_GROUP = 2;

    //搜索
    private static Executor sContactExecutor = ExecutorFactory.newFixedThreadPool(16);
    /**
     * Non-null only after setCallback, and it switches the fragment into search mode. initViews
     * and onActivityCreated read it while building the views, so it has to be set before the view
     * is created.
     */
    protected SearchCallback searchListener;
    /**
     * Contacts for the current search keyword. search() replaces the local matches, and
     * mergeSearchContacts appends server pages. loadConversations copies it before going to the
     * background, because both of those writers change it on the main thread.
     */
    protected List<ContactPersonInfo> searchContacts = new ArrayList<>();

    /**
     * These are the request codes onActivityResult answers: REQUEST_SORT only triggers a redraw,
     * and REQUEST_EDIT moves a row into or out of a folder.
     */
    public static final int REQUEST_SORT = 3; //置顶
    public static final int REQUEST_EDIT = 4; //编辑
    protected FragmentActivity activity;
    protected View topBarView;
    protected SwipeListView2 listView;  // 聊天列表
    protected ViewGroup noListTipLayout;
    protected TextView noDataArrow;
    protected TextView noDataTipText;
    protected TextView titleText;      // 顶部标题文字
    protected Button leftButton, rightButton;
    protected View loadingView, loadingView2;    // 加载中视图
    private TextView loadingText;
    protected CircleProgressBar titleProgressBar;
    protected BaseConversationAdapter conversationAdapter;    // 会话数据适配器
    /**
     * The list the adapter was built with. After onActivityCreated it is only cleared and refilled
     * in place on the main thread, never reassigned.
     */
    protected List<ConversationInfo> conversationList;    //显示的会话列表
    /**
     * Each load's background step rebuilds this as a new synchronized list. It holds the merged
     * rows before they are copied into conversationList, and buildContactConversations and
     * addConversationToTop read or change it.
     */
    protected List<ConversationInfo> allConversations; //所有聊天列表（聊天+联系人）
    protected String searchKeyword;
    private ImageView toTopButton;

    /**
     * Any arguments passed here make onActivityCreated hide the top bar, because it hides the bar
     * whenever getArguments() is non-null.
     */
    public static ConversationListFragment newInstance(Bundle args) {
        ConversationListFragment fragment = new ConversationListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The managers, loader and uiHandler created here are used by onCreateView, onActivityCreated
     * and every load, so they must exist before the view is built.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
        loaderManager = getLoaderManager();
        contactManager = ContactPersonInfoDao.getInstance(activity);
        conversationManager = ConversationManager.getInstance(activity);
        messageManager = new MessageSpeciesManager(activity);
        conversationLoader = new ContactInfoLoader(getContext());
        initFolderManager();

        // 清除通知栏中的所有通知
        NotificationManager nm = (NotificationManager) this.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, and it does so on each attach.
        nm.cancelAll();

        // Built on the attaching thread. what 1 reloads the list and what 2 only redraws rows.
        // Senders remove any pending message of the same kind first, so a burst of requests
        // collapses into one run.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (isFinishing()) {
                    return;
                }
                if (msg.what == 1) {
                    refreshConversations();
                } else if (msg.what == 2) {
                    refreshAdapter();
                }
            }
        };
        // Registered here and unregistered in onDetach, so the subscribers below can fire before
        // the view exists. loadConversations returns early while listView is null.
        EventBus.getDefault().register(this);
        preloadConversations();
    }

    /**
     * Protected so a subclass can swap in its own folder setup. refreshAll repeats the same two
     * calls if ConversationFolderManager.instance has become null.
     */
    protected void initFolderManager() {
        folderManager = ConversationFolderManager.getInstance(activity);
        folderManager.loadFolders();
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
    public void onDetach() {
        super.onDetach();
        // Clears the load task that doInBackground registered with the manager, then undoes the
        // attach-time EventBus registration and releases the loader.
        conversationManager.setLoadTask((AsyncTask) null);
        EventBus.getDefault().unregister(this);
        conversationLoader.release();
    }

    /**
     * POSTING mode runs this on whatever thread posted the event, so the reload is posted to
     * uiHandler. Priority 10 runs it before default-priority subscribers. EventBus allows
     * cancelEventDelivery only from POSTING handlers, and outside search mode it stops
     * lower-priority subscribers from receiving the event. The try block logs anything the call
     * throws.
     */
    @Subscribe(priority = 10, threadMode = ThreadMode.POSTING)
    public void updateConversation(ConversationUpdateEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                refreshConversations();
            }
        });

        if (searchListener == null) {
            // 非搜索模式下取消事件继续分发
            try {
                EventBus.getDefault().cancelEventDelivery(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The groups (or message tips) fetched for the list's rows are in: the list is built again, showing them. */
    @Subscribe
    public void onConversationListChanged(com.elnoren.mobile.chat.event.ConversationListChangedEvent event) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    refreshConversations();
                }
            }
        });
    }

    /**
     * removeMessages followed by sendEmptyMessage collapses several PersonLoadedEvent posts that
     * arrive together into one pending reload.
     */
    @Subscribe
    public void onLoadPersonFinished(PersonLoadedEvent event) {
        uiHandler.removeMessages(1);
        uiHandler.sendEmptyMessage(1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // searchBar must be inflated before initViews, which sets its click listener and theme.
        // The footer is inflated afterwards; refreshAll attaches it only in search mode.
        View contentView = inflater.inflate(R.layout.fragment_message_merge, null);
        searchBar = (SearchBar) inflater.inflate(R.layout.search_bar_normal, null);
        searchBar.setMode(NightModeHelper.getThemeMode());
        initViews(contentView);
        footerView = inflater.inflate(R.layout.item_footer_conversation_search, null);
        loadMoreView = footerView.findViewById(R.id.vSearchMore);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here because the adapter built a few lines below wraps this instance.
        conversationList = new ArrayList<>();

        if (getArguments() != null) {
            topBarView.setVisibility(View.GONE);
        }

        // Only the normal list gets the search-bar and contacts headers, the long-press handling,
        // the scroll-to-top button and the loading overlay. Search results get none of these.
        if (searchListener == null) {
            // 添加搜索框
            addSearchBarHeader();
            initHeaderView(LayoutInflater.from(activity).inflate(R.layout.header_common_use2, null));
        }

        conversationAdapter = new BaseConversationAdapter(activity, conversationList);
        conversationAdapter.setOnConversationClickListener(this);
        conversationAdapter.setContactInfoLoader(conversationLoader);
        if (searchListener != null) {
            conversationAdapter.setSearchMode(true);
        }
        listView.setAdapter(conversationAdapter);
        // Positions count header views. Headers added with addHeaderView(view) carry null data, so
        // taps on them fail the null check and do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ConversationInfo conversationInfo = (ConversationInfo) adapterView.getItemAtPosition(position);
                if (conversationInfo != null) {
                    onConversationClick(conversationInfo);
                }
            }
        });

        // Keeps whatever long-click listener the list already has, so a long press not handled
        // below can still reach it.
        final AdapterView.OnItemLongClickListener originalLongClickListener = listView.getOnItemLongClickListener();
        if (searchListener == null) {

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                    ConversationInfo conversationInfo = (ConversationInfo) adapterView.getItemAtPosition(position);
                    if (conversationInfo != null) {
                        // In this class openBatchEdit always launches batch edit and returns true.
                        // Only a subclass that returns false reaches the pinned-row branch
                        // (getTop() >= 0) and then the earlier listener.
                        if (openBatchEdit()) {
                            return true;
                        } else if (conversationInfo.getTop() >= 0) { //置顶会话进入排序界面
                            openTopConversations();
                            return true;
                        }
                        return originalLongClickListener != null ? originalLongClickListener.onItemLongClick(adapterView, view, position, id) : false;
                    }
                    return false;
                }
            });
            listView.setOpenLongClickMod(true);
            listView.setHasMoreData(true);
            listView.updateFooter(true, null);

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // firstVisibleItem includes header rows. The button shows once more than
                    // SCROLL_THRESHOLD (30) rows are above the screen, so it shows at 31 but not
                    // at 30.
                    if (firstVisibleItem > SCROLL_THRESHOLD) {
                        toTopButton.setVisibility(View.VISIBLE);
                    } else {
                        toTopButton.setVisibility(View.GONE);
                    }
                }
            });
        }
        topBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollToPosition(0);
            }
        });

        if (searchListener == null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // The receiving-data title stays until the first load's onPostExecute sets the normal
        // title and hides the title progress bar.
        titleText.setText(R.string.message_receive_data_message);

        conversationManager.clearCache();

        NoticeSendAuthManager.getInstance(activity).checkAuth();
    }

    protected void addHeaderView(View view) {
        listView.addHeaderView(view);
    }

    /**
     * Fills in and adds the contacts entry header of the home list; a folder's list adds none.
     */
    protected void initHeaderView(View contactLayout) {
        ((TextView) contactLayout.findViewById(R.id.tv_content))
                .setText(getString(R.string.message_contact));
        ((CircleImageView) contactLayout.findViewById(R.id.iv_icon))
                .setImageResource(R.drawable.ic_message_contact);
        contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContacts();
            }
        });
        addHeaderView(contactLayout);
    }

    /**
     * Whether this is the messages tab's own list, whose unread total and folder contents the
     * rest of the app hears; a folder's list (FolderDetailFragment) is not.
     */
    protected boolean isHomeList() {
        return true;
    }

    /**
     * 添加和搜索相关的控件
     */
    protected void addSearchBarHeader() {
        searchBar.setSearchText(getString(R.string.pcenter_message_search));
        listView.addHeaderView(searchBar);
    }

    /**
     * 跳转置顶界面
     */
    private void openTopConversations() {
        // Walks a copy of conversationList and hands only pinned rows (getTop() >= 0) to the sort
        // screen as a parcelable list.
        ArrayList<ConversationInfo> infos = new ArrayList<>();
        ArrayList<ConversationInfo> copy = new ArrayList<>(conversationList);
        for (ConversationInfo info : copy) {
            if (info.getTop() >= 0)
                infos.add(info);
        }
        Intent intent = new Intent(activity, ConversationSortFragment.class);
        intent.putParcelableArrayListExtra("listSortConversation", infos);
        ActivityLauncher.launchFragment(getContext(), intent);
    }

    /**
     * 进入批量编辑页面
     */
    protected boolean openBatchEdit() {
        Intent intent = new Intent(activity, ConversationEditFragment.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
        ActivityLauncher.launchFragment(getContext(), intent);
        return true;
    }

    protected void onConversationClick(ConversationInfo conversationInfo) {
        // A tap less than 1000 ms after the previous one is dropped, so a double tap opens only
        // one screen.
        if (CommonUtils.isFastClick(1000)) {
            return;
        }
        // In search mode with a keyword, the callback is told a result was picked before the
        // target screen opens.
        if (!TextUtils.isEmpty(searchKeyword) && searchListener != null) {
            searchListener.onResultClicked();
        }
        if (conversationInfo.getType() == ConversationInfo.TYPE_NOTICE) {
            openNoticeList();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_SINGLE || conversationInfo.getType() == ConversationInfo.TYPE_SYS_PERSON) {
            // 聊天会话
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imUsername", conversationInfo.getId());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
            startActivity(intent);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP) {
            Intent intent = new Intent(activity, ChattingActivity.class);
            intent.putExtra("imGroupName", conversationInfo.getId());
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
            startActivity(intent);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_HOME_WORK) {
            openHomeworkListAlt();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_HOME_EXAM) {
            openHomeworkList();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_GROUP_VALIDATE) {
            openGroupMessage();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_PERSON
                || conversationInfo.getType() == ConversationInfo.TYPE_PERSON_SERACH || conversationInfo.getType() == ConversationInfo.TYPE_MY_ATTENTION_PERSON
                || conversationInfo.getType() == ConversationInfo.TYPE_PERSON_IN_UNIT_CONTACT || conversationInfo.getType() == ConversationInfo.TYPE_PERSON_IN_SELF_CONTACT) {
            openLoginInfo(conversationInfo.getId());
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_AT_ME) {
            openAtMe(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_MESSAGE_SPECIES) {
            openMessageSpecies(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            openLargeCourseChat(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_REPLY_ME) {
            openReplyMe(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CONTACTS) {
            openContacts();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_FRIEND_INFO_RANK) {
            openWebApp(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_MAIL) {
            openEmail();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_VALIDATE) {
            openCommentValidate(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_OPEN_URL) {
            openMessageSpeciesWeb(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            // Folder rows carry a FolderCache in tagObj, which is the same cast the unread count
            // in loadConversations makes, and they open the folder's own list.
            ConversationFolderManager.FolderCache folderCache =
                    (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            openFolder(folderCache.folder);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_REMIND) {
            startActivity(new Intent(activity, RemindBoxActivity.class));
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_TASK) {
            openCourseMissionList();
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_NEW_ATTENTION) {
            openCommentValidateForResult(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_APPROVAL_ASSISTANT) {
            openApproval(conversationInfo);
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_TO_DO) {
            openSchedule();
        }

        // Reloads after every tap, through the same throttle as any load, so unread counts cleared
        // by the helpers above are reflected in the list.
        refreshConversations();
    }

    private void openCourseMissionList() {
        startActivity(new Intent(activity, CourseMissionListActivity.class));
    }

    private void openFolder(ConversationFolder folder) {
        Bundle args = new Bundle();
        args.putParcelable("folder", folder);
        Intent intent = new Intent(activity, ConversationListInFolderActivity.class);
        intent.putExtras(args);
        startActivity(intent);
    }

    private void openContacts() {
        Bundle args = new Bundle();
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
        FragmentLauncher.startFragment(getContext(), ContactsFragment2.class, args);
    }

    private void openSchedule() {
        ScheduleHelper.startList(getContext());
    }

    private void openLargeCourseChat(ConversationInfo conversationInfo) {
        // A row without course info does nothing. A course without a chat id opens the course
        // message screen, and one with a chat id opens the course group chat keyed by that id.
        ChatCourseInfo courseInfo = conversationInfo.getChatCourseInfo();
        if (courseInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(courseInfo.getChatid())) {
            Intent intent = new Intent(activity, LargeCourseMessageActivity.class);
            intent.putExtra("chatCourseInfo", courseInfo);
            startActivity(intent);
        } else {
            openCourseChat(courseInfo);
        }
    }

    private void openCourseChat(ChatCourseInfo courseInfo) {
        Intent intent = new Intent(activity, CourseChatActivity.class);
        intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
        intent.putExtra("chatCourseInfo", courseInfo);
        intent.putExtra("imGroupName", "" + courseInfo.getChatid());
        startActivity(intent);
    }

    private void openReplyMe(ConversationInfo conversationInfo) {
        Intent toMyReplyMe = new Intent(activity, ReplyMeAndMyReplyActivity.class);
        toMyReplyMe.putExtra("isShowTopBar", true);
        startActivity(toMyReplyMe);
        // Unread for this row's type is cleared only when the row shows unread messages, after
        // converting the conversation type to a message-species type. openCommentValidate,
        // openCommentValidateForResult and openWebApp follow the same rule.
        if (conversationInfo.getUnReadCount() > 0) {
            messageManager.clearNoReadByType(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // paused is cleared before refreshing, because requestAccountPermission does nothing while
        // paused.
        paused = false;
        refreshAll(searchKeyword);
    }

    private void loadChatGroups(final Context context) {
        // Starts a plain new thread on each call. With a non-empty account uid it loads groups;
        // otherwise it calls GroupListManager.reload().
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(AccountManager.getInstance().getAccount().getUid())) {
                    GroupListManager.getInstance().loadGroups();
                } else {
                    GroupListManager.getInstance().reload();
                }
            }
        }).start();
    }

    /**
     * Called on resume, when the tab becomes visible and on pull-to-refresh. It resets
     * sRefreshing, starts the chat, group, badge, species and folder refreshes, and then starts
     * the list load.
     */
    protected void refreshAll(final String keyword) {
        sRefreshing = false;
        ChatManager.getInstance(activity).refresh();
        loadChatGroups(activity);
        // Runs once only: the first refresh in search mode turns off pull-to-refresh and attaches
        // the search footer, and firstLoad is cleared further down.
        if (searchListener != null && firstLoad) {
            listView.setPullRefreshEnable(false);
            listView.addFooterView(footerView);
            listView.resetFooter();
        }

        refreshMessageBadge();
        refreshEmailBadge();
        messageManager.syncSpecies();

        // Re-creates the folder manager and reloads its folders if the shared instance has been
        // cleared since onAttach.
        if (ConversationFolderManager.instance == null) {
            folderManager = ConversationFolderManager.getInstance(activity);
            folderManager.loadFolders();
        }

        loadConversations(keyword);

        if (firstLoad) {
            firstLoad = false;
            findHeaderIndex();
        }
    }

    private int findHeaderIndex() {
        // Compares the child views at indexes below the header count with searchBar. getChildAt
        // indexes the children currently laid out, so the answer depends on what is on screen, and
        // -1 means searchBar was not found.
        for (int i = 0; i < listView.getHeaderViewsCount(); i++) {
            if (listView.getChildAt(i) == searchBar) {
                return i;
            }
        }
        return -1;
    }

    private void setupLoadMore(final String keyword) {
        // searching marks that server contact paging has begun. onPreExecute and updateListContent
        // read it, and search() clears it when a new keyword comes in.
        searching = true;
        listView.setHasMoreData(true);
        loadContactPage(keyword);
        loadMoreView.setVisibility(View.GONE);
        listView.updateFooter(false, null);
        // The keyword is captured here, so later pages keep the keyword paging started with until
        // search() removes this listener.
        listView.setLoadNextPageListener(new PullToRefreshAndLoadListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadContactPage(keyword);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Only showing the tab triggers work; hiding it changes nothing.
        if (visible) {
            refreshAll(searchKeyword);
            NoticeSendAuthManager.getInstance(activity).checkAuth();
        }
    }

    private void addMatchingConversation(List<ConversationInfo> list,
                                         ConversationInfo conversationInfo, String keyword) {
        // Null rows are dropped; any other row is kept when matchesTitle accepts it.
        if (conversationInfo == null) {
            return;
        }

        if (matchesTitle(conversationInfo, keyword)) {
            list.add(conversationInfo);
        }
    }

    private boolean matchesTitle(ConversationInfo conversationInfo, String keyword) {
        // An empty or null keyword accepts every row. Otherwise the title must contain the keyword
        // as a case-sensitive substring: "ab" matches "labs" but not "Abc". A null title never
        // matches a keyword.
        if (!TextUtils.isEmpty(keyword)) {
            if (conversationInfo.getTitle() == null
                    || !conversationInfo.getTitle().contains(keyword)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 将符合条件的会话收集到 allConversations
     *
     * @param keyword 过滤条件
     */
    private void collectConversations(final String keyword) {
        // The folder entry is built only when there are species rows. include is true outside
        // search mode. The entry is appended and then filtered by title like every other row.
        List<ConversationInfo> list = conversationManager.getMessageSpeciesList();
        final boolean include = searchListener == null;
        if (!list.isEmpty()) {
            ConversationInfo folderEntry = folderManager.createFolderConversation(list, include);
            if (folderEntry != null) {
                list.add(folderEntry);
            }
            for (ConversationInfo conversationInfo : list) {
                addMatchingConversation(allConversations, conversationInfo, keyword);
            }
        }
    }


    /**
     * 打开作业列表
     */
    private void openHomeworkList() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", HomeworkListType.TYPE);
        startActivity(intent);
    }

    /**
     * Opens the same screen as openHomeworkList but passes TaskListType.TYPE. TYPE_HOME_WORK rows
     * come here, while TYPE_HOME_EXAM rows go to openHomeworkList.
     */
    private void openHomeworkListAlt() {
        Intent intent = new Intent(activity, HomeworkListActivity.class);
        intent.putExtra("type", TaskListType.TYPE);
        startActivity(intent);
    }

    /**
     * Reloads with the current searchKeyword. Events, taps and callbacks throughout the class call
     * this, and every call goes through the throttle in loadConversations.
     */
    public void refreshConversations() {
        loadConversations(searchKeyword);
    }

    /**
     * 加载会话列表数据
     *
     * @param keyword 搜索聊天内容
     */
    public void loadConversations(final String keyword) {
        // These two checks make the call a no-op before the view exists and after the activity
        // finishes, since events can arrive in either window.
        if (ActivityUtils.isActivityFinished(getContext())) {
            return;
        }
        if (listView == null) {
            return;
        }
        // A load starts only when none is running and the last one finished at least 300 ms ago;
        // otherwise a reload is queued 200 ms later, replacing any queued one. Example: a load
        // ends at t=1000 and a call comes at t=1150 (150 ms later). The call is deferred to about
        // t=1350, where 350 ≥ 300 lets it run.
        if (!loadingFlag && System.currentTimeMillis() - lastRefreshTime >= 300) {
            // In search mode an empty keyword loads nothing; search() empties the list itself for
            // that case.
            if (searchListener != null && TextUtils.isEmpty(keyword)) {
                return;
            }
            getString(R.string.message_other_people_use);
            // Copied on the main thread because search() and mergeSearchContacts change
            // searchContacts there while the background step runs.
            final List<ContactPersonInfo> contactSnapshot = new ArrayList<>(searchContacts);
            new AsyncTask<Void, Integer, List<ConversationInfo>>() {
                @Override
                protected List<ConversationInfo> doInBackground(Void... params) {
                    Thread.currentThread().setName("conversation_list");
                    //开始收集数据
                    allConversations = Collections.synchronizedList(new ArrayList<ConversationInfo>());

                    // 1. 遍历本地会话
                    collectConversations(keyword);

                    //2. 插入其他会话
                    try {
                        // The running task is registered with the manager before the extra
                        // conversations load, and onDetach clears it. An IllegalStateException is
                        // logged, and the rows gathered so far are kept.
                        conversationManager.setLoadTask(this);
                        conversationManager.loadConversations(allConversations, keyword);
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                    // A cancelled task returns what it has without sorting. As with any cancelled
                    // AsyncTask, onPostExecute then does not run.
                    if (isCancelled()) {
                        return allConversations;
                    }

                    if (isCancelled()) {
                        return allConversations;
                    }
                    boolean first = searchListener == null;
                    // 会话排序
                    conversationManager.sortConversationsPinned(allConversations, searchListener != null);
                    if (searchListener != null) {
                        //3. 合并联系人，避免重复
                        List<ContactPersonInfo> contacts = contactSnapshot;
                        // Contacts are added after the sort, so they always come after
                        // conversations. A contact whose uid is already a single-chat row is left
                        // out.
                        List<ConversationInfo> contactConversations = buildContactConversations(contacts);
                        allConversations.addAll(contactConversations);
                    } else if (isHomeList()) {
                        // Only the home list sums unread counts and publishes folder caches. A
                        // folder row adds its whole unread count; any other row adds its count
                        // only when it is not muted and getShowNum() is 1. Example: a folder with
                        // 3, a chat with 5 and showNum 1, and a muted chat with 7 post a total of
                        // 8.
                        FolderCacheRegistry registry = new FolderCacheRegistry();
                        int count = 0;
                        for (ConversationInfo conversationInfo : allConversations) {
                            if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
                                ConversationFolderManager.FolderCache folderCache =
                                        (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
                                registry.addFolderCache(folderCache);
                                count += conversationInfo.getUnReadCount();
                            } else {
                                if (conversationInfo.isNoDisturbing()) {
                                    // do nothing
                                } else if (conversationInfo.getShowNum() == 1) {
                                    count += conversationInfo.getUnReadCount();
                                }
                            }
                        }
                        // 发送未读消息总数，文件夹信息以粘性事件发送
                        NumberHolder numberHolder = new NumberHolder(count);
                        EventBus.getDefault().post(numberHolder);
                        // The count is a normal post and the folder registry a sticky post, so a
                        // subscriber that registers later still receives the latest registry.
                        EventBus.getDefault().postSticky(registry);
                    }
                    //4. 首次加载最近联系人
                    if (first) {
                        // recentList is null only before the first home load. Creating it here
                        // makes the permission request below fire at most once per fragment
                        // instance.
                        if (recentList == null) {
                            recentList = new ArrayList<>();
                            // publishProgress moves to the main thread, where onProgressUpdate
                            // asks for the accounts permission.
                            publishProgress(1);
                        } else if (!recentList.isEmpty()) {
                        }
                    }
                    return allConversations;
                }

                @Override
                protected void onProgressUpdate(Integer... progress) {
                    if (isFinishing()) {
                        return;
                    }
                    if (progress[0] == 1) {
                        requestAccountPermission();
                    }
                }

                @Override
                protected void onPreExecute() {
                    // Set on the main thread before the background step starts, which closes the
                    // throttle until onPostExecute clears it. The refresh spinner shows only for a
                    // keyword search that has not started paging contacts.
                    loadingFlag = true;
                    if (!TextUtils.isEmpty(keyword) && !searching) {
                        listView.showRefreshing();
                    }
                }

                @Override
                protected void onPostExecute(List<ConversationInfo> newConversations) {
                    if (isFinishing()) {
                        return;
                    }

                    // Clearing loadingFlag and recording lastRefreshTime here starts the 300 ms
                    // gap that the next call measures.
                    loadingFlag = false;
                    lastRefreshTime = System.currentTimeMillis();

                    if (ActivityUtils.isActivityFinished(getActivity())) {
                        return;
                    }

                    if (searchListener == null) {
                        listView.onRefreshComplete();
                    }

                    loadingView.setVisibility(View.GONE);
                    titleText.setText(getString(R.string.message_communication));
                    titleProgressBar.setVisibility(View.GONE);

                    // The contents are replaced in place and the adapter is notified in the same
                    // main-thread step, so the adapter never sees a half-filled list.
                    conversationList.clear();
                    conversationList.addAll(newConversations);
                    conversationAdapter.notifyDataSetChanged();
                    // The footer is reset 50 ms later, and the delayed runnable checks again that
                    // the activity is still alive.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (ActivityUtils.isActivityFinished(getContext())) return;
                            listView.updateFooter(true, null);
                        }
                    }, 50);

                    // A search load goes on to contact paging. A normal load asks for flower data
                    // for recent contacts until flowerList has been set once.
                    if (searchListener != null) {
                        updateListContent(keyword);
                    } else if (flowerList == null) {
                        showContactFlowers(recentList);
                    }
                }

            }.executeOnExecutor(sSingleExecutor);
        } else {
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    protected void addConversationToTop(ConversationInfo info) {
        // Inserts at index 0 of allConversations, the list built by the latest load, not of
        // conversationList.
        allConversations.add(0, info);
    }

    private void updateListContent(String keyword) {
        // The first search result only starts server contact paging. Once paging is on, the footer
        // is reset, and the no-result tip shows when the list is empty and no page is loading.
        if (!searching) {
            // 不是点击更多，需要更新footer
            listView.updateFooter(false, null);
            setupLoadMore(keyword);
        } else {
            listView.updateFooter(true, null);
            if (!listView.isLoadingMore() && conversationList.isEmpty()) {
                noListTipLayout.setVisibility(View.VISIBLE);
                noDataArrow.setVisibility(View.GONE);
                noDataTipText.setText(R.string.common_no_search_result);
                noDataTipText.setVisibility(View.VISIBLE);
            } else {
                noDataTipText.setVisibility(View.GONE);
            }
        }
        // Asks the loader for attention data with an empty id list and redraws the rows when it
        // calls back.
        conversationLoader.requestAttention(null, new ArrayList<String>(), new AsyncTaskCallback() {
            @Override
            public void onPostExecute(Object tag) {
                conversationAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Public and static, so it is shared by every instance; refreshAll resets it to false.
     */
    public static boolean sRefreshing = false;
    private LoaderManager loaderManager;
    // 最近联系人列表
    private List<ConversationInfo> recentList;
    private ConversationInfo contactEntryInfo;
    /**
     * Stays null until a flower response with a list arrives. Once set, loads stop asking for
     * flowers.
     */
    private List<FriendFlowerData> flowerList;
    /**
     * Created in onAttach, given to the adapter in onActivityCreated, and released in onDetach.
     */
    private ContactInfoLoader conversationLoader;
    private View contentContainer;

    /**
     * Built once on first use and reused afterwards. getString throws when the fragment is not
     * attached, and in that case the entry simply has no title.
     */
    private ConversationInfo getContactConversation() {
        if (contactEntryInfo == null) {
            contactEntryInfo = new ConversationInfo();
            contactEntryInfo.setType(ConversationInfo.TYPE_CONTACTS);
            try {
                contactEntryInfo.setTitle(getString(R.string.pcenter_message_Contacts));
            } catch (Exception e) {
                e.printStackTrace();
            }
            contactEntryInfo.setImageResourse(R.drawable.ic_contact);
        }
        return contactEntryInfo;
    }

    private void requestAccountPermission() {
        if (listView == null) {
            return;
        }
        // Nothing is requested while paused. onResume and onTabSelected clear the flag.
        if (!paused) {
            new RxPermissions(this)
                    .request(Manifest.permission.GET_ACCOUNTS)
                    .subscribe(granted -> onPermissionResult(granted));
        }
    }

    /**
     * Only a grant loads recent conversations; a denial leaves recentList empty. It is declared to
     * throw Exception because the lambda calling it implements RxJava's Consumer.accept.
     */
    private void onPermissionResult(Boolean granted) throws Exception {
        if (granted) {
            loadRecentConversations();
        }
    }

    private void loadRecentConversations() {
        if (listView == null) {
            return;
        }
        // hasMoreData stays true while the contact list loads and is turned off when the answer
        // arrives.
        listView.setHasMoreData(true);
        conversationManager.loadContactList(new AsyncTaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                if (isFinishing()) {
                    return;
                }
                listView.setHasMoreData(false);
                if (result != null) {
                    if (result instanceof List) {
                        List<ConversationInfo> conversations = (List<ConversationInfo>) result;
                        recentList.clear();

                        // At most SCROLL_THRESHOLD (30) recent contacts are kept: 45 results keep
                        // the first 30, and 12 results keep all 12.
                        if (conversations.size() > SCROLL_THRESHOLD) {
                            recentList.addAll(conversations.subList(0, SCROLL_THRESHOLD));
                        } else {
                            recentList.addAll(conversations);
                        }

                        List<String> users = new ArrayList<>();
                        for (ConversationInfo conversation : recentList) {
                            String userName = conversation.getId();
                            users.add(userName);
                        }
                        // The list reloads twice: once immediately with the new recent contacts,
                        // and again when attention data for their ids arrives.
                        conversationLoader.requestAttention(null, users, new AsyncTaskCallback() {
                            @Override
                            public void onPostExecute(Object result) {
                                refreshConversations();
                            }
                        });
                        refreshConversations();
                    }
                } else {
                    // A null result resets the footer; a non-null result that is not a List is
                    // ignored.
                    listView.updateFooter(true, null);
                }
            }
        });

    }

    protected ConversationManager conversationManager;
    protected ConversationFolderManager folderManager;
    private MessageSpeciesManager messageManager;
    private boolean paused = false;
    /**
     * Grows by one server page at a time. Its size decides the next page number and whether more
     * pages exist, and search() clears it.
     */
    private List<ContactPersonInfo> contactList = new ArrayList<>();

    @Override
    public void onPause() {
        super.onPause();
        // paused blocks the permission request. Any open swipe menu is closed here.
        paused = true;
        listView.closeSwipe();
    }

    //上次刷新列表的时间
    protected long lastRefreshTime = 0;
    /**
     * True from a load's onPreExecute to its onPostExecute. Together with lastRefreshTime it gates
     * loadConversations.
     */
    protected boolean loadingFlag = false;
    protected Handler uiHandler;

    private void initViews(View v) {
        // Runs inside onCreateView, before onActivityCreated. Every view found here is used by the
        // later setup steps and by loads.
        titleText = (TextView) findViewOf(v, R.id.tvTitle);
        titleText.setText(activity.getResources().getString(R.string.message_communication));
        topBarView = findViewOf(v, R.id.top);
        listView = (SwipeListView2) findViewOf(v, R.id.lvMessage);
        noListTipLayout = (ViewGroup) findViewOf(v, R.id.vg_no_list_tip);
        noDataArrow = (TextView) findViewOf(v, R.id.v_no_data_arrow);
        noDataTipText = (TextView) findViewOf(v, R.id.tv_no_data_tip);
        contentContainer = findViewOf(v, R.id.contaier);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = v.findViewById(R.id.viewLoading);
        loadingView2 = v.findViewById(R.id.viewLoading2);
        toTopButton = (ImageView) findViewOf(v, R.id.to_top);
        // The text view is looked up inside loadingView2, the overlay shown while a folder is
        // being deleted.
        loadingText = (TextView) findViewOf(loadingView2, R.id.tvLoading);
        leftButton = (Button) findViewOf(v, R.id.btnLeft);
        leftButton.setVisibility(View.GONE);
        rightButton = (Button) findViewOf(v, R.id.btnRight);
        leftButton.setOnClickListener(this);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        // Pull-to-refresh is set up only outside search mode, and this is decided once when the
        // views are built.
        if (searchListener == null) {
            listView.enablePullRefresh();
            listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshAll(searchKeyword);
                }
            });
        }

        // Tapping the search bar opens a separate search screen instead of filtering this list.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ConversationSearchActivity.class);
                startActivity(intent);
            }
        });

        toTopButton.setOnClickListener(this);
        titleProgressBar = (CircleProgressBar) findViewOf(v, R.id.pbLoadingTitle);
        titleProgressBar.setVisibility(View.VISIBLE);
        applyTheme();
        // Registered here and removed in onDestroy. onNightModeChanged re-applies the theme to
        // these views.
        NightModeHelper.addListener(this);
    }

    private void applyTheme() {
        // Each themed view takes its drawable or color from NightModeHelper for the current mode,
        // so calling this again after a mode switch restyles the views in place.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(NightModeHelper
                .getThemeResource(activity, R.drawable.toolbar_add), 0, 0, 0);
        searchBar.applyTheme(NightModeHelper.getThemeMode());
        contentContainer.setBackgroundResource(NightModeHelper.getThemeResource(activity, R.color.background));
        loadingView.setBackgroundResource(NightModeHelper.getThemeResource(activity, R.color.background));
        topBarView.setBackgroundResource(
                NightModeHelper.getThemeResource(activity, R.drawable.top_toolbar_bg)
        );
        titleText.setTextColor(
                NightModeHelper.getThemeColor(activity, R.color.CommentTextColor)
        );
        listView.setThemeMode(NightModeHelper.getThemeMode());
    }

    @Override
    public void onNightModeChanged() {
        applyTheme();
        // The adapter is still null before onActivityCreated.
        if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
        }
    }

    public <T extends View> T findViewOf(View view, int id) {
        return ViewFinder.find(view, id);
    }

    @Override
    public void onClick(View v) {
        // The right button is matched by id, the left and to-top buttons by identity. setSelection
        // jumps without animation, unlike the top-bar tap, which scrolls smoothly.
        if (v.getId() == R.id.btnRight) {
            showAddMenu(v);
        } else if (v == leftButton) {
            activity.onBackPressed();
        } else if (v == toTopButton) {
            listView.setSelection(0);   // 置顶listview
        } else if (v.getId() == R.id.btnRight2) {
            openContacts();
        }
    }

    @Override
    public void onDeleteRequested(final ConversationInfo conversationInfo) {
        // Folders get a folder-specific warning. In both branches the delete runs only after the
        // user confirms.
        if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            String message = getString(R.string.comment_delete_folder_message);
            new ConfirmDialog(activity)
                    .setMessage(message)
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteConversation(conversationInfo);
                        }
                    }).show();
        } else {
            new ConfirmDialog(activity)
                    .setMessageRes(R.string.conversation_delete)
                    .setNegativeButton(getString(R.string.comment_cancle), null)
                    .setPositiveButton(getString(R.string.common_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteConversation(conversationInfo);
                        }
                    }).show();
        }
    }

    @Override
    public void onItemClicked(ConversationInfo conversationInfo) {
        // Only single chats and system persons open a profile, using the conversation id as the
        // uid.
        if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_SINGLE || conversationInfo.getType() == ConversationInfo.TYPE_SYS_PERSON) {
            openLoginInfo(conversationInfo.getId());
        }
    }

    @Override
    public void onMoveRequested(ConversationInfo conversationInfo) {
        // A folder row opens the folder editor with its folder; if tagObj holds no cache, only the
        // swipe closes. Any other row opens the move screen, with "0" passed as the current folder
        // id from this list.
        if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            ConversationFolderManager.FolderCache folderCache = (ConversationFolderManager.FolderCache) conversationInfo.getTagObj();
            if (folderCache != null) {
                Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                intent.putExtra("conversationFolder", folderCache.folder);
                startActivity(intent);
            }
            listView.closeSwipe();
        } else {
            Intent intent = new Intent(activity, MoveConversationFolderActivity.class);
            intent.putExtra("conversationInfo", conversationInfo);
            intent.putExtra("curFolderId", "0");
            startActivity(intent);
            listView.closeSwipe();
        }
    }

    @Override
    public void onTopRequested(final ConversationInfo conversationInfo) {
        // Opens the same pinned-row sort screen as a long press on a pinned row.
        openTopConversations();
        listView.closeSwipe();
    }

    @Override
    public void onTopChanged(ConversationInfo conversationInfo) {
        listView.closeSwipe();

        // The new pin state is saved first, and the rows are then reordered locally without a full
        // load. TYPE_SYS_PERSON rows are dropped, the rest are re-sorted, and recent contacts are
        // appended after them.
        conversationManager.persistTopState(conversationInfo);

        List<ConversationInfo> dbData = new ArrayList<>();
        for (int i = 0; i < conversationList.size(); i++) {
            ConversationInfo conversation = conversationList.get(i);
            if (conversation.getType() != ConversationInfo.TYPE_SYS_PERSON) {
                dbData.add(conversation);
            }
        }
        conversationManager.sortConversations(dbData);

        if (recentList != null) {
            dbData.addAll(recentList);
        }

        conversationList.clear();
        conversationList.addAll(dbData);
        conversationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onApproveRequested(ConversationInfo contact, boolean remove) {
        // ValidateFriendActivity gets the inverse of remove, so remove=true passes false.
        ValidateFriendActivity.start(getActivity(), 3, contact.getId(), !remove);
    }

    @Override
    public void onLongClicked(ConversationInfo conversation) {
        if (conversation.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            ConversationFolderManager.FolderCache folderCache =
                    (ConversationFolderManager.FolderCache) conversation.getTagObj();
            // The folder with id "SYSTEM_MSG_FOLDER" clears unread by ids through messageManager.
            // Any other folder marks each of its conversations read in the chat SDK. A non-folder
            // row is marked read only when the SDK has a conversation with its id.
            if ("SYSTEM_MSG_FOLDER".equals(conversation.getId()))
                markFolderRead(folderCache);
            else
                deleteFolderInBackground(folderCache);
        } else {
            EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversation.getId());
            if (emConversation != null) {
                conversationManager.markConversationRead(emConversation);
                refreshConversations();
            }
        }
    }

    @Override
    public void onFolderClicked(ConversationFolder folder) {
        openFolder(folder);
    }

    public void deleteConversation(ConversationInfo conversationInfo) {
        // Chat-type rows are deleted through ChatManager. The folder branch returns early because
        // it refreshes from its own callback. Other types delete nothing and only close the swipe
        // and reload.
        if (conversationInfo.getType() == ConversationInfo.TYPE_CHAT_SINGLE || conversationInfo.getType() == ConversationInfo.TYPE_CHAT_GOURP || conversationInfo.getType() == ConversationInfo.TYPE_CHAT_COURSE) {
            ChatManager.deleteConversation(getContext(), conversationInfo.getId());
        } else if (conversationInfo.getType() == ConversationInfo.TYPE_CONVERSATION_FOLDER) {
            folderManager.deleteFolder(conversationInfo.getId(), new AsyncTaskCallback() {
                @Override
                public void onPreExecute() {
                    loadingView2.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object result) {
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    loadingView2.setVisibility(View.GONE);
                    TData data = (TData) result;
                    // A result of 1 means success. Otherwise the server message is shown, or a
                    // generic one when that message is empty, and the swipe stays open.
                    if (data.getResult() != 1) {
                        String errorMsg = data.getErrorMsg();
                        String message = TextUtils.isEmpty(errorMsg)
                                ? getString(R.string.message_unknown_error) : errorMsg;
                        ToastUtils2.showToast(activity, message);
                    } else {
                        listView.closeSwipe();
                        refreshConversations();
                    }
                }
            });
            return;
        }
        listView.closeSwipe();
        refreshConversations();
    }

    /**
     * 后台将文件夹内的会话标记为已读
     */
    protected void deleteFolderInBackground(ConversationFolderManager.FolderCache folderCache) {
        // Folders that are null or empty are skipped. On a background thread, every conversation
        // the chat SDK knows in the folder is marked read. Then a ConversationUpdateEvent is
        // posted, which updateConversation above turns into a reload.
        if (folderCache == null || folderCache.conversionInfoList == null ||
                folderCache.conversionInfoList.isEmpty()) {
            return;
        }

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (ConversationInfo conversation : folderCache.conversionInfoList) {
                    EMConversation emConversation = EMClient.getInstance().chatManager().getConversation(conversation.getId());
                    if (emConversation != null) {
                        conversationManager.markConversationRead(emConversation);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                EventBus.getDefault().post(new ConversationUpdateEvent());
            }
        }.executeOnExecutor(sBackgroundExecutor);
    }

    /**
     * 将文件夹的所有对话标记为已读
     */
    protected void markFolderRead(ConversationFolderManager.FolderCache folderCache) {
        if (folderCache == null || folderCache.conversionInfoList == null ||
                folderCache.conversionInfoList.isEmpty()) {
            return;
        }

        new AsyncTask<Void, Void, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {
                // Only the ids are gathered in the background. Clearing happens on the main thread
                // in onPostExecute, and is skipped once isFinishing() reports true.
                List<String> ids = new ArrayList<>();
                for (ConversationInfo conversation : folderCache.conversionInfoList) {
                    ids.add(conversation.getId());
                }
                return ids;
            }

            @Override
            protected void onPostExecute(List<String> result) {
                if (isFinishing()) {
                    return;
                }
                messageManager.clearNoReadByIds(result);
            }
        }.executeOnExecutor(sBackgroundExecutor);
    }

    /**
     * 打开通知列表界面
     */
    private void openNoticeList() {
        Intent intent = new Intent(activity, NoticeListActivity.class);
        startActivity(intent);
    }

    private void openMessageSpecies(ConversationInfo conversationInfo) {
        Bundle args = new Bundle();
        args.putString("messageSpeciesId", conversationInfo.getId());
        args.putString("title", conversationInfo.getTitle());
        Intent intent = new Intent(activity, MessageSpeciesListFragment.class);
        intent.putExtras(args);
        ActivityLauncher.launchFragment(getContext(), intent);
    }

    protected void showAddMenu(View anchor) {
        String[] items;
        // With the chat tab enabled the menu has three items, otherwise two. A click is matched by
        // comparing the item text with the same resource strings.
        if (AppConfig.SHOW_CHAT_TAB) {
            items = new String[]{
                    getString(R.string.pcenter_message_conversation),
                    getString(R.string.public_new_folder),
                    getString(R.string.common_batch_edit)
            };
        } else {
            items = new String[]{
                    getString(R.string.public_new_folder),
                    getString(R.string.common_batch_edit)
            };
        }
        // The popup is anchored to the right button with END|BOTTOM gravity, offset by -4 dp and
        // -6 dp converted to pixels.
        new PopupMenu()
                .setItems(Arrays.asList(items))
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new PopupMenu.ItemClickListener() {
                    @Override
                    public void onItemClick(String item) {
                        if (TextUtils.equals(item, getString(R.string.pcenter_message_conversation))) {
                            openGroupNameEdit();
                        } else if (TextUtils.equals(item, getString(R.string.public_new_folder))) {
                            Intent intent = new Intent(activity, CreateConversationFolderActivity.class);
                            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
                            startActivity(intent);
                        } else if (TextUtils.equals(item, getString(R.string.common_batch_edit))) {
                            Intent intent = new Intent(activity, ConversationEditFragment.class);
                            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.FROM_MESSAGE);
                            ActivityLauncher.launchFragment(getContext(), intent);
                        }
                    }
                })
                .show(rightButton, -DensityUtil.dp2px(getContext(), 4.0f), -DensityUtil.dp2px(getContext(), 6f), Gravity.END | Gravity.BOTTOM);
    }

    public void openEmail() {
        Intent intent = new Intent(activity, EmailPullHomeActivity.class);
        startActivity(intent);
    }

    protected void openGroupNameEdit() {
        Intent intent = new Intent(activity, GroupNameEditActivity.class);
        startActivity(intent);
    }

    protected void refreshEmailBadge() {
        EmailManager.getInstance(activity).checkMail();
    }

    protected void refreshMessageBadge() {
        messageManager.refreshUnread();
    }

    private void openGroupMessage() {
        Intent intent = new Intent(activity, GroupMessageActivity.class);
        startActivity(intent);
    }

    private void openCommentValidate(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, CommentValidateMsgActivity.class);
        startActivity(intent);
        if (conversationInfo.getUnReadCount() > 0) {
            messageManager.clearNoReadByType(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openCommentValidateForResult(ConversationInfo conversationInfo) {
        Intent toCommentValidateAllMsg = new Intent(getActivity(),
                CommentValidateMsgActivity.class);
        Bundle args = new Bundle();
        args.putInt("from", 1);
        args.putInt("unReadAttachCount", conversationInfo.getUnReadCount());
        toCommentValidateAllMsg.putExtra("args", args);
        // The row's unread count goes into the args bundle. The unread count for its type is
        // cleared right after the launch when it is above zero.
        startActivityForResult(toCommentValidateAllMsg, REQUEST_CODE_COMMENT);
        if (conversationInfo.getUnReadCount() > 0) {
            messageManager.clearNoReadByType(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openApproval(ConversationInfo conversationInfo) {
        Intent intent = new Intent(activity, ApprovalFragment.class);
        ActivityLauncher.launchFragment(getContext(), intent);
    }

    private void openLoginInfo(String userName) {
        Intent intent = new Intent(activity, LoginInfoActivity.class);
        intent.putExtra("uid", userName);
        startActivity(intent);
    }

    private void openAtMe(ConversationInfo conversationInfo) {
        Intent toAtMe = new Intent(activity, AtMeActivity.class);
        startActivity(toAtMe);
        // Clears unread by this row's id every time, unlike the type-based helpers, which check
        // the unread count first.
        messageManager.clearNoReadById(conversationInfo.getId());
    }

    private void openWebApp(ConversationInfo conversationInfo) {
        Intent mIntent = new Intent(activity, WebAppViewerActivity.class);
        mIntent.putExtra("useClientTool", 1);
        mIntent.putExtra("title", " ");
        mIntent.putExtra("url", ApiUrls.rankListUrl());
        startActivity(mIntent);
        if (conversationInfo.getUnReadCount() > 0) {
            messageManager.clearNoReadByType(ConversationInfo.convertToMessageSpeciesType(conversationInfo.getType()));
        }
    }

    private void openMessageSpeciesWeb(ConversationInfo conversationInfo) {
        // TYPE_OPEN_URL rows carry their MessageSpecies in tagObj2; without one, nothing opens.
        // The species supplies the toolbar type and the list url.
        MessageSpecies ms = (MessageSpecies) conversationInfo.getTagObj2();
        if (ms == null) {
            return;
        }
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        intent.putExtra("useClientTool", ms.getToolbarType());
        intent.putExtra("title", "");
        intent.putExtra("url", ms.getMessageListUrl());
        startActivity(intent);
    }

    private ContactPersonInfoDao contactManager;

    /**
     * 搜索联系人
     */
    private List<ContactPersonInfo> searchContactPersons(String keyword) {
        // Uses two sources: the DAO's keyword search and, when that returns 500 or fewer rows, an
        // in-memory scan of ContactManager's contacts for extra matches. DAO rows come first,
        // followed by scanned matches not equal to a DAO row. Example: DAO rows A,B and scan
        // matches B,C give A,B,C.
        long startTime = System.currentTimeMillis();
        List<ContactPersonInfo> results = new ArrayList<>();
        // 本地缓存好友
        List<ContactPersonInfo> contacts = contactManager.searchPersons(keyword);

        // More than 500 local hits skip the in-memory scan entirely.
        if (contacts.size() > 500) {
            results.addAll(contacts);
        } else {
            long time1 = System.currentTimeMillis();
            Log.i("ConversationFragment", "searchTime1:" + (time1 - startTime));
            List<ContactPersonInfo> localList = new ArrayList<>();
            if (contacts != null) {
                localList.addAll(contacts);
            }
            List<ContactPersonInfo> allList = ContactManager.getInstance(getContext()).getContacts(1);
            long time2 = System.currentTimeMillis();
            Log.i("ConversationFragment", "searchTime2:" + (time2 - time1));
            // 内存遍历查询
            List<ContactPersonInfo> listSearch = new ArrayList<>();
            for (ContactPersonInfo contact : allList) {
                if (contact.isSearchResult(keyword)) {
                    contact.setType(ConversationInfo.TYPE_FRIEND_INFO_RANK);
                    // 利用重载equal方法来删除重复索引
                    int index = localList.indexOf(contact);
                    if (index < 0) {
                        listSearch.add(contact);
                    } else {
                        localList.remove(index);
                    }
                }
            }
            startTime = System.currentTimeMillis();
            Log.i("ConversationFragment", "searchTime3:" + (startTime - time2));
            if (contacts != null) {
                results.addAll(contacts);
            }
            results.addAll(listSearch);
        }

        long endTime = System.currentTimeMillis();
        Log.i("ConversationFragment", "searchTime4:" + (endTime - startTime));
        return results;
    }

    /**
     * Loader callbacks for the server contact pages. Every page uses the fixed CONTACT_LOADER_ID.
     */
    private final class ContactLoaderCallbacks implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {
        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            // Any other id gets no loader.
            if (id == CONTACT_LOADER_ID) {
                return new DataListLoader<ContactPersonInfo>(activity, args, ContactPersonInfo.class, false);
            }
            return null;
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            onContactsLoaded(loader, data);
        }

        public void onContactsLoaded(final Loader<TDataList<ContactPersonInfo>> loader,
                                     TDataList<ContactPersonInfo> datas) {
            // The loader is destroyed as soon as its page arrives. The next initLoader, with a new
            // url, then creates a new loader instead of returning this one, and contactLoading is
            // cleared for that next page.
            loaderManager.destroyLoader(CONTACT_LOADER_ID);
            contactLoading = false;
            if (datas.getResult() == 1) {
                contactTotal = datas.getData().getAllCount();
                mergeSearchContacts(datas.getData().getList());
                refreshConversations();
                // Paging stops once the rows held reach the server's total. With a total of 45,
                // holding 40 keeps paging on and holding 45 turns it off. A failed result leaves
                // hasMoreData unchanged.
                if (contactList.size() >= contactTotal) {
                    listView.setHasMoreData(false);
                } else {
                    listView.setHasMoreData(true);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }
    }

    protected SearchBar searchBar;
    private View footerView;
    private boolean firstLoad = true;
    private View loadMoreView;
    private boolean searching = false;

    /**
     * Turns search contacts into rows, skipping any uid that already appears as a single-chat id
     * in allConversations. Example: a chat with u1 and contacts u1,u2 add only u2. Contacts that
     * convert to null are dropped.
     */
    private List<ConversationInfo> buildContactConversations(List<ContactPersonInfo> results) {
        List<ConversationInfo> contacts = new ArrayList<>();
        List<String> userList = new ArrayList<>();

        if (allConversations != null && !allConversations.isEmpty()) {
            for (int i = 0; i < allConversations.size(); i++) {
                ConversationInfo item = allConversations.get(i);
                if (item.getType() == ConversationInfo.TYPE_CHAT_SINGLE) {
                    userList.add(item.getId());
                }
            }
        }


        for (int i = 0; i < results.size(); i++) {
            ContactPersonInfo item = results.get(i);
            if (!userList.contains(item.getUid())) {
                ConversationInfo info = conversationManager.toConversation(item);
                if (info != null)
                    contacts.add(info);
            }
        }

        return contacts;
    }

    private int contactTotal;
    private boolean contactLoading = false;

    /**
     * 加载分页结果
     */
    private void loadContactPage(String keyword) {
        // Loads one page at a time; a call made while a page is loading is ignored.
        if (contactLoading) return;
        contactLoading = true;
        loaderManager.destroyLoader(CONTACT_LOADER_ID);

        // The page number comes from the rows held, at 20 per page: 0 rows asks for page 1, 20 for
        // page 2 and 40 for page 3. A short page, such as 25 rows held, asks for page 2 again.
        int page = contactList.size() / CONTACT_PAGE_SIZE + 1;
        String url = ApiUrls.searchUserWithCntUrl(keyword, page, CONTACT_PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", url);
        loaderManager.initLoader(CONTACT_LOADER_ID, args, new ContactLoaderCallbacks());
    }

    @Override
    public void onTabSelected() {
        // Tab selection sets paused the same way onResume and onPause do, which gates the
        // permission request.
        paused = false;
    }

    @Override
    public void onTabUnselected() {
        paused = true;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void search(final String keyword) {
        // Resets paging for the new keyword: searching is turned off, the next-page listener and
        // the more-data flag are cleared, and the tips are hidden.
        searchKeyword = keyword;
        searching = false;
        listView.setLoadNextPageListener(null);
        listView.setHasMoreData(false);
        noDataTipText.setVisibility(View.GONE);
        noListTipLayout.setVisibility(View.GONE);

        loadMoreView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(keyword)) {
            // 加入联系人搜索结果
            new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
                @Override
                protected List<ContactPersonInfo> doInBackground(Void... params) {
                    // A task whose keyword is no longer current stops before touching any list.
                    // onPostExecute checks again, because the keyword can change while the lookup
                    // runs.
                    if (!TextUtils.equals(keyword, searchKeyword)) return null;
                    // publishProgress clears searchContacts and contactList on the main thread
                    // before the lookup, which drops old rows and old page counts.
                    publishProgress();
                    return searchContactPersons(keyword);
                }

                @Override
                protected void onProgressUpdate(Void... values) {
                    searchContacts.clear();
                    contactList.clear();
                }

                @Override
                protected void onPostExecute(List<ContactPersonInfo> results) {
                    if (!TextUtils.equals(keyword, searchKeyword)) return;

                    searchContacts.clear();
                    searchContacts.addAll(results);
                    refreshConversations();
                }
            }.executeOnExecutor(sContactExecutor);

            // Tapping the footer starts server contact paging with whatever keyword is current at
            // that moment.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setupLoadMore(searchKeyword);
                }
            });
        } else {
            // An empty keyword clears every result list and shows the refresh spinner.
            // loadConversations loads nothing for it in search mode.
            searchContacts.clear();
            contactList.clear();
            conversationList.clear();

            listView.setHasMoreData(true);
            listView.showRefreshing();
            conversationAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCallback(SearchCallback searchListener) {
        this.searchListener = searchListener;
    }

    /**
     * Every page goes into contactList, which drives the page count. Only uids not already in
     * searchContacts are added to it, with their type set to 11, using a nested loop over uids.
     */
    private void mergeSearchContacts(List<ContactPersonInfo> contacts) {
        // 更新本地分页结果合并
        contactList.addAll(contacts);
        // 合并到搜索联系人
        for (ContactPersonInfo item : contacts) {
            boolean include = false;
            for (ContactPersonInfo suggest : searchContacts) {
                if (item.getUid().equals(suggest.getUid())) {
                    include = true;
                    break;
                }
            }
            if (!include) {
                item.setType(11);
                searchContacts.add(item);
            }
        }
    }

    @Subscribe
    public void onDoubleClickMessageIcon(MessageIconDoubleClickEvent event) {
        // Acts only while this fragment is the visible one.
        if (getUserVisibleHint()) {
            scrollToNextUnread();
        }
    }

    private void scrollToNextUnread() {
        if (conversationList.isEmpty()) {
            return;
        }

        // Positions count headers, but conversationList does not. Example: with 2 headers and
        // first visible position 5, the scan starts at data index 4, and a match at index 7 is
        // selected at position 7+2=9. If nothing is found, the list jumps to the top.
        int offset = listView.getHeaderViewsCount();
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int nextUnreadIndex = -1;
        // 从第一条可见的上一条开始查找
        for (int i = firstVisibleIndex - 1; i < conversationList.size(); i++) {
            if (i < 0) {
                continue;
            }
            ConversationInfo conversation = conversationList.get(i);
            if (conversation.getUnReadCount() > 0) {
                int type = conversation.getType();
                if (type == ConversationInfo.TYPE_CHAT_GOURP || type == ConversationInfo.TYPE_CHAT_SINGLE || type == ConversationInfo.TYPE_CHAT_COURSE) {
                    // Muted chat rows are skipped. The first argument is true for group and course
                    // chats.
                    if (ConversationManager.isNoDisturbed(type != ConversationInfo.TYPE_CHAT_SINGLE, conversation.getId())) {
                        continue;
                    }
                }
                nextUnreadIndex = i;
                break;
            }
        }

        if (nextUnreadIndex < 0) {
            // 未找到，回到顶部
            listView.setSelection(0);
        } else {
            nextUnreadIndex += offset;
            listView.setSelection(nextUnreadIndex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateConversationInfo(ConversationInfoUpdateEvent msg) {
        // Runs on the main thread, and each event pushes the redraw back 500 ms. A burst of events
        // ending at t=2000 redraws once, at about t=2500.
        uiHandler.removeMessages(2);
        uiHandler.sendEmptyMessageDelayed(2, 500);
    }

    private void refreshAdapter() {
        if (conversationAdapter != null)
            conversationAdapter.notifyDataSetChanged();
    }

    protected void showContactFlowers(List<ConversationInfo> conversations) {
        // Flowers are requested for the given rows' ids. A response whose data or list is null
        // leaves flowerList null, so a later load asks again.
        if (conversations == null || conversations.isEmpty()) {
            return;
        }
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            ids.add(conversations.get(i).getId());
        }
        if (ids.isEmpty()) {
            return;
        }
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.setUids(ids);
        flowerLoader.loadFlowers(new AsyncTaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null) {
                    TDataList<FriendFlowerData> tDataList = (TDataList<FriendFlowerData>) result;
                    if (tDataList.getData() != null) {
                        TList<FriendFlowerData> friendFlowerDataTList =
                                tDataList.getData();
                        if (friendFlowerDataTList.getList() != null) {
                            flowerList = friendFlowerDataTList.getList();
                            conversationAdapter.setFriendFlowers(flowerList);
                            conversationAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });
    }

    @Override
    public void onSelectionCleared(ConversationInfo conversationInfo) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A sort-screen result only redraws. From the edit screen, "in" true moves the returned
        // row into a folder and reloads, and false moves it out.
        if (requestCode == REQUEST_SORT) {
            if (resultCode == Activity.RESULT_OK) {
                conversationAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_EDIT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ConversationInfo info = data.getParcelableExtra("conversationInfo");
                boolean showIn = data.getBooleanExtra("in", false);
                if (info != null) {
                    if (showIn) {
                        folderManager.moveIn(info);
                        refreshConversations();
                    } else {
                        folderManager.moveOut(info);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the night-mode listener that initViews added.
        NightModeHelper.removeListener(this);
    }

    private void preloadConversations() {
        // Preloads message file info on a background thread at attach; nothing waits for it to
        // finish.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                MessageFileInfoDao.getInstance(activity).preload();
                return null;
            }
        }.executeOnExecutor(sBackgroundExecutor);
    }

    private void clearPendingState() {

    }
}
