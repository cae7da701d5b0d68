/*
 * Shows the contacts chosen by the "isfollower" argument as a swipeable expandable list, with the
 * user's person groups listed beside the persons, and supports a choice mode for picking persons
 * or groups, keyword filtering in search mode, and re-sorting by per-person stats. onAttach reads
 * the arguments and the selection cache, onActivityCreated configures ContactListAdapter and calls
 * reloadList, and loadDepartments then refreshPersonList fill the shared lists; an empty local
 * list triggers loadPersonsFromNetwork, whose callback calls refreshPersonList again.
 * loadFlowerData and loadFlowerDataAsync then attach stats to persons and re-sort through
 * refreshListView and sortPersons. EventBus is registered between onStart and onStop, so group and
 * list change events only reload the list while the fragment is started.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.ui.SecondarySearchActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.event.PersonGroupChangedEvent;
import com.elnoren.study.contacts.event.ContactListChangedEvent;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.SortPopupMenu;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, child-click and adapter item-action listener, so every row action and
 * every button press ends up in the handlers below. Most of its state is shared mutable lists
 * (personList, departmentList, selectedPersons, selectedDepartments) that several async callbacks
 * rewrite in place.
 */
@NBSInstrumented
public class FolderFragment extends BaseSearchFragment
        implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        ContactsExpandableAdapter.ItemActionListener {
    /**
     * Request codes handed to startActivityForResult or to launcher helpers; onActivityResult
     * picks its branch by comparing requestCode against these values.
     */
    public static final int REQUEST_ADD_MEMBER = 0x0005;
    public static int DEFAULT_REQUEST_CODE = 0x07fe;
    public static final int REQUEST_CODE_998 = 998;
    public static final int REQUEST_CODE_999 = 999;
    public static final int REQUEST_CODE_1000 = 1000;
    public static final int REQUEST_CODE_1001 = 1001;
    /**
     * Has the same value as REQUEST_CODE_1001, so results of the move activity started in
     * onPersonSettingClick land in the REQUEST_CODE_1001_ALT branch of onActivityResult.
     */
    public static final int REQUEST_CODE_1001_ALT = REQUEST_CODE_1001;
    public static final int REQUEST_CODE_1004 = 1004;
    private static final int REQUEST_VALIDATE_FRIEND = 0xfe13;
    private static final int REQUEST_SEARCH_MEMBER = 0xfe15;
    /**
     * Given to the profile launcher in openPersonProfile; a RESULT_OK returned for it makes
     * onActivityResult reload the persons.
     */
    private static int REQUEST_PERSON_PROFILE = 0x42;
    public static final int REQUEST_PICK_GROUP = 996;
    protected static final int MODE_DEFAULT = 3;
    protected static final int MODE_SECONDARY = 4;
    protected static final int MODE_TERTIARY = 6;
    protected static final int MODE_QUATERNARY = 8;
    protected static final int REQUEST_CODE_1003 = 1003;
    public static final int REQUEST_GROUP_EDIT = 0xfe12;
    protected View searchBarView;
    /**
     * Set only in the network callback of loadPersonsFromNetwork; once true, refreshPersonList
     * shows an empty local list as empty instead of fetching again, which stops a
     * fetch-refresh-fetch loop.
     */
    protected boolean networkLoaded = false;
    /**
     * Taken from the CommonCodes.EXTRA_FROM argument; it decides what a person click does, whether
     * groups or persons are shown, and which sort and swipe options apply.
     */
    protected int contentMode;
    protected LoaderManager loaderManager;
    protected FragmentActivity hostActivity;
    protected NoDataTipView noDataTipView;
    protected ContactsPersonList personListView;
    public TextView countText;
    protected View progressBar;
    protected ContactListAdapter listAdapter;
    /**
     * Working list of persons, cleared and refilled in place by refreshPersonList and
     * filterLocalPersons and trimmed by removeExistingMembers before it is given to the list view.
     */
    protected List<ContactPersonInfo> personList;
    protected boolean choiceMode = false;
    private ContactManager contactsDataManager;
    private View titleBarView;
    private ImageLoader2 imageLoader;
    private DeptItemView deptItemView;
    private View bottomBar;
    private TextView moveButtonText;
    private TextView deleteText;
    private View dividerView;
    private LinearLayout countLayout;
    private ContactInfoLoader personListLoader;
    private ArrayList<ForwardPictureInfo> forwardPictures;
    /**
     * Read from "isfollower"; 1 selects the friends loading path, the search header and select-all
     * box, while any other value loads through loadContacts. It is also the argument to
     * getNamedContacts, so it decides which local contacts are read.
     */
    private int followerType = 1;
    private List<ContactsDepartmentInfo> departmentList;
    private boolean addMemberMode = false;
    /**
     * Value 11 hides the title bar and shows the count row instead, and updateTitle then also
     * writes the person count into countText.
     */
    private int uiFlag = 0;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public TextView titleText;
    public CheckBox selectAllBox;
    /**
     * Current person selection in choice mode. onAttach replaces it with the "selectedItems"
     * argument, appends whatever SelectedAttentionCache returns and writes the result back to the
     * cache; entries are matched by uid when removed.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Persons already present for the caller; they are left out of select-all and clicks on them
     * are ignored. It becomes null when the arguments exist but hold no "list_person", which is
     * why the selection code checks it for null.
     */
    private ArrayList<ContactPersonInfo> presetPersons = new ArrayList<>();
    /**
     * Stats returned by FriendFlowerLoader; filled on the main thread and read on a background
     * thread only through the copy made in attachFlowerData.
     */
    private List<FriendFlowerData> flowerData = new ArrayList<>();
    /**
     * 0 orders by insert time (newest first), 1 groups by first letter, 2 to 6 order by one stat
     * of the attached flower data; the value also indexes ContactsLabels.ORDER_LABELS_WITH_CAPITAL
     * in updateTitle.
     */
    protected int sortMode = 0;
    /**
     * Bound to the looper of the thread that constructs the fragment; updateTitle uses it to clear
     * the title arrow after a short delay.
     */
    private Handler handler = new Handler();
    private boolean showBottomBar = false;
    private ArrayList<ContactsDepartmentInfo> selectedDepartments;
    private FriendGroup friendGroup = null;

    {
        // The instance initializer runs before any lifecycle callback, so departmentList and
        // selectedDepartments are never null when loadDepartments or toggleSelectAll touch them.
        departmentList = new ArrayList<ContactsDepartmentInfo>();
        selectedDepartments = new ArrayList<>();
    }

    /**
     * Set by pull-to-refresh so the next friends load goes to the server instead of the local
     * path; loadPersonsFromNetwork clears it after choosing.
     */
    private boolean refreshPending = false;

    /**
     * Builds the arguments onAttach reads: contentMode becomes CODE_3, choice mode follows the
     * parameter and followerType is forced to 1.
     */
    public static FolderFragment newInstance(boolean choiceMode) {
        FolderFragment fragment = new FolderFragment();
        Bundle args = new Bundle();
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_3);
        args.putBoolean("choiceModel", choiceMode);
        args.putInt("isfollower", 1);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only "kw" is stored, so onAttach leaves choiceMode false and reads 0 for followerType and
     * contentMode, because Bundle.getInt defaults to 0.
     */
    public static FolderFragment newSearchInstance(String keyword) {
        FolderFragment fragment = new FolderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("kw", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets up the data manager, the info loader and the shared lists before any view exists, then
     * reads the arguments. The selection cache is cleared first, and the argument selection plus
     * whatever the cache returns is saved back to it, so later screens start from this fragment's
     * selection.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
        contactsDataManager = ContactManager.getInstance(activity);
        personListLoader = new ContactInfoLoader(activity);
        personList = new ArrayList<ContactPersonInfo>();
        imageLoader = ImageLoader2.getInstance();
        SelectedAttentionCache.clearSelectedItems();
        Bundle bundle = getArguments();
        if (bundle != null) {
            choiceMode = bundle.getBoolean("choiceModel");
            showBottomBar = bundle.getBoolean("isShowBottom", false);
            ArrayList<ContactPersonInfo> selectedItems = bundle.getParcelableArrayList("selectedItems");
            if (selectedItems != null) {
                // Removing the key means a later onAttach with the same arguments does not bring
                // back a selection the user has since changed.
                bundle.remove("selectedItems");
                this.selectedPersons = selectedItems;
            }
            ArrayList<ContactPersonInfo> selectPerson = SelectedAttentionCache.loadSelectedItems();
            if (selectPerson != null) {
                selectedPersons.addAll(selectPerson);
            }
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            contentMode = bundle.getInt(CommonCodes.EXTRA_FROM);
            if (choiceMode) {
            }

            followerType = bundle.getInt("isfollower");
            addMemberMode = bundle.getBoolean("isAddMember", false);
            uiFlag = bundle.getInt("ui_flag");
            // Bundle.getParcelableArrayList returns null when "list_person" is absent, which
            // replaces the empty list set in the field initializer.
            presetPersons = bundle.getParcelableArrayList("list_person");
        }
    }

    /**
     * The search bar and the group header row are inflated without a parent so they can be placed
     * later; initViews must run after deptItemView exists because it configures that view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        deptItemView = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, null);
        View view = inflater.inflate(R.layout.activity_myfriends, null);
        initViews(view);
        return view;
    }

    /**
     * Runs after initViews, so all views and rightButton exist; it configures the adapter with the
     * shared selection lists and ends with reloadList, which starts the first load.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listAdapter = new ContactListAdapter(getActivity());
        listAdapter.setItemActionListener(this);
        listAdapter.setChoiceMode(choiceMode);
        listAdapter.setExistingPersons(presetPersons);
        listAdapter.setSelectedPersons(selectedPersons);
        listAdapter.setContentMode(contentMode);
        listAdapter.setShowAddButton(false);
        listAdapter.setShowAvatar(true);
        listAdapter.setShowDepartments(true);
        listAdapter.setInfoLoader(personListLoader);

        // In department mode only groups are listed, and the adapter receives the same
        // selectedDepartments list that toggleDeptSelection and toggleSelectAll change, so
        // checkbox state and selection stay in step.
        if (contentMode == CommonCodes.TYPE_DEPARTMENT) {
            listAdapter.setShowPersons(false);
            listAdapter.setSelectedDepartments(selectedDepartments);
        } else {
            listAdapter.setShowPersons(true);
        }
        listAdapter.setShowLetterHeader(false);
        noDataTipView.reset();
        // hasCallback comes from BaseSearchFragment; when it is false the fragment is the normal
        // list with pull-to-refresh, and when true it acts as a search result page with the title
        // bar hidden.
        if (!hasCallback) {
            personListView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The flag must be set before loadPersonsFromNetwork so the friends path calls
                    // fetchFriendsFromServer rather than loadFriends.
                    refreshPending = true;
                    refreshPersonGroups();
                    loadPersonsFromNetwork();
                }
            });
            // The refreshing indicator stays until a load path calls onRefreshComplete.
            personListView.showRefreshing();
            updateEmptyTip();
        } else {
            noDataTipView.setTipText("抱歉，没有找到相应结果");
            titleBarView.setVisibility(View.GONE);
        }

        searchBarView.setOnClickListener(this);

        if (!choiceMode) {
            // Outside choice mode the right button becomes a menu icon that opens showSortMenu;
            // for followerType 0, CODE_26 and CODE_6 it is hidden, so the sort menu cannot be
            // opened there.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_menu_left, 0);
            if (followerType == 0 ||
                    contentMode == CommonCodes.CODE_26 ||
                    contentMode == CommonCodes.CODE_6) {
                rightButton.setVisibility(View.GONE);
            }
        }

        // With uiFlag 11 the count row replaces the title bar and no search header is added.
        if (uiFlag == 11) {
            titleBarView.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
        } else {
            countLayout.setVisibility(View.GONE);
            // The search header is added only on the normal friends list, not in search mode or
            // for other follower types.
            if (!hasCallback && followerType == 1) {
                personListView.addHeaderView(searchBarView);
            }
        }

        // Swipe actions are turned off in choice mode and in CODE_6, where a tap picks or forwards
        // a person.
        int swipeMode = choiceMode ||
                contentMode == CommonCodes.CODE_6 ?
                SwipeExpandableListView.MODE_NONE : SwipeExpandableListView.MODE_SWIPE;
        personListView.setSwipeMode(swipeMode);
        personListView.setGroupByLetter(false);
        personListView.setAdapter(listAdapter);
        personListView.setOnChildClickListener(this);
        // Called before the first load so the right button already shows the count of a
        // preselected selection.
        updateSelectedCount();
        reloadList();
    }

    private void refreshPersonGroups() {
        // Asks the manager to sync groups; every callback stage is empty, so this call does not
        // itself touch the list, and group changes reach the screen through other paths such as
        // the PersonGroupChangedEvent handler.
        contactsDataManager.syncGroups(new TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute(Object result) {

            }

            @Override
            public void onUpdateProgress(Object progress) {

            }
        });
    }

    /**
     * 更新好友列表为空时的提示
     */
    protected void updateEmptyTip() {
        // The tip text depends on followerType; in search mode onActivityCreated skips this and
        // sets a no-results text instead.
        if (followerType == 1) {
            noDataTipView.setTipText("快去关注别人吧");
        } else {
            noDataTipView.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Finds and wires the title, list, count and bottom-bar views; it reads hostActivity and
     * deptItemView, so it only works after onAttach and after deptItemView is inflated in
     * onCreateView.
     */
    public void initViews(View contentView) {
        leftButton = (Button) contentView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllBox = (CheckBox) contentView.findViewById(R.id.btnAllSel);
        // In choice mode inside SecondarySearchActivity the host's submit button stands in for
        // rightButton, so the selection count and the finish action appear on the host's toolbar.
        if (choiceMode && getActivity() instanceof SecondarySearchActivity) {
            rightButton = ((SecondarySearchActivity) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) contentView.findViewById(R.id.btnRight);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        rightButton2 = (Button) contentView.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);

        titleText = (TextView) contentView.findViewById(R.id.tvTitle);

        personListView = (ContactsPersonList) contentView.findViewById(R.id.lv_myfriends);

        LetterBar letterBar = (LetterBar) contentView.findViewById(R.id.vg_letter_bar);
        personListView.setLetterBar(letterBar);
        progressBar = contentView.findViewById(R.id.pbWait);
        noDataTipView = (NoDataTipView) contentView.findViewById(R.id.vg_no_list_tip);
        titleText.setText(buildTitle());
        progressBar.setVisibility(View.GONE);
        titleBarView = contentView.findViewById(R.id.viewTitleBar);
        countLayout = (LinearLayout) contentView.findViewById(R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countText = (TextView) contentView.findViewById(R.id.tv_count_flag);
        bottomBar = contentView.findViewById(R.id.llbottom);
        bottomBar.setVisibility(View.GONE);
        dividerView = contentView.findViewById(R.id.viewline);
        moveButtonText = (TextView) contentView.findViewById(R.id.tvMove);
        if (addMemberMode) {
            moveButtonText.setText("添加");
        }
        bottomBar.setOnClickListener(this);
        deleteText = (TextView) contentView.findViewById(R.id.tvDel);
        // The bottom bar only appears when requested and contentMode is 0, and it then takes the
        // place of the right button.
        if (showBottomBar && contentMode == 0) {
            bottomBar.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }

        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        if (addMemberMode) {
            rightButton.setVisibility(View.VISIBLE);
        }
        deptItemView.layoutActionButtons(false, false, false);
        deptItemView.setOnClickListener(this);
        // The box starts checked with the select-all label; because a CheckBox toggles itself
        // before onClick runs, the first tap makes it unchecked, which toggleSelectAll reads as
        // the request to select everything.
        if (choiceMode && followerType == 1) {
            selectAllBox.setVisibility(View.VISIBLE);
            selectAllBox.setOnClickListener(this);
            setSelectAllState(true);
        }

        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With the default order the title is a plain label; it only opens the sort filter
                // after a non-zero sort was chosen.
                if (sortMode == 0) {
                    return;
                }
                showFilterMenu(v);
            }
        });
        // The bottom bar colour follows whether anything is already selected, so a preselected
        // list opens with the active colours.
        if (selectedPersons == null || selectedPersons.size() == 0) {
            setBottomBarColor(false);
        } else {
            setBottomBarColor(true);
        }
    }

    private void setBottomBarColor(boolean available) {
        // Only colours change here; the bar stays clickable whether or not anything is selected.
        if (available) {
            bottomBar.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            moveButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
            deleteText.setTextColor(ContextCompat.getColor(hostActivity, R.color.white));
            dividerView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.white));
        } else {
            bottomBar.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.gray_style));
            moveButtonText.setTextColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            deleteText.setTextColor(ContextCompat.getColor(hostActivity, R.color.bg_blue));
            dividerView.setBackgroundColor(ContextCompat.getColor(hostActivity, R.color.user_line));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so the two @Subscribe handlers only run
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An incomplete account forces the no-data tip on; the adapter is then notified so rows
        // reflect changes made on other screens while paused.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            noDataTipView.setVisibility(View.VISIBLE);
        }
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPersonGroupRefresh(PersonGroupChangedEvent event) {
        loadDepartments();
    }

    private void loadDepartments() {
        // departmentList is cleared and refilled in place; the adapter receives the same list
        // object again, so it never holds a stale copy.
        departmentList.clear();
        List<PersonGroup> list = ContactManager.getGroupList();
        for (PersonGroup group : list) {
            ContactsDepartmentInfo deptInfo = new ContactsDepartmentInfo();
            // Group ids are stored as strings; openGroupEditor parses them back with
            // Integer.parseInt, so they must stay plain decimal numbers.
            deptInfo.setId("" + group.getId());
            deptInfo.setName(group.getName());
            deptInfo.setCanDel(true);
            deptInfo.setUsercount(group.getCnt());
            departmentList.add(deptInfo);
        }
        listAdapter.setDepartments(departmentList);
        personListView.refreshList();

        // This check uses personList as it stood before the refresh; refreshPersonList below
        // repeats it with the new data.
        if (personList.isEmpty() && departmentList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
        refreshPersonList();
        updateTitle(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    private void showSpecialFocusDept(int number) {
        // Builds a stand-alone department entry only for display in deptItemView; it has no id, so
        // it is never looked up in the manager.
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        dept.setName(getString(R.string.pcenter_contents_SpecialFocus));
        dept.setUsercount(number);
        deptItemView.setDepartmentInfo(dept);
        deptItemView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns 0 until showSpecialFocusDept has given the view a department, so toggleTopPerson
     * starts counting from 0.
     */
    private int getDeptUserCount() {
        ContactsDepartmentInfo dept = deptItemView.getDepartmentInfo();
        if (dept != null)
            return dept.getUsercount();
        return 0;
    }

    private void updateSelectedCount() {
        // The loop yields selectedPersons.size(); the count is shown on the right button through
        // the inherited setButtonState, and only in choice mode.
        if (selectedPersons != null && choiceMode) {
            int count = 0;
            for (ContactPersonInfo person : selectedPersons) {
                count++;
            }
            setButtonState(rightButton, count);
        }
    }

    /**
     * 过滤联系人
     */
    protected void filterLocalPersons() {
        // An empty keyword returns at once and leaves the current list untouched instead of
        // showing every contact.
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Filtering always starts from the full local contact set for the current followerType,
        // not from the previous result, so a shorter keyword widens the result again.
        personList.clear();
        List<ContactPersonInfo> sourceData = contactsDataManager.getNamedContacts(followerType);
        for (ContactPersonInfo person : sourceData) {
            if (matchesKeyword(person, keyword)) {
                personList.add(person);
            }
        }
        personListView.setListPerson(personList);
        personListView.refreshList();
        if (personList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    protected boolean matchesKeyword(ContactPersonInfo person, String keyword) {
        // Fields are tried in order name, full pinyin, short pinyin, phone, email; the first field
        // that contains the keyword decides, and empty or null fields are skipped.
        if (containsKeyword(person.getName(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getFullpinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getSimplepinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getPhone(), keyword)) {
            return true;
        }
        if (containsKeyword(person.getEmail(), keyword)) {
            return true;
        }
        return false;
    }

    private boolean containsKeyword(String name, String keyword) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        // Spaces are removed from the field but not from the keyword, and the match is
        // case-sensitive. For example a name "Li Lei" becomes "LiLei", so "LiL" matches while "Li
        // L" never does.
        name = name.replaceAll(" ", "");
        if (name.contains(keyword)) {
            return true;
        }
        return false;
    }

    protected void loadPersonsFromNetwork() {
        // Search mode never goes to the network; it only filters the contacts already held
        // locally.
        if (hasCallback) {
            filterLocalPersons();
            return;
        }
        // Without a network the refresh indicator is stopped and a toast is shown, and the lists
        // keep their previous content.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            personListView.onRefreshComplete();
            ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            return;
        }
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // The callback can arrive after the host is gone; returning early avoids touching
                // views of a destroyed activity.
                if (ActivityUtils.isActivityDestroyed(hostActivity) ||
                        getActivity() == null) {
                    return;
                }
                // Must be set before refreshPersonList so an empty server result is shown as empty
                // instead of starting another fetch.
                networkLoaded = true;
                personListView.onRefreshComplete();
                refreshPersonList();
            }
        };

        if (followerType == 1) {
            // After pull-to-refresh the friends come from the server; otherwise loadFriends is
            // used. The flag is cleared either way, so only one load per pull goes to the server.
            if (refreshPending) {
                contactsDataManager.fetchFriendsFromServer(callback);
            } else {
                contactsDataManager.loadFriends(callback);
            }
            refreshPending = false;
        } else {
            contactsDataManager.loadContacts(callback, true);
        }
    }

    protected void reloadList() {
        if (hasCallback) {
            filterLocalPersons();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            personListView.onRefreshComplete();
            ToastUtils2.show(hostActivity, "亲，请检查你的网络连接…");
            return;
        }
        loadDepartments();
    }

    protected void refreshPersonList() {
        // Fills personList from the local contacts for the current followerType, then fetches
        // details, sorts, trims existing group members and requests stats, in that order.
        personList.clear();
        List<ContactPersonInfo> dataList = contactsDataManager.getNamedContacts(followerType);
        personList.addAll(dataList);
        // Only the first empty result goes to the network; its callback comes back here with
        // networkLoaded true and falls through to show the empty state.
        if (personList.isEmpty() && !networkLoaded) {
            // 本地无数据时从网络加载
            loadPersonsFromNetwork();
            return;
        }
        // Details load asynchronously and only repaint the adapter, so the list is shown at once
        // and fills in as results arrive.
        personListLoader.loadInfo(personList, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                listAdapter.notifyDataSetChanged();
            }
        });
        // The list must be handed to the view before refreshListView, which sorts whatever list
        // the view currently holds.
        personListView.setListPerson(personList);
        refreshListView();
        // onContentReady is an empty hook here, called only for the CODE_3 and CODE_1 modes.
        if (contentMode == CommonCodes.CODE_3 ||
                contentMode == CommonCodes.CODE_1) {
            onContentReady();
        }

        // Runs after sorting, so members removed here are also dropped from the sorted view list
        // that removeExistingMembers sets again.
        removeExistingMembers();
        loadFlowerData(personList);
        if (personList.isEmpty() && departmentList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
        progressBar.setVisibility(View.GONE);
        updateTitle(false);
    }

    /**
     * Empty extension point, called from refreshPersonList once the list is in place for the
     * CODE_3 and CODE_1 modes.
     */
    protected void onContentReady() {
    }

    protected void loadFlowerData(List<ContactPersonInfo> personList) {
        // Works on a copy so that removing persons that already have stats does not change
        // personList.
        List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>(personList);
        int i = 0;
        // After a removal the index is stepped back so the element that slid into that slot is
        // also checked. For [A with stats, B without] index 0 drops A, falls back to 0 and then
        // keeps B.
        while (i < persons.size()) {
            if (persons.get(i).getUserFlowerData() != null) {
                persons.remove(i);
                i--;
            }
            i++;
        }
        // When every person already has stats no request is made and flowerData keeps its earlier
        // content.
        if (persons.isEmpty()) {
            return;
        }
        // Old stats are cleared only once a new request is certain, and the loader gets the uids
        // of just the persons still missing stats.
        flowerData.clear();
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(hostActivity);
        flowerLoader.setUidsFromContacts(persons);
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                boolean destroyed = ActivityUtils.isActivityDestroyed(getActivity());
                if (destroyed) {
                    return;//Activity已销毁
                }
                // The unchecked cast assumes the loader always returns a TDataList of
                // FriendFlowerData; each null level of the response is skipped without any
                // message.
                if (result != null) {//花朵返回结果
                    TDataList<FriendFlowerData> response = (TDataList<FriendFlowerData>) result;
                    if (response.getData() != null) {
                        TList<FriendFlowerData> friendFlowerDatas = response.getData();
                        if (friendFlowerDatas.getList() != null) {
                            flowerData.addAll(friendFlowerDatas.getList());
                            loadFlowerDataAsync();
                        }
                    }

                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        };
        flowerLoader.loadFlowers(callback);
    }

    @Override
    public void onClick(View v) {
        // The search screen receives this fragment's own arguments Bundle, changed in place, so
        // the added keys stay in getArguments afterwards; it is started for a result handled under
        // REQUEST_SEARCH_MEMBER.
        if (v == searchBarView) {
            Intent searchIntent = new Intent(hostActivity, AttentionMemberSearchActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (bundle.containsKey("ContactsDepartmentInfo")) {
                bundle.remove("ContactsDepartmentInfo");
            }
            bundle.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_40);
            bundle.putInt("selCount", selectedPersons == null ? 0 : selectedPersons.size());
            bundle.putParcelableArrayList("list_person", presetPersons);
            searchIntent.putExtras(bundle);
            startActivityForResult(searchIntent, REQUEST_SEARCH_MEMBER);
        } else if (v == rightButton) {
            // In choice mode the right button submits the selection; otherwise any swiped-open row
            // is closed before the sort menu opens over it.
            if (choiceMode) {
                finishWithSelection();
            } else {
                if (personListView != null) {
                    personListView.closeItem();
                }
                showSortMenu(rightButton);
            }
        } else if (v == leftButton) {
            hostActivity.onBackPressed();
        } else if (v != deptItemView) {
            if (v == selectAllBox) {
                toggleSelectAll();
            } else if (v == rightButton2) {
                hostActivity.onBackPressed();
            }
        }
    }

    private void toggleSelectAll() {
        // The checkbox state is read after the tap has toggled it, so unchecked means select all.
        // Department mode copies every group into selectedDepartments, or clears it when the box
        // ends up checked.
        if (contentMode == CommonCodes.TYPE_DEPARTMENT) {
            if (!selectAllBox.isChecked()) {
                selectedDepartments.clear();
                selectedDepartments.addAll(departmentList);
                setSelectAllState(false);
            } else {
                selectedDepartments.clear();
                setSelectAllState(true);
            }
            updateDoneButton();
            listAdapter.notifyDataSetChanged();
        } else {
            // Select-all rebuilds the selection from personList, leaving out any person whose uid
            // is already in presetPersons, and then resets the box to unchecked with the
            // cancel-all label.
            if (!selectAllBox.isChecked()) {
                selectedPersons.clear();
                if (presetPersons != null) {
                    for (int i = 0; i < personList.size(); i++) {
                        ContactPersonInfo person = personList.get(i);
                        boolean alreadyExist = false;
                        for (ContactPersonInfo perseon1 : presetPersons) {
                            if (person.getUid().equals(perseon1.getUid())) {
                                alreadyExist = true;
                                break;
                            }
                        }
                        if (!alreadyExist) {
                            selectedPersons.add(person);
                        }
                    }
                } else {
                    selectedPersons.addAll(personList);
                }
                setSelectAllState(false);
                setBottomBarColor(true);
            } else {
                selectedPersons.clear();
                setBottomBarColor(false);
                setSelectAllState(true);
            }
            updateSelectedCount();
            listAdapter.notifyDataSetChanged();
        }
    }

    private void showSortMenu(View anchor) {
        // Item 0 opens group management, item 1 opens GroupSortFragment with "Sort_Key" set on
        // this fragment's arguments, and any other index opens the sort filter anchored at the
        // title.
        SortPopupMenu sortMenu = new SortPopupMenu();
        final PopupWindow popup = sortMenu.createPopup(hostActivity);
        sortMenu.setListener(new SortPopupMenu.SortSelectListener() {
            @Override
            public void onSortSelected(int itemIndex) {
                if (itemIndex == 0) {
                    popup.dismiss();
                    openGroupManager();
                } else if (itemIndex == 1) {
                    Bundle bd = getArguments();
                    if (bd == null) {
                        bd = new Bundle();
                    }
                    bd.putInt("Sort_Key", 9);
                    FragmentLauncher.startFragment(getContext(), GroupSortFragment.class, bd);
                } else {
                    showFilterMenu(titleText);
                }
            }
        });
        popup.showAsDropDown(anchor);
        DialogManager.getInstance().add(popup);
    }

    private void showFilterMenu(View anchor) {
        // The filter popup opens with the current sort preselected; picking a mode re-sorts
        // through setSortMode and rewrites the title.
        UnitSortPopup unitPopup = new UnitSortPopup(sortMode);
        unitPopup.setListener(new UnitSortPopup.OnUnitSelectListener() {
            @Override
            public void onUnitSelected(int mode) {
                setSortMode(mode);
                updateTitle(false);
            }
        });
        final PopupWindow popup = unitPopup.createPopup(hostActivity);
        // On dismiss the title shows a down arrow when a sort is active, replacing the up arrow
        // that updateTitle(true) set when the popup opened.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // From API 24 on, the popup is placed by absolute window coordinates taken from the
        // anchor, 1dp below its bottom edge; older releases use showAsDropDown with the same 1dp
        // offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] pos = new int[2];
            anchor.getLocationInWindow(pos);
            popup.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    0, pos[1] + anchor.getHeight() + DensityUtils.dip2px(hostActivity, 1.0F));
        } else {
            popup.showAsDropDown(anchor, 0, DensityUtils.dip2px(hostActivity, 1.0F));
        }
        updateTitle(true);
        DialogManager.getInstance().add(popup);
    }

    private void setSortMode(int mode) {
        // The adapter is told first so row rendering matches the order refreshListView is about to
        // produce.
        sortMode = mode;
        if (listAdapter != null) {
            listAdapter.setSortMode(sortMode);
        }
        refreshListView();
        // Group 1 is selected when groups exist and group 0 when there are none.
        if (departmentList != null && !departmentList.isEmpty()) {
            personListView.setSelectedGroup(1);
        } else {
            personListView.setSelectedGroup(0);
        }
    }

    /**
     * 刷新排序
     */
    public void refreshListView() {
        // Sorting acts on the list the view holds, not on personList directly; the group header
        // row is shown only when that list has entries.
        List<ContactPersonInfo> list = personListView.getList_person();
        if (list != null) {
            sortPersons(list);
        }
        if (list == null || list.isEmpty()) {
            deptItemView.setVisibility(View.GONE);
        } else {
            deptItemView.setVisibility(View.VISIBLE);
        }
        // Any sort other than 0 turns paging off. With sort 0 the friends list never pages, while
        // other follower types ask the manager whether more pages exist.
        if (sortMode != 0) {
            personListView.setHasMoreData(false);
            personListView.hideLoadMore();
        } else {
            if (followerType == 1) {
                personListView.setHasMoreData(false);
            } else {
                personListView.setHasMoreData(contactsDataManager.hasMorePages());
            }
            personListView.showLoadMore(true, null);
        }

    }

    private String buildTitle() {
        // Returning an empty title once the fragment is detached avoids calling getString, which
        // throws when the fragment has no host.
        if (ActivityUtils.isActivityDestroyed(hostActivity) || getActivity() == null) {
            return "";
        }
        // The title resource is picked by followerType: one string for 1 and the other for every
        // other value.
        return followerType == 1 ?
                getString(R.string.pcenter_message_my_attention) :
                getString(R.string.pcenter_message_attention_my);
    }

    public void updateTitle(boolean upArrow) {
        // With the default order the title carries the friend count, for example a count of 12
        // gives the base title followed by "(12人)"; a count of 0 or less leaves the bare title.
        if (sortMode == 0) {
            int count = contactsDataManager.getFriendCount();
            if (count <= 0) {
                titleText.setText(buildTitle());
            } else {
                titleText.setText(buildTitle() + "(" + count + "人)");
            }
            // With uiFlag 11 a zero count hides countText; a positive count only updates its text
            // and does not change its visibility.
            if (uiFlag == 11) {
                if (count == 0) {
                    countText.setVisibility(View.GONE);
                } else {
                    countText.setText("人员数量(" + count + ")");
                }
            }
            // The arrow is cleared 50 ms later on the handler rather than at once; padding is set
            // to 0dp for the plain title.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50L);
            titleText.setCompoundDrawablePadding(DensityUtils.dip2px(hostActivity, 0.0F));
        } else {
            // The label comes from ContactsLabels.ORDER_LABELS_WITH_CAPITAL indexed by sortMode,
            // so sortMode must lie inside that array; the arrow points up while the filter popup
            // is open and down otherwise.
            titleText.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortMode]);
            titleText.setCompoundDrawablePadding(DensityUtils.dip2px(hostActivity, 2.0F));
            if (upArrow) {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    private void finishWithSelection() {
        // TYPE_TODONOTIFY and TYPE_COMMENTER never finish here, and an empty selection in either
        // mode returns without finishing.
        if (contentMode == CommonCodes.TYPE_TODONOTIFY
                || contentMode == CommonCodes.TYPE_COMMENTER) {
            return;
        }
        // Department mode returns the chosen groups under "selectedDeptItems"; person mode returns
        // RESULT_OK with an Intent that has no extras.
        if (contentMode == CommonCodes.TYPE_DEPARTMENT) {
            if (selectedDepartments.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            data.putParcelableArrayListExtra("selectedDeptItems", selectedDepartments);
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        } else {
            if (selectedPersons.isEmpty()) {
                return;
            }
            Intent data = new Intent();
            getActivity().setResult(Activity.RESULT_OK, data);
            getActivity().finish();
        }
    }

    @Override
    public boolean canGoBack() {
        // In search mode the fragment always lets back navigation go ahead; otherwise the base
        // class decides.
        if (hasCallback) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public boolean onBackPressed() {
        // The host is finished with result code 11, the same code that onActivityResult checks for
        // REQUEST_SEARCH_MEMBER, where it means the selection should be read again from
        // SelectedAttentionCache. Returning true reports the back press as handled.
        Intent it = new Intent();
        hostActivity.setResult(11, it);
        if (!ActivityUtils.isActivityDestroyed(hostActivity)) {
            hostActivity.finish();
        }
        return true;
    }

    @Override
    public void onPersonInvite(ContactPersonInfo person) {

    }

    /**
     * 验证
     */
    public void onPersonValidate(final ContactPersonInfo person) {
        // The swiped row is closed before the validation screen opens; passing false means the
        // launcher receives true for its last argument.
        personListView.closeItem();
        startValidateFriend(person.getUid(), false);
    }

    private void startValidateFriend(String uid, boolean allowSend) {
        ValidateFriendActivity.start(hostActivity, REQUEST_VALIDATE_FRIEND, uid, !allowSend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch compares requestCode with the codes used above; super.onActivityResult runs
        // at the end in every case.
        if (requestCode == REQUEST_CODE_1004) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersonsFromNetwork();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                loadDepartments();
            }
        } else if (requestCode == REQUEST_ADD_MEMBER) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, new Intent());
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_PERSON_PROFILE) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersonsFromNetwork();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            // Result code 11 with data means the search screen changed the selection through
            // SelectedAttentionCache; the selection is reloaded from there, saved back, counted
            // and the list is reloaded.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> selectPersom = SelectedAttentionCache.loadSelectedItems();
                if (selectPersom != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(selectPersom);
                    personListView.refreshList();
                    SelectedAttentionCache.saveSelectedItems(selectedPersons);
                    updateSelectedCount();
                }
                loadPersonsFromNetwork();
            } else if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK from search passes its data straight up to this fragment's caller
                // and closes the host.
                hostActivity.setResult(Activity.RESULT_OK, data);
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_1001_ALT) {

        } else if (requestCode == REQUEST_CODE_1000) {
            // This code comes from opening a group in onDeptItemClick; groups are always reloaded.
            // RESULT_OK with data finishes with that data, and any other outcome stores the
            // current selection in the cache.
            loadDepartments();
            if (data != null) {
                if (resultCode == Activity.RESULT_OK) {
                    hostActivity.setResult(Activity.RESULT_OK, data);
                    hostActivity.finish();
                } else {
                    SelectedAttentionCache.saveSelectedItems(selectedPersons);
                }
            } else {
                SelectedAttentionCache.saveSelectedItems(selectedPersons);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void removeExistingMembers() {
        // Drops from personList every person whose puid matches an entry of
        // ContactManager.getGroupMemberList; each matched member is removed from that list as
        // well, so it can match only one person.
        List<ContactPersonInfo> groupMemberList = ContactManager.getGroupMemberList();
        if (groupMemberList != null && groupMemberList.size() > 0) {
            if (personList != null && personList.size() > 0) {
                for (int i = 0; i < personList.size(); i++) {
                    ContactPersonInfo p = personList.get(i);
                    String puid = p.getPuid();
                    for (int k = 0; k < groupMemberList.size(); k++) {
                        ContactPersonInfo groupMember = groupMemberList.get(k);
                        // TextUtils.equals treats two null puids as equal, so a person without a
                        // puid matches a member without one.
                        if (TextUtils.equals(puid, groupMember.getPuid())) {
                            groupMemberList.remove(k);
                            personList.remove(p);
                            // Stepping the index back after removing p makes the next pass check
                            // the person that moved into this slot. For [A, B] with A a member, A
                            // goes and B is then checked at index 0.
                            i--;
                            break;
                        }
                    }
                }
                personListView.setListPerson(personList);
                personListView.refreshList();

                if (personList.isEmpty() && departmentList.isEmpty()) {
                    noDataTipView.setVisibility(View.VISIBLE);
                } else {
                    noDataTipView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child object decides the row type: a ContactsDepartmentInfo is a group row and
        // anything else is treated as a person row whose view is a FriendItemView.
        Object object = personListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
        personListView.closeItem();
        if (object instanceof ContactsDepartmentInfo) {
            onDeptItemClick((ContactsDepartmentInfo) object, (DeptItemView) v);
        } else {
            ContactPersonInfo person = (ContactPersonInfo) object;
            // Taps on persons whose uid is in presetPersons are consumed without any effect, so
            // they cannot be selected or opened.
            if (presetPersons != null && presetPersons.size() > 0) {
                for (int i = 0; i < presetPersons.size(); i++) {
                    ContactPersonInfo person1 = presetPersons.get(i);
                    if (person1.getUid().equals(person.getUid())) {
                        return true;
                    }
                }
            }
            onPersonItemClick(person, (FriendItemView) v);
            // The bottom bar colour is updated after the click so it follows the selection just
            // changed.
            if (selectedPersons == null || selectedPersons.size() == 0) {
                setBottomBarColor(false);
            } else {
                setBottomBarColor(true);
            }
        }
        return true;
    }

    private void onDeptItemClick(ContactsDepartmentInfo deptInfo, DeptItemView convertView) {
        if (contentMode != CommonCodes.TYPE_DEPARTMENT) {
            // Outside department mode the arguments are copied into a new Bundle, so the keys set
            // below do not leak into this fragment's own arguments.
            Bundle bundle = getArguments() != null ? new Bundle(getArguments()) : null;
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (choiceMode) {
                bundle.putBoolean("isAddMember", true);
            }
            // The group is looked up by the string id stored in loadDepartments; the child screen
            // returns under REQUEST_CODE_1000, and in choice mode it is told to act as an
            // add-member screen.
            PersonGroup persongroup = contactsDataManager.findGroupById(deptInfo.getId());

            bundle.putParcelable("personGroup", persongroup);
            bundle.putBoolean("isShowAll", false);
            bundle.putParcelableArrayList("list_person", presetPersons);
            FragmentLauncher.startFragmentForResult(this, MyFriendsFragment2.class, bundle, REQUEST_CODE_1000);
        } else {
            toggleDeptSelection(deptInfo, convertView);
        }
    }

    private void toggleDeptSelection(ContactsDepartmentInfo deptInfo, DeptItemView convertView) {
        // The row's checkbox is the source of truth: checked means the group is removed from
        // selectedDepartments by id, unchecked means it is added, then the done button is updated.
        if (convertView.checkBox.isChecked()) {
            convertView.checkBox.setChecked(false);
            for (int i = 0; i < selectedDepartments.size(); i++) {
                ContactsDepartmentInfo dept = selectedDepartments.get(i);
                if (deptInfo.getId().equals(dept.getId())) {
                    selectedDepartments.remove(i);
                    break;
                }
            }
        } else {
            convertView.checkBox.setChecked(true);
            selectedDepartments.add(deptInfo);
        }
        updateDoneButton();
    }

    private void updateDoneButton() {
        // With no groups chosen the done button is grey and not clickable; with 3 chosen it reads
        // the done text followed by "(3)" and becomes clickable and blue.
        int count = selectedDepartments.size();
        if (count == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.normal_gray));
        } else {
            String str = getString(R.string.comment_done) + "(" + count + ")";
            rightButton.setText(str);
            rightButton.setClickable(true);
            rightButton.setTextColor(ContextCompat.getColor(hostActivity, R.color.normal_blue));
        }
    }

    private void onPersonItemClick(ContactPersonInfo person, FriendItemView convertView) {
        if (choiceMode) {
            // 选中时多选
            if (addMemberMode && friendGroup != null && friendGroup.getUsers() != null) {
                // When adding members to a known group, persons already in that group are ignored
                // by uid and cannot be toggled.
                for (FriendId friendId : friendGroup.getUsers()) {
                    if (person.getUid().equals(friendId.getUid()))
                        return;
                }
            }
            // Selection follows the row checkbox: unchecking removes the first entry with the same
            // uid, checking appends the person, and the checkbox drawable is switched to match.
            if (convertView.selectBox.isChecked()) {
                convertView.selectBox.setChecked(false);
                convertView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo fp = selectedPersons.get(i);
                    if (person.getUid().equals(fp.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                convertView.selectBox.setChecked(true);
                convertView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateSelectedCount();
        } else {
            // Outside choice mode, contentMode decides the tap: CODE_3 opens the person's
            // collection, CODE_1 the person's notes, CODE_5 picks the person and closes, CODE_6
            // forwards to the person, and anything else opens the profile.
            if (contentMode == CommonCodes.CODE_3) {
                //收藏
                int rights = 0;
                // Rights must be empty or a decimal integer string, since Integer.parseInt throws
                // on anything else; empty counts as 0, which passes the check below.
                if (!TextUtils.isEmpty(person.getRights())) {
                    rights = Integer.parseInt(person.getRights());
                }
                // 权限含 8 时好友收藏对我不公开
                if ((rights & 8) == 0) {
                    Bundle bd = new Bundle();
                    bd.putString("uid", person.getUid());
                    bd.putString("name", person.getName());
                    CallbackRegistry.getResourceProvider().open(hostActivity, bd);
                } else {
                    ToastUtils2.show(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
                }
            } else if (contentMode == CommonCodes.CODE_1) {
                //笔记
                Bundle bd = new Bundle();
                // The notes screen title is the person's display name plus a fixed suffix, and the
                // person is identified by puid rather than uid.
                bd.putString("title", person.getShowName() + "的笔记");
                bd.putString("fpuid", person.getPuid());
                CallbackRegistry.getEditorDataProvider().open(hostActivity, bd);
            } else if (contentMode == CommonCodes.CODE_5) {
                // The picked person is stored in this fragment's own arguments before the picker
                // callback; the host then finishes with RESULT_OK and an empty Intent.
                Bundle bd = getArguments();
                if (bd == null) {
                    bd = new Bundle();
                }
                bd.putParcelable("personInfo", person);
                CallbackRegistry.getContactPicker().pick(getContext(), bd);
                getActivity().setResult(Activity.RESULT_OK, new Intent());
                getActivity().finish();
            } else if (contentMode == CommonCodes.CODE_6) {
                forwardToPerson(person);
            } else {
                openPersonProfile(person);
            }
        }
    }

    @Override
    public void onDeptCheckClick(DeptItemView v) {

    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo dept) {
        openGroupEditor(dept);
    }

    private void openGroupEditor(ContactsDepartmentInfo dept) {
        // Builds a PersonGroup from the row's id, name and count for the edit screen; the id must
        // parse as an integer, which holds for ids written by loadDepartments.
        personListView.closeItem();
        Intent intent = new Intent(hostActivity, ModifyPersonGroupActivity.class);
        PersonGroup personGroup = new PersonGroup();
        personGroup.setId(Integer.parseInt(dept.getId()));
        personGroup.setName(dept.getName());
        personGroup.setCnt(dept.getUsercount());
        intent.putExtra("personGroup", personGroup);
        startActivity(intent);
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo dept) {
        deleteGroup(dept);
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo dept) {

    }

    private void deleteGroup(final ContactsDepartmentInfo dept) {
        personListView.closeItem();
        // The manager shows the confirmation and performs the delete; a null result only hides the
        // progress and stops refreshing.
        contactsDataManager.confirmDeleteGroup(hostActivity, dept.getId(), null, new TaskCallback() {

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                personListView.onRefreshComplete();
                if (result == null) {
                    return;
                }
                final TData<String> data = (TData<String>) result;
                // Result 1 means success: the group is removed from the shared departmentList and
                // the adapter gets the list again. Any other result shows the server message or a
                // fixed fallback text.
                if (data.getResult() == 1) {
                    departmentList.remove(dept);
                    listAdapter.setDepartments(departmentList);
                    personListView.refreshList();

                    if (departmentList.isEmpty() && personList.isEmpty()) {
                        if (personList.isEmpty() && departmentList.isEmpty()) {
                            noDataTipView.setVisibility(View.VISIBLE);
                        } else {
                            noDataTipView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    String msg = data.getErrorMsg();
                    if (StringUtils.isEmpty(msg)) {
                        msg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(hostActivity, msg);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {
        //笔记 or 收藏 进入个人中心
        if (contentMode == CommonCodes.CODE_3 || contentMode == CommonCodes.CODE_1) {
            // The overflow action opens the profile only in the collection and notes modes; in
            // every other mode it does nothing.
            openPersonProfile(person);
        }
    }

    private void openPersonProfile(ContactPersonInfo person) {
        // Started with REQUEST_PERSON_PROFILE, so a RESULT_OK from the profile reloads the
        // persons.
        CallbackRegistry.getStringActivityLauncher().launch(hostActivity, this,
                person.getUid(), null, REQUEST_PERSON_PROFILE);
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo person, boolean isFriend) {
        deleteFriend(person);
    }

    private void deleteFriend(ContactPersonInfo person) {
        personListView.closeItem();
        // The manager confirms and removes the person; once it finishes and the host is still
        // alive, the list is rebuilt from local data whatever the result was.
        contactsDataManager.confirmDeleteFriend(
                hostActivity,
                person.getUid(),
                person.getPuid(),
                new TaskCallbackAdapter() {

                    @Override
                    public void onPreExecute() {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        if (ActivityUtils.isActivityDestroyed(hostActivity)) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        refreshPersonList();
                    }
                });
    }

    @Subscribe
    public void updateList(ContactListChangedEvent event) {
        // A contact list change event reloads groups and persons, or re-filters in search mode.
        reloadList();
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo person, boolean isFriend) {
        validateFriend(person, isFriend);
    }

    private void addGroupMember(ContactPersonInfo person) {
        String groupName = person.getName();
        // The person's name and id are passed as the group name and id, along with all of
        // personList; result 1 closes the host with RESULT_OK, and otherwise the server message or
        // a fixed fallback is shown.
        contactsDataManager.addMembersToGroup(groupName, "" + person.getId(), personList, new TaskCallback() {

            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                final TDataList<ContactPersonInfo> data = (TDataList<ContactPersonInfo>) result;
                if (data.getResult() == 1) {
                    hostActivity.setResult(Activity.RESULT_OK);
                    hostActivity.finish();
                } else {
                    String msg = data.getErrorMsg();
                    if (StringUtils.isEmpty(msg)) {
                        msg = data.getErrorMsg();
                    }
                    if (StringUtils.isEmpty(msg)) {
                        msg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                    }
                    ToastUtils2.show(hostActivity, msg);
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }

    @Override
    public void onPersonSettingClick(ContactPersonInfo person) {
        personListView.closeItem();
        // Sends a one-person list to the move screen; its result comes back under
        // REQUEST_CODE_1001, which onActivityResult matches to its REQUEST_CODE_1001_ALT branch.
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        list.add(person);
        intent.putParcelableArrayListExtra("list_person", list);
        startActivityForResult(intent, REQUEST_CODE_1001);
    }

    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo dept) {

    }

    private void forwardToPerson(ContactPersonInfo person) {
        // Forwarding needs this fragment's arguments; without them the tap does nothing. A
        // RESULT_OK under REQUEST_ADD_MEMBER then closes the host with RESULT_OK.
        Bundle bd = getArguments();
        if (bd == null) {
            return;
        }
        CallbackRegistry.getAttachmentFactory().launch(getActivity(), this, person, bd, REQUEST_ADD_MEMBER);
    }

    private void loadFlowerDataAsync() {
        if (personList != null) {
            // The background task iterates a copy of personList so changes to the list on the main
            // thread cannot disturb it; the persons themselves are shared and get their stats set
            // in place.
            final List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>(personList);
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... voids) {
                    for (ContactPersonInfo p : persons){
                        if (p.getUserFlowerData() == null){
                            attachFlowerData(p);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    // onPostExecute runs on the main thread, so the re-sort and view update happen
                    // there once every person has been checked.
                    refreshListView();
                }
            }.execute();
        }
    }

    private void attachFlowerData(ContactPersonInfo person){
        // Iterates a copy of flowerData so a later clear and refill on the main thread does not
        // change the list during the loop; the first entry with the same uid wins.
        ArrayList<FriendFlowerData> list = new ArrayList<FriendFlowerData>(flowerData);
        for (FriendFlowerData data : list) {
            if (data != null && data.getUid().equals(person.getUid())) {
                person.setUserFlowerData(data.getCount());
                break;
            }
        }
    }

    protected void validateFriend(ContactPersonInfo person, boolean follow) {
        personListView.closeItem();
        // Opens the validation screen with the inverted follow flag, under the same request code
        // as startValidateFriend, so a RESULT_OK reloads the groups.
        ValidateFriendActivity.start(hostActivity, REQUEST_VALIDATE_FRIEND, person.getUid(), !follow);
    }

    protected void toggleTopPerson(final ContactPersonInfo person) {
        // Flips the person's top flag and moves the displayed count with it; for example a count
        // of 4 and a flag of 0 shows 5 and sets the flag to 1.
        if (person.getTopsign() == 0) {
            showSpecialFocusDept(getDeptUserCount() + 1);
            person.setTopsign(1);
        } else {
            showSpecialFocusDept(getDeptUserCount() - 1);
            person.setTopsign(0);
        }
        personListView.refreshList();
    }

    private void setSelectAllState(boolean selectAll) {
        // Checked goes with the select-all label and unchecked with the cancel-all label, because
        // toggleSelectAll reads the state after the tap has flipped it.
        if (selectAll) {
            selectAllBox.setChecked(true);
            selectAllBox.setText(getString(R.string.selectAll));
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        // Pending detail loads are cancelled before the fragment is torn down, so their callbacks
        // do not repaint an adapter whose fragment is gone.
        personListLoader.cancel();
        super.onDestroy();
    }

    protected void sortPersons(List<ContactPersonInfo> __list) {
        // Mode 1 keeps the current order and only switches on letter grouping, while setShowDesc
        // clears each row's rank text.
        if (sortMode == 1) {
            personListView.setGroupByLetter(true);
            if (__list != null) {
                for (int i = 0; i < __list.size(); i++) {
                    setShowDesc(i + 1, __list.get(i));
                }
                personListView.setListPerson(__list);
            }
        } else {
            if (__list == null) {
                return;
            }
            personListView.setGroupByLetter(false);

            // Mode 0 puts the larger insert time first. The stat modes put persons without stats
            // last and order the rest by that stat in descending order; an unknown mode compares
            // everything as equal.
            final Comparator<ContactPersonInfo> bySort = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                    if (sortMode == 0) {
                        if (lhs.getInsertTime() == rhs.getInsertTime()) {
                            return 0;
                        }
                        return lhs.getInsertTime() >= rhs.getInsertTime() ? -1 : 1;
                    }

                    // 好友或者非好友花朵数为空，排在后面
                    if (lhs.getUserFlowerData() == null) {
                        // Two persons without stats compare equal, so the stable sort keeps their
                        // previous relative order.
                        if (rhs.getUserFlowerData() == null) {
                            return 0;
                        }
                        return 1;
                    }
                    if (rhs.getUserFlowerData() == null) {
                        return -1;
                    }
                    UserFlowerData userFlowerData1 = lhs.getUserFlowerData();
                    UserFlowerData userFlowerData2 = rhs.getUserFlowerData();

                    if (sortMode == 2) {
                        // The subtraction is done in long so even extreme counts keep the right
                        // sign, and it is then reduced to -1, 0 or 1.
                        long lvalue = (long) userFlowerData2.getMySpecialsSubCount() - userFlowerData1.getMySpecialsSubCount();
                        return lvalue == 0 ? 0 : (lvalue > 0 ? 1 : -1);
                    }
                    if (sortMode == 3) {
                        // The values are compared instead of subtracted, so a large difference
                        // cannot overflow into the wrong sign.
                        return Integer.compare(userFlowerData2.getPv(), userFlowerData1.getPv());
                    }
                    if (sortMode == 4) {
                        return Integer.compare(userFlowerData2.getNote_topic_count(), userFlowerData1.getNote_topic_count());
                    }
                    if (sortMode == 5) {
                        return Integer.compare(userFlowerData2.getSubCount(), userFlowerData1.getSubCount());
                    }
                    if (sortMode == 6) {
                        return Integer.compare(userFlowerData2.getReadDuration(), userFlowerData1.getReadDuration());
                    }

                    return 0;
                }
            };

            // The comparator compares values without an int subtraction that can overflow, so
            // TimSort does not reject it with "Comparison method violates its general contract".
            Collections.sort(__list, bySort);
            // Rank numbers start at 1 and follow the sorted order, so each row's rank text matches
            // its position in the list.
            for (int i = 0; i < __list.size(); i++) {
                setShowDesc(i + 1, __list.get(i));
            }
            personListView.setListPerson(__list);
            if (personList.isEmpty()) {
                deptItemView.setVisibility(View.GONE);
            } else {
                deptItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setShowDesc(int i, ContactPersonInfo person) {
        // The default and letter orders carry no rank text, so any earlier text is cleared.
        if (sortMode == 0 || sortMode == 1) {
            person.setShowDesc(null);
            return;
        }
        // The text is the rank followed by the label and value of the active stat; for example
        // mode 4, rank 2 and 7 notes give "第2名，笔记数：7". A person without stats shows 0.
        String tip = String.format("第%d名，", i);
        UserFlowerData userFlowerData;
        userFlowerData = person.getUserFlowerData();
        if (sortMode == 2) {
            tip += "被收藏量：" + (userFlowerData == null ?
                    0L : userFlowerData.getMySpecialsSubCount());
        } else if (sortMode == 3) {
            tip += getString(R.string.message_contacts) +
                    (userFlowerData == null ?
                            0 : userFlowerData.getPv());
        } else if (sortMode == 4) {
            tip += "笔记数：" +
                    (userFlowerData == null ?
                            0 : userFlowerData.getNote_topic_count());
        } else if (sortMode == 5) {
            tip += "收藏数：" +
                    (userFlowerData == null ?
                            0 : userFlowerData.getSubCount());
        } else if (sortMode == 6) {
            // Read duration is passed through formatDuration so it shows as hours and minutes
            // rather than a raw number.
            tip += "阅读时长：" +
                    (userFlowerData == null ?
                            0 : formatDuration(userFlowerData.getReadDuration()));
        }
        person.setShowDesc(tip);
    }

    private String formatDuration(int duration) {
        String result = null;
        // The value is treated as minutes: 135 gives "2小时15分钟", 120 gives "2小时", 45 gives "45分钟"
        // and 0 gives "0分钟".
        int hours = duration / 60;
        int minutes = duration % 60;
        if (hours > 0) {//小时
            result = hours + "小时";
            if (minutes > 0) {//分钟
                result += minutes + "分钟";
            }
        } else {
            result = minutes + "分钟";
        }
        return result;
    }

    /**
     * 按关键字过滤联系人
     */
    @Override
    public void search(String keyword) {
        // The inherited search runs first, and filterLocalPersons then filters on the inherited
        // keyword field.
        super.search(keyword);
        filterLocalPersons();
    }

    @Override
    public void refresh() {
        super.refresh();
        // A refresh from the base class acts as the submit action and returns the current
        // selection to the caller.
        finishWithSelection();
    }

    /**
     * 分组管理
     */
    private void openGroupManager() {
        // Opens the group edit screen without a "personGroup" extra, unlike openGroupEditor, and
        // not for a result.
        Intent intent = new Intent(hostActivity, ModifyPersonGroupActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo dept) {

    }
}
