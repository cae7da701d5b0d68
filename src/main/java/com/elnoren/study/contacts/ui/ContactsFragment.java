/*
 * Shows a contacts screen as an expandable list of departments and persons. The persons are either
 * grouped by initial letter or ranked by a per-person flower statistic, and the user can open sub
 * departments, search, pick persons or departments, and run department actions. onViewCreated
 * reads the mode and the selection from the arguments and binds the views; onActivityCreated then
 * configures the adapter and starts the first load, so those two must run in that order. Loads
 * read the local database on worker threads and pass results back through messageHandler, or call
 * network tasks and loaders that also rewrite the database cache. Person lists are drawn through
 * applySortAndShow or showGroupedList, which share the departments, sortType and selfPersonInfo
 * fields, while choices leave through the host activity's result and static lists carry selection
 * and members between instances.
 */
package com.elnoren.study.contacts.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.popup.PopupMenu;
import com.elnoren.library.util.DensityUtil;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.attention.AttentionFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.hooks.callbacks.FlowerDialogs;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.util.SelectCountHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ButtonProvider;
import com.elnoren.study.contacts.ContactGrouper;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.DeptLoader;
import com.elnoren.study.contacts.DeptPersonTask;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.MsgFetchTask;
import com.elnoren.study.contacts.PersonListTask;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.elnoren.study.contacts.widget.TeamQrCodeDialog;
import com.elnoren.study.contacts.widget.UnitListPopup;
import com.elnoren.util.ClickUtils;
import com.gartetor.AppConfig;
import com.gartetor.loader.DataListLoader;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.task.JsonTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.to.TMsgList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通讯录首页
 */
@NBSInstrumented
public class ContactsFragment extends ChildFragment implements View.OnClickListener, SearchFragment, ContactsExpandableAdapter.ItemActionListener {

    /**
     * Loader id for the paged network person search. loadSearchPersons destroys and re-creates
     * this loader, so each page request runs with its own URL instead of reusing the arguments of
     * the previous loader.
     */
    private static final int LOADER_ID_PERSONS = 69;

    /**
     * Loader id for creating a group for a team department. createGroupForDept destroys it first,
     * so each tap issues a new request.
     */
    private static final int LOADER_ID_CIRCLE_CREATE = 21;
    /**
     * Loader id for fetching circle unread counts; loadCircleUnread restarts it the same way on
     * each call.
     */
    private static final int LOADER_ID_CIRCLE_UNREAD = 22;

    public final static int MODE_A = 2;
    public final static int MODE_B = 3;

    /**
     * Compared with fromNote, not with mode. When they match, choice-mode search shows no persons,
     * a department with no local sub departments is checked instead of opened, and the adapter
     * receives per-row sub department states.
     */
    public final static int MODE_C = 5;

    public final static int MODE_D = 11;
    /**
     * Value of the "from" argument that forces choice mode. As addMemberFrom it also lets
     * confirmSelection accept a typed phone number or email when nothing is selected.
     * openAddMemberPage sends it.
     */
    public static final String ADD_GROUP_MEMBER = "addGroupMember";

    /**
     * Fetches contacts data in loadPersonsByMode; its callback then rebuilds the list from the
     * local database through loadDeptsAsync.
     */
    protected DeptLoader dataLoader;

    /**
     * Department rows currently shown. Assigned on the main thread and also inside the background
     * work of loadDeptsAsync; read by showGroupedList, the search paths and the circle unread
     * callback.
     */
    private List<ContactsDepartmentInfo> departments;
    /**
     * Page size for network search. loadDepartments also copies it into currentPageSize, and that
     * is what makes showGroupedList compute sub department states.
     */
    private static final int PAGE_SIZE = 20;
    protected ContactsExpandableAdapter contactsAdapter;

    /**
     * Used as the handler message for cached custom department data, as the type set on department
     * rows, and as the request code when a child department is opened.
     */
    public static final int TYPE_2 = 2;
    /**
     * Used as the handler message for cached members of a regular department and as the request
     * code passed to ValidateFriendActivity.
     */
    public static final int TYPE_3 = 3;
    /**
     * Results with this request code are forwarded to the profile launcher, but only when they
     * return RESULT_OK.
     */
    public static final int REQUEST_CODE_65281 = 65281;
    public static int FLAGS = 2046;

    public static final int REQUEST_CODE_65280 = 65280;
    public static final int REQUEST_CODE_65282 = 65282;
    public static final int TYPE_1 = 1;
    /**
     * Executor on which loadFlowerData runs its background pass, instead of the AsyncTask default.
     */
    private static Executor EXECUTOR = ExecutorFactory.newExecutor();

    /**
     * Set through setCallback when a search host embeds this fragment. The search bar header and
     * the top bar are then not shown, selection counts go to the host instead of the button, and
     * the first load runs in search mode.
     */
    protected SearchCallback searchHost;
    protected View searchBar;

    protected ViewGroup noListTipLayout;
    protected TextView noDataTipView;
    protected FragmentActivity activity;
    /**
     * Static, so every instance shares it: persons already selected before this screen opened. In
     * choice mode they are read from SelectedAttentionCache, cannot be toggled, and are added to
     * the result when fromNotice is 1.
     */
    protected static ArrayList<ContactPersonInfo> globalSelectedPersons = new ArrayList<>();
    /**
     * Static result marker. confirmSelection and toggleDeptSelection set it to 0 and onBackPressed
     * sets it to 11. The onActivityResult parameter of the same name hides it inside that method.
     */
    public static int resultCode = 0;
    /**
     * Static flag set after a successful person removal. The next onResume of any instance reloads
     * departments and clears it.
     */
    private static boolean needRefreshContacts = false;
    /**
     * Static list of the last loaded department members. removePerson takes persons out of it, and
     * openAddMemberPage hands it to SelectedAttentionCache.
     */
    protected static ArrayList<ContactPersonInfo> cachedPersons = new ArrayList<>();
    //list views for college, department, group and person
    protected ContactsPersonList personList;
    //list for selected persons
    protected ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    //list for selected departments
    protected ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    //list for initial selected department
    protected ArrayList<ContactsDepartmentInfo> initialSelectedDepts = new ArrayList<>();
    //show department of current level if need
    private boolean showDeptList = false;
    /**
     * Screen mode from the KEY_MODE argument. It decides what a person tap does and whether the
     * right button shows.
     */
    protected int mode;
    //type of fellows
    protected int listType;
    /**
     * True when rows are checked instead of opened. Read from the arguments, and forced on for the
     * add group member flow and for the pick, select members and multi choice modes.
     */
    protected boolean choiceMode;
    //if only choice user
    protected boolean onlyChoicePerson = false;
    /**
     * Read from the "chatSign" argument, 0 when missing.
     */
    protected int chatSign = 0;
    //loaded data
    private boolean dataLoaded = false;
    /**
     * Select all box. Shown only for course member adding inside a department, and hidden by
     * handler message 0 when a member load returns nobody.
     */
    private CheckBox selectAllBox;
    //loading mode for current fragment
    protected int loadMode = 1;
    protected TextView titleView;
    protected View arrowView;
    private View topBar;
    protected View progressBar;
    private Button leftButton;
    protected Button rightButton;
    protected Button confirmButton;
    /**
     * True only when the shown department is custom (getCustom() is 1) and its creator is the
     * current user. It makes the other members deletable and adds the add member item to the team
     * menu.
     */
    private boolean isCustomOwner = false;
    /**
     * From the "newTeamDept" argument. The value 2 marks the team add member flow, which keeps all
     * groups expanded, keeps the empty layout visible in loadDeptsAsync and is passed on by
     * openNewDept.
     */
    protected int newTeamDept = 0;
    private boolean fromChatSearch = false; //是否从聊天搜索页面进入
    private boolean isOtherAccountType = false;
    /**
     * Flower statistics received for the shown persons. Cleared at the start of each
     * loadPersonFlowers call and read through a copy in attachFlowerData.
     */
    private List<FriendFlowerData> flowerDataList = new ArrayList<>();
    /**
     * True from the start of a flower request until its callback. Together with an empty
     * flowerDataList it makes showGroupedList hold a sorted list behind the spinner.
     */
    private boolean flowerLoading = false;
    private List<ContactsDepartmentInfo> extraDepts;

    /**
     * 0 shows letter groups. 1 to 5 rank persons by a flower statistic through flowerComparator
     * and assignShowDesc, and index the title label table in updateTitle.
     */
    protected int sortType = 0;
    private Handler mainHandler = new Handler();
    /**
     * When true, member loads skip the local database and go to the network. Set by pull to
     * refresh in modes 2 and 3 and by onResume; cleared once a network result arrives.
     */
    protected boolean forceReload = false;
    /**
     * The "refresh" argument. With it the first top level load goes through loadByType(1), and in
     * mode 1 the "no department" tip stays hidden.
     */
    protected boolean refresh = false;
    protected String topTitle = "";
    protected String folderId = "";
    /**
     * The "fromNote" argument; it is passed to the adapter as its view type and compared with
     * MODE_C.
     */
    protected int fromNote = 0;
    /**
     * The "fromNotice" argument. When 1, departments selected before the screen opened are locked,
     * and globally selected persons join the returned selection.
     */
    protected int fromNotice = 0;
    protected int fromType = 0;
    protected int newJsp = 0;
    /**
     * The "AddGroupNewMember2Activity" argument, passed to the adapter as its list status.
     */
    protected int addGroupNewMember = 0;
    public int courseAddMemberFrom;
    /**
     * List built by updateDeptSelection; each call replaces it with a new one.
     */
    protected ArrayList<ContactPersonInfo> deptPersonItems;
    private String keyword;
    /**
     * The current account uid as a number, or -1 when it doesn't parse; with -1 no department
     * counts as the user's own.
     */
    private int currentUid;
    private String addMemberFrom;
    private ContactsDepartmentInfo department;
    /**
     * The "searchDeptID_" argument. In a team list without sub departments it limits the local
     * person search to this department.
     */
    private String searchDeptId = "";
    /**
     * The "creatorid" argument, passed to the adapter as its owner id.
     */
    private int creatorId = 0;
    /**
     * Holds team department placeholders under key 11; they are added and removed as team
     * departments are checked and unchecked.
     */
    protected SelPersonInfo contactDataManager = new SelPersonInfo();
    /**
     * Department members cached in the local database under category "16". The worker thread in
     * loadDeptMembers writes it, and it is read after the TYPE_3 message arrives.
     */
    private List<ContactPersonInfo> cata16Persons = null;
    protected ContactPersonInfoDao personDb;
    protected DepartmentDao deptDb;
    /**
     * Main-thread handler for the worker threads. Message 0 hides select all. TYPE_2 shows cached
     * sub departments and members of a custom department. TYPE_3 shows cached members of a regular
     * department. Message 4 fetches circle unread counts for the ids in obj, and -1 hides the
     * spinner.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {
                selectAllBox.setVisibility(View.GONE);
            } else if (message.what == TYPE_2) {
                // Offline, the cache is shown even when it is null or empty; showPersonsFromCache
                // then shows the empty tip.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    //show cached department and persons first
                    showPersonsFromCache(cachedDeptPersons);
                } else {
                    // Cached sub departments are shown only when the department list is enabled,
                    // and each one is marked with type TYPE_2.
                    if (cachedDepts != null && cachedDepts.size() > 0 && showDeptList) {
                        departments = new ArrayList<>();
                        for (Object obj : cachedDepts) {
                            if (obj instanceof ContactsDepartmentInfo) {
                                ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) obj;
                                deptInfo.setType(TYPE_2);
                                departments.add(deptInfo);
                            }
                        }
                    }
                    // Online with no cached members, the sub departments and members are fetched
                    // from the network instead.
                    if (cachedDeptPersons != null && cachedDeptPersons.size() > 0) {
                        //show cached department and persons first
                        showPersonsFromCache(cachedDeptPersons);
                    } else {
                        loadDeptAndPersons();
                    }
                }
            } else if (message.what == TYPE_3) {
                // Offline, whatever the category "16" cache held is shown. Online, an empty cache
                // leads to a network fetch.
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    onPersonsFromCata16(cata16Persons);
                } else {
                    if (cata16Persons != null && cata16Persons.size() > 0) {
                        onPersonsFromCata16(cata16Persons);
                    } else {
                        loadPersonsFromNet();
                    }
                }
            } else if (message.what == 4) {
                // obj holds the comma separated circle ids that loadDeptsAsync built.
                loadCircleUnread("" + message.obj);
            } else if (message.what == -1) {
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    private int totalCount;//the total person count from the server
    //cached data
    private List<ContactsDepartmentInfo> cachedDepts = new ArrayList<>();
    //not grouped
    private List<ContactPersonInfo> cachedDeptPersons = null;
    /**
     * The "hasChildDept" argument; showGroupedList also sets it once sub departments are shown. It
     * enables department and person search in team lists, and the adapter gets it as its
     * restrict-add-friend flag.
     */
    private boolean hasChildDept = false;
    /**
     * Set to PAGE_SIZE only by loadDepartments. showGroupedList checks it to decide whether to
     * read sub department states.
     */
    private int currentPageSize = 0;
    /**
     * The creator of a custom department, once found in its member list. Team lists show it as a
     * header row while unsorted, or inside the list while sorted.
     */
    private ContactPersonInfo selfPersonInfo = null;

    /**
     * Network search results received so far. Its size picks the next page number and is compared
     * with totalCount to end paging.
     */
    private ArrayList<ContactPersonInfo> loadedPersons = new ArrayList<>();
    /**
     * Search results as shown: local matches first, then network results whose uid isn't already
     * present.
     */
    private ArrayList<ContactPersonInfo> mergedPersons = new ArrayList<>();
    /**
     * Becomes true after an empty local load triggers one network reload, so a second empty result
     * is shown instead of reloading again.
     */
    private boolean needShowEmpty = false;
    /**
     * Department text of the creator row, put back on selfPersonInfo before it is shown as the
     * header.
     */
    private String myDeptName = "";
    /**
     * Counts how often selfPersonInfo was added to a sorted list, which keeps it to one copy;
     * reset when the unsorted layout comes back.
     */
    private int extraPersonCount = 0;
    private List<ContactsDepartmentInfo> childDepts;
    /**
     * Sub department state per department position: 1 when the local database has no child
     * departments, 3 otherwise.
     */
    private Map<Integer, Integer> deptStates = new HashMap<>();

    /**
     * Supplies relations to the adapter and checks attention for loaded persons; released in
     * onDestroy.
     */
    private ContactInfoLoader personDataManager;
    private LoaderManager loaderManager;
    private ImageView reloadImage;
    private TeamQrCodeDialog inviteCodeDialog;


    /**
     * Sort comparator for the list of {@link ContactPersonInfo}
     */
    private Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {

        // Puts persons with flower data before those without, then orders by the statistic that
        // sortType picks, largest first. Example with sortType 2: lhs pv 4 and rhs pv 10 give 10 -
        // 4 = 6, so lhs sorts after rhs.
        @Override
        public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
            UserFlowerData userFlowerDataLeft = lhs.getUserFlowerData();
            UserFlowerData userFlowerDataRight = rhs.getUserFlowerData();
            if (userFlowerDataLeft == null) {
                if (userFlowerDataRight == null) {
                    return 0;
                }
                return 1;
            } else if (userFlowerDataRight == null) {
                return -1;
            }

            if (sortType == 1) {//我的收藏
                // Subscription counts are longs, so the difference is reduced to its sign rather
                // than cast to int.
                long specialCountDelta =
                        rhs.getUserFlowerData().getMySpecialsSubCount() -
                                lhs.getUserFlowerData().getMySpecialsSubCount();
                return specialCountDelta == 0 ? 0 : specialCountDelta > 0 ? 1 : -1;
            } else if (sortType == 2) {//访问量
                return rhs.getUserFlowerData().getPv() - lhs.getUserFlowerData().getPv();
            } else if (sortType == 3) {//笔记数
                return rhs.getUserFlowerData().getNote_topic_count() - lhs.getUserFlowerData().getNote_topic_count();
            } else if (sortType == 4) {//收藏量
                return rhs.getUserFlowerData().getSubCount() - lhs.getUserFlowerData().getSubCount();
            } else if (sortType == 5) {//阅读时长
                return rhs.getUserFlowerData().getReadDuration() - lhs.getUserFlowerData().getReadDuration();
            }

            // Any other sortType leaves the current order.
            return 0;
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        MobclickAgent.onEvent(activity, "getIntoContacts");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The search bar is inflated without a parent. setupTitleBar adds it as a list header only
        // when no search host is set.
        searchBar = inflater.inflate(R.layout.search_bar_normal, null);
        return inflater.inflate(R.layout.fragment_person, null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets a process-wide system property, so it stays in effect after this fragment is gone.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

        // Cleared so that a creator row from an earlier load isn't reused.
        selfPersonInfo = null;

        loaderManager = activity.getSupportLoaderManager();

        dataLoader = new DeptLoader(activity);
        personDataManager = new ContactInfoLoader(activity);
        contactsAdapter = new ContactsExpandableAdapter(activity);
        contactsAdapter.setRelationProvider(personDataManager);
        // In choice mode the confirm button is the host activity's button when the activity
        // provides one, and the title bar's right button otherwise.
        if (choiceMode) {
            if (activity instanceof ButtonProvider) {
                confirmButton = ((ButtonProvider) activity).getButton();
                confirmButton.setBackgroundColor(Color.TRANSPARENT);
                confirmButton.setVisibility(View.VISIBLE);
            } else {
                confirmButton = rightButton;
            }
            rightButton.setVisibility(View.VISIBLE);
        }
        // Sending a card, single pick and profile viewing finish on the first tap, so no right
        // button is shown.
        if (mode == CommonCodes.MODE_SEND_CARD || mode == CommonCodes.MODE_SINGLE_PICK
                || mode == CommonCodes.MODE_VIEW_PROFILE) {
            rightButton.setVisibility(View.GONE);
        }

        deptDb = DepartmentDao.getInstance(activity);
        personDb = ContactPersonInfoDao.getInstance(activity);
        // getArguments must not be null here, since it is read without a check.
        Bundle bundle = getArguments();
        department = bundle.getParcelable("dept");
        keyword = bundle.getString("kw");
        showDeptList = bundle.getBoolean("showDeptList", false);
        refresh = bundle.getBoolean("refresh", false);
        topTitle = bundle.getString("topTitle", "");
        folderId = bundle.getString("fid_mu", "");
        fromNote = bundle.getInt("fromNote", 0);
        fromNotice = bundle.getInt("fromNotice", 0);
        fromType = bundle.getInt("fromType", 0);
        newJsp = bundle.getInt("NEWJSP", 0);
        searchDeptId = bundle.getString("searchDeptID_", "");
        creatorId = bundle.getInt("creatorid", 0);
        hasChildDept = bundle.getBoolean("hasChildDept", false);
        addGroupNewMember = bundle.getInt("AddGroupNewMember2Activity", 0);
        // A missing key gives 0.
        courseAddMemberFrom = bundle.getInt("fromCourseAddMember");

        setupListListeners();
        contactsAdapter.setOwnerId(creatorId);
        contactsAdapter.setSelectMode(choiceMode);
        contactsAdapter.setSelectDisabled(onlyChoicePerson);
        contactsAdapter.setListMode(mode);
        contactsAdapter.setViewType(fromNote);
        contactsAdapter.setSourceType(listType);
        contactsAdapter.setSelectedPersons(selectedPersons);
        contactsAdapter.setSelectedDepts(selectedDepts);
        contactsAdapter.setPartialDepts(initialSelectedDepts);
        contactsAdapter.setRoleType(newTeamDept);
        contactsAdapter.setListStatus(addGroupNewMember);
        contactsAdapter.setDisplayFlags(fromNotice);
        contactsAdapter.setRestrictAddFriend(hasChildDept);
        // Persons selected on earlier screens come back through SelectedAttentionCache, and the
        // adapter shows them as checked.
        if (choiceMode) {
            ArrayList<ContactPersonInfo> cachedItems = SelectedAttentionCache.loadSelectedItemsCached(true);
            if (cachedItems != null) {
                globalSelectedPersons = cachedItems;
            } else {
                globalSelectedPersons = new ArrayList<>();
            }
            contactsAdapter.setCheckedPersons(globalSelectedPersons);
        }

        // Any selection change in the list updates the count on the confirm button.
        personList.setOnSelectedItemUpdateListener(new ContactsPersonList.SelectedItemUpdateListener() {
            @Override
            public void onItemsUpdated(List<ContactPersonInfo> selectedPersonList) {
                updateSelectedCount();
            }

        });

        // Swipe actions are off while choosing or viewing profiles.
        personList.setSwipeMode(choiceMode || mode == CommonCodes.MODE_VIEW_PROFILE
                ? SwipeExpandableListView.SWIPE_MODE_NONE : SwipeExpandableListView.SWIPE_MODE_DEFAULT);
        resetListView();
        // Pull to refresh repeats the current load mode. Modes 2 and 3 also set forceReload, so
        // the local cache is skipped.
        personList.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (loadMode == 2 || loadMode == 3) {
                    forceReload = true;
                }
                loadByType(loadMode);
            }
        });
        personList.setOpenLongClickMod(true);
        // A uid that isn't numeric leaves -1.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getAccount().getUid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            currentUid = -1;
        }

        // Ownership is settled before setupTitleBar and before any load, since both read
        // isCustomOwner.
        if (department != null && department.getCustom() == 1 && department.getCreatorid() == currentUid) {
            isCustomOwner = true;
        } else {
            isCustomOwner = false;
        }

        setupTitleBar();
        personList.setAdapter(contactsAdapter);
        contactsAdapter.setActionListener(this);

        // The first load starts only after the adapter, list and listeners are wired.
        loadInitialData();
        registerFlowerCallback();

        // In choice mode the confirm button returns the selection through confirmSelection.
        if (choiceMode) {
            confirmButton.setBackgroundColor(Color.TRANSPARENT);
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }
        // Paging stays off until a network search page reports more rows.
        personList.setHasMoreData(false);
        personList.expandAllGroups();
    }

    /**
     * Finishes the host activity with the current selection; taps within 500 ms of the previous
     * one are ignored. Persons travel through SelectedAttentionCache and departments through the
     * "selectedDeptItems" extra. With nothing selected, only the add group member flow can finish:
     * the typed keyword must then be a phone number or an email, and it is returned as "kw".
     * Otherwise a toast appears and the screen stays open.
     */
    private void confirmSelection() {
        resultCode = 0;
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        // Pick mode finishes even with an empty selection.
        if (mode == CommonCodes.MODE_PICK) {
            Intent intent = new Intent();
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else {
            //点击完成按钮
            if (selectedDepts.isEmpty() && selectedPersons.isEmpty()) {
                if (ADD_GROUP_MEMBER.equals(addMemberFrom)) {
                    // The first pattern accepts 11 digits that begin with 1 and a second digit
                    // from 3, 4, 5, 7 or 8; an empty or null keyword matches neither.
                    if (!TextUtils.isEmpty(keyword) && (Pattern.matches("^(1[34578])[\\d]{9}$", keyword) ||
                            Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", keyword))) {
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("selectedItems", new ArrayList<>());
                        intent.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<>());
                        intent.putExtra("kw", keyword);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        ToastUtils2.showToast(activity, "请输入正确的邮箱或者手机号!");
                    }
                }
                return;
            }
            Intent intent = new Intent();
            // For notices, the persons selected earlier are added to selectedPersons before it is
            // saved.
            if (fromNotice == 1) {
                if (globalSelectedPersons != null && globalSelectedPersons.size() > 0) {
                    for (ContactPersonInfo person : globalSelectedPersons) {
                        selectedPersons.add(person);
                    }
                }
            }
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    private void showInvalidKeywordTip(String key) {
        if (key.length() == 0) {
            ToastUtils2.showResToast(activity, R.string.message_create_group_name_null);
        } else {//enter error for name, email or phone
            String tip = "";
            if (Pattern.matches("^[0-9]+$", key)) {//enter only digits
                int length = key.length();
                if (length < 11) {
                    tip = String.format(activity.getResources().getString(R.string.message_create_group_phone_less),length);
                } else if (length > 11) {
                    tip = String.format(activity.getResources().getString(R.string.message_create_group_phone_more), length);
                } else if (length == 11) {
                    tip = "亲，这个手机号不存在哦╯﹏╰";
                }
                ToastUtils2.showToast(activity, tip);
            } else {
                ToastUtils2.showResToast(activity, R.string.message_create_group_email_error);
            }
        }
    }

    /**
     * Called when this page becomes the selected one of its pager; subclasses refresh what they show.
     */
    protected void onPageSelected(int position) {
    }

    /**
     * Redraws the list from the data it already holds.
     */
    protected void resetListView() {
        personList.refreshList();
    }

    /**
     * Redraws the rows when the page becomes visible, if the list and adapter exist.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (personList != null && contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * setup title bar
     */
    protected void setupTitleBar() {
        // Sets the title, right button and select all box from the department, list type and
        // choice mode, then wires the click listeners.
        Fragment parentFragment = getParentFragment();
        // Without a search host the search bar becomes the first list header.
        if (searchHost == null) {
            personList.addHeaderView(searchBar);
            searchBar.setOnClickListener(this);
        }
        leftButton.setVisibility(View.VISIBLE);
        // Inside a search host the title bar is hidden entirely.
        if (searchHost != null) {
            topBar.setVisibility(View.GONE);
        } else if (department != null) {
            titleView.setText(department.getName());
            rightButton.setVisibility(View.VISIBLE);

            if (isCustomOwner) {
                if (!choiceMode) {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            } else {
                if (!choiceMode) {
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }

            // In a department in choice mode, select all starts checked and is visible only for
            // course member adding.
            if (choiceMode) {
                if (courseAddMemberFrom == 1) {
                    selectAllBox.setVisibility(View.VISIBLE);
                } else {
                    selectAllBox.setVisibility(View.GONE);
                }
                updateSelectAll(true);
            } else {
                // Outside choice mode, only team lists keep the right button inside a department.
                if (listType != CommonCodes.LIST_TYPE_TEAM) {
                    rightButton.setVisibility(View.GONE);
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
        } else {
            // At the top level the right button shows unless the parent is an AttentionFragment,
            // which supplies its own.
            if (parentFragment == null || !(parentFragment instanceof AttentionFragment)) {
                rightButton.setVisibility(View.VISIBLE);
            }
            if (choiceMode) {
                titleView.setText(getString(R.string.pcenter_contents_selectcontants));
            } else {
                if (listType == CommonCodes.LIST_TYPE_TEAM) {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_MyContacts));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                } else {
                    if (!TextUtils.isEmpty(topTitle)) {
                        titleView.setText("" + topTitle);
                    } else {
                        titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                    }
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.toolbar_menu, 0);
                }
            }
        }

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    /**
     * Requests flower statistics for the given persons and, alongside, their attention state.
     * flowerDataList is emptied and flowerLoading is set first, so a sorted list drawn meanwhile
     * waits behind the spinner. When data arrives, loadFlowerData attaches it to the shown
     * persons. When none arrives and a sort is active, the spinner is hidden and the list is
     * redrawn without it.
     */
    private void loadPersonFlowers(List<ContactPersonInfo> contactPeo) {
        flowerDataList.clear();
        flowerLoading = true;
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.setUidsFromContacts(contactPeo);
        flowerLoader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }


            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPostExecute(Object result) {
                // Results that arrive after the activity is destroyed are dropped.
                if (ActivityUtils.isDestroyed(getActivity())) {
                    return;
                }
                flowerLoading = false;
                //成功
                if (result != null) {
                    TDataList entry = (TDataList) result;
                    if (entry.getData() != null) {
                        TList tList = entry.getData();
                        if (tList.getList() != null) {
                            flowerDataList.addAll(tList.getList());
                            loadFlowerData();
                        }
                    }
                }
                // With no flower data, the sorted list held back in showGroupedList is released
                // here.
                if (flowerDataList.isEmpty() && sortType != 0) {
                    progressBar.setVisibility(View.GONE);
                    refreshPersonList();
                }
            }
        });
        // Attention results only trigger a redraw.
        personDataManager.checkAttention(contactPeo, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                contactsAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void search(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            if (contactsAdapter != null) {
                contactsAdapter.setDeleteMode(true);
                selfPersonInfo = null;
            }
            this.keyword = keyword;
            loadedPersons.clear();
            loadMode = 4;
            loadByType(4);
        }
    }

    @Override
    public void setCallback(SearchCallback callback) {
        searchHost = callback;
    }

    @Override
    public void refresh() {
        confirmSelection();
    }

    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        resultCode = 11;
        activity.setResult(11, intent);
        activity.finish();
        return true;
    }

    private void setupListListeners() {
        // Taps on department rows open or toggle them; taps on person rows act according to the
        // mode.
        personList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Object object = contactsAdapter.getChild(groupPosition, childPosition);

                if (object instanceof ContactsDepartmentInfo) {
                    //point to department
                    if (ClickUtils.isFastClick(500L)) {
                        return false;
                    } else {
                        final ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) object;
                        //department in choice mode
                        if (choiceMode) {
                            final DeptItemView deptItemView = (DeptItemView) v;
                            // For notices, departments selected before this screen opened cannot
                            // be changed.
                            if (fromNotice == 1) {
                                if (initialSelectedDepts != null && initialSelectedDepts.size() > 0) {
                                    for (ContactsDepartmentInfo dept : initialSelectedDepts) {
                                        if (deptInfo.getId().equals(dept.getId())) {
                                            return false;//不可选
                                        }
                                    }
                                }
                            }
                            // A checked department is unchecked in place; an unchecked one opens
                            // as a child screen. The arguments bundle is changed and passed on as
                            // is, so this fragment's own arguments change with it.
                            if (deptItemView.isChecked()) {
                                toggleDeptSelection(deptItemView);
                            } else {
                                Bundle bundle = getArguments();
                                bundle.remove("kw");
                                bundle.putParcelableArrayList("selectedItems", selectedPersons);
                                SelectedAttentionCache.saveSelectedItems(globalSelectedPersons);
                                bundle.putParcelable("dept", deptInfo);
                                bundle.putBoolean("showDeptList", true);
                                bundle.putBoolean("showSearchHeader", true);

                                // With fromNote equal to MODE_C, a department with no local sub
                                // departments is checked instead of opened. A null result from the
                                // database still opens it.
                                if (fromNote == MODE_C) {
                                    List<ContactsDepartmentInfo> departmentList = deptDb.findByPid(deptInfo.getId());
                                    boolean isEmpty = departmentList != null && departmentList.size() == 0;
                                    if (!isEmpty) {
                                        // TYPE_2 is 2, which matches the requestCode 2 branch of
                                        // onActivityResult.
                                        FragmentLauncher.startFragmentForResult(activity, ContactsFragment.class, bundle, TYPE_2);
                                    } else {
                                        toggleDeptSelection(deptItemView);
                                    }
                                } else {
                                    FragmentLauncher.startFragmentForResult(activity, ContactsFragment.class, bundle, TYPE_2);
                                }
                            }
                        } else {
                            // Outside choice mode every department tap opens the child screen.
                            Bundle bundle = getArguments();
                            bundle.putParcelable("dept", deptInfo);
                            bundle.putBoolean("showDeptList", true);
                            bundle.putBoolean("showSearchHeader", true);
                            FragmentLauncher.startFragmentForResult(activity, ContactsFragment.class, bundle, TYPE_2);
                        }
                    }
                } else if (v instanceof PersonItemView) {
                    PersonItemView personView = (PersonItemView) v;
                    ContactPersonInfo personInfo = personView.getPersonInfo();
                    //check or uncheck person
                    if (choiceMode) {
                        // Persons already in globalSelectedPersons, matched by puid, cannot be
                        // toggled.
                        if (globalSelectedPersons != null && globalSelectedPersons.size() > 0) {
                            for (int i = 0; i < globalSelectedPersons.size(); i++) {
                                if (personInfo.getPuid().equals(globalSelectedPersons.get(i).getPuid())) {
                                    return false;//不可选
                                }
                            }
                        }
                        personView.toggleChecked();
                    } else if (mode == CommonCodes.MODE_SEND_CARD) {
                        Bundle bundle = getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("personInfo", personInfo);
                        CallbackRegistry.getActivityStarter().onPersonSelected(getContext(), bundle);
                        activity.setResult(Activity.RESULT_OK, new Intent());
                        activity.finish();
                    } else if (mode == CommonCodes.MODE_VIEW_PROFILE) {
                        openPersonProfile(personInfo);
                    } else if (mode == CommonCodes.MODE_SINGLE_PICK) {
                        selectedPersons.clear();
                        selectedPersons.add(personInfo);
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                        activity.setResult(Activity.RESULT_OK, intent);
                        activity.finish();
                    } else {
                        EventBus.getDefault().post(new ConversationSelectedEvent(getContext()));
                        CallbackRegistry.getStringActivityLauncher().openUserProfile(getContext(),
                                personInfo.getUid(), null);
                    }
                }
                // Taps that pass the guards report the click as handled.
                return true;
            }

        });
        // Checks or clears every row in the adapter, then updates the confirm count.
        selectAllBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectAllBox.isChecked()) {
                    contactsAdapter.deselectAll();
                    updateSelectAll(false);
                } else {
                    contactsAdapter.selectAll();
                    updateSelectAll(true);
                }

                updateSelectedCount();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title opens the sort menu only while a flower sort is active.
                if (sortType == 0) {
                    return;
                }
                showModeMenuAt(v);
                updateTitle(true);
            }
        });

        // Long-pressing a person whose status is 2 and who has a phone offers an invitation. Every
        // long press is consumed.
        personList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object obj = parent.getItemAtPosition(position);
                if (obj instanceof ContactPersonInfo) {
                    ContactPersonInfo person = (ContactPersonInfo) obj;
                    if (person.getStatus() == 2 && !TextUtils.isEmpty(person.getPhone())) {
                        onPersonInvite(person);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Opens the profile with request code 5; a RESULT_OK for that code makes onActivityResult
     * return the current selection. Nothing happens when the fragment has no arguments.
     */
    private void openPersonProfile(ContactPersonInfo person) {
        Bundle bundle = getArguments();
        if (bundle == null) return;
        CallbackRegistry.getProfileLauncher().open(getActivity(), this, person, bundle, 5);
    }

    /**
     * update select all check box
     *
     * @param selectAll
     */
    private void updateSelectAll(boolean selectAll) {
        // The label follows the state passed in, not the box's own state.
        if (selectAll) {//select all fellows
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * select department
     *
     * @param deptItemView
     */
    private void toggleDeptSelection(DeptItemView deptItemView) {

        resultCode = 0;
        ContactsDepartmentInfo deptInfo = deptItemView.getDepartmentInfo();
        if (initialSelectedDepts != null && initialSelectedDepts.size() > 0) {
            for (ContactsDepartmentInfo dept : initialSelectedDepts) {
                if (deptInfo.getId().equals(dept.getId())) {
                    return;
                }
            }
        }

        deptItemView.setChecked(!deptItemView.isChecked());


        if (!deptItemView.isChecked()) {
            for (int i = 0; i < selectedDepts.size(); i++) {
                String deptId = selectedDepts.get(i).getId();
                if (deptInfo.getId().equals(deptId)) {
                    if (listType == CommonCodes.LIST_TYPE_TEAM) {
                        updateDeptSelection(selectedDepts.get(i), false);
                    }
                    selectedDepts.remove(i);
                    break;
                }
            }

        } else {
            selectedDepts.add(0, deptInfo);
            if (listType == CommonCodes.LIST_TYPE_TEAM) {
                updateDeptSelection(deptInfo, true);
            }
        }
        updateSelectedCount();
    }

    /**
     * Builds a placeholder person named after the department, with an empty picture. With state
     * true it is added to contactDataManager under key 11. With false, each stored key 11 entry
     * with the same name is removed. Returns the new list, which holds the placeholder only when
     * state is true.
     */
    public ArrayList<ContactPersonInfo> updateDeptSelection(ContactsDepartmentInfo deptInfo, boolean state) {
        deptPersonItems = new ArrayList<>();
        ContactPersonInfo cp = new ContactPersonInfo();
        cp.setPic("");
        cp.setName(deptInfo.getName());
        if (state) {
            if (deptPersonItems != null) {
                deptPersonItems.add(cp);
            }
            contactDataManager.addPersonList(deptPersonItems, 11);
        } else {
            List selPersons = contactDataManager.getPersonList(new int[]{11});
            for (int i = 0; i < selPersons.size(); i++) {
                if (cp.getName().equals(((ContactPersonInfo) selPersons.get(i)).getName())) {
                    contactDataManager.removeItem(selPersons.get(i));
                }
            }
            deptPersonItems.remove(cp);
        }

        return deptPersonItems;
    }

    @Override
    public void onPersonInvite(final ContactPersonInfo info) {
        new ConfirmDialog(activity).setMessage(info.getShowName() + "还没有使用蓝鲸客户端\n快邀请你的小伙伴吧").
                setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendInvite(info);
            }
        }).show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt(CommonCodes.KEY_MODE);
            listType = bundle.getInt(CommonCodes.KEY_LIST_TYPE);
            // A CODE_20 value under EXTRA_FROM3 overrides the list type with the team list.
            if (bundle.getInt(CommonCodes.EXTRA_FROM3) == CommonCodes.CODE_20) {
                // The "my contacts" entries (the home's row, ContactsFragment2) ask for the team list this way.
                listType = CommonCodes.LIST_TYPE_TEAM;
            }
            newTeamDept = bundle.getInt("newTeamDept", 0);
            addMemberFrom = bundle.getString("addMemberFrom");
            fromChatSearch = bundle.getBoolean("fromAddChatPersonSearch", false);
            // A selection passed in replaces the default empty list. Departments passed in are
            // also copied into initialSelectedDepts, which stays unchanged as the locked set.
            ArrayList<ContactPersonInfo> selItems = bundle.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> selDeptItems = bundle.getParcelableArrayList("selectedDeptItems");
            if (selItems != null) {
                selectedPersons = selItems;
            }
            if (selDeptItems != null) {
                selectedDepts = selDeptItems;
                initialSelectedDepts.addAll(selDeptItems);
            }
            choiceMode = bundle.getBoolean("choiceModel");
            // Choice mode is written back into the arguments, so child screens opened with the
            // same bundle also start in choice mode.
            if (ADD_GROUP_MEMBER.equals(bundle.getString("from")) || mode == CommonCodes.MODE_PICK ||
                    mode == CommonCodes.MODE_SELECT_MEMBERS || mode == CommonCodes.MODE_MULTI_CHOICE) {
                choiceMode = true;
                bundle.putBoolean("choiceModel", choiceMode);
            }
            if (mode == CommonCodes.MODE_PICK || mode == CommonCodes.MODE_SEND_CARD) {
                CallbackRegistry.getActivityStarter().prepare(getContext());
            }
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
            chatSign = bundle.getInt("chatSign", 0);
        }
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSelectedCount();
        if ((BuildDeptActivity.needRefresh || BuildPersonActivity.needRefresh) && (loadMode == 1 || loadMode == 3)
                && !refresh) {
            dataLoaded = false;
            forceReload = true;
            loadByType(loadMode);
            BuildDeptActivity.needRefresh = false;
            BuildPersonActivity.needRefresh = false;
            onVisibilityChanged(true);
            return;
        }

        // A person removal on this or another instance asks for one department reload.
        if (needRefreshContacts) {
            loadDepartments();
            needRefreshContacts = false;
        }
        onVisibilityChanged(true);
    }

    /**
     * Binds the views. When the parent is an AttentionFragment, its right button replaces this one
     * and the top bar is hidden.
     */
    private void initViews(View view) {
        noListTipLayout = (ViewGroup) view.findViewById(R.id.vg_no_list_tip);
        arrowView = view.findViewById(R.id.view_arrow);
        noDataTipView = (TextView) view.findViewById(R.id.tv_no_data_tip);
        noDataTipView.setVisibility(View.GONE);
        selectAllBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        personList = (ContactsPersonList) view.findViewById(R.id.listView);
        personList.setCacheColorHint(0);
        progressBar = view.findViewById(R.id.pbWait);
        reloadImage = (ImageView) view.findViewById(R.id.ivLoad);
        LetterBar bar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personList.setLetterBar(bar);
        reloadImage.setOnClickListener(this);
        progressBar.setVisibility(View.GONE);
        reloadImage.setVisibility(View.GONE);
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        rightButton = (Button) view.findViewById(R.id.btnRight);
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        topBar = view.findViewById(R.id.top);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof AttentionFragment) {
            rightButton = ((AttentionFragment) parentFragment).getRightButton();
            topBar.setVisibility(View.GONE);

        }
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            onRightButtonClick(v);
        } else if (v.getId() == R.id.ivLoad) {
            loadByType(loadMode);
        } else if (v == searchBar) {
            // Opens the search activity with request code 1, passing a copy of the arguments plus
            // the current department's id and creator.
            Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
            BuildDeptActivity.needRefresh = false;
            Bundle bundle = getArguments();
            Bundle searchBundle = new Bundle();
            if (bundle != null) {
                searchBundle.putAll(bundle);
            }
            if (department != null) {
                searchBundle.putString("searchDeptID_", department.getId());
                searchBundle.putInt("creatorid", department.getCreatorid());
            }
            searchBundle.putBoolean("hasChildDept", hasChildDept);
            // In choice mode the search screen gets the current selection instead of the
            // department, and the global selection goes through SelectedAttentionCache.
            if (choiceMode) {
                searchBundle.remove("dept");
                searchBundle.putParcelableArrayList("selectedItems", selectedPersons);
                searchBundle.putParcelableArrayList("selectedDeptItems", selectedDepts);
                // selCount counts persons and departments together.
                searchBundle.putInt("selCount", selectedPersons.size() + selectedDepts.size());
                if (globalSelectedPersons != null && globalSelectedPersons.size() > 0) {
                    SelectedAttentionCache.saveSelectedItems(globalSelectedPersons);
                }
                intent.putExtras(searchBundle);
                startActivityForResult(intent, 1);
            } else {
                intent.putExtras(searchBundle);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Picks the first load. Department views and search hosts load by source. The top level loads
     * through dataLoader when the "refresh" argument is set, and from the local database
     * otherwise.
     */
    private void loadInitialData() {
        if (department != null || searchHost != null) {
            loadDataForSource();
        } else {
            if (AccountManager.getInstance().getAccount().getType() != 1) {
                isOtherAccountType = true;
            }
            if (refresh) {
                noDataTipView.setVisibility(View.GONE);
                loadByType(1);
            } else {
                loadDefaultData();
            }
        }
    }

    /**
     * sub department
     */
    private void loadDataForSource() {
        // Requires a department or a search host. Without a department it searches; custom
        // departments use mode 3 and others mode 2.
        if (department == null && searchHost != null) {
            loadByType(4);
        } else if (department.getCustom() == 1) {
            loadByType(3);
        } else {
            loadByType(2);
        }
    }

    /**
     * Records the mode and starts it: 1 loads contacts through dataLoader, 2 members of a regular
     * department, 3 sub departments and members of a custom department, 4 search results. Other
     * values only change loadMode.
     */
    protected void loadByType(int type) {
        loadMode = type;
        if (loadMode == 1) {
            BuildDeptActivity.needRefresh = true;
            loadPersonsByMode();
        } else if (loadMode == 2) {
            loadDeptMembers();
        } else if (loadMode == 3) {
            loadDepartments();
        } else if (loadMode == 4) {
            loadSearchResults();
        }
    }

    /**
     * 加载部门成员
     */
    private void loadDeptMembers() {
        // Sub departments come from the local database when they are shown. Members come from the
        // network on forced reloads; otherwise a worker thread reads the category "16" cache and
        // posts TYPE_3.
        if (showDeptList) {
            departments = deptDb.findByPid(department.getId());
            contactsAdapter.setDepartments(departments);
        }

        if (forceReload) {
            loadPersonsFromNet();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (department != null) {
                        cata16Persons = personDb.getPersonsByCataAndDept("16", department.getId());
                    }
                    messageHandler.sendEmptyMessage(TYPE_3);
                }
            }).start();
        }
    }

    private void loadPersonsFromNet() {
        //加载成员
        PersonListTask loaderTask = new PersonListTask<>(activity);
        loaderTask.setTaskListener(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                //加载中...
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onUpdateProgress(Object result) {
                super.onUpdateProgress(result);
                if (result != null) {

                    TMsgList entry = (TMsgList) result;
                    int ret = entry.getResult();
                    if (ret == 1) {
                        List<ContactPersonInfo> list = (List<ContactPersonInfo>) entry.getMsg();
                        // Only rows cached earlier, as held in cata16Persons, are removed.
                        if (cata16Persons != null && cata16Persons.size() > 0 && department != null) {
                            //清除原有缓存
                            personDb.deletePersonsInDept(cata16Persons, "16", department.getId());
                        }
                        // An empty result hides the select all box through message 0.
                        if (list == null || list.isEmpty()) {
                            messageHandler.sendEmptyMessage(0);
                        } else {
                            // Rows are stamped with category 16 and the department id, which is
                            // what the cache query in loadDeptMembers reads back.
                            for (ContactPersonInfo person : list) {
                                person.setCata(16);
                                if (department != null) {
                                    person.setDeptID(department.getId());
                                }
                            }
                            String strKey = "";
                            if (department != null) {
                                strKey = department.getId();
                            }
                            //保存到数据库
                            personDb.insertPersonsInDept(list, "16", strKey);
                        }
                    }
                    // forceReload clears on any non-null response, successful or not.
                    forceReload = false;
                }
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onPostExecute(Object result) {
                personList.onRefreshComplete();
                progressBar.setVisibility(View.GONE);
                if (result != null) {
                    TMsgList entry = (TMsgList) result;
                    int ret = entry.getResult();
                    if (ret == 1) {
                        List<ContactPersonInfo> list = (List<ContactPersonInfo>) entry.getMsg();
                        applySortAndShow(list);

                        if (entry.getMsg() != null && !entry.getMsg().isEmpty()) {
                            if (listType != CommonCodes.LIST_TYPE_TEAM) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                            loadPersonFlowers(list);
                        } else {
                            // With no members, the empty tip appears only when no sub departments
                            // are shown either.
                            departments = contactsAdapter.getDepartments();

                            if (departments == null || departments.isEmpty()) {
                                setEmptyVisible(true);
                                arrowView.setVisibility(View.GONE);
                                noDataTipView.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        //显示失败
                        ToastUtils2.showToast(activity, entry.getErrorMsg());
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        String deptId = "";
        if (department != null) {
            deptId = department.getId();
        }
        // A folder id selects the folder variant of the members URL. The keyword is sent URL
        // encoded.
        if (!TextUtils.isEmpty(folderId)) {
            loaderTask.start(new String[]{ApiUrls.getDeptMembersUrlInFolder(activity, deptId, encodeKeyword(keyword),
                    "", folderId), ContactPersonInfo.class.getName()});
        } else {
            loaderTask.start(new String[]{ApiUrls.getDeptMembersUrl(activity, deptId, encodeKeyword(keyword), ""),
                    ContactPersonInfo.class.getName()});
        }
    }

    /**
     * Shows members read from the category "16" cache, then loads their flowers, or shows the
     * empty state.
     */
    private void onPersonsFromCata16(List<ContactPersonInfo> persons) {
        personList.onRefreshComplete();
        //加载中...
        progressBar.setVisibility(View.GONE);


        applySortAndShow(persons);

        // A null or empty list reaches the empty branch, which shows the empty tip when no sub
        // departments are shown either.
        if (persons != null && persons.size() > 0) {
            if (listType != CommonCodes.LIST_TYPE_TEAM) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadPersonFlowers(persons);
        } else {
            departments = contactsAdapter.getDepartments();

            if (departments == null || departments.isEmpty()) {
                setEmptyVisible(true);
                arrowView.setVisibility(View.GONE);
                noDataTipView.setVisibility(View.VISIBLE);

            }
            messageHandler.sendEmptyMessage(0);
        }
    }

    /**
     * 加载子部门和成员
     */
    private void loadDepartments() {
        currentPageSize = PAGE_SIZE;

        if (cachedDepts != null && cachedDepts.size() > 0) {
            cachedDepts.clear();
        }


        if (forceReload) {
            loadDeptAndPersons();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (department != null) {
                        cachedDepts = deptDb.findByPid(department.getId());
                        cachedDeptPersons = personDb.getPersonsByCataAndDept("17", department.getId());
                        // The static list shares the cached list object; the cast requires the
                        // database to return an ArrayList.
                        cachedPersons = (ArrayList<ContactPersonInfo>) cachedDeptPersons;

                    }
                    messageHandler.sendEmptyMessage(TYPE_2);
                }
            }).start();
        }
    }

    /**
     * 从网络加载子部门和成员
     */
    private void loadDeptAndPersons() {
        // While a flower sort is active no network request is made; the spinner and the pull state
        // clear after 100 ms.
        if (sortType != 0) {
            progressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    personList.onRefreshComplete();
                }
            }, 100);
            return;
        }
        // The task fetches two URLs. Its result list holds the sub departments at index 0 and the
        // members at index 1.
        DeptPersonTask deptPersonTask = new DeptPersonTask(activity);
        deptPersonTask.setTaskListener(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                // The spinner shows only until the first load has succeeded.
                if (!dataLoaded) {
                    progressBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(final Object result) {
                if (result != null) {

                    final List<TMsgList> results = (List<TMsgList>) result;
                    final TMsgList deptEntry = results.get(0);

                    // The results are processed on a new thread because they are written to the
                    // local database; view changes are posted back with runOnUiThread.
                    new Thread(new Runnable() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void run() {
                            //更新部门
                            if (deptEntry.getResult() == 1 && showDeptList && deptEntry.getMsg() != null) {
                                final List<ContactsDepartmentInfo> newDepts = new ArrayList<ContactsDepartmentInfo>();
                                for (Object obj : deptEntry.getMsg()) {
                                    if (obj instanceof ContactsDepartmentInfo) {
                                        ContactsDepartmentInfo deptInfo = (ContactsDepartmentInfo) obj;
                                        deptInfo.setType(TYPE_2);
                                        deptDb.update(deptInfo);
                                        newDepts.add(deptInfo);
                                    }
                                }
                                activity.runOnUiThread(() -> departments = newDepts);
                            }
                            //获取部门人员
                            final TMsgList personEntry = results.get(1);
                            // The creator gets show type 3 and, in a custom department, becomes
                            // selfPersonInfo instead of a list row. In a department the user owns,
                            // every other member is deletable, and those with a different dxfid
                            // get show type 2.
                            if (personEntry.getResult() == 1) {
                                final List<ContactPersonInfo> colleagues = new ArrayList<ContactPersonInfo>();
                                final List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
                                if (personEntry.getMsg() != null && !personEntry.getMsg().isEmpty()) {
                                    int creatorid = department.getCreatorid();
                                    String strKey = "";
                                    String createId = "" + creatorid;
                                    String currentDxfid = AccountManager.getInstance().getAccount().getDxfid();
                                    if (TextUtils.isEmpty(currentDxfid)) {
                                        // An account without a dxfid compares against "-2" instead
                                        // of an empty value.
                                        currentDxfid = "-2";
                                    }
                                    for (Object obj : personEntry.getMsg()) {
                                        if (obj instanceof ContactPersonInfo) {
                                            ContactPersonInfo personInfo = (ContactPersonInfo) obj;
                                            persons.add(personInfo);
                                            if (createId.equals(personInfo.getUid())) {
                                                //群主
                                                personInfo.setShowType(3);
                                                if (department != null && department.getCustom() == 1) {
                                                    // The header row changes on the main thread, with the list told (this runs on a worker thread).
                                                    activity.runOnUiThread(() -> { contactsAdapter.setExtraPerson(personInfo); contactsAdapter.notifyDataSetChanged(); });
                                                    selfPersonInfo = personInfo;
                                                    myDeptName = selfPersonInfo.getDept();
                                                }
                                            } else {
                                                if (isCustomOwner) {
                                                    personInfo.setCanDel(true);
                                                    if (!currentDxfid.equals(personInfo.getDxfid())) {
                                                        personInfo.setShowType(2);
                                                    }
                                                }
                                                colleagues.add(personInfo);
                                            }
                                        }
                                    }
                                    if (department != null) {
                                        strKey = department.getId();
                                    }
                                    // The department's category "17" rows are replaced by the
                                    // fresh member list, creator included.
                                    if (cachedDeptPersons != null && cachedDeptPersons.size() > 0) {
                                        personDb.deletePersonsInDept(cachedDeptPersons, "17", strKey);
                                    }
                                    if (!persons.isEmpty()) {
                                        for (ContactPersonInfo person : persons) {
                                            // Category 17 and the department id are what the cache
                                            // query in loadDepartments reads back.
                                            person.setCata(17);
                                            if (department != null) {
                                                person.setDeptID(department.getId());
                                            }
                                        }
                                        personDb.insertPersonsInDept(persons, "17", strKey);
                                    }
                                    if (listType != CommonCodes.LIST_TYPE_TEAM) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                rightButton.setVisibility(View.VISIBLE);
                                            }
                                        });
                                    }
                                }
                                // Flower loading starts on the main thread; the static
                                // cachedPersons then shares this list, created as an ArrayList so
                                // the cast holds.
                                if (persons.size() > 0) {
                                    // This starts the flower and relation loads on the main
                                    // thread.
                                    activity.runOnUiThread(() -> loadPersonFlowers(persons));
                                    cachedPersons = (ArrayList<ContactPersonInfo>) persons;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        applySortAndShow(colleagues);
                                        // The title count includes the creator, although the shown
                                        // rows leave the creator out.
                                        if (persons != null && persons.size() > 0) {
                                            //更新标题
                                            titleView.setText(department.getName() + "(" + persons.size() + ")");
                                        }


                                        dataLoaded = true;
                                        forceReload = false;
                                        // With no groups in the adapter, the empty layout and tip
                                        // show.
                                        if (contactsAdapter.getGroupCount() == 0) {
                                            setEmptyVisible(true);
                                            noDataTipView.setVisibility(View.VISIBLE);
                                            if (isCustomOwner) {
                                                arrowView.setVisibility(View.GONE);
                                            } else {
                                                arrowView.setVisibility(View.GONE);
                                            }
                                        } else {
                                            setEmptyVisible(false);
                                        }

                                    }
                                });

                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleRequestError(personEntry);
                                    }
                                });
                            }
                            // Sent on every path, so the spinner hides after an error too.
                            messageHandler.sendEmptyMessage(-1);
                        }

                        private void handleRequestError(TMsgList entry) {
                            if (!dataLoaded) {
                                //显示失败
                                ToastUtils2.showToast(activity, entry.getErrorMsg());
                                reloadImage.setVisibility(View.VISIBLE);
                            }
                        }
                    }).start();
                }
                // Runs as soon as the worker thread starts, before its results are shown.
                personList.onRefreshComplete();
            }
        });
        // Without a department the task is never started.
        if (department == null) return;
        String deptid = department.getId();
        // Sub departments are requested one level below the department.
        deptPersonTask.start(new String[]{
                ApiUrls.getSubDeptsUrl(activity, deptid, department.getLevel() + 1),
                ContactsDepartmentInfo.class.getName(),
                ApiUrls.getDeptPersonsUrl(activity, deptid, ""), ContactPersonInfo.class.getName()});

    }

    /**
     * Shows members read from the category "17" cache, using the same creator and deletion rules
     * as loadDeptAndPersons, on the main thread. A non-empty list requires department to be set.
     * The title count includes the creator, although colleagues leaves the creator out.
     */
    private void showPersonsFromCache(List<ContactPersonInfo> persons) {
        personList.onRefreshComplete();
        List<ContactPersonInfo> colleagues = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> personDbs = new ArrayList<ContactPersonInfo>();
        if (persons != null && !persons.isEmpty()) {

            //设置群主
            String createId = "" + department.getCreatorid();
            String currentDxfid = AccountManager.getInstance().getAccount().getDxfid();
            if (TextUtils.isEmpty(currentDxfid)) {
                currentDxfid = "-2";
            }
            for (Object obj : persons) {
                if (obj instanceof ContactPersonInfo) {
                    ContactPersonInfo personInfo = (ContactPersonInfo) obj;
                    personDbs.add(personInfo);
                    if (createId.equals(personInfo.getUid())) {
                        //群主
                        personInfo.setShowType(3);
                        if (department != null && department.getCustom() == 1) {
                            contactsAdapter.setExtraPerson(personInfo);
                            selfPersonInfo = personInfo;
                            myDeptName = selfPersonInfo.getDept();
                        }
                    } else {
                        if (isCustomOwner) {
                            personInfo.setCanDel(true);
                            if (!currentDxfid.equals(personInfo.getDxfid())) {
                                personInfo.setShowType(2);
                            }
                        }
                        colleagues.add(personInfo);
                    }
                }
            }
            loadPersonFlowers(personDbs);
            if (listType != CommonCodes.LIST_TYPE_TEAM) {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
        applySortAndShow(colleagues);
        //更新标题
        if (personDbs.size() > 0) {
            titleView.setText(department.getName() + "(" + personDbs.size() + ")");
        }

        // Marks the screen as loaded, so later failures keep the list instead of showing the
        // reload icon.
        dataLoaded = true;
        if (contactsAdapter.getGroupCount() == 0) {
            setEmptyVisible(true);
            noDataTipView.setVisibility(View.VISIBLE);
            if (isCustomOwner) {
                arrowView.setVisibility(View.GONE);
            } else {
                arrowView.setVisibility(View.GONE);
            }
        } else {
            setEmptyVisible(false);

        }
        progressBar.setVisibility(View.GONE);

    }

    /**
     * 搜索部门和联系人
     */
    private void loadSearchResults() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }

        progressBar.setVisibility(View.GONE);

        if (personList != null) {
            personList.onRefreshComplete();
        }
        // Records in the arguments that friend loading already ran once for a chat search.
        if (fromChatSearch && !getArguments().getBoolean("alreadyLoadFriend", false)) {
            getArguments().putBoolean("alreadyLoadFriend", true);
        }
        boolean findFriends = listType != CommonCodes.LIST_TYPE_TEAM;
        List<ContactsDepartmentInfo> foundDepts = null;
        if (findFriends) {
            //local search
            foundDepts = deptDb.searchByName(keyword, findFriends);
        } else if (hasChildDept) {
            foundDepts = deptDb.searchByName(keyword, findFriends);
        }

        contactsAdapter.setDepartments(foundDepts);
        departments = foundDepts;

        // Choice mode with fromNote MODE_C searches departments only.
        if (choiceMode && fromNote == MODE_C) {
            showSearchResults(new ArrayList<ContactPersonInfo>());
        } else if (listType == CommonCodes.LIST_TYPE_TEAM) {
            if (hasChildDept) {
                showSearchResults(personDb.searchPersonsByFriendFlag(keyword, false));
            } else if (!TextUtils.isEmpty(searchDeptId)) {
                showSearchResults(personDb.searchPersonsInDept(keyword, listType != CommonCodes.LIST_TYPE_TEAM,
                        0, searchDeptId));
            }
        } else {
            // Friend lists gather local matches and then fetch the first network page. The local
            // matches appear only when that page arrives, through appendLoadedPersons.
            searchLocalPersons();
            loadSearchPersons();
        }
    }

    /**
     * show search result
     *
     * @param personList
     */
    private void showSearchResults(List<ContactPersonInfo> personList) {

        if ((personList == null || personList.size() <= 0) &&
                (departments == null || departments.size() <= 0)) {
            //不显示内容
            this.personList.setVisibility(View.GONE);
            showEmptyView();
        } else {
            this.personList.setVisibility(View.VISIBLE);
            noListTipLayout.setVisibility(View.GONE);
            int cata = 0;
            // Only cata 2 and 6 are deletable.
            for (ContactPersonInfo person : personList) {
                cata = person.getCata();
                person.setCanDel(cata == 2 || cata == 6);
            }
            if (fromChatSearch) {
                loadPersonFlowers(personList);
            }
            applySortAndShow(personList);
        }
        if (contactsAdapter != null) {
            contactsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds the local part of a search into mergedPersons: matching chat persons first, then
     * database friends (type 0), then named phone contacts that match the keyword (type 14).
     * Persons already in the chat list are merged there instead of added, and equal entries are
     * added once.
     */
    private void searchLocalPersons() {
        List<ContactPersonInfo> persons = new ArrayList<>();
        List<ContactPersonInfo> selPersons = CallbackRegistry.getActivityStarter().searchChatPersons(getContext(), keyword);
        List<ContactPersonInfo> foundPersons = personDb.searchPersonsByFriendFlag(keyword, true);
        for (ContactPersonInfo person : foundPersons) {
            if (mergeExistingPerson(selPersons, person) || persons.contains(person)) {
                continue;
            }
            person.setType(0);
            persons.add(person);
        }

        ContactManager cm = ContactManager.getInstance(getContext());
        List<ContactPersonInfo> contacts = cm.getNamedContacts(1);
        for (ContactPersonInfo person : contacts) {
            if (mergeExistingPerson(selPersons, person) || !matchesKeyword(person, keyword) || persons.contains(person)) {
                continue;
            }
            person.setType(14);
            persons.add(person);
        }
        // Chat persons go to the front.
        persons.addAll(0, selPersons);
        mergedPersons.clear();
        mergedPersons.addAll(persons);
        contactsAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when an equal person is already in the list. An entry with a puid stays as it
     * is. One without a puid is replaced at the same index by the new person, which takes over its
     * last read time and type.
     */
    private boolean mergeExistingPerson(List<ContactPersonInfo> persons, ContactPersonInfo person) {
        int i = persons.indexOf(person);
        if (i > -1) {
            ContactPersonInfo forMerge = persons.get(i);
            String puid = forMerge.getPuid();
            if (!TextUtils.isEmpty(puid)) {
                return true;
            }

            persons.remove(i);
            person.setLastReadTime(forMerge.getLastReadTime());
            person.setType(forMerge.getType());
            persons.add(i, person);
            return true;
        }
        return false;
    }

    /**
     * Matches name, full pinyin and simple pinyin for any keyword, and phone or email only for
     * keywords longer than 3 characters: "138" never matches a phone, but "1380" can.
     */
    protected boolean matchesKeyword(ContactPersonInfo personInfo, String keyword) {
        if (containsKeyword(personInfo.getName(), keyword)) {
            return true;
        }

        if (containsKeyword(personInfo.getFullpinyin(), keyword)) {
            return true;
        }

        if (containsKeyword(personInfo.getSimplepinyin(), keyword)) {
            return true;
        }

        if (keyword.length() > 3) {
            if (containsKeyword(personInfo.getPhone(), keyword)) {
                return true;
            }
            if (containsKeyword(personInfo.getEmail(), keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Spaces are stripped from the field but not from the keyword, and the match is case
     * sensitive. The field "Li Lei" matches the keyword "LiL" but not "Li L".
     */
    private boolean containsKeyword(String name, String keyword) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String testname = name.replaceAll(" ", "");
        if (testname.contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * 分页搜索网络用户
     */
    private void loadSearchPersons() {
        loaderManager.destroyLoader(LOADER_ID_PERSONS);
        int page = loadedPersons.size() / PAGE_SIZE + 1;
        String searchUrl = ApiUrls.getSearchPersonsUrl(keyword, page, PAGE_SIZE);
        Bundle args = new Bundle();
        args.putString("url", searchUrl);
        loaderManager.initLoader(LOADER_ID_PERSONS, args, new PersonListLoaderCallback());
    }

    /**
     * Adds a network page. Each result counts toward loadedPersons for paging and is marked type
     * 11, but joins mergedPersons only when no entry there has the same uid. If nothing is merged
     * and there are no departments, the empty view shows.
     */
    private void appendLoadedPersons(List<ContactPersonInfo> persons) {
        loadedPersons.addAll(persons);
        boolean inList;
        for (ContactPersonInfo person : persons) {
            inList = false;
            for (ContactPersonInfo person1 : mergedPersons) {
                if (person.getUid().equals(person1.getUid())) {
                    inList = true;
                    break;
                }
            }
            person.setType(11);
            if (!inList) {
                mergedPersons.add(person);
            }
        }

        if (mergedPersons == null || mergedPersons.size() <= 0) {
            if (departments == null || departments.size() <= 0) {
                //不显示内容
                personList.setVisibility(View.GONE);
                showEmptyView();
                return;
            }
        }

        personList.setVisibility(View.VISIBLE);
        noListTipLayout.setVisibility(View.GONE);
        int cata = 0;
        for (ContactPersonInfo person : mergedPersons) {
            cata = person.getCata();
            person.setCanDel(cata == 2 || cata == 6);
        }
        if (fromChatSearch) {
            loadPersonFlowers(mergedPersons);
        }
        // Attention states are checked only outside choice mode.
        if (!choiceMode) {
            personDataManager.checkAttention(mergedPersons, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        }
        applySortAndShow(mergedPersons);
    }

    /**
     * Shows the no-results tip used by search.
     */
    private void showEmptyView() {
        noListTipLayout.setVisibility(View.VISIBLE);
        noDataTipView.setVisibility(View.VISIBLE);
        arrowView.setVisibility(View.GONE);
        noDataTipView.setText(getResources().getString(R.string.common_no_search_result));
    }

    /**
     * Reads departments from the local database. Passing true means an empty result is shown
     * instead of starting a network load.
     */
    private void loadDefaultData() {
        departments = null;
        loadDeptsAsync(true);
    }


    /**
     * 加载通讯录数据
     */
    private void loadPersonsByMode() {
        //通过 dataLoader 异步获取联系人列表
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                if (!dataLoaded) {
                    progressBar.setVisibility(View.VISIBLE);
                    reloadImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(Object result) {

                progressBar.setVisibility(View.GONE);
                personList.onRefreshComplete();
                if (result != null) {
                    if (loadMode == 4) {
                        loadByType(loadMode);
                        return;
                    }
                    TMsg entry = (TMsg) result;
                    int ret = entry.getResult();
                    if (ret == 1) {
                        loadDeptsAsync(needShowEmpty);
                    } else if (ret == 2) {
                        // Other results report an error only while nothing has been shown yet.
                        loadDeptsAsync(needShowEmpty);
                    } else if (!dataLoaded) {
                        //显示失败
                        ToastUtils2.showToast(activity, entry.getErrorMsg());
                        reloadImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        };
        // Friend lists load by folder when one is set. Team lists reload when a build screen
        // flagged a change and the mode is 1.
        if (listType != CommonCodes.LIST_TYPE_TEAM) {
            if (!TextUtils.isEmpty(folderId)) {
                dataLoader.load(callback, folderId);
            } else {
                dataLoader.load(callback);
            }
        } else {
            if ((BuildDeptActivity.needRefresh || BuildPersonActivity.needRefresh) && loadMode == 1) {
                dataLoader.reload(callback);
            } else {
                dataLoader.load(callback);
            }
        }
    }

    /**
     * Only the empty layout toggles here; the tip text and its visibility are set separately.
     */
    protected void setEmptyVisible(boolean visible) {
        noListTipLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The hook a subclass overrides to react to a list state; this screen keeps none. */
    protected void updateState(int state) {
    }

    private <T> List<T> toTypedList(List<Object> objList) {
        if (objList == null) {
            return null;
        }
        List<T> list = new ArrayList<T>();
        for (Object obj : objList) {
            list.add((T) obj);
        }
        return list;
    }

    /**
     * convert keyword for URL request
     *
     * @param keyword
     * @return
     */
    private String encodeKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        String encoded = "";
        try {
            encoded = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * update selected count displayed on button
     */
    protected void updateSelectedCount() {
        if (selectedPersons == null) return;
        int personCount = countSelectedPersons();
        if (choiceMode && confirmButton != null) {
            showSelectedCount(selectedDepts, personCount, confirmButton);
        }
    }

    protected int countSelectedPersons() {
        int personCount = 0;
        for (ContactPersonInfo person : selectedPersons) {
            if (TextUtils.isEmpty(person.getPuid()) && TextUtils.isEmpty(person.getUid())) {
                continue;
            }
            personCount++;
        }
        return personCount;
    }

    /**
     * Adds the department count to the person count unless only persons are chosen or the mode
     * adds or selects members, so 2 departments and 3 persons show 5. A search host receives the
     * count instead of the button.
     */
    protected void showSelectedCount(ArrayList<ContactsDepartmentInfo> selTeams, int selCount,
                                     final Button bottomBtn) {
        if (choiceMode && !onlyChoicePerson && mode != CommonCodes.MODE_ADD_MEMBER
                && mode != CommonCodes.MODE_SELECT_MEMBERS && (selTeams.size() > 0 || selCount > 0)) {
            selCount += selTeams.size();
        }

        if (searchHost != null) {
            searchHost.onTypeChanged(selCount);
        } else {
            SelectCountHelper.updateButton(activity, bottomBtn, selCount);
        }
    }

    /**
     * requestCode 1 is the search activity and 2 a child department. Result 11 with data copies
     * the returned selection into the existing lists handed to the adapter in onActivityCreated,
     * then clears the returned lists. RESULT_OK passes the result up and finishes without
     * animation. Code 3 redraws, code 5 returns the selection, and REQUEST_CODE_65281 goes to the
     * profile launcher.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 || requestCode == 1) {
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selItems = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactsDepartmentInfo> selDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (selItems != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selItems);
                    selItems.clear();
                }
                if (selDeptItems != null) {
                    selectedDepts.clear();
                    selectedDepts.addAll(selDeptItems);
                    selDeptItems.clear();
                }
                contactsAdapter.notifyDataSetChanged();
                updateSelectedCount();
            } else if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.overridePendingTransition(0, 0);
                activity.getIntent().putExtra("animType", 0);
                activity.finish();
            }
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                //refresh to reload
                personList.refreshList();
            }
        } else if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.getIntent().putExtra("animType", 0);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CODE_65281) {
            if (resultCode == Activity.RESULT_OK) {
                CallbackRegistry.getProfileLauncher().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 编辑部门
     *
     * @param deptInfo
     */
    @Override
    public void onDeptClick(ContactsDepartmentInfo deptInfo) {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", deptInfo);
        startActivity(intent);
        personList.closeItem();

    }

    /**
     * delete listener for adapter
     *
     * @param deptInfo
     */
    @Override
    public void onDeptDelete(final ContactsDepartmentInfo deptInfo) {
        if (deptInfo.isCanDel()) {
            String tint = "";
            if (department != null) {
                tint = activity.getResources().getString(R.string.pcenter_contents_delete_hint);
            } else {
                tint = activity.getResources().getString(R.string.pcenter_contents_delete_hint1);
            }

            new ConfirmDialog(activity).setMessage(tint)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.closeItem();
                            }
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteDepartment(deptInfo);
                }
            }).show();

        } else {
            String tint = "";
            if (department != null) {
                tint = activity.getResources().getString(R.string.pcenter_contents_delete_hint);
            } else {
                tint = activity.getResources().getString(R.string.pcenter_contents_delete_hint2);
            }

            new ConfirmDialog(activity).setMessage(tint)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (personList != null) {
                                personList.closeItem();
                            }
                        }
                    }).setPositiveButton(activity.getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitDepartment(deptInfo);
                }
            }).show();
        }
    }


    @Override
    public void onPersonSettingClick(ContactPersonInfo personInfo) {

    }

    /**
     * delete listener for adapter
     *
     * @param personInfo
     */
    @Override
    public void onPersonMoreClick(final ContactPersonInfo personInfo) {
        new ConfirmDialog(activity).setMessage(activity.getResources().getString(R.string.pcenter_contents_delete_hint4))
                .setNegativeButton(activity.getResources().getString(R.string.cancel), null).
                setPositiveButton(activity.getResources().getString(R.string.pcenter_contents_button_hint2),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removePerson(personInfo);
                            }
                        }).show();
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo person, boolean friend) {
        ValidateFriendActivity.start(activity, TYPE_3, person.getUid(), !friend);
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo personInfo, boolean state) {

    }

    @Override
    public void onDeptCheckClick(DeptItemView deptItemView) {
        toggleDeptSelection(deptItemView);
    }

    @Override
    public void onDeptMoreClick(final ContactsDepartmentInfo deptInfo) {
        personList.closeItem();

        Bundle bundle = getArguments();
        if(bundle == null){
            bundle  = new Bundle();
        }

        SelPersonInfo selPerson = new SelPersonInfo();
        selPerson.list_dept.add(deptInfo);
        bundle.putParcelable("selPersonInfo",selPerson);
        bundle.putString("groupName",deptInfo.getName());
        bundle.putInt("chatCreateFrom",2);
        CallbackRegistry.getActivityStarter().startGroupChat(getContext(), bundle);
    }



    /**
     * @param department
     */
    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo department) {
        personList.closeItem();
        if (department != null) {
            if (listType == CommonCodes.LIST_TYPE_TEAM) {
                createGroupForDept(department);
            } else {
                if (department.getDeptConfig() != null) {
                    String circleId = department.getDeptConfig().getCircleid();
                    if (!TextUtils.isEmpty(circleId)) {
                        //圈组
                        Group circle = new Group();
                        circle.setId(circleId);
                        CallbackRegistry.getFileDownloader().openGroup(activity, circleId, "", "");
                    } else {
                        //本部门进入设置
                        Bundle bundle = new Bundle();
                        bundle.putString("deptId", department.getId());
                        CallbackRegistry.getFileDownloader().openDeptSettings(activity, bundle);
                    }
                } else {
                    //本部门进入设置
                    Bundle bundle = new Bundle();
                    bundle.putString("deptId", department.getId());
                    CallbackRegistry.getFileDownloader().openDeptSettings(activity, bundle);
                }
            }
        }

    }

    /**
     * Shows the spinner and restarts the create loader with a URL built from the department's id
     * and name.
     */
    private void createGroupForDept(ContactsDepartmentInfo department) {
        loaderManager.destroyLoader(LOADER_ID_CIRCLE_CREATE);
        progressBar.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getCreateDeptGroupUrl(department.getId(), department.getName()));
        loaderManager.initLoader(LOADER_ID_CIRCLE_CREATE, args, new CircleCreateLoaderCallback(department));
    }

    @NBSInstrumented
    private class CircleCreateLoaderCallback implements LoaderManager.LoaderCallbacks<TData<String>> {

        private ContactsDepartmentInfo department;

        public CircleCreateLoaderCallback(ContactsDepartmentInfo department) {
            this.department = department;
        }

        @Override
        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<String>(activity, args, String.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleCircleCreated(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<String>> arg0) {
        }

        public void handleCircleCreated(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed before parsing, so the next request starts fresh.
            loaderManager.destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);
            String json = data.getJson();
            String circleid = "";
            if (!TextUtils.isEmpty(json)) {
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                    // optInt gives 0 for a missing or unreadable result, which counts as failure.
                    int result = jsonObject.optInt("result", 0);
                    //成功
                    if (result == 1) {
                        // A missing "msg" object throws JSONException, which is only logged.
                        JSONObject message = jsonObject.getJSONObject("msg");
                        circleid = message.optString("circleid", "");

                        if (!TextUtils.isEmpty(circleid)) {
                            BuildDeptActivity.needRefresh = true;
                            BuildPersonActivity.needRefresh = true;
                            Group circle = new Group();
                            circle.setId(circleid);
                            CallbackRegistry.getFileDownloader().openGroup(activity, circleid, "", "");
                        }
                    } else {
                        ToastUtils2.showToast(activity, "一键小组失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                ToastUtils2.showToast(activity, "一键小组失败");
            }
        }
    }

    /**
     * create group chat for department
     *
     * @param department
     */
    @Override
    public void onDeptExtraClick(final ContactsDepartmentInfo department) {
        if(department != null){
            personList.closeItem();
            Bundle bundle = getArguments();
            if( bundle ==null){
                bundle = new Bundle();
            }
            SelPersonInfo selPerson = new SelPersonInfo();
            selPerson.list_dept.add(department);
            bundle.putParcelable("selPersonInfo",selPerson);
            bundle.putString("groupName",department.getName());
            bundle.putInt("chatCreateFrom",3);
            CallbackRegistry.getActivityStarter().startGroupChat(getContext(), bundle);
        }
    }

    /**
     * delete department
     *
     * @param departmentInfo
     */
    public void deleteDepartment(final ContactsDepartmentInfo departmentInfo) {
        personList.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        String url = ApiUrls.getDeleteDeptUrl(departmentInfo.getId());

        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {

                if (ContactsFragment.this.isFinishing()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                TMsg entry = (TMsg) result;
                if (entry != null) {
                    // message starts as null, so the fixed success or failure text is the one
                    // shown.
                    String message = null;
                    if (entry.getResult() == 1) {
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.resource_delete_success);
                        }
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> delDepartments = contactsAdapter.getDepartments();
                        if (delDepartments != null) {
                            delDepartments.remove(departmentInfo);
                            personList.refreshList();
                        }

                        deptDb.deleteById(departmentInfo.getId());
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = "删除失败";
                        }
                    }

                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url);
    }

    /**
     * 退出部门
     *
     * @param departmentInfo
     */
    public void quitDepartment(final ContactsDepartmentInfo departmentInfo) {
        personList.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        JSONArray array = new JSONArray();
        array.put("" + currentUid);
        String url = ApiUrls.getRemoveDeptMembersUrl(departmentInfo.getId());
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        names.add("userids");
        values.add(array);
        // The parameters are built from the parallel arrays of names and values.
        ArrayList<NameValuePair> nameValueList = ApiUrls.buildParams(names.toArray(new String[]{}), values.toArray(new Object[]{}));

        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }


            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg entry = (TMsg) result;
                if (entry != null) {
                    String message = null;
                    if (entry.getResult() == 1) {
                        if (TextUtils.isEmpty(message)) {
                            message = "退出成功";
                        }
                        dataLoaded = false;
                        List<ContactsDepartmentInfo> delDepartments = contactsAdapter.getDepartments();
                        if (delDepartments != null) {
                            delDepartments.remove(departmentInfo);
                            personList.refreshList();
                        }

                        deptDb.deleteById(departmentInfo.getId());
                    } else {
                        if (TextUtils.isEmpty(message)) {
                            message = "退出失败";
                        }
                    }

                    ToastUtils2.showToast(activity, message);
                }
            }
        });
        task.execute(url, nameValueList);
    }

    /**
     * delete contact
     *
     * @param personInfo
     */
    public void removePerson(final ContactPersonInfo personInfo) {
        personList.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        JSONArray array = new JSONArray();
        array.put(personInfo.getUid());
        String deptId = "";
        if (department != null) {
            deptId = department.getId();
        }
        String url = ApiUrls.getRemoveDeptMembersUrl(deptId);
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        names.add("userids");
        values.add(array);
        ArrayList<NameValuePair> nameValueList = ApiUrls.buildParams(names.toArray(new String[]{}), values.toArray(new Object[]{}));

        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg entry = (TMsg) result;
                if (entry != null) {
                    String message;
                    if (entry.getResult() == 1) {
                        // On success the server message is used when it has one.
                        message = (String) entry.getMsg();
                        needRefreshContacts = true;
                        if (TextUtils.isEmpty(message)) {
                            message = "删除联系人成功";
                        }

                        List<ContactPersonInfo> persons = personList.getList_person();
                        if (department == null) {
                            dataLoaded = false;
                            ToastUtils2.showToast(activity, message);
                            loadPersonsByMode();
                            return;
                        }
                        if (persons != null) {
                            if (personInfo != null && department != null) {
                                personDb.deleteDeptPerson(personInfo.getPuid(), department.getId());
                                persons.remove(personInfo);
                                if (cachedPersons != null && cachedPersons.size() > 0) {
                                    cachedPersons.remove(personInfo);
                                }
                            }
                            if (persons != null) {
                                // The creator row sits outside the shown list, hence the plus one.
                                int personCount = persons.size() + 1;
                                //更新标题
                                titleView.setText(department.getName() + "(" + personCount + ")");
                            }

                            applySortAndShow(persons);
                        }

                    } else {
                        message = entry.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "删除联系人失败";
                        }
                    }

                    ToastUtils2.showToast(activity, message);
                }
            }
        });

        task.execute(url, nameValueList);
    }

    /**
     * send invite
     *
     * @param personInfo
     */
    public void sendInvite(final ContactPersonInfo personInfo) {
        personList.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        String url = ApiUrls.getInviteUrl(personInfo.getUid(), personInfo.getPhone(), personInfo.getEmail());

        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }


            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                TMsg entry = (TMsg) result;
                if (entry != null) {
                    String message;
                    if (entry.getResult() == 1) {
                        message = (String) entry.getMsg();

                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请成功";
                        }

                    } else {
                        message = entry.getErrorMsg();
                        if (TextUtils.isEmpty(message)) {
                            message = "发送邀请失败";
                        }
                    }

                    ToastUtils2.showToast(activity, message);
                }
            }
        });

        task.execute(url);
    }


    /**
     * Team lists and other lists open different menus.
     */
    private void onRightButtonClick(View v) {
        if (listType == CommonCodes.LIST_TYPE_TEAM) {
            showTeamMenu(v);
        } else {
            showDeptMenu(v);
        }
    }

    /**
     * The owner of a custom department also gets the add member item. Items are matched by their
     * text, and the menu opens at the right button.
     */
    private void showTeamMenu(View anchor) {
        String itemAddFriend = getString(R.string.myfriend_addmember);
        String itemDiscover = getString(R.string.pcenter_contents_ApplicationRanks);
        String itemInviteCode = getString(R.string.inviteCode_title);
        List<String> itemList = null;
        if (isCustomOwner) {
            itemList = Arrays.asList(itemAddFriend, itemDiscover, itemInviteCode);
        } else {
            itemList = Arrays.asList(itemDiscover, itemInviteCode);
        }
        new PopupMenu()
                .setItems(itemList)
                .setBackground(getResources().getDrawable(R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new PopupMenu.ItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        if (TextUtils.equals(text, getString(R.string.myfriend_addmember))) {
                            startAddMember();
                        } else if (TextUtils.equals(text, getString(R.string.pcenter_contents_ApplicationRanks))) {
                            showModeMenu();
                        } else if (TextUtils.equals(text, getString(R.string.inviteCode_title))) {
                            showInviteCode();
                        }
                    }
                })
                .show(rightButton, -DensityUtil.dp2px(getContext(), 4.0F),
                        -DensityUtil.dp2px(getContext(), -2.0F), Gravity.END | Gravity.BOTTOM);
    }

    private void startAddMember() {
        openAddMemberPage();
    }

    /**
     * Fetches the department config and shows its invite code and short link in a dialog that is
     * reused across calls. Nothing happens without a department.
     */
    private void showInviteCode() {
        if (department == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        String deptId = "" + department.getId();
        String url = ApiUrls.getDeptConfigUrl(deptId);
        new JsonTask<>(activity, url, CreateDeptData.Deptconfig.class, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object o) {
                progressBar.setVisibility(View.GONE);
                TData result = (TData) o;
                if (result.getResult() == 1) {
                    UserProfile profile = new UserProfile();
                    profile.setInviteCode(((CreateDeptData.Deptconfig) result.getData()).getIncode());
                    profile.setInviteCodeUrl(((CreateDeptData.Deptconfig) result.getData()).getConfig().getShortlink());

                    // The dialog is created once and then reused.
                    if (inviteCodeDialog == null) {
                        inviteCodeDialog = new TeamQrCodeDialog(activity);
                    }
                    inviteCodeDialog.setProfile(profile);
                    if (!inviteCodeDialog.isShowing() && inviteCodeDialog != null) {
                        inviteCodeDialog.show();
                    }
                } else {
                    String msg = result.getErrorMsg();
                    msg = TextUtils.isEmpty(msg) ? "开启部门二维码失败" : msg;
                    ToastUtils2.showToast(activity, msg);
                }
            }

        }).execute(new String[0]);
    }

    /**
     * show dept menu
     *
     * @param anchor anchor of menu
     */
    private void showDeptMenu(View anchor) {
        String itemDiscover = getString(R.string.pcenter_contents_ApplicationRanks);
        String itemCreateGroup = getString(R.string.pcenter_notes_group_topic_groupchat);
        List<String> itemList = null;
        if (department != null) {
            if (AppConfig.SHOW_GROUP_CHAT) {
                itemList = Arrays.asList(itemDiscover, itemCreateGroup);
            } else {
                itemList = Arrays.asList(itemDiscover);
            }
        } else {
            itemList = Arrays.asList(itemDiscover);
        }

        new PopupMenu()
                .setItems(itemList)
                .setBackground(getResources().getDrawable(com.elnoren.library.R.mipmap.cl_toolbar_menu_background_r20dp))
                .setOnItemClickListener(new PopupMenu.ItemClickListener() {
                    @Override
                    public void onItemClick(String text) {
                        if (TextUtils.equals(text, getString(R.string.pcenter_contents_ApplicationRanks))) {
                            showModeMenu();
                        } else if (TextUtils.equals(text, getString(R.string.pcenter_notes_group_topic_groupchat))) {
                            onDeptMoreClick(department);
                        }
                    }
                })
                .show(rightButton, -DensityUtil.dp2px(getContext(), 4.0F),
                        -DensityUtil.dp2px(getContext(), -2.0F), Gravity.END | Gravity.BOTTOM);
    }

    /**
     * Opens the sort menu below the anchor. Its height is limited to the space under the anchor:
     * an anchor at top 100 with height 50 on a 1920 px screen leaves 1770. The popup is shifted 20
     * px left, and dismissing it resets the arrow, or shows the right button again when unsorted.
     */
    private void showModeMenuAt(View anchor) {
        final UnitListPopup glp = new UnitListPopup(sortType);
        glp.setListener(new UnitListPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int pos) {
                setSortMode(pos);
                updateTitle(false);
            }
        });
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int maxHeight = location[1] + anchor.getHeight();
        maxHeight = DensityUtils.getScreenHeight(getContext()) - maxHeight;
        PopupWindow popup = glp.createPopup(activity, maxHeight);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    rightButton.setVisibility(View.VISIBLE);
                }
            }
        });
        int[] offset = glp.computePopupPosition(anchor, popup.getContentView());
        int offContacts=offset[0];
        offset[0]=offContacts-20;
        popup.showAtLocation(anchor, Gravity.START | Gravity.TOP, offset[0], offset[1]);
        updateTitle(true);
        DialogManager.getInstance().register(popup);
    }

    /**
     * Opens the sort menu under the title.
     */
    public void showModeMenu() {
        showModeMenuAt(titleView);
    }

    /**
     * Unsorted, the title shows the department name with the member count plus one for the creator
     * row, or the list name at the top level. Sorted, it shows the sort label with an up or down
     * arrow. The right button hides in both cases.
     */
    public void updateTitle(boolean opened) {
        if (sortType == 0) {
            if (department != null) {
                int personCount = personList.getList_person().size() + 1;
                //更新标题
                titleView.setText(department.getName() + "(" + personCount + ")");
            } else {
                if (listType == CommonCodes.LIST_TYPE_TEAM) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_hint_team));
                } else {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                }
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 0.0F));
            rightButton.setVisibility(View.GONE);
        } else {
            // sortType indexes the label table, so it must stay within the range of
            // ContactsLabels.ORDER_LABELS_WITH_CAPITAL.
            titleView.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortType]);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(activity, 2.0F));
            if (opened) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the sort and redraws. It then scrolls to the top, or selects group 1 when departments
     * are shown.
     */
    private void setSortMode(int sortType) {
        this.sortType = sortType;
        refreshPersonList();
        if (departments == null || departments.isEmpty()) {
            personList.smoothScrollToPosition(0);
        } else {
            personList.setSelectedGroup(1);
        }
    }

    /**
     * Opens the new department screen under the current department, passing newTeamDept only when
     * it is 2.
     */
    protected void openNewDept() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (department != null) {
            intent.putExtra("pid", department.getId());
        }
        if (newTeamDept == 2) {
            intent.putExtra("newTeamDept", newTeamDept);
        }
        startActivity(intent);
    }

    /**
     * Opens the team member picker in add member mode, persons only, with an empty selection. The
     * current department's members are stored in SelectedAttentionCache first.
     */
    protected void openAddMemberPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonCodes.KEY_LIST_TYPE, CommonCodes.LIST_TYPE_TEAM);
        bundle.putInt("newTeamDept", 2);
        if (department != null) {
            bundle.putString("pid", department.getId());
        }
        bundle.putString("from", ADD_GROUP_MEMBER);
        bundle.putInt(CommonCodes.KEY_MODE, CommonCodes.MODE_ADD_MEMBER);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());
        SelectedAttentionCache.saveSelectedItems(cachedPersons);
        FragmentLauncher.startFragment(getContext(), ContactSelectFragment.class, bundle);
    }

    /**
     * Redraws the list when the flower dialog reports type 2.
     */
    private void registerFlowerCallback() {
        CallbackRegistry.getFlowerDialogs().register(activity, new FlowerDialogs.DialogCallback() {
                        @Override
                        public void onDialogSelected(int selectedType) {
                            if (selectedType == 2) {
                                contactsAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onDialogDismissed() {
                        }
                    });
    }

    /**
     * asynchronous loading mode：loading contacts from local db
     *
     * @param refresh
     */
    protected void loadDeptsAsync(final boolean refresh) {
        new AsyncTask<Void, Void, List<ContactPersonGroup>>() {

            private List<ContactPersonInfo> persons;

            @Override
            protected void onPreExecute() {
                //加载中...
                progressBar.setVisibility(View.VISIBLE);
                reloadImage.setVisibility(View.GONE);
            }

            @Override
            protected List<ContactPersonGroup> doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(List<ContactPersonGroup> groups) {
                showResult(groups);
            }

            protected List<ContactPersonGroup> loadInBackground(Void... params) {
                if (showDeptList) {
                    if (!TextUtils.isEmpty(folderId)) {
                        //显示部门列表
                        departments = deptDb.findByFid(listType != CommonCodes.LIST_TYPE_TEAM, folderId);
                    } else {
                        departments = deptDb.findTopLevel(listType != CommonCodes.LIST_TYPE_TEAM);
                    }
                    for (ContactsDepartmentInfo dept : departments) {
                        // The user's own custom departments are deleted; others' custom ones are left (quit).
                        dept.setCanDel(dept.getCustom() == 1 && dept.getCreatorid() == currentUid);
                    }
                }

                // Chat unread counts are looked up here. Circle ids are joined and sent as message
                // 4 for a network unread request.
                if (departments != null && departments.size() > 0) {
                    //如果有讨论组，获取未读消息
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < departments.size(); i++) {
                        if (departments.get(i).getDeptConfig() != null) {

                            String chatGroupId = departments.get(i).getDeptConfig().getChatgroupid();
                            if (!TextUtils.isEmpty(chatGroupId)) {
                                int unreadCount = getUnreadCount(chatGroupId);
                                if (unreadCount > 0) {
                                    departments.get(i).setChatUnreadCount(unreadCount);
                                }
                            }

                            String circleId = departments.get(i).getDeptConfig().getCircleid();
                            if (!TextUtils.isEmpty(circleId)) {
                                sb.append(circleId + ",");
                            }
                        }
                    }


                    if (!TextUtils.isEmpty(sb.toString())) {
                        // The trailing comma is cut, so "a,b," becomes "a,b".
                        String ids = sb.substring(0, sb.length() - 1);
                        if (!TextUtils.isEmpty(ids)) {
                            Message message = new Message();
                            message.what = 4;
                            message.obj = ids;
                            messageHandler.sendMessage(message);
                        }
                    }


                }

                if (listType == CommonCodes.LIST_TYPE_TEAM && listType != CommonCodes.LIST_TYPE_TEAM) {
                    boolean findFriends = listType != CommonCodes.LIST_TYPE_TEAM;
                    persons = personDb.getPersonsByFriendFlag(findFriends);
                    if (persons == null || persons.isEmpty()) {
                        return null;
                    }
                } else {
                    persons = new ArrayList<ContactPersonInfo>();

                }
                for (ContactPersonInfo person : persons) {
                    person.setShowType(1);
                    if (listType == CommonCodes.LIST_TYPE_TEAM) {
                        person.setCanDel(false);
                    }
                }
                // Sorted views are sorted before grouping, and only unsorted views group by
                // letter.
                if (sortType != 0) {
                    Collections.sort(persons, flowerComparator);
                }
                boolean letterGroup = sortType == 0;
                return ContactGrouper.getInstance().groupContacts(persons, letterGroup);
            }

            // Returns if the context is destroyed. With no persons and no departments it reloads
            // through the network once unless refresh is set, and otherwise shows "no department".
            // Here refresh is the parameter; ContactsFragment.this.refresh is the argument field.
            protected void showResult(List<ContactPersonGroup> list) {
                if (ActivityUtils.isDestroyed(getContext())) {
                    return;
                }
                if ((persons == null || persons.isEmpty()) && (departments == null || departments.isEmpty())) {
                    if (!refresh) {
                        //重新加载一次
                        loadPersonsByMode();
                        needShowEmpty = true;
                        return;
                    }
                    setEmptyVisible(true);
                    arrowView.setVisibility(View.GONE);
                    showGroupedList(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    noDataTipView.setText("亲，没有部门");

                    if (ContactsFragment.this.refresh && loadMode == 1) {
                        noDataTipView.setVisibility(View.GONE);
                    } else {
                        noDataTipView.setVisibility(View.VISIBLE);
                    }

                    onDeptsLoaded(departments);

                } else {
                    loadPersonFlowers(persons);
                    showGroupedList(list, persons);
                    // The team add member flow keeps the empty layout visible even with data.
                    if (listType == CommonCodes.LIST_TYPE_TEAM && newTeamDept == 2) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                    onDeptsLoaded(departments);

                    dataLoaded = true;
                }

                // The team add member flow shows the right button only with newJsp 1. Other lists
                // show it when they have persons, are team lists, come from notes with MODE_C or
                // from notices, or have newJsp 1.
                if (listType == CommonCodes.LIST_TYPE_TEAM && newTeamDept == 2) {
                    if (newJsp == 1) {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if ((persons != null && !persons.isEmpty()) || listType == CommonCodes.LIST_TYPE_TEAM
                            || fromNote == MODE_C || fromNotice == 1) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else if (newJsp == 1) {
                        rightButton.setVisibility(View.VISIBLE);
                    } else {
                        rightButton.setVisibility(View.GONE);
                    }
                }

                progressBar.setVisibility(View.GONE);
            }
        }.execute();
    }

    /**
     * Hook called after departments are shown or found empty; it does nothing here.
     */
    protected void onDeptsLoaded(List<ContactsDepartmentInfo> departments) {
    }



    /**
     * Sorts again and redraws the persons that the list view already holds.
     */
    private void refreshPersonList() {
        List<ContactPersonInfo> persons = personList.getList_person();
        applySortAndShow(persons);
    }

    /**
     * show list by status and group type
     *
     * @param personList
     */
    protected void applySortAndShow(List<ContactPersonInfo> personList) {
        if (sortType != 0 && selfPersonInfo != null && listType == CommonCodes.LIST_TYPE_TEAM) {
            boolean containMe = false;
            for (int i = 0; i < personList.size(); i++) {
                if (selfPersonInfo.getPuid().equals(personList.get(i).getPuid())) {
                    containMe = true;
                }
            }

            if (!containMe && extraPersonCount <= 0) {
                personList.add(selfPersonInfo);
                extraPersonCount++;
            }

            contactsAdapter.setExtraPerson((ContactPersonInfo) null);
        } else {
            if (selfPersonInfo != null && listType == CommonCodes.LIST_TYPE_TEAM) {
                extraPersonCount = 0;
                boolean containMe = false;
                for (int i = 0; i < personList.size(); i++) {
                    if (selfPersonInfo.getPuid().equals(personList.get(i).getPuid())) {
                        containMe = true;
                    }
                }
                //删除
                if (containMe && selfPersonInfo != null) {
                    personList.remove(selfPersonInfo);
                }
                selfPersonInfo.setDept(myDeptName);
                selfPersonInfo.setShowDesc("");
                contactsAdapter.setExtraPerson(selfPersonInfo);
            }
        }
        if (sortType != 0) {
            Collections.sort(personList, flowerComparator);
        }
        if (!TextUtils.isEmpty(keyword) && loadMode == 4) {
            //search mode sort with default order
            contactsAdapter.setExtraPerson((ContactPersonInfo) null);
            boolean letterGroup = false;
            showGroupedList(ContactGrouper.getInstance().groupContacts(personList, letterGroup), personList);
        } else {
            boolean letterGroup = sortType == 0;
            showGroupedList(ContactGrouper.getInstance().groupContacts(personList, letterGroup), personList);
        }
    }

    /**
     * show grouped list
     *
     * @param groups
     */
    protected void showGroupedList(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {

        if (departments != null) {
            if (listType != CommonCodes.LIST_TYPE_TEAM) {
                boolean isChildMode = (AccountManager.getInstance().getAccount().getRosterrights() & 2) == 2;
                if (!isChildMode) {
                    for (ContactsDepartmentInfo deptInfo : departments) {
                        deptInfo.setUsercount(-1);
                    }
                }
            }
            if (departments != null && departments.size() > 0) {
                if (fromNote == MODE_C || currentPageSize == PAGE_SIZE) {
                    hasChildDept = true;
                    for (int i = 0; i < departments.size(); i++) {
                        childDepts = deptDb.findByPid(departments.get(i).getId());
                        //1: 无子部门, 3: 有子部门
                        if (childDepts != null && childDepts.size() == 0) {
                            deptStates.put(i, 1);
                        } else {
                            deptStates.put(i, 3);
                        }
                    }
                    // Only the notes view passes these states to the adapter.
                    if (deptStates != null && fromNote == MODE_C) {
                        contactsAdapter.setPositionStates(deptStates);
                    }
                }
            }
        }

        //更新人员列表
        contactsAdapter.setDepartments(departments);
        // Unsorted lists are drawn in letter groups whenever groups exist.
        if (sortType == 0) {
            personList.setGroupByLetter(true);
            if (groups != null) {
                appendPersonsToAdapter(persons);
                personList.setList_group(groups);
                personList.refreshList();
            }
        } else {
            // In a flower sort the list waits with a spinner while the flower request is pending;
            // loadFlowerData or the request callback redraws afterwards.
            if (groups == null) {
                return;
            }
            if (flowerDataList.isEmpty() && flowerLoading) {
                progressBar.setVisibility(View.VISIBLE);
                return;
            }
            personList.setGroupByLetter(false);
            appendPersonsToAdapter(persons);
            personList.setList_group(groups);
            personList.refreshList();
            // The team add member flow keeps all groups open; the other sorted lists show the list
            // footer.
            if (newTeamDept == 2) {
                personList.expandAllGroups();
            } else {
                personList.updateFooter(true, null);
            }
        }
    }


    /**
     * Numbers persons from 1 for their rank text.
     */
    private void appendPersonsToAdapter(List<ContactPersonInfo> persons) {
        ContactPersonInfo person;
        for (int i = 0; i < persons.size(); i++) {
            person = persons.get(i);
            assignShowDesc(i + 1, person);
        }
    }

    /**
     * 加载好友花数据
     */
    private void loadFlowerData() {
        final List<ContactPersonInfo> persons = personList.getList_person();
        if (selfPersonInfo != null) {
            persons.add(selfPersonInfo);
            personList.refreshList();
        }
        AsyncTask<Void, Void, Void> loadTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return loadFlowersInBackground(params);
            }

            @Override
            protected void onPostExecute(Void result) {
                onFlowersLoaded(result);
            }

            protected Void loadFlowersInBackground(Void... params) {
                if (persons != null) {
                    //忽略并发修改异常
                    try {
                        ContactPersonInfo person;
                        for (Iterator<ContactPersonInfo> iter = persons.iterator(); iter.hasNext(); ) {
                            person = iter.next();
                            if (person.getUserFlowerData() == null) {
                                attachFlowerData(person);
                            }
                        }
                    } catch (ConcurrentModificationException ignored) {
                    }
                }
                return null;
            }

            protected void onFlowersLoaded(Void result) {
                progressBar.setVisibility(View.GONE);
                refreshPersonList();
            }
        };
        loadTask.executeOnExecutor(EXECUTOR);
    }

    /**
     * 设置花数据
     *
     * @param person
     */
    private void attachFlowerData(ContactPersonInfo person) throws ConcurrentModificationException {
        List<FriendFlowerData> tempList = new ArrayList<>(flowerDataList);
        for (int i = 0; i < tempList.size(); i++) {
            FriendFlowerData data = tempList.get(i);
            if (data != null && !TextUtils.isEmpty(data.getUid()) && data.getUid().equals(person.getUid())) {
                person.setUserFlowerData(data.getCount());
                return;
            }
        }
    }

    /**
     * Builds the rank text for sorted views: index 1, sortType 3 and 12 notes give "第1名，笔记数:12".
     * Missing data counts as 0, and unsorted views clear the text.
     */
    private void assignShowDesc(int index, ContactPersonInfo person) {
        if (sortType == 0) {
            person.setShowDesc(null);
            return;
        }
        String flowerDes = String.format("第%d名，", index);

        UserFlowerData data = person.getUserFlowerData();
        if (sortType == 1) {
            //我的收藏
            flowerDes = flowerDes + "被收藏量:" + (data == null ? 0L : data.getMySpecialsSubCount());
        } else if (sortType == 2) {
            //访问量
            flowerDes = flowerDes + getString(R.string.message_contacts) + (data != null ? data.getPv() : 0);
        } else if (sortType == 3) {
            //笔记数
            flowerDes = flowerDes + "笔记数:" + (data != null ? data.getNote_topic_count() : 0);
        } else if (sortType == 4) {
            //收藏数
            flowerDes = flowerDes + "收藏数:" + (data != null ? data.getSubCount() : 0);
        } else if (sortType == 5) {
            //阅读时长
            flowerDes = flowerDes + "阅读时长:" + (data == null ? (Object) Integer.valueOf(0)
                    : (Object) formatDuration(data.getReadDuration()));
        }
        person.setShowDesc(flowerDes);
    }

    /**
     * 将时间转化成小时分钟
     *
     * @param minutes
     * @return
     */
    private String formatDuration(int minutes) {
        //小时
        int hour = minutes / 60;
        //分钟
        int minute = minutes % 60;
        // Splits minutes into hours and minutes: 125 gives "2小时5分钟", 120 gives "2小时", 45 gives
        // "45分钟" and 0 gives "0分钟".
        String result = "";
        if (hour > 0) {
            result = hour + "小时";
            if (minute > 0) {
                result += minute + "分钟";
            }
        } else {
            result = minute + "分钟";
        }
        return result;
    }

    @Override
    public void onDestroy() {
        // Releases the relation loader before the fragment is destroyed.
        personDataManager.release();
        super.onDestroy();
    }


    /**
     * Looks up a chat group's unread count. loadDeptsAsync calls it from its background thread.
     */
    private int getUnreadCount(String chatgroupId) {

        return CallbackRegistry.getActivityStarter().getUnreadCount(chatgroupId);
    }

    /**
     * Shows the spinner and restarts the unread loader for the comma separated circle ids.
     */
    private void loadCircleUnread(String circleids) {
        loaderManager.destroyLoader(LOADER_ID_CIRCLE_UNREAD);
        progressBar.setVisibility(View.VISIBLE);
        Bundle args = new Bundle();
        args.putString("url", ApiUrls.getCircleUnreadUrl(activity, circleids));
        loaderManager.initLoader(LOADER_ID_CIRCLE_UNREAD, args, new CircleUnreadLoaderCallback(circleids));
    }


    @NBSInstrumented
    private class CircleUnreadLoaderCallback implements LoaderManager.LoaderCallbacks<TData<Object>> {

        private String circleIds;

        public CircleUnreadLoaderCallback(String circleIds) {
            this.circleIds = circleIds;
        }

        @Override
        public Loader<TData<Object>> onCreateLoader(int id, Bundle args) {
            return new DepDataLoader<Object>(activity, args, String.class, false);
        }

        @Override
        public void onLoadFinished(Loader<TData<Object>> loader, TData<Object> data) {
            handleCircleUnread(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TData<Object>> arg0) {
        }

        public void handleCircleUnread(Loader<TData<Object>> loader, TData<Object> data) {
            loaderManager.destroyLoader(loader.getId());
            progressBar.setVisibility(View.GONE);
            String json = data.getJson();
            int circleUnreadCount = 0;
            if (!TextUtils.isEmpty(json)) {
                try {

                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
                    int result = jsonObject.optInt("result", 0);
                    //成功
                    if (result == 1) {
                        // optJSONObject gives null when "data" is missing, so the counts stay as
                        // they were.
                        JSONObject message = jsonObject.optJSONObject("data");
                        //未读消息
                        if (message != null) {
                            JSONObject unreadMessages = message.optJSONObject("circle");
                            if (unreadMessages != null) {
                                Iterator keys = unreadMessages.keys();
                                while (keys.hasNext()) {
                                    String circleId = (String) keys.next();
                                    circleUnreadCount = unreadMessages.getInt(circleId);

                                    //更新未读消息
                                    if (departments != null && departments.size() > 0) {
                                        for (int i = 0; i < departments.size(); i++) {
                                            // Circle ids are compared as strings.
                                            if (departments.get(i).getDeptConfig() != null && ("" + circleId).equals(departments.get(i).getDeptConfig().getCircleid())) {
                                                departments.get(i).setGroupUnreadCount(circleUnreadCount);
                                            }
                                        }
                                    }
                                }

                                if (contactsAdapter != null) {
                                    contactsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Receives network search pages; any other loader id gets no loader.
     */
    private final class PersonListLoaderCallback implements LoaderManager.LoaderCallbacks<TDataList<ContactPersonInfo>> {

        @Override
        public Loader<TDataList<ContactPersonInfo>> onCreateLoader(int id, Bundle args) {
            if (id == LOADER_ID_PERSONS) {
                return new DataListLoader<>(activity, args, ContactPersonInfo.class, false);
            } else {
                return null;
            }
        }

        @Override
        public void onLoadFinished(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            handlePersonList(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<TDataList<ContactPersonInfo>> loader) {
        }

        /**
         * Destroys the loader so the next page creates a new one. Success records the server total
         * and appends the page: with a total of 45 and pages of 20, more data remains after 20 and
         * 40 rows, and paging ends at 45. Failure appends nothing, which redraws or shows the
         * empty view, and shows the error as a toast.
         */
        public void handlePersonList(Loader<TDataList<ContactPersonInfo>> loader, TDataList<ContactPersonInfo> data) {
            loaderManager.destroyLoader(LOADER_ID_PERSONS);
            progressBar.setVisibility(View.GONE);
            personList.expandAllGroups();
            personList.onRefreshComplete();
            if (data.getResult() == 1) {
                totalCount = data.getData().getAllCount();
                appendLoadedPersons(data.getData().getList());
                // Paging ends once as many rows are loaded as the server total; the list
                // footer shows after a 10 ms delay so the list has drawn first.
                if (loadedPersons.size() >= totalCount) {
                    personList.setHasMoreData(false);
                    messageHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            personList.updateFooter(true, null);
                        }
                    }, 10);
                } else {
                    personList.setHasMoreData(true);
                }
            } else {
                appendLoadedPersons(new ArrayList<ContactPersonInfo>());
                String error = data.getErrorMsg();
                error = TextUtils.isEmpty(error) ? "加载失败" : error;
                ToastUtils2.showToast(getActivity(), error);
            }
        }
    }

}
