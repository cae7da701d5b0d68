/*
 * Fragment that shows contacts in one of three ways: the top-level list of people and departments,
 * the members of one department or team, or local keyword search results. It can also let the user
 * pick people and departments and return them to the calling activity. onViewCreated reads the
 * page type, source type, choice mode and preselected items from the arguments, and
 * onActivityCreated wires the adapter and list before loadInitialData picks a load mode.
 * loadByMode sends each mode to a background cache read that reports through dataHandler, a
 * network task whose callbacks also save rows through the DAOs, or a local search. Each path ends
 * in showSelectedPersons or showGroups, which group the people with ContactGrouper and hand them
 * to the list. Flower statistics loaded afterwards drive the optional ranking sorts, and
 * selectedPersons and selectedDepts go back to the caller as result extras.
 */
package com.elnoren.study.contacts.ui;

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
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.attention.AttentionHost;
import com.elnoren.mobile.event.ConversationSelectedEvent;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.hooks.callbacks.FlowerDialogs;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.SearchCallback;
import com.elnoren.mobile.search.SearchFragment;
import com.elnoren.mobile.util.ButtonUtils;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ButtonProvider;
import com.elnoren.study.contacts.ContactGrouper;
import com.elnoren.study.contacts.ContactMemberTask;
import com.elnoren.study.contacts.ContactPersonGroup;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.DeptPersonTask;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.MsgFetchTask;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.SelPersonInfo;
import com.elnoren.study.contacts.TaskHelper;
import com.elnoren.study.contacts.bean.CreateDeptData;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.ContactPersonInfoDao;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.DeptTeamView;
import com.elnoren.study.contacts.widget.FriendActionPopup;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.PersonItemView;
import com.elnoren.study.contacts.widget.SortModePopup;
import com.elnoren.study.contacts.widget.UnitListPopup;
import com.elnoren.util.ClickUtils;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallbackAdapter;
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
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

/**
 * Acts as click listener for the title bar, as the search page for a host, as the adapter's
 * row-action listener and as the team header's listener, so most user actions come back into the
 * methods below.
 */
@NBSInstrumented
public class ContactListFragment extends ChildFragment implements View.OnClickListener, SearchFragment,
        ContactsExpandableAdapter.ItemActionListener, DeptTeamView.GroupInfoHeaderListener {

    /**
     * Custom expandable list that holds the grouped people; showGroups fills it through
     * setList_group and refreshList, and getList_person returns what it currently shows.
     */
    protected ContactsPersonList listView;
    /**
     * Read from CommonCodes.EXTRA_FROM in onViewCreated. It picks what a tap on a person does,
     * whether choice mode is forced on, and whether selected departments count toward the confirm
     * button.
     */
    protected int pageType;
    /**
     * Read from CommonCodes.EXTRA_FROM3. The value CommonCodes.CODE_20 switches to the team
     * variant: team popup, team titles, and an inverted friend flag on DAO queries.
     */
    protected int fromType;
    protected TextView titleView;
    protected Button rightButton;
    /**
     * Runs the full network sync started by loadFromNetwork.
     */
    protected TaskHelper taskHelper;
    protected ContactsExpandableAdapter adapter;
    protected FragmentActivity activity;
    protected SearchCallback searchListener;
    /**
     * Request codes checked in onActivityResult; REQUEST_SELECT shares its branch with the literal
     * code 1.
     */
    public static final int REQUEST_SELECT = 2;
    public static final int REQUEST_REFRESH = 3;
    public static int DEFAULT_SELECT_LIMIT = 2046;
    /**
     * The two request codes below OR small values into this mask: 0xFF00 | 0x02 = 0xFF02 (65282)
     * and 0xFF00 | 0x01 = 0xFF01 (65281). Both stay under 0x10000, which the support
     * FragmentActivity requires for request codes started from a fragment.
     */
    public static final int FLAG_ITEM_MASK = 0xFF00;
    public static final int REQUEST_PERSON_PICK = FLAG_ITEM_MASK | 0x02;
    private static final int REQUEST_CHAT_CREATE = FLAG_ITEM_MASK | 0x01;
    /**
     * Values accepted by loadByMode. The keyword-search mode is passed as the literal 4 throughout
     * the class, and only modes 1 to 4 start a load.
     */
    public static final int LOAD_MODE_ALL = 1;
    public static final int LOAD_MODE_DEPT = 2;
    public static final int LOAD_MODE_TEAM = 3;
    public static final int LOAD_MODE_FRIEND = 5;
    /**
     * Result code onBackPressed sends with the current selections. When a child picker returns it,
     * onActivityResult copies that child's selections into this fragment.
     */
    public static final int RESULT_SELECTED = 11;

    /**
     * Preselected lists from the arguments replace these in onViewCreated before onActivityCreated
     * passes the same list objects to the adapter. Later changes to these lists must therefore
     * mutate them in place, not reassign them.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<>();
    /**
     * Set from the "showDeptList" argument. Departments are read from the cache or network and
     * shown above the people only when it is true.
     */
    private boolean showDeptList = false;
    /**
     * Set from the "onlyChoicePerson" argument. It turns off department selection in the adapter
     * and keeps selected departments out of the count in showSelectedCount.
     */
    private boolean onlyChoicePerson = false;
    /**
     * Becomes true after a successful load. After that, loadFromNetwork and loadDeptAndPersons
     * skip the full-screen spinner, and failed refreshes no longer show the error toast or the
     * reload icon.
     */
    private boolean hasLoaded = false;
    /**
     * Last mode given to loadByMode. Pull-to-refresh, the reload icon and onResume repeat this
     * mode.
     */
    private int loadMode = LOAD_MODE_ALL;
    /**
     * True only when the department is custom (getCustom() == 1) and its creator id equals myUid.
     * It makes the other members deletable in the team lists.
     */
    private boolean isOwner = false;

    /**
     * Read from the "TeamCode" argument. The value 2 empties the department list in loadAsync,
     * hides the right button, hides the list footer and is passed on by createDept.
     */
    protected int teamCode = 0; //新建群聊

    /**
     * From the "fromAddChatPersonSearch" argument. It makes loadFriends mark the arguments as
     * already loaded and load flower data for the results.
     */
    private boolean fromAddChatSearch = false;
    private boolean noAccount = false;

    /**
     * Flower records gathered by loadPersonExtras; bindFlowerData copies this list before scanning
     * it, because loadFlowerData reads it on a worker thread.
     */
    private List<FriendFlowerData> flowerDataList = new ArrayList<>();
    /**
     * Static, so a name set elsewhere outlives this instance. It is cleared when a team is being
     * created and applied to the header in onResume and to the department in onGroupNameClick.
     */
    public static String sGroupName = "";

    /**
     * One static executor for all loadFlowerData tasks, so flower binding does not run on
     * AsyncTask's default executor.
     */
    private static Executor sExecutor = ExecutorFactory.newExecutor();

    public static final String ADD_GROUP_MEMBER = "addGroupMember";

    /**
     * Static copy of the team members last loaded. openSelectPersons saves it as the selection
     * cache before it opens the add-member picker.
     */
    protected static ArrayList<ContactPersonInfo> sCurrentPersonList = new ArrayList<>();


    /**
     * The activity is cached here and every callback uses it, so the fragment must be attached
     * before any load starts.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * Inflating with a null parent means the layout root's own layout params are not applied; the
     * hosting container sizes the view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_person2, null);
    }

    /**
     * Runs after onViewCreated, so pageType, choiceMode, the selections and all views from
     * findViews already exist when this method configures the adapter and starts the first load.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Process-wide switch that asks Arrays and Collections sorting to use the legacy merge
        // sort instead of TimSort. Legacy merge sort does not throw IllegalArgumentException when
        // a comparator such as flowerComparator is inconsistent.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
        taskHelper = new TaskHelper(activity);
        personLoader = new ContactInfoLoader(activity);
        adapter = new ContactsExpandableAdapter(activity);
        adapter.setRelationProvider(personLoader);

        // In choice mode the confirm button is the host's button when the activity is a
        // ButtonProvider, otherwise this fragment's own right button; updateSelectedCount writes
        // the count onto whichever one is chosen.
        if (choiceMode) {
            if (activity instanceof ButtonProvider) {
                rightButtonTop = ((ButtonProvider) activity).getButton();
                rightButtonTop.setBackgroundColor(Color.TRANSPARENT);
                rightButtonTop.setVisibility(View.VISIBLE);
            } else {
                rightButtonTop = rightButton;
            }
            rightButton.setVisibility(View.VISIBLE);
        }

        // These three page types never show the right button, even in choice mode.
        if (pageType == CommonCodes.CODE_5 || pageType == CommonCodes.CODE_11 || pageType == CommonCodes.CODE_6) {
            rightButton.setVisibility(View.GONE);
        }
        departmentCache = DepartmentDao.getInstance(activity);
        contactsDataManager = ContactPersonInfoDao.getInstance(activity);
        // The arguments must not be null here; "dept" is null for the root list, and "kw" holds a
        // search keyword when the fragment opens as a search page.
        Bundle bundle = getArguments();
        department = bundle.getParcelable("dept");
        keyword = bundle.getString("kw");
        showDeptList = bundle.getBoolean("showDeptList", false);
        bindListeners();

        // Each setter configures the adapter before setAdapter below; selectedPersons and
        // selectedDepts are passed as objects, so the adapter's row checks and this fragment's
        // counts share the same lists.
        adapter.setSelectMode(choiceMode);
        adapter.setSelectDisabled(onlyChoicePerson);
        adapter.setListMode(pageType);
        adapter.setSourceType(fromType);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setPartialDepts(selectedDepts);
        adapter.setRoleType(teamCode);
        adapter.setListType(3);
        // The list reports selection changes from rows, and the confirm button count is recomputed
        // each time.
        listView.setOnSelectedItemUpdateListener(new ContactsPersonList.SelectedItemUpdateListener() {
            @Override
            public void onItemsUpdated(List<ContactPersonInfo> selectedItems) {
                updateSelectedCount();
            }
        });
        // Swipe menus (delete, more) exist only when browsing; choice mode and CODE_6 pages turn
        // swiping off so taps only select or open details.
        listView.setSwipeMode(choiceMode || pageType == CommonCodes.CODE_6 ? SwipeExpandableListView.SWIPE_MODE_DISABLED : SwipeExpandableListView.SWIPE_MODE_MENU);
        resetListState();

        listView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {

            // Department and team pages reload from the network on pull; other modes repeat their
            // normal load, and for LOAD_MODE_ALL that is already a network sync.
            @Override
            public void onRefresh() {
                //只有在群部，群组刷新需要重新从网络加载数据
                if (loadMode == LOAD_MODE_DEPT || loadMode == LOAD_MODE_TEAM) {
                    forceRefresh = true;
                }
                loadByMode(loadMode);
            }
        });
        listView.setOpenLongClickMod(true);
        // If the account uid is not numeric, myUid becomes -1, so isOwner stays false unless a
        // department's creator id is also -1.
        try {
            myUid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e){
            e.printStackTrace();
            myUid = -1;
        }
        if (department != null && department.getCustom() == 1 && department.getCreatorid() == myUid) {
            isOwner = true;
        } else {
            isOwner = false;
        }

        // 设置标题栏
        updateTitleBar();
        listView.setAdapter(adapter);
        adapter.setActionListener(this);
        // The adapter and listeners must be in place first, because the loaders below may call
        // back into showGroups at once or from a worker thread's message.
        loadInitialData();

        registerListener();


        // This replaces the click listener updateTitleBar set on the right button when
        // rightButtonTop is that same button, so in choice mode a tap confirms the selection
        // instead of opening the menu.
        if (choiceMode) {
            rightButtonTop.setBackgroundColor(Color.TRANSPARENT);
            rightButtonTop.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmSelection();
                }
            });
        }

        // The list has no paging, so the footer is hidden from the start.
        listView.setHasMoreData(false);
        listView.hideLoadingFooter();
        if (teamHeaderView == null) {
            teamHeaderView = new DeptTeamView(activity);
        }
        // A non-empty "deptJsonData" argument marks a newly created team. Its JSON fills the team
        // header, the header goes above the list and letter grouping is turned off; the stored
        // group name is cleared for the new team.
        if (!TextUtils.isEmpty(deptJsonData)) {
            sGroupName = "";
            Gson gson = GsonProvider.getGson();
            // The instanceof test holds for any non-null Gson, so parsing goes through the
            // instrumentation wrapper, which returns the same CreateDeptData.
            CreateDeptData deptData = gson instanceof Gson ? NBSGsonInstrumentation.fromJson(gson, deptJsonData, CreateDeptData.class) : gson.fromJson(deptJsonData, CreateDeptData.class);
            if (deptData != null) {
                teamHeaderView.setCreateDeptData(deptData);
            }
            teamHeaderView.setGroupInfoHeaderListener(this);
            listView.addHeaderView(teamHeaderView);
            listView.setGroupByLetter(false);
        }
    }

    /**
     * Confirms the choice-mode selection and finishes the activity; a second tap within 500 ms is
     * ignored, and CODE_4 pages do nothing here.
     */
    private void confirmSelection() {
        if (ClickUtils.isFastClick(500L)) {
            return;
        }
        if (pageType != CommonCodes.CODE_4) {
            // With nothing selected, only the add-group-member flow goes on, and then only when
            // the typed keyword looks like a phone number or an email address; it is returned as
            // "kw" with two empty lists. Other flows return without a result.
            if (selectedDepts.isEmpty() && selectedPersons.isEmpty()) {
                boolean isAdd = ADD_GROUP_MEMBER.equals(addMemberFrom);
                if (isAdd) {
                    // A phone number here is 11 digits starting with 1 followed by one of 3, 4, 5,
                    // 7 or 8. For example "13912345678" passes, while "12912345678" and a 10-digit
                    // number fail.
                    boolean phone = keyword != null && Pattern.matches("^(1[34578])[\\d]{9}$", keyword);
                    boolean email = keyword != null && Pattern.matches("^[a-zA-Z0-9_-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$", keyword);
                    if (phone || email) {
                        Intent intent = new Intent();
                        ArrayList<ContactPersonInfo> list = new ArrayList<>();
                        intent.putParcelableArrayListExtra("selectedItems", list);
                        intent.putParcelableArrayListExtra("selectedDeptItems", new ArrayList<ContactsDepartmentInfo>());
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
            // Selected people travel through SelectedAttentionCache rather than the intent; only
            // the departments are put in the extras.
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }

    /**
     * Builds an error toast for a keyword that found nothing: an empty keyword gets the empty-name
     * message, an all-digit keyword gets a length-based message, and anything else gets the email
     * error.
     */
    private void confirmSelection(final String keyword) {
        int phoneNumber = keyword.length();
        if (phoneNumber == 0) {
            ToastUtils2.showResToast(activity, R.string.message_create_group_name_null);
        } else if (Pattern.matches("^[0-9]+$", keyword)) {
            String error = "";
            if (phoneNumber < 11) {
                error = String.format(activity.getResources().getString(R.string.message_create_group_phone_less), phoneNumber);
            } else if (phoneNumber > 11) {
                error = String.format(activity.getResources().getString(R.string.message_create_group_phone_more), phoneNumber);
            } else if (phoneNumber == 11) {
                error = "亲，这个手机号不存在哦╯﹏╰";
            }
            ToastUtils2.showToast(activity, error);
        } else {
            ToastUtils2.showResToast(activity, R.string.message_create_group_email_error);
        }
    }

    /**
     * Overridable hook that resets the list's internal state before the first load.
     */
    protected void resetListState() {
        listView.initListView();
    }

    /**
     * Rebinds the visible rows so selection and attention changes made on other screens show up;
     * onResume calls it each time.
     */
    @Override
    public void onVisibilityChanged(boolean visibility) {
        if (listView != null && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置标题
     */
    protected void updateTitleBar() {
        // Sets up the title bar for the three layouts: an embedded search page hides it entirely;
        // a department page shows the department name; and the root shows a selection or contacts
        // title. In all three the left button stays visible unless a new team is being created.
        Fragment parentFragment = getParentFragment();
        leftButton.setVisibility(View.VISIBLE);
        // A host that set a SearchCallback draws its own bar, so this fragment's top bar is
        // hidden.
        if (searchListener != null) {
            topBar.setVisibility(View.GONE);
        } else if (department != null) {
            titleView.setText(department.getName());
            rightButton.setVisibility(View.VISIBLE);
            // Only the owner of a custom department gets the menu icon while browsing.
            if (isOwner && !choiceMode) {
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            }
            if (choiceMode) {
                selectAllCheckBox.setVisibility(View.VISIBLE);
                setSelectAllText(true);
            } else if (fromType != CommonCodes.CODE_20) {
                rightButton.setVisibility(View.GONE);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            }
            // New-team layout: the title becomes the team title, the back button goes away and the
            // right button shows plain text, which onClick compares to tell the "done" action from
            // the menu.
            if (!TextUtils.isEmpty(deptJsonData)) {
                titleView.setText(getResources().getString(R.string.pcenter_contents_team));
                leftButton.setVisibility(View.GONE);
                rightButton.setText(R.string.comment_ok);
                rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // Under an AttentionHost parent the right button is the parent's, shown or hidden by
            // the parent, so it is not forced visible here.
            if (parentFragment == null || !(parentFragment instanceof AttentionHost)) {
                rightButton.setVisibility(View.VISIBLE);
            }
            if (choiceMode) {
                titleView.setText(getString(R.string.pcenter_contents_selectcontants));
            } else {
                if (fromType == CommonCodes.CODE_20) {
                    titleView.setText(activity.getString(R.string.pcenter_contents_team));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                } else {
                    titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
                    rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
                }
            }
        }
        // Both buttons route to onClick. In choice mode onActivityCreated later replaces the right
        // button's listener.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

    }

    private void loadPersonExtras(final List<ContactPersonInfo> contactsPersons) {
        flowerDataList.clear();
        // Starts two independent loads for the given people: their flower statistics, which fill
        // flowerDataList and then run loadFlowerData, and their attention (friend) status, which
        // only redraws the rows. The old flower data is cleared first so ranking waits for the new
        // set.
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(activity);
        flowerLoader.setUidsFromContacts(contactsPersons);
        // 加载花朵数据
        flowerLoader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object o) {
                // The callback may arrive after the activity has closed; then nothing is touched.
                if (ActivityUtils.isFinished(getActivity())) {
                    return;
                }

                // Only a non-null TDataList with non-null data and list adds records; any other
                // result leaves flowerDataList empty, and a ranked showGroups then keeps the
                // spinner showing.
                if (o != null) {
                    TDataList<FriendFlowerData> result = (TDataList<FriendFlowerData>) o;
                    if (result.getData() != null) {
                        TList<FriendFlowerData> flowerDatas = result.getData();
                        if (flowerDatas.getList() != null) {
                            flowerDataList.addAll(flowerDatas.getList());
                            loadFlowerData();
                        }
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });

        // 查询好友关系
        personLoader.checkAttention(contactsPersons, new TaskCallbackAdapter() {
            // Attention results are stored on the people by the loader, so a redraw is enough
            // here.
            @Override
            public void onPostExecute(Object o) {
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 搜索
     */
    @Override
    public void search(String keyword) {
        // An empty keyword is ignored; otherwise the fragment switches to mode 4, a local search
        // through the DAOs.
        if (!TextUtils.isEmpty(keyword)) {
            this.keyword = keyword;
            loadMode = 4;
            loadByMode(4);
        }
    }

    @Override
    public void setCallback(SearchCallback callback) {
        searchListener = callback;
    }

    /**
     * The search host's refresh action confirms the current selection, the same as tapping the
     * confirm button.
     */
    @Override
    public void refresh() {
        confirmSelection();
    }

    /**
     * Back always returns RESULT_SELECTED with both lists and consumes the event, so a parent
     * picker can sync the user's changes even without a confirm.
     */
    @Override
    public boolean onBackPressed() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
        intent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
        activity.setResult(RESULT_SELECTED, intent);
        activity.finish();
        return true;
    }

    // 绑定事件监听器
    private void bindListeners() {

        // Taps on department rows are ignored here, because the adapter's own listener handles
        // them. A tap on a person toggles the check in choice mode; otherwise the page type
        // decides the action.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                final Object object = adapter.getChild(groupPosition, childPosition);
                if (!(object instanceof ContactsDepartmentInfo) && v instanceof PersonItemView) {
                    PersonItemView itemView = (PersonItemView) v;
                    if (choiceMode) {
                        itemView.toggleChecked();
                    } else {
                        ContactPersonInfo info = itemView.getPersonInfo();
                        // CODE_5 hands the person to the registered contact picker with the
                        // fragment's arguments and finishes with RESULT_OK and an empty intent.
                        if (pageType == CommonCodes.CODE_5) {
                            Bundle bundle = getArguments();
                            if (bundle == null) {
                                bundle = new Bundle();
                            }
                            // When arguments exist, this writes into the fragment's own argument
                            // bundle, so "personInfo" stays there afterwards.
                            bundle.putParcelable("personInfo", info);
                            CallbackRegistry.getContactPicker().sendPerson(ContactListFragment.this.activity, bundle);
                            activity.setResult(Activity.RESULT_OK, new Intent());
                            activity.finish();
                        } else if (pageType == CommonCodes.CODE_6) {
                            openPersonDetail(info);
                        } else if (pageType == CommonCodes.CODE_11) {
                            selectedPersons.clear();
                            selectedPersons.add(info);
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        } else {
                            // Any other page type posts a selection event and opens the person's
                            // page by uid through the registered launcher.
                            EventBus.getDefault().post(new ConversationSelectedEvent(getContext()));
                            CallbackRegistry.getStringActivityLauncher().start(activity, info.getUid(), null);
                        }
                    }
                }

                return true;
            }
        });
        // The click has already flipped the checkbox when this runs. Its checked state means
        // "select all" is offered, so a box now unchecked was offering "select all". For example
        // the first tap turns checked into unchecked, which selects everything and relabels the
        // box as cancel; the next tap turns it checked and deselects.
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!selectAllCheckBox.isChecked()) {
                    adapter.selectAll();
                    setSelectAllText(false);
                } else {
                    adapter.deselectAll();
                    setSelectAllText(true);
                }
                updateSelectedCount();
            }
        });
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the title opens the ranking popup only while a ranking sort is active;
                // in the default order the title does nothing.
                if (sortType == 0) {
                    return;
                }
                showSortPopup(v);
                updateTitleText(true);
            }
        });
        // A long press offers an invite only for a person with status 2 who has a phone number.
        // The press is consumed in every case, so no normal click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object object = parent.getItemAtPosition(position);
                if (object instanceof ContactPersonInfo) {
                    final ContactPersonInfo info = (ContactPersonInfo) object;
                    if (info.getStatus() == 2 && !TextUtils.isEmpty(info.getPhone())) {
                        onPersonInvite(info);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Without arguments nothing opens; the detail screen is started with request code 5, and
     * onActivityResult ends this screen when it returns RESULT_OK.
     */
    private void openPersonDetail(ContactPersonInfo info) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        CallbackRegistry.getAttachmentFactory().startForResult(getActivity(), this, info, bundle, 5);
    }

    //设置全选按钮的文字
    private void setSelectAllText(boolean isShow) {
        // The checked state and the label move together: checked shows the select-all label, and
        // unchecked shows the cancel-select-all label.
        if (isShow) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setText(getString(R.string.public_select_all));
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setText(getString(R.string.public_cancel_select_all));
        }
    }

    /**
     * Flips a department row's check. Unchecking removes the first selected department with the
     * same id; checking inserts the department at index 0 with no duplicate check, so checking the
     * same row twice adds it twice.
     */
    private void toggleDeptSelection(DeptItemView deptItemView) {
        ContactsDepartmentInfo dept = deptItemView.getDepartmentInfo();
        deptItemView.setChecked(!deptItemView.isChecked());
        if (!deptItemView.isChecked()) {
            for (int i = 0; i < selectedDepts.size(); i++) {
                String id = selectedDepts.get(i).getId();
                if (dept.getId().equals(id)) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            selectedDepts.add(0, dept);
        }
        updateSelectedCount();
    }

    /**
     * Shows a confirm dialog naming the person; only the positive button sends an invite through
     * invitePerson.
     */
    @Override
    public void onPersonInvite(final ContactPersonInfo element) {
        new ConfirmDialog(activity).setMessage(element.getShowName() + "还没有使用学途客户端" + "\n" + "快邀请你的小伙伴吧").setNegativeButton("取消", null).setPositiveButton("发送", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                invitePerson(element);
            }
        }).show();
    }

    /**
     * Reads every argument that onActivityCreated relies on, then finds the views; the view
     * lifecycle calls this before onActivityCreated.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt(CommonCodes.EXTRA_FROM);
            fromType = bundle.getInt(CommonCodes.EXTRA_FROM3);
            teamCode = bundle.getInt("TeamCode", 0);
            deptJsonData = bundle.getString("deptJsonData");
            addMemberFrom = bundle.getString("addMemberFrom");
            fromAddChatSearch = bundle.getBoolean("fromAddChatPersonSearch");
            ArrayList<ContactPersonInfo> personArray = bundle.getParcelableArrayList("selectedItems");
            ArrayList<ContactsDepartmentInfo> deptArray = bundle.getParcelableArrayList("selectedDeptItems");
            if (personArray != null) {
                selectedPersons = personArray;
            }
            if (deptArray != null) {
                selectedDepts = deptArray;
            }
            choiceMode = bundle.getBoolean("choiceModel");
            // Adding group members and CODE_4, CODE_10 and CODE_9 pages force choice mode on,
            // whatever "choiceModel" says. The flag is written back so later reads of the
            // arguments agree.
            boolean aBoolean = ADD_GROUP_MEMBER.equals(bundle.getString("from")) || pageType == CommonCodes.CODE_4 || pageType == CommonCodes.CODE_10 || pageType == CommonCodes.CODE_9;
            if (aBoolean) {
                choiceMode = true;
                bundle.putBoolean("choiceModel", choiceMode);
            }
            // These two page types use the contact picker callback, which is initialised before
            // any tap can reach it.
            if (pageType == CommonCodes.CODE_4 || pageType == CommonCodes.CODE_5) {
                CallbackRegistry.getContactPicker().init(getContext());
            }
            onlyChoicePerson = bundle.getBoolean("onlyChoicePerson", false);
        }
        findViews(view);
    }

    /**
     * Refreshes the count first. If a department or person was built on another screen and the
     * mode is ALL or TEAM, it reloads, clears both static flags so the reload runs once, and shows
     * any pending group name in the team header.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateSelectedCount();
        if (BuildDeptActivity.needRefresh || BuildPersonActivity.needRefresh) {
            if (loadMode == LOAD_MODE_ALL || loadMode == LOAD_MODE_TEAM) {
                hasLoaded = false;
                //只有在群部，群组刷新需要重新从网络加载数据
                if (loadMode == LOAD_MODE_DEPT || loadMode == LOAD_MODE_TEAM) {
                    // Within this branch only LOAD_MODE_TEAM reaches this, so team pages go to the
                    // network while the root list repeats its usual sync.
                    forceRefresh = true;
                }
                loadByMode(loadMode);
                BuildDeptActivity.needRefresh = false;
                BuildPersonActivity.needRefresh = false;
                if (teamHeaderView != null && !TextUtils.isEmpty(sGroupName)) {
                    teamHeaderView.setTvLabGroupNameText(sGroupName);
                }
            }
        }
        onVisibilityChanged(true);
    }

    // 组件
    private CheckBox selectAllCheckBox;
    /**
     * View fields filled by findViews; rightButtonTop is set only in choice mode.
     */
    private Button rightButtonTop;
    private View loadingView;
    private ImageView reloadView;
    private Button leftButton;
    private View topBar;
    // 初始化组件
    private void findViews(View rootView) {

        // Looks up and hides the loading views. Under an AttentionHost parent the right button is
        // swapped for the parent's button and this fragment's top bar is hidden.
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.btnAllSel);
        listView = (ContactsPersonList) rootView.findViewById(R.id.listView);
        // A cache color hint of 0 keeps the list background transparent while scrolling.
        listView.setCacheColorHint(0);
        loadingView = rootView.findViewById(R.id.pbWait);
        reloadView = (ImageView) rootView.findViewById(R.id.ivLoad);
        LetterBar letterBar = (LetterBar) rootView.findViewById(R.id.vg_letter_bar);
        listView.setLetterBar(letterBar);
        reloadView.setOnClickListener(this);
        loadingView.setVisibility(View.GONE);
        reloadView.setVisibility(View.GONE);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);

        topBar = rootView.findViewById(R.id.top);
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null && parentFragment instanceof AttentionHost) {
            rightButton = ((AttentionHost) parentFragment).getButton();
            topBar.setVisibility(View.GONE);
        }
        titleView.setVisibility(View.VISIBLE);
    }


    /**
     * The left button delegates to the activity's back handling, which ends in onBackPressed
     * results; the reload icon repeats the last load mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnLeft) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.btnRight) {
            // The right button reads the OK text only on the new-team layout. That tap reports
            // success, sets both static refresh flags so the previous screen reloads in onResume,
            // and goes back.
            if (rightButton.getText().equals(getResources().getString(R.string.ok_button))) {
                ToastUtils2.showToast(activity, getString(R.string.pcenter_team_new_success));
                BuildDeptActivity.needRefresh = true;
                BuildPersonActivity.needRefresh = true;
                activity.onBackPressed();
            } else {
                showMainPopup(v);
            }
        } else if (v.getId() == R.id.ivLoad) {
            loadByMode(loadMode);
        }
    }

    //获取根节点部门
    private void loadInitialData() {
        // A department or a keyword leads to loadData. Otherwise this is the root list: accounts
        // whose type is not 1 are flagged, and the top-level cache load starts.
        if (department != null || !TextUtils.isEmpty(keyword)) {
            loadData();
        } else { // Root
            if (AccountManager.getInstance().getCurrentAccount().getType() != 1) {
                noAccount = true;
            }
            loadRootDepts();
        }

    }

    private void loadData() {
        // loadInitialData calls this only with a department or a keyword. So the else branch
        // always has a non-null department, and custom departments (custom == 1) are treated as
        // teams.
        if (department == null && !TextUtils.isEmpty(keyword)) {
            loadByMode(4);
        } else {
            if (department.getCustom() == 1) {
                loadByMode(LOAD_MODE_TEAM);
            } else {
                loadByMode(LOAD_MODE_DEPT);
            }
        }
    }

    /**
     * Stores the mode before dispatching, so a refresh repeats it; any other value, including
     * LOAD_MODE_FRIEND, is only stored and starts no load.
     */
    protected void loadByMode(int mode) {
        loadMode = mode;
        if (loadMode == LOAD_MODE_ALL) {
            loadFromNetwork();
        } else if (loadMode == LOAD_MODE_DEPT) {
            loadDepartmentPersons();
        } else if (loadMode == LOAD_MODE_TEAM) {
            loadTeamMembers();
        } else if (loadMode == 4) {
            loadFriends();
        }
    }

    // 根据部门加载
    private void loadDepartmentPersons() {
        // Sub-departments come straight from the cache on the main thread. People come from the
        // category "16" cache on a worker thread, which posts message 3 so dataHandler chooses
        // cache or network on the main thread.
        if (showDeptList) {
            departmentList = departmentCache.findByPid(department.getId());
            adapter.setDepartments(departmentList);
        }
        // forceRefresh skips the cache and goes straight to the department-members request.
        if (!forceRefresh) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (department != null) {
                        remotePersons = contactsDataManager.getPersonsByCataAndDept("16", department.getId());
                    }
                    dataHandler.sendEmptyMessage(3);
                }
            }).start();

        } else {
            showPersonsFromNetwork();
        }

    }


    /**
     * Fetches a department's members. The progress callback saves them on the task's side, and the
     * post callback shows them. An empty result hides the select-all box, and the "no results"
     * toast appears only when there are no sub-departments either.
     */
    private void showPersonsFromNetwork() {
        final ContactMemberTask task = new ContactMemberTask(activity);
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onUpdateProgress(Object result) {
                super.onUpdateProgress(result);
                if (result != null) {
                    TMsgList<ContactPersonInfo> msgList = (TMsgList<ContactPersonInfo>) result;
                    if (msgList.getResult() == 1) {
                        List<ContactPersonInfo> persons = msgList.getMsg();
                        if (persons != null && !persons.isEmpty()) {
                            // 将人员信息存到数据库
                            for (ContactPersonInfo person : persons) {
                                // Each saved row is tagged with category 16 and the department id,
                                // which are the keys loadDepartmentPersons later reads the cache
                                // with.
                                person.setCata(16);
                                if (department != null) {
                                    person.setDeptID(department.getId());
                                }
                            }
                            String deptId = "";
                            if (department != null) {
                                deptId = department.getId();
                            }
                            // The DAO stores all people for the department in one call.
                            contactsDataManager.insertPersonsInDept(persons, "16", deptId);
                        } else {
                            dataHandler.sendEmptyMessage(0);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute(Object result) {
                listView.onRefreshComplete();
                loadingView.setVisibility(View.GONE);
                if (result != null) {
                    TMsgList<ContactPersonInfo> msgList = (TMsgList<ContactPersonInfo>) result;
                    if (msgList.getResult() == 1) {
                        List<ContactPersonInfo> persons = msgList.getMsg();
                        showSelectedPersons(persons);
                        // A non-empty result reveals the right button (except in the team variant)
                        // and loads flower and attention extras for the people.
                        if (msgList.getMsg() != null && !msgList.getMsg().isEmpty()) {
                            if (fromType != CommonCodes.CODE_20) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                            loadPersonExtras(persons);
                        } else {
                            departmentList = adapter.getDepartments();
                            if (departmentList == null || departmentList.isEmpty()) {
                                ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
                            }
                        }
                    } else {
                        // A failed result shows the server's error text and the reload icon,
                        // whatever hasLoaded says.
                        ToastUtils2.showToast(activity, msgList.getErrorMsg());
                        reloadView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        String deptId = "";
        if (department != null) {
            deptId = department.getId();
        }
        // The keyword is URL-encoded first. A root list sends an empty department id, and a null
        // or empty keyword becomes "".
        String url = ApiUrls.getUsersByDeptUrl(activity, deptId, encodeUtf8(keyword), "");
        task.start(new String[]{url, ContactPersonInfo.class.getName()});
    }


    /**
     * Main-thread display of cached department members, with the same empty and non-empty handling
     * as the network path; an empty list also hides the select-all box through message 0.
     */
    private void showPersonsFromCache(List<ContactPersonInfo> persons) {
        listView.onRefreshComplete();
        loadingView.setVisibility(View.GONE);
        showSelectedPersons(persons);
        if (persons == null || persons.isEmpty()) {
            departmentList = adapter.getDepartments();
            if (departmentList == null || departmentList.isEmpty()) {
                ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
            }
            dataHandler.sendEmptyMessage(0);
        } else {
            if (fromType != CommonCodes.CODE_20) {
                rightButton.setVisibility(View.VISIBLE);
            }
            loadPersonExtras(persons);
        }
    }

    /**
     * Loads a team's sub-departments and members. The old department list is cleared first, then
     * it reads the cache on a worker thread (reported with message 2) or, with forceRefresh, asks
     * the network.
     */
    private void loadTeamMembers() {
        if (remoteDepts != null && remoteDepts.size() > 0) {
            remoteDepts.clear();
        }
        if (forceRefresh) {
            loadDeptAndPersons();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (department != null) {
                        remoteDepts = departmentCache.findByPid(department.getId());
                        cachedPersons = contactsDataManager.getPersonsByCataAndDept("17", department.getId());
                        // The cast expects the DAO to return an ArrayList; the cached members
                        // become the current team list used by openSelectPersons.
                        sCurrentPersonList = (ArrayList<ContactPersonInfo>) cachedPersons;
                    }

                    dataHandler.sendEmptyMessage(2);
                }
            }).start();
        }
    }

    /**
     * Fetches sub-departments and members in one task; the result list holds the department reply
     * at index 0 and the people reply at index 1, in the order of the URLs passed to start.
     */
    private void loadDeptAndPersons() {
        final DeptPersonTask task = new DeptPersonTask(activity);
        task.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                // A refresh after a successful load keeps the current list on screen without the
                // full spinner.
                if (!hasLoaded) {
                    loadingView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(Object result) {
                listView.onRefreshComplete();
                if (result != null) {
                    // Each sub-department gets type 2, the same value dataHandler gives cached
                    // departments, and is saved to the cache, but only when departments are shown.
                    List<Object> results = (List<Object>) result;
                    // Deptments
                    TMsgList<ContactsDepartmentInfo> msgDepartmentList = (TMsgList<ContactsDepartmentInfo>) results.get(0);
                    if (msgDepartmentList.getResult() == 1) {
                        if (showDeptList) {
                            if (msgDepartmentList.getMsg() != null) {
                                departmentList = new ArrayList<ContactsDepartmentInfo>();
                                for (Object obj : msgDepartmentList.getMsg()) {
                                    if (obj instanceof ContactsDepartmentInfo) {
                                        ContactsDepartmentInfo department = (ContactsDepartmentInfo) obj;
                                        department.setType(2);
                                        departmentCache.save(department);
                                        departmentList.add(department);
                                    }
                                }
                            }
                        }
                    }
                    // Persons
                    TMsgList<ContactPersonInfo> personList = (TMsgList<ContactPersonInfo>) results.get(1);
                    // The creator is marked with show type 3. The creator goes to the front of the
                    // displayed list only for custom departments and is otherwise left out of it,
                    // although personSource keeps everyone for the extras and the cache.
                    if (personList.getResult() == 1) {

                        List<ContactPersonInfo> list_person = new ArrayList<ContactPersonInfo>();
                        List<ContactPersonInfo> personSource = new ArrayList<ContactPersonInfo>();

                        if (personList.getMsg() != null && !personList.getMsg().isEmpty()) {
                            int creatorId = department.getCreatorid();
                            String uid = creatorId + "";
                            AccountManager am = AccountManager.getInstance();
                            // An empty dxfid on the account is replaced by a fixed placeholder
                            // before the comparisons below.
                            String dxfid = am.getCurrentAccount().getDxfid();
                            // dxfid 为空时使用默认值
                            dxfid = TextUtils.isEmpty(dxfid) ? "-2" : dxfid;
                            for (Object obj : personList.getMsg()) {
                                ContactPersonInfo person;
                                if (obj instanceof ContactPersonInfo) {
                                    person = (ContactPersonInfo) obj;
                                    personSource.add(person);
                                    if (uid.equals(person.getUid())) {
                                        person.setShowType(3);
                                        if (department != null && department.getCustom() == 1) {
                                            list_person.add(0, person);
                                        }
                                    } else {
                                        // For an owner, every non-creator member becomes
                                        // deletable, and those whose dxfid differs from the
                                        // account's get show type 2.
                                        if (isOwner) {
                                            person.setCanDel(true);
                                            if (!dxfid.equals(person.getDxfid())) {
                                                person.setShowType(2);
                                            }
                                        }
                                        list_person.add(person);
                                    }
                                }
                            }
                            // All members, the creator included, get flower and attention data.
                            // They are saved under category 17 with the department id and become
                            // the current team list.
                            loadPersonExtras(personSource);
                            if (!personSource.isEmpty()) {
                                sCurrentPersonList = (ArrayList<ContactPersonInfo>) personSource;
                                // 将人员信息存到数据库
                                for (ContactPersonInfo info : personSource) {
                                    info.setCata(17);
                                    if (department != null) {
                                        info.setDeptID(department.getId());
                                    }
                                }
                                String deptId = "";
                                if (department != null) {
                                    deptId = department.getId();
                                }
                                contactsDataManager.insertPersonsInDept(personSource, "17", deptId);
                            }
                            if (fromType != CommonCodes.CODE_20) {
                                rightButton.setVisibility(View.VISIBLE);
                            }
                        }
                        // hasLoaded is set even when the member list is empty. setEmptyVisible
                        // then gets whether the adapter has any groups at all.
                        showSelectedPersons(list_person);
                        hasLoaded = true;
                        if (adapter.getGroupCount() == 0) {
                            setEmptyVisible(true);
                        } else {
                            setEmptyVisible(false);
                        }
                    } else {
                        if (!hasLoaded) {
                            ToastUtils2.showToast(activity, personList.getErrorMsg());
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
        // Child departments are requested at the current level plus one; both requests key on the
        // department id.
        String deptUrl = ApiUrls.getDeptsByUidUrl(activity, department.getId(), department.getLevel() + 1);
        String personUrl = ApiUrls.getUsersByUidUrl(activity, department.getId(), "");
        task.start(new String[]{deptUrl, ContactsDepartmentInfo.class.getName(), personUrl, ContactPersonInfo.class.getName()});
    }

    /**
     * Cache counterpart of the people handling in loadDeptAndPersons: the creator, for custom
     * departments, goes to the adapter as an extra person rather than into the grouped list. The
     * other members get the same owner marks.
     */
    private void showPersonList(List<ContactPersonInfo> personSource) {
        listView.onRefreshComplete();
        List<ContactPersonInfo> list_person = new ArrayList<ContactPersonInfo>();
        List<ContactPersonInfo> temp = new ArrayList<ContactPersonInfo>();
        if (personSource != null && !personSource.isEmpty()) {

            // department is dereferenced here, so this must only run for department or team pages.
            String uid = department.getCreatorid() + "";
            AccountManager am = AccountManager.getInstance();
            String dxfid = am.getCurrentAccount().getDxfid();
            // dxfid 为空时使用默认值
            dxfid = TextUtils.isEmpty(dxfid) ? "-2" : dxfid;
            for (Object obj : personSource) {
                ContactPersonInfo person;
                if (obj instanceof ContactPersonInfo) {
                    person = (ContactPersonInfo) obj;
                    temp.add(person);
                    if (uid.equals(person.getUid())) {
                        person.setShowType(3);
                        if (department != null && department.getCustom() == 1) {
                            adapter.setExtraPerson(person);
                        }
                    } else {
                        if (isOwner) {
                            person.setCanDel(true);
                            if (!dxfid.equals(person.getDxfid())) {
                                person.setShowType(2);
                            }
                        }
                        list_person.add(person);
                    }
                }
            }
            loadPersonExtras(temp);
            if (fromType != CommonCodes.CODE_20) {
                rightButton.setVisibility(View.VISIBLE);
            }
        }
        showSelectedPersons(list_person);
        hasLoaded = true;
        if (adapter.getGroupCount() == 0) {
            setEmptyVisible(true);
        } else {
            setEmptyVisible(false);
        }
        loadingView.setVisibility(View.GONE);
    }


    // 搜索结果
    private void loadFriends() {
        // Search mode reads only the local DAOs: departments by name, then people by the friend
        // flag, which is inverted for the team variant.
        loadingView.setVisibility(View.GONE);
        if (listView != null) {
            listView.onRefreshComplete();
        }
        // In the add-chat search, the first load records "alreadyLoadFriend" in the arguments.
        if (fromAddChatSearch) {
            boolean alreadyLoad = getArguments().getBoolean("alreadyLoadFriend", false);
            if (!alreadyLoad) {
                getArguments().putBoolean("alreadyLoadFriend", true);
            }
        }
        List<ContactsDepartmentInfo> deptSource = departmentCache.searchByName(keyword, fromType != CommonCodes.CODE_20);
        adapter.setDepartments(deptSource);
        departmentList = deptSource;
        List<ContactPersonInfo> list_person = contactsDataManager.searchPersonsByFriendFlag(keyword, fromType != CommonCodes.CODE_20);
        if (list_person != null && list_person.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            for (ContactPersonInfo info : list_person) {
                // Only people in category 2 or 6 can be deleted from search results.
                int cata = info.getCata();
                if (cata == 2 || cata == 6) {
                    info.setCanDel(true);
                } else {
                    info.setCanDel(false);
                }
            }
            if (fromAddChatSearch) {
                loadPersonExtras(list_person);
            }
            showSelectedPersons(list_person);
        } else {
            // No matching people hides the whole list, department matches included, and shows the
            // "no results" toast.
            listView.setVisibility(View.GONE);
            ToastUtils2.showToast(activity, "抱歉，没找到相应的结果");
        }
    }

    /**
     * Clears the departments so the top-level read in loadAsync starts fresh, then shows the empty
     * state if the cache holds nothing.
     */
    private void loadRootDepts() {
        departmentList = null;
        loadAsync(true);
    }

    /**
     * Runs the full contact sync through taskHelper. Result 1 or 2 rereads the local cache through
     * loadAsync(false); other results show the error unless data is already on screen.
     */
    private void loadFromNetwork() {
        TaskCallbackAdapter listener = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                if (!hasLoaded) {
                    loadingView.setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                listView.onRefreshComplete();
                if (result != null) {
                    // If a search started while the sync was running, the search is repeated on
                    // the synced data instead of showing the root list.
                    if (loadMode == 4) {
                        loadByMode(loadMode);
                        return;
                    }
                    TMsg msg = (TMsg) result;
                    if (msg.getResult() == 1) {
                        loadAsync(false);
                    } else if (msg.getResult() == 2) {
                        loadAsync(false);
                    } else {
                        if (!hasLoaded) {
                            ToastUtils2.showToast(activity, msg.getErrorMsg());
                            reloadView.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }

        };

        taskHelper.execute(listener);
    }

    /**
     * Casts each element without a check, so a wrong element type only fails later where the
     * element is used; a null list gives null.
     */
    @SuppressWarnings("unchecked")
    private <T> List<T> toTypedList(List<Object> list) {
        if (list == null) {
            return null;
        }
        List<T> result = new ArrayList<T>();
        for (Object object : list) {
            result.add((T) object);
        }
        return result;
    }

    /**
     * Null or empty input gives "". URLEncoder turns spaces into "+" and other bytes into percent
     * escapes, so "a b" becomes "a+b".
     */
    private String encodeUtf8(String src) {
        if (TextUtils.isEmpty(src)) {
            return "";
        }
        try {
            return URLEncoder.encode(src, "utf-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    // 每次当SelectedDepts,SelectedPersons集合都更新的时候，应该调用该方法，用于更新勾选的人员数
    private void updateSelectedCount() {
        // Counts only selected people whose type is 0 or 9. For example, selections with types 0,
        // 9 and 1 count as 2; the button is updated only in choice mode with a confirm button.
        if (selectedPersons == null) {
            return;
        }
        int size = 0;
        for (ContactPersonInfo info : selectedPersons) {
            if (info.getType() == 0 || info.getType() == 9) {
                size++;
            }
        }
        if (choiceMode && rightButtonTop != null) {
            showSelectedCount(selectedDepts, size, rightButtonTop);
        }
    }

    /**
     * Adds the selected departments to the count unless departments cannot be chosen or the page
     * is CODE_7 or CODE_10. For example 2 people and 1 department show 3. A search host gets the
     * number through onTypeChanged instead of the button.
     */
    private void showSelectedCount(ArrayList<ContactsDepartmentInfo> deptList, int size, Button rightButton) {
        if (choiceMode && !onlyChoicePerson && pageType != CommonCodes.CODE_7 && pageType != CommonCodes.CODE_10) {
            if (deptList.size() > 0 || size > 0) {
                size = size + deptList.size();
            }
        }
        if (searchListener != null) {
            searchListener.onTypeChanged(size);
        } else {
            ButtonUtils.setButtonState(activity, rightButton, size);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child picker that returns RESULT_SELECTED (its back press) has its lists copied into
        // this fragment's own list objects, so the adapter keeps seeing them. The incoming lists
        // are cleared after they are copied.
        if (requestCode == REQUEST_SELECT || requestCode == 1) {
            if (resultCode == RESULT_SELECTED && data != null) {
                ArrayList<ContactPersonInfo> personList = data.getParcelableArrayListExtra("selectedItems");
                ArrayList<ContactsDepartmentInfo> deptList = data.getParcelableArrayListExtra("selectedDeptItems");
                if (personList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(personList);
                    personList.clear();
                }
                if (deptList != null) {
                    selectedDepts.clear();
                    selectedDepts.addAll(deptList);
                    deptList.clear();
                }
                adapter.notifyDataSetChanged();
                updateSelectedCount();
            } else if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.overridePendingTransition(0, 0);
                activity.getIntent().putExtra("animType", 0);
                activity.finish();
            }
        } else if (requestCode == REQUEST_REFRESH) {
            // Another screen changed the data, so the current list is redrawn.
            if (resultCode == Activity.RESULT_OK) {
                listView.refreshList();
            }
        } else if (requestCode == 5) {
            // The detail screen opened by openPersonDetail confirmed, so this screen returns its
            // own selections and closes.
            if (resultCode == Activity.RESULT_OK) {
                Intent resultIntent = new Intent();
                resultIntent.putParcelableArrayListExtra("selectedItems", selectedPersons);
                resultIntent.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                activity.setResult(Activity.RESULT_OK, resultIntent);
                activity.getIntent().putExtra("animType", 0);
                activity.finish();
            }
        } else if (requestCode == REQUEST_CHAT_CREATE) {
            // Chat-creation results go to the attachment factory that started the request.
            if (resultCode == Activity.RESULT_OK) {
                CallbackRegistry.getAttachmentFactory().onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    //部门跳转
    @Override
    public void onDeptClick(ContactsDepartmentInfo dept) {
        // Opens the department editor for the tapped department and closes any open swipe menu.
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        intent.putExtra("dept", dept);
        startActivity(intent);
        listView.closeItem();
    }

    @Override
    public void onDeptDelete(final ContactsDepartmentInfo dept) {
        // Departments the user may delete get a delete confirmation that calls quitDept; others
        // get a leave confirmation that calls leaveDept. Cancelling either one only closes the
        // swipe menu.
        if (dept.isCanDel()) {
            new ConfirmDialog(activity).setMessage("您确定要删除该部门？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listView != null) {
                        listView.closeItem();
                    }
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitDept(dept);
                }
            }).show();
        } else {
            new ConfirmDialog(activity).setMessage("您确定要退出该部门？").setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listView != null) {
                        listView.closeItem();
                    }
                }
            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    leaveDept(dept);
                }
            }).show();
        }
    }

    /**
     * People not marked deletable get a toast; the others get a delete confirmation that calls
     * deletePerson.
     */
    @Override
    public void onPersonMoreClick(final ContactPersonInfo person) {
        boolean canDel = person.isCanDel();
        if (!canDel) {
            ToastUtils2.showToast(activity, "无法删除该联系人");
        } else {
            ConfirmDialog dialog = new ConfirmDialog(activity).setMessage("确定删除？").setNegativeButton("取消", null).setPositiveButton("删除", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePerson(person);
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo person, boolean currentFriend) {
        // Opens the friend validation screen with the inverse of the current state, so a friend
        // leads to removal and a non-friend to adding.
        ValidateFriendActivity.start(activity, 3, person.getUid(), currentFriend ? false : true);
    }

    @Override
    public void onDeptCheckClick(DeptItemView deptItemView) {
        toggleDeptSelection(deptItemView);
    }

    /**
     * Starts a group chat from a department: the department goes in a SelPersonInfo with its name
     * as the group name and creation source 2. When the fragment has arguments, these keys are
     * written into that same bundle.
     */
    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo dept) {
        listView.closeItem();
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        SelPersonInfo info = new SelPersonInfo();
        info.list_dept.add(dept);
        bundle.putParcelable("selPersonInfo", info);

        bundle.putString("groupName", dept.getName());
        bundle.putInt("chatCreateFrom", 2);
        CallbackRegistry.getContactPicker().createChat(getContext(), bundle);
    }

    @Override
    public void onPersonSettingClick(ContactPersonInfo person) {

    }

    /**
     * Opens the department settings screen with just the department id.
     */
    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo info) {
        Bundle arguments = new Bundle();
        arguments.putString("deptId", info.getId());
        CallbackRegistry.getActivityStarter().start(activity, arguments);
    }

    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo info) {
        ToastUtils2.showToast(activity, "团队群聊");
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo person, boolean currentFriend) {

    }

    /**
     * Calls the delete-department endpoint. On success the department leaves the adapter's list
     * (matched by equals) and the cache, and hasLoaded resets so the next refresh shows the
     * spinner again.
     */
    public void quitDept(final ContactsDepartmentInfo dept) {
        listView.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        String url = ApiUrls.deleteDeptUrl(dept.getId());
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                String msg = null;
                if (tMsg != null) {
                    if (tMsg.getResult() == 1) {
                        // msg starts as null, so these checks always pick the fixed success or
                        // failure text, never server text.
                        if (TextUtils.isEmpty(msg)) {
                            msg = "退出成功";
                        }
                        hasLoaded = false;
                        List<ContactsDepartmentInfo> deptList = adapter
                                .getDepartments();
                        if (deptList != null) {
                            deptList.remove(dept);
                            listView.refreshList();
                        }
                        departmentCache.deleteById(dept.getId());
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "退出失败";
                        }
                    }
                    ToastUtils2.showToast(activity, msg);
                }
            }
        };
        task.setCallback(callback);
        task.execute(url);
    }

    public void leaveDept(final ContactsDepartmentInfo dept) {
        listView.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        // Removes the current user from the department by posting "userids" as a JSON array with
        // myUid as a single string; success updates the list and cache the same way as quitDept.
        JSONArray array = new JSONArray();
        array.put("" + myUid);
        String url = ApiUrls.deleteUserDeptUrl(dept.getId());
        List<String> keys = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        keys.add("userids");
        values.add(array);
        ArrayList<NameValuePair> pairs = ApiUrls.toNameValuePairs(keys.toArray(new String[0]), values.toArray(new Object[0]));
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object result) {
                loadingView.setVisibility(View.GONE);
                TMsg tMsg = (TMsg) result;
                String msg = null;
                if (tMsg != null) {
                    if (tMsg.getResult() == 1) {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "退出成功";
                        }
                        hasLoaded = false;
                        List<ContactsDepartmentInfo> deptList = adapter.getDepartments();
                        if (deptList != null) {
                            deptList.remove(dept);
                            listView.refreshList();
                        }
                        departmentCache.deleteById(dept.getId());
                    } else {
                        if (TextUtils.isEmpty(msg)) {
                            msg = "退出失败";
                        }
                    }
                    ToastUtils2.showToast(activity, msg);
                }
            }
        };
        task.setCallback(callback);
        task.execute(url, pairs);
    }

    /**
     * Removes one member from the current department by posting their uid as "userids". At the
     * root the department id is "", and a success there reloads everything through the network
     * sync instead of editing the list.
     */
    public void deletePerson(final ContactPersonInfo person) {
        listView.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        JSONArray array = new JSONArray();
        array.put(person.getUid());
        String deptId = "";
        if (department != null) {
            deptId = department.getId();
        }
        String url = ApiUrls.deleteUserDeptUrl(deptId);

        List<String> keys = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        keys.add("userids");
        values.add(array);
        ArrayList<NameValuePair> pairs = ApiUrls.toNameValuePairs(keys.toArray(new String[0]), values.toArray(new Object[0]));

        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object obj) {
                loadingView.setVisibility(View.GONE);
                if (obj != null) {
                    String msg = null;
                    TMsg<String> result = (TMsg<String>) obj;
                    if (result.getResult() == 1) {
                        msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除联系人成功";
                        }
                        List<ContactPersonInfo> list = listView.getList_person();
                        if (department == null) {
                            hasLoaded = false;
                            ToastUtils2.showToast(activity, msg);
                            loadFromNetwork();
                            return;
                        }
                        if (list != null) {
                            if (person != null && department != null) {
                                // The cache row is found by the person's puid and the department
                                // id, while the list removes the same object by equals before the
                                // remaining people are regrouped.
                                contactsDataManager.deleteDeptPerson(person.getPuid(), department.getId());
                                list.remove(person);
                            }
                            showSelectedPersons(list);
                        }
                    } else {
                        msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "删除联系人失败";
                        }
                    }
                    ToastUtils2.showToast(activity, msg);
                }
            }
        };
        task.setCallback(callback);
        task.execute(url, pairs);
    }

    /**
     * Sends an invitation using the person's uid, phone and email; server text is preferred in the
     * toast, with fixed fallbacks for success and failure.
     */
    public void invitePerson(final ContactPersonInfo person) {
        listView.closeItem();
        MsgFetchTask task = new MsgFetchTask();
        String url = ApiUrls.sendInviteMsgUrl(person.getUid(), person.getPhone(), person.getEmail());
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                super.onPreExecute();
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            public void onPostExecute(Object obj) {
                loadingView.setVisibility(View.GONE);
                if (obj != null) {
                    String msg = null;
                    TMsg<String> result = (TMsg<String>) obj;
                    if (result.getResult() == 1) {
                        msg = result.getMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "发送邀请成功";
                        }
                    } else {
                        msg = result.getErrorMsg();
                        if (TextUtils.isEmpty(msg)) {
                            msg = "发送邀请失败";
                        }
                    }
                    ToastUtils2.showToast(activity, msg);
                }
            }
        };
        task.setCallback(callback);
        task.execute(url);
    }

    /**
     * The team variant gets the team action menu, and everything else gets the department menu.
     */
    private void showMainPopup(View view) {
        if (fromType == CommonCodes.CODE_20) {
            showTeamPopup(view);
        } else {
            showDeptPopup(view);
        }
    }

    /**
     * Only the new-group and add-member actions do anything. The popup sits at the top-right, 1 dp
     * from the right and 64 dp from the top, and is registered with DialogManager so it can be
     * dismissed from there.
     */
    private void showTeamPopup(View view) {
        FriendActionPopup actionPopup = new FriendActionPopup();
        actionPopup.setListener(new FriendActionPopup.ActionListener() {
            @Override
            public void onNewGroup() {
                createDept();
            }

            @Override
            public void onAddMember() {
                openAddMember();
            }

            @Override
            public void onInvite() {
            }

            @Override
            public void onRanking() {
            }
        });
        PopupWindow window = actionPopup.createPopup(activity);
        window.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DensityUtils.dpToPx(activity, 1), DensityUtils.dpToPx(activity, 64));
        DialogManager.getInstance().register(window);
    }

    private void showDeptPopup(View view) {
        // The new-group entry is offered only at the root, where there is no department.
        boolean hasNewGroup = department == null;
        SortModePopup groupPopup = new SortModePopup(hasNewGroup, activity);
        groupPopup.setListener(new SortModePopup.SortActionListener() {

            @Override
            public void onSort() {
                onTitleClick();
            }

            @Override
            public void onGroupChat() {
                onDeptMoreClick(department);
            }

            @Override
            public void onCreateGroup() {
                createDept();
            }
        });
        PopupWindow groupWindow = groupPopup.createPopup(activity);
        groupWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, DensityUtils.dpToPx(activity, 1), DensityUtils.dpToPx(activity, 64));
        DialogManager.getInstance().register(groupWindow);
    }

    /**
     * Opens the ranking menu under the given view, filling the screen below it. For example a view
     * drawn at y = 300 px, 48 px tall, at density 3 gives 300 + 48 + 3 = 351 px as top margin, so
     * a 1920 px screen gives a 1569 px popup.
     */
    private void showSortPopup(final View view) {
        UnitListPopup unitPopup = new UnitListPopup(sortType);
        unitPopup.setListener(new UnitListPopup.UnitSelectListener() {
            @Override
            public void onUnitSelected(int type) {
                setSortType(type);
                updateTitleText(false);
            }
        });
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int topMargin = location[1] + view.getHeight() + DensityUtils.dpToPx(activity, 1);
        int height = DensityUtils.getScreenHeight(getContext()) - topMargin;
        PopupWindow unitWindow = unitPopup.createPopup(activity, height);
        // When the popup closes, the arrow points down while a ranking is active and disappears in
        // the default order.
        unitWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        unitWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // The arrow points up while the popup is open.
        updateTitleText(true);
        DialogManager.getInstance().register(unitWindow);
    }

    public void onTitleClick() {
        showSortPopup(titleView);
    }

    private Handler mainHandler = new Handler();

    /**
     * Sort type 0 restores the contacts title and the right button. Any other sort type shows that
     * ranking's label with an arrow (up while the popup is open) and hides the right button.
     */
    public void updateTitleText(boolean popup) {
        if (sortType == 0) {
            if (fromType == CommonCodes.CODE_20) {
                titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_MyContacts));
            } else {
                titleView.setText(activity.getString(R.string.pcenter_message_SendWeChat_OrganizationContacts));
            }
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                }
            }, 50);
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 0));
            rightButton.setVisibility(View.VISIBLE);
        } else {
            // sortType is used as an index into ContactsLabels.ORDER_LABELS_WITH_CAPITAL, so every sort type needs an
            // entry there.
            titleView.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortType]);
            titleView.setCompoundDrawablePadding(DensityUtils.dpToPx(activity, 2));
            if (popup) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
            rightButton.setVisibility(View.GONE);
        }
    }

    /**
     * Re-sorts and regroups what the list already holds, then scrolls to group 1 when departments
     * are present, otherwise to group 0.
     */
    private void setSortType(int type) {
        sortType = type;
        refreshSelected();
        if (departmentList != null && !departmentList.isEmpty()) {
            listView.setSelectedGroup(1);
        } else {
            listView.setSelectedGroup(0);
        }
    }

    /**
     * Opens the department editor for a new department, passing the parent id when there is one
     * and the team flag when teamCode is 2.
     */
    protected void createDept() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (department != null) {
            intent.putExtra("pid", department.getId());
        }
        if (teamCode == 2) {
            intent.putExtra("newTeamDept", teamCode);
        }
        startActivity(intent);
    }

    private void openAddMember() {
        openSelectPersons();
    }




    /**
     * Opens the person picker as a team add-member flow: it shows departments and the search
     * header, counts only people, starts with an empty selection, and has the current members
     * saved in SelectedAttentionCache before it starts.
     */
    protected void openSelectPersons() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        if (department != null) {
            bundle.putString("pid", department.getId());
        }
        bundle.putString("from", "addGroupMember");
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_7);
        bundle.putBoolean("onlyChoicePerson", true);
        bundle.putParcelableArrayList("selectedItems", new ArrayList<ContactPersonInfo>());
        SelectedAttentionCache.saveSelectedItems(sCurrentPersonList);
        FragmentLauncher.startFragment(getContext(), ContactSelectFragment.class, bundle);
    }

    /**
     * Registers for the flower dialogs on this activity; choosing item 2 redraws the rows.
     */
    private void registerListener() {
        FlowerDialogs dialogs = CallbackRegistry.getFlowerDialogs();
        dialogs.register(activity, new FlowerDialogs.DialogCallback() {
            @Override
            public void onDialogSelected(int pos) {
                if (pos == 2) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onDialogDismissed() {

            }
        });

    }

    /**
     * 拆分排序
     */
    protected void loadAsync(final boolean top) {

        // Reads the top-level list from the local DAOs on a worker thread and shows it on the main
        // thread. top tells an empty result on the first root load (show the empty state) from an
        // empty cache after a sync (start the network sync again).
        new AsyncTask<Void, Void, List<ContactPersonGroup>>() {

            // Written in doInBackground and read in onPostExecute; AsyncTask makes the worker's
            // writes visible to the main thread.
            private List<ContactPersonInfo> persons;

            @Override
            protected void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
                reloadView.setVisibility(View.GONE);
            }

            @Override
            protected List<ContactPersonGroup> doInBackground(Void... params) {
                return loadGroups(params);

            }

            @Override
            protected void onPostExecute(List<ContactPersonGroup> result) {

                showLoadedGroups(result);
            }

            protected List<ContactPersonGroup> loadGroups(Void... params) {
                // 加载部门
                if (showDeptList) {
                    departmentList = departmentCache.findTopLevel(fromType != CommonCodes.CODE_20);
                }
                // 加载人员
                persons = contactsDataManager.getPersonsByFriendFlag(fromType != CommonCodes.CODE_20);
                // No people returns null groups, even when departments were found; the departments
                // still appear through showGroups in showLoadedGroups.
                if (persons == null || persons.isEmpty()) {
                    return null;
                }
                // A new team in the team variant shows no departments.
                if (fromType == CommonCodes.CODE_20 && teamCode == 2) {
                    departmentList = new ArrayList<ContactsDepartmentInfo>();
                }
                for (ContactPersonInfo person : persons) {
                    person.setShowType(1);
                    if (fromType == CommonCodes.CODE_20) {
                        person.setCanDel(false);
                    }
                }

                // A ranking sort orders people by flower stats before grouping, and letter
                // grouping is used only for the default order.
                if (sortType != 0) {
                    Collections.sort(persons, flowerComparator);
                }

                ContactGrouper grouper = ContactGrouper.getInstance();
                return grouper.groupContacts(persons, sortType == 0);
            }

            protected void showLoadedGroups(List<ContactPersonGroup> groups) {
                loadingView.setVisibility(View.GONE);

                // Both lists empty: the first load shows an empty list, and a load after a sync
                // starts a new sync instead of showing anything.
                if ((persons == null || persons.isEmpty()) && (departmentList == null || departmentList.isEmpty())) {
                    if (top) {
                        setEmptyVisible(true);
                        showGroups(new ArrayList<ContactPersonGroup>(), new ArrayList<ContactPersonInfo>());
                    } else {
                        loadFromNetwork();
                        return;
                    }
                } else {
                    loadPersonExtras(persons);
                    showGroups(groups, persons);
                    if (fromType == CommonCodes.CODE_20 && teamCode == 2) {
                        setEmptyVisible(true);
                    } else {
                        setEmptyVisible(false);
                    }
                    hasLoaded = true;
                }
                // The right button is hidden for a new team, shown when people exist or in the
                // team variant, and hidden otherwise.
                if (fromType == CommonCodes.CODE_20 && teamCode == 2) {
                    rightButton.setVisibility(View.GONE);
                } else if (persons != null && !persons.isEmpty() || fromType == CommonCodes.CODE_20) {
                    rightButton.setVisibility(View.VISIBLE);
                } else {
                    rightButton.setVisibility(View.GONE);
                }

            }

        }.execute();

    }

    /**
     * Re-sorts and regroups the people the list currently holds, for a sort change or new flower
     * data.
     */
    private void refreshSelected() {
        List<ContactPersonInfo> temp = listView.getList_person();
        showSelectedPersons(temp);
    }

    /**
     * A team header with text hidden treats the list as empty and shows a member count of 0.
     * Otherwise the count is the number of people passed in, which are then ranked if needed and
     * grouped without letter headers.
     */
    protected void showSelectedPersons(List<ContactPersonInfo> list) {
        if (teamHeaderView != null) {
            if (BuildPersonActivity.showText) {
                teamHeaderView.setIsShowText(true);
            } else {
                teamHeaderView.setIsShowText(false);
                list = new ArrayList<ContactPersonInfo>();
            }
            teamHeaderView.setTvMemberLableText(list.size() + "");
        }

        if (sortType != 0) {
            Collections.sort(list, flowerComparator);
        }
        List<ContactPersonGroup> groups = ContactGrouper.getInstance().groupContacts(list, false);
        showGroups(groups, list);
    }

    protected void showGroups(List<ContactPersonGroup> groups, List<ContactPersonInfo> persons) {
        // 普通用户没有部门组织联系人的权限
        if (departmentList != null && fromType != CommonCodes.CODE_20
                && (AccountManager.getInstance().getCurrentAccount().getRosterrights() & 2) != 2) {
            // Without bit 2 in the account's roster rights, each department's user count becomes
            // -1. For example, rights 5 (binary 101) give 5 & 2 = 0, so counts are hidden, while
            // rights 6 give 2, so they stay.
            for (ContactsDepartmentInfo departmentInfo : departmentList) {
                departmentInfo.setUsercount(-1);
            }
        }
        adapter.setDepartments(departmentList);

        // Default order shows the groups as soon as they exist. Each rank description is cleared
        // because setRankDesc returns null text for sort type 0.
        if (sortType == 0) {
            listView.setGroupByLetter(false);
            if (groups != null) {
                setRankDescriptions(persons);
                listView.setList_group(groups);
                listView.refreshList();
            }
        } else {
            if (groups == null) {
                return;
            }

            // A ranking cannot be shown before flower data arrives, so the spinner stays up;
            // loadFlowerData later calls refreshSelected, which comes back here with the data.
            if (flowerDataList.isEmpty()) {
                loadingView.setVisibility(View.VISIBLE);
                return;
            }

            listView.setGroupByLetter(false);
            setRankDescriptions(persons);
            listView.setList_group(groups);
            listView.refreshList();
            if (teamCode == 2) {
                listView.hideLoadingFooter();
            } else {
                listView.updateFooter(true, null);
            }
        }
    }

    /**
     * Ranks follow list order starting at 1, so the people must already be sorted by
     * flowerComparator.
     */
    private void setRankDescriptions(List<ContactPersonInfo> personList) {
        for (int i = 0; i < personList.size(); i++) {
            ContactPersonInfo personInfo = personList.get(i);
            setRankDesc(i + 1, personInfo);
        }
    }

    /**
     * Binds flower records to people who do not have one yet, on the static executor, and then
     * regroups on the main thread so rankings and descriptions update.
     */
    private void loadFlowerData() {
        // The list object is taken on the main thread; the worker then walks that same object.
        final List<ContactPersonInfo> loadedPersons = listView.getList_person();
        new AsyncTask<Void, Void, Void>() {

            @Override

            protected Void doInBackground(Void... params) {
                // 查询花朵数据
                if (loadedPersons != null) {
                    try {
                        for (ContactPersonInfo info : loadedPersons) {
                            UserFlowerData flowerData = info.getUserFlowerData();
                            // People who already have flower data keep it, so repeated loads do
                            // not overwrite earlier bindings.
                            if (flowerData == null) {
                                bindFlowerData(info);
                            }
                        }
                    } catch (ConcurrentModificationException e) {

                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                loadingView.setVisibility(View.GONE);
                refreshSelected();
            }
        }.executeOnExecutor(sExecutor);
    }

    private void bindFlowerData(ContactPersonInfo info) throws ConcurrentModificationException {
        // Iterates a copy so additions to flowerDataList from callbacks do not disturb the scan.
        // The first record whose uid matches sets the count; with no match the person keeps no
        // flower data and sorts last.
        List<FriendFlowerData> dataList = new ArrayList<FriendFlowerData>(flowerDataList);
        for (int i = 0; i < dataList.size(); i++) {

            FriendFlowerData friendFlowerData = dataList.get(i);
            if (friendFlowerData != null) {
                if (!TextUtils.isEmpty(friendFlowerData.getUid()) && friendFlowerData.getUid().equals(info.getUid())) {
                    info.setUserFlowerData(friendFlowerData.getCount());
                    return;
                }
            }

        }

    }

    /**
     * Sort type 0 clears the description. Other types build the rank prefix with the stat that
     * type sorts by, and a missing flower record shows 0. For example rank 3 under sort type 3
     * with 12 notes gives the rank-3 prefix followed by the note label and 12.
     */
    private void setRankDesc(int rank, ContactPersonInfo info) {

        if (sortType == 0) {
            info.setShowDesc(null);
            return;
        }

        String desc = String.format("第%d名，", rank);
        UserFlowerData flowerData = info.getUserFlowerData();
        if (sortType == 1) {
            desc += "被收藏量：" + (flowerData == null ? 0 : flowerData.getMySpecialsSubCount());
        } else if (sortType == 2) {
            desc += getString(R.string.message_contacts) + (flowerData == null ? 0 : flowerData.getPv());
        } else if (sortType == 3) {
            desc += "笔记数：" + (flowerData == null ? 0 : flowerData.getNote_topic_count());
        } else if (sortType == 4) {
            desc += "收藏数：" + (flowerData == null ? 0 : flowerData.getSubCount());
        } else if (sortType == 5) {
            // Reading time goes through formatDuration, so it reads as hours and minutes rather
            // than a raw number.
            desc += "阅读时长：" + (flowerData == null ? 0 : formatDuration(flowerData.getReadDuration()));
        }
        info.setShowDesc(desc);
    }

    /**
     * Treats the value as minutes. For example 135 gives 2 hours 15 minutes, 120 gives only the
     * 2-hour part, 45 gives 45 minutes, and 0 gives 0 minutes.
     */
    private String formatDuration(int duration) {
        int h = duration / 60;
        int m = duration % 60;
        String str;
        if (h > 0) {
            str = h + "小时";
            if (m > 0) {
                str += m + "分钟";
            }
        } else {
            str = m + "分钟";
        }
        return str;
    }

    /**
     * Releases the attention loader created in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        personLoader.release();
        super.onDestroy();
    }

    /**
     * From the "dept" argument; null means the root list, and a non-null value with getCustom() ==
     * 1 is a team.
     */
    private ContactsDepartmentInfo department;
    private String keyword;
    private boolean choiceMode;
    /**
     * 0 is the default order. The values 1 to 5 pick the flower stat used by flowerComparator and
     * setRankDesc, and each value also indexes ContactsLabels.ORDER_LABELS_WITH_CAPITAL.
     */
    protected int sortType = 0;
    private int myUid;
    /**
     * When true, department and team loads go to the network instead of the cache; pull-to-refresh
     * and onResume set it.
     */
    private boolean forceRefresh = false;
    /**
     * JSON of a newly created team; when it is non-empty the team header is added and the title
     * bar uses the new-team layout.
     */
    private String deptJsonData = "";
    private String addMemberFrom;
    private DepartmentDao departmentCache;
    /**
     * Departments currently shown, shared by all loaders and handed to the adapter in showGroups;
     * setSortType and the empty-result checks read it.
     */
    private List<ContactsDepartmentInfo> departmentList;
    protected ContactPersonInfoDao contactsDataManager;
    private DeptTeamView teamHeaderView;
    private ArrayList<ForwardPictureInfo> forwardPictures;

    /**
     * Provides friend relations to the adapter and runs checkAttention; it is created in
     * onActivityCreated and released in onDestroy.
     */
    private ContactInfoLoader personLoader;

    /**
     * Opens the department editor for the current team, first renaming the department object to
     * any pending sGroupName so the editor starts with the newer name.
     */
    @Override
    public void onGroupNameClick() {
        Intent intent = new Intent(activity, BuildNewDeptActivity.class);
        if (!TextUtils.isEmpty(sGroupName)) {
            department.setName(sGroupName);
        }
        intent.putExtra("dept", department);
        startActivity(intent);
        listView.closeItem();
    }

    @Override
    public void onAddMemberClick() {
        openAddMember();
    }

    /**
     * Created while the fragment is constructed on the main thread, so messages from the cache
     * threads are handled there. 0 hides the select-all box, 2 finishes a team cache read, and 3
     * finishes a department cache read.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                selectAllCheckBox.setVisibility(View.GONE);
            } else if (msg.what == 2) {
                // Cached sub-departments are copied with type 2 only when departments are shown;
                // otherwise departmentList keeps its earlier value.
                if (remoteDepts != null && remoteDepts.size() > 0 && showDeptList) {//添加
                    departmentList = new ArrayList<>();
                    for (Object obj : remoteDepts) {
                        if (obj instanceof ContactsDepartmentInfo) {
                            ContactsDepartmentInfo department = (ContactsDepartmentInfo) obj;
                            department.setType(2);
                            departmentList.add(department);
                        }
                    }
                }
                // Offline, cached members are shown even when empty. Online, an empty cache falls
                // through to the network request instead.
                if (!NetworkUtils.isConnected(activity)) {
                    showPersonList(cachedPersons);
                } else {
                    if (cachedPersons != null && cachedPersons.size() > 0) {
                        showPersonList(cachedPersons);
                    } else {
                        loadDeptAndPersons();
                    }
                }
            } else if (msg.what == 3) {
                // Same cache-or-network choice as message 2, for department members.
                if (!NetworkUtils.isConnected(activity)) {
                    showPersonsFromCache(remotePersons);
                } else {
                    if (remotePersons != null && remotePersons.size() > 0) {
                        showPersonsFromCache(remotePersons);
                    } else {
                        showPersonsFromNetwork();
                    }
                }
            }
        }
    };
    /**
     * Filled by the cache threads and read by dataHandler; each load replaces the list rather than
     * adding to it.
     */
    private List<ContactsDepartmentInfo> remoteDepts = new ArrayList<>();
    private List<ContactPersonInfo> cachedPersons = null;
    private List<ContactPersonInfo> remotePersons = null;

    /**
     * Sorts from highest to lowest value of the stat chosen by sortType. People without flower
     * data go last: a null first record returns 1 and a null second record returns -1. For example
     * a page-view count of 10 against 25 gives 25 - 10 = 15, so the first person goes after the
     * second.
     */
    private Comparator<ContactPersonInfo> flowerComparator = new Comparator<ContactPersonInfo>() {
        public int compare(ContactPersonInfo info1, ContactPersonInfo info2) {
            UserFlowerData flowerData1 = info1.getUserFlowerData();
            UserFlowerData flowerData2 = info2.getUserFlowerData();
            if (flowerData1 == null) {
                if (flowerData2 == null) {
                    return 0;
                }
                return 1;
            }
            if (flowerData2 == null) {
                return -1;
            }
            if (sortType == 1) {
                // The difference is held in a long and reduced to -1, 0 or 1 because compare must
                // return an int.
                long d;
                d = flowerData2.getMySpecialsSubCount() - flowerData1.getMySpecialsSubCount();
                return d == 0 ? 0 : d > 0 ? 1 : -1;
            } else if (sortType == 2) {
                return flowerData2.getPv() - flowerData1.getPv();
            } else if (sortType == 3) {
                return flowerData2.getNote_topic_count() - flowerData1.getNote_topic_count();
            } else if (sortType == 4) {
                return flowerData2.getSubCount() - flowerData1.getSubCount();
            } else if (sortType == 5) {
                return flowerData2.getReadDuration() - flowerData1.getReadDuration();
            } else {
                return 0;
            }
        }
    };

    /**
     * Overridable hook called after loads with whether the list is empty; this class leaves it
     * empty.
     */
    protected void setEmptyVisible(boolean emptyVisible){

    }

    /**
     * Team header callback that this class leaves empty.
     */
    @Override
    public void onGroupInfoUpdated(String groupName, long gid) {

    }
}
