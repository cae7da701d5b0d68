/*
 * Shows contacts from ContactManager in an expandable list, with optional multi-select, keyword
 * filtering, pull-to-refresh and ranked sort views. onAttach reads the arguments and the selection
 * cache, bindViews wires the views, and onActivityCreated sets up the adapter and then calls
 * loadData. loadData reads the contacts ContactManager already holds and falls back to
 * loadRemoteData when it holds none. Every rebuild passes through refreshList, which hands
 * personList to the list view, sorts it through refreshPersonDisplay and sortPersons, and requests
 * missing flower statistics; when those arrive the list is sorted again. selectedPersons, sortMode
 * and followerFilter are shared by the click handlers, the comparator and onActivityResult.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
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
import com.elnoren.study.contacts.event.ContactsChangedEvent;
import com.elnoren.study.contacts.event.PersonGroupRefreshEvent;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.SortPopupMenu;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class MyFriendsFragment extends BaseSearchFragment
        implements View.OnClickListener, ContactsExpandableAdapter.ItemActionListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Public, static and not final, so any code can reassign it; nothing in this class reads it.
     */
    public static int DEFAULT_REQUEST_CODE = 2046;

    /**
     * Passed to ValidateFriendActivity.startForResult by both validation entry points. The
     * matching branch in onActivityResult takes no action.
     */
    private static final int REQUEST_VALIDATE_FRIEND = 0xFE13; //好友验证
    /**
     * Request code for AttentionMemberSearchActivity, started from the search bar header.
     * onActivityResult reads result code 11 from it as "selection changed" and RESULT_OK as
     * "finish with this data".
     */
    private static final int REQUEST_SEARCH_MEMBER = 65045;

    /**
     * Used by openPersonActions. A RESULT_OK coming back triggers loadRemoteData.
     */
    private static int REQUEST_PERSON_ACTION = 0x42;

    public static final int REQUEST_PERSON_GROUP = 0x03e4;

    protected static final int REQUEST_CODE_3 = 3;

    public static final int REQUEST_CODE_65042 = 65042;

    public static final int REQUEST_CODE_5 = 5;
    public static final int REQUEST_CODE_998 = 998;
    public static final int REQUEST_CODE_999 = 999;
    public static final int REQUEST_CODE_1000 = 1000;

    public static final int REQUEST_CODE_1001 = 1001;

    protected static final int REQUEST_CODE_4 = 4;
    protected static final int REQUEST_CODE_6 = 6;
    protected static final int REQUEST_CODE_8 = 8;
    protected static final int REQUEST_CODE_1003 = 1003;

    public static final int REQUEST_CODE_1004 = 1004;
    /**
     * Alias of REQUEST_CODE_1001, so a result from MovePersonToPersonGroupActivity arrives in the
     * REQUEST_CODE_1001 branch of onActivityResult.
     */
    public static final int REQUEST_MOVE_PERSON = REQUEST_CODE_1001;
    protected NoDataTipView emptyTipView;
    /**
     * Working list that refreshList, filterListByKeyword and removeAlreadySelected rebuild in
     * place. It is created in onAttach, so it is non-null from then on.
     */
    protected List<ContactPersonInfo> personList;
    protected View searchBarView;
    /**
     * Value of CommonCodes.EXTRA_FROM from the arguments. It picks what a person click does
     * (onPersonClicked), whether department rows toggle a checkbox (CODE_8) and which modes
     * confirmSelection finishes.
     */
    protected int mode;
    protected LoaderManager loaderManager;
    public TextView countTextView;
    protected FragmentActivity hostActivity;
    private ContactManager contactsManager;
    private View titleBarView;
    private View bottomBarView;
    private TextView moveTextView;
    private TextView deleteTextView;
    private View dividerView;
    private LinearLayout countLayout;
    private ContactInfoLoader flowerLoader;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public TextView titleTextView;  //标题
    public CheckBox selectAllCheckBox;
    protected ContactsPersonList listView;
    protected ContactListAdapter adapter;
    protected View loadingView;
    protected boolean hasLoadedOnce = false;
    /**
     * 1 uses loadFriends/fetchFriendsFromServer, the pcenter_message_my_attention title and the
     * search header. Any other value uses loadContacts and the other title. Defaults to 1, but
     * onAttach overwrites it with 0 whenever arguments exist without an "isfollower" entry.
     */
    private int followerFilter = 1;
    /**
     * Read from "checkAll". A value of 1 hides the select-all checkbox in bindViews.
     */
    private int checkAllFlag = 0;
    /**
     * Current picks in choice mode. After onActivityCreated hands it to the adapter, this class
     * only mutates it in place (clear/add/remove) and never reassigns it.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    /**
     * Persons that must not be picked, matched by uid. It becomes null when the arguments lack
     * "list_person", so every reader checks for null.
     */
    private ArrayList<ContactPersonInfo> excludedPersons = new ArrayList<>();
    /**
     * Flower statistics gathered by fetchFlowerData and read, through a copy, by assignFlowerData.
     */
    private List<FriendFlowerData> flowerDataList = new ArrayList<>();
    /**
     * 0 orders by insert time (newest first), 1 groups by first letter, and 2 to 6 rank by a
     * flower metric. It also indexes ContactsLabels.ORDER_LABELS_WITH_CAPITAL in updateTitle, so
     * it must stay within that array.
     */
    protected int sortMode = 0;
    /**
     * Created on the thread that builds the fragment (the main thread), so the delayed title
     * update in updateTitle runs there.
     */
    private Handler handler = new Handler();
    private boolean showBottom = false;
    private boolean isAddMember = false;
    private FriendGroup currentGroup = null;
    /**
     * Read from "ui_flag". The value 11 hides the title bar and enables the "人员数量" count text in
     * updateTitle.
     */
    private int uiFlag = 0;
    /**
     * Set by pull-to-refresh so that the next loadRemoteData fetches friends from the server
     * instead of calling loadFriends. It is reset right after use.
     */
    private boolean refreshRequested = false;

    /**
     * Read from "choiceModel" in onAttach. bindViews runs later, in onCreateView, so the value is
     * already set when the views are configured.
     */
    protected boolean choiceMode = false;

    /**
     * Only CommonCodes.EXTRA_FROM = CODE_3 is put in the arguments. With those arguments onAttach
     * reads followerFilter as 0, because "isfollower" is absent.
     */
    public static MyFriendsFragment newInstance(boolean addMode) {
        MyFriendsFragment fragment = new MyFriendsFragment();
        Bundle data = new Bundle();
        data.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_3);
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Stores the keyword under "kw" only. No other argument is set, so onAttach falls back to its
     * defaults, including followerFilter 0.
     */
    public static MyFriendsFragment newInstanceWithKeyword(String keyword) {
        MyFriendsFragment fragment = new MyFriendsFragment();
        Bundle data = new Bundle();
        data.putString("kw", keyword);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = getActivity();
        loaderManager = getLoaderManager();
        contactsManager = ContactManager.getInstance(activity);
        flowerLoader = new ContactInfoLoader(activity);
        personList = new ArrayList<ContactPersonInfo>();
        // The cache is cleared before it is read back below, so the merged selection starts from
        // whatever the cache holds after clearing, plus the argument list.
        SelectedAttentionCache.clearSelectedItems();
        Bundle args = getArguments();
        if (args != null) {
            choiceMode = args.getBoolean("choiceModel");
            showBottom = args.getBoolean("isShowBottom", false);
            ArrayList<ContactPersonInfo> selectedItems = args.getParcelableArrayList("selectedItems");
            if (selectedItems != null) {
                // The arguments Bundle stays with the fragment. Removing the entry stops a later
                // onAttach with the same arguments from merging these items a second time.
                args.remove("selectedItems");
                selectedPersons = selectedItems;
            }
            ArrayList<ContactPersonInfo> selected = SelectedAttentionCache.loadSelectedItems();
            if (selected != null) {
                selectedPersons.addAll(selected);
            }
            // Writes the merged selection back so the search screen and sub-fragments see the same
            // picks.
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
            mode = args.getInt(CommonCodes.EXTRA_FROM);
            followerFilter = args.getInt("isfollower", 0);
            checkAllFlag = args.getInt("checkAll", 0);
            isAddMember = args.getBoolean("isAddMember", false);
            uiFlag = args.getInt("ui_flag", 0);
            // Returns null when the key is absent, which is why excludedPersons is null-checked
            // everywhere.
            excludedPersons = args.getParcelableArrayList("list_person");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedState) {
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        View rootView = inflater.inflate(R.layout.activity_myfriends, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState1) {
        super.onActivityCreated(savedInstanceState1);
        adapter = new ContactListAdapter(getActivity());
        adapter.setOnItemActionListener(this);
        adapter.setChoiceMode(choiceMode);
        adapter.setExcludedPersons(excludedPersons);
        adapter.setSelectedPersons(selectedPersons);
        adapter.setFrom(mode);
        adapter.setShowGroupHeader(false);
        adapter.setShowFlowers(true);
        adapter.setSwipeEnabled(true);
        adapter.setFlowerLoader(flowerLoader);
        // In CODE_8 mode, department rows act as checkboxes (see onDepartmentClicked), so the
        // navigation arrow is hidden.
        if (mode == CommonCodes.CODE_8) {
            adapter.setShowDeptArrow(false);
        } else {
            adapter.setShowDeptArrow(true);
        }
        adapter.setShowCount(false);
        emptyTipView.hideArrow();
        // hasCallback comes from BaseSearchFragment. When it is set, the list shows keyword
        // results: pull-to-refresh is not attached, the title bar is hidden and the empty tip
        // reports that no result was found.
        if (!hasCallback) {
            listView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marks this load as user-requested, so loadRemoteData picks
                    // fetchFriendsFromServer over loadFriends.
                    refreshRequested = true;
                    loadRemoteData();
                }
            });
            listView.initPullRefresh();
            updateEmptyTip();
        } else {
            emptyTipView.setTipText("抱歉，没有找到相应结果");
            titleBarView.setVisibility(View.GONE);
        }
        searchBarView.setOnClickListener(this);
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            // Outside choice mode the right button opens the sort menu. It is hidden for the non-1
            // follower list and for modes CODE_26 and CODE_6.
            if (followerFilter == 0 || mode == CommonCodes.CODE_26 || mode == CommonCodes.CODE_6) {
                rightButton.setVisibility(View.GONE);
            }
        }
        if (uiFlag == 11) {
            titleBarView.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else {
            // Both branches hide countLayout. Only the uiFlag 11 branch also hides the title bar.
            countLayout.setVisibility(View.GONE);
            if (!hasCallback) {
                if (followerFilter == 1) {
                    // The search header is added only for the followerFilter 1 list outside
                    // keyword-result mode. It must be added before setAdapter is called.
                    listView.addHeaderView(searchBarView);
                }
            }
        }
        // Groups start expanded, except in choice mode or CODE_6 mode, where they start collapsed.
        listView.setExpandMode(!choiceMode && mode != CommonCodes.CODE_6
                ? SwipeExpandableListView.EXPAND_ALL : SwipeExpandableListView.CLOSE_ALL);
        listView.setGroupByLetter(false);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(this);
        // Sets the right button state from the selection merged in onAttach before any data loads.
        updateSelectedCount();
        loadData();
    }

    private void preloadData() {
        // Starts a group sync and ignores every callback, so the displayed list is not refreshed
        // when it finishes.
        contactsManager.syncGroups(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object object) {
            }

            @Override
            public void onPostExecute(Object param) {
            }
        });
    }

    /**
     * Chooses the empty-list hint for the two follower-filter lists. Keyword-result mode sets its
     * own text in onActivityCreated.
     */
    protected void updateEmptyTip() {
        if (followerFilter == 1) {
            emptyTipView.setTipText("快去关注别人吧");
        } else {
            emptyTipView.setTipText("快去发挥人格魅力让别人关注你吧");
        }
    }

    /**
     * Called from onCreateView. It reads choiceMode, isAddMember, showBottom, mode,
     * followerFilter, checkAllFlag and selectedPersons, all of which onAttach has already set.
     */
    public void bindViews(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.btnAllSel);
        // In choice mode, hosted by SecondarySearchActivity, the host's submit button takes the
        // place of this layout's right button. Its visibility and click listener are then set by
        // this fragment.
        if (choiceMode && getActivity() instanceof SecondarySearchActivity) {
            rightButton = ((SecondarySearchActivity) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) rootView.findViewById(R.id.btnRight);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        rightButton2 = (Button) rootView.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);
        titleTextView = (TextView) rootView.findViewById(R.id.tvTitle);
        listView = (ContactsPersonList) rootView.findViewById(R.id.lv_myfriends);

        LetterBar letterBar = (LetterBar) rootView.findViewById(R.id.vg_letter_bar);
        listView.setLetterBar(letterBar);

        loadingView = rootView.findViewById(R.id.pbWait);
        emptyTipView = (NoDataTipView) rootView.findViewById(R.id.vg_no_list_tip);
        // getTitleText returns an empty string if the host is finishing or the fragment is
        // detached. updateTitle later replaces this text once counts are known.
        titleTextView.setText(getTitleText());
        loadingView.setVisibility(View.GONE);
        titleBarView = rootView.findViewById(R.id.viewTitleBar);
        countLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout_count);
        countLayout.setVisibility(View.GONE);
        countTextView = (TextView) rootView.findViewById(R.id.tv_count_flag);
        bottomBarView = rootView.findViewById(R.id.llbottom);
        bottomBarView.setVisibility(View.GONE);
        dividerView = rootView.findViewById(R.id.viewline);

        moveTextView = (TextView) rootView.findViewById(R.id.tvMove);
        if (isAddMember) {
            moveTextView.setText("添加");
        }
        bottomBarView.setOnClickListener(this);
        deleteTextView = (TextView) rootView.findViewById(R.id.tvDel);
        // The bottom move/delete bar appears only with "isShowBottom" and mode 0, and it then
        // takes the place of the right button.
        if (showBottom && mode == 0) {
            bottomBarView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBarView.setVisibility(View.GONE);
        }
        if (choiceMode) {
            rightButton2.setVisibility(View.GONE);
            rightButton2.setText("完成");
        }
        if (isAddMember) {
            // Add-member mode forces the right button visible again, even when the bottom-bar
            // branch above hid it.
            rightButton.setVisibility(View.VISIBLE);
        }
        if (choiceMode && followerFilter == 1) {
            if (checkAllFlag == 1) {
                selectAllCheckBox.setVisibility(View.GONE);
            } else {
                selectAllCheckBox.setVisibility(View.VISIBLE);
            }
            selectAllCheckBox.setOnClickListener(this);
            // true means checked with the "select all" label, which is the state in which nothing
            // has been bulk-selected yet (see toggleSelectAll).
            updateSelectAllText(true);
        }
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // While the default order is active, a title tap does nothing. The filter popup
                // opens from the title only after the sort menu has chosen a ranking.
                if (sortMode == 0) {
                    NBSActionInstrumentation.onClickEventExit();
                    return;
                }
                showFilterMenu(v);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A non-empty starting selection gets the highlighted bar right away.
        if (selectedPersons != null && selectedPersons.size() != 0) {
            updateBottomBarStyle(true);
        } else {
            updateBottomBarStyle(false);
        }
    }

    /**
     * true paints the bar blue with white text and divider, for a non-empty selection. false
     * restores the gray bar with blue text.
     */
    private void updateBottomBarStyle(boolean highlight) {
        if (highlight) {
            bottomBarView.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            moveTextView.setTextColor(getResources().getColor(R.color.white));
            deleteTextView.setTextColor(getResources().getColor(R.color.white));
            dividerView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            bottomBarView.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveTextView.setTextColor(getResources().getColor(R.color.bg_blue));
            deleteTextView.setTextColor(getResources().getColor(R.color.bg_blue));
            dividerView.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An incomplete account shows the empty tip whatever the list contents are.
        if (AccountManager.getInstance().isAccountIncomplete()) {
            emptyTipView.setVisibility(View.VISIBLE);
        }
        if (adapter != null) {
            // Redraws rows so that selections or flower data changed while another screen was
            // showing appear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Hook for subclasses. refreshList calls it only in CODE_3 and FROM_NOTE modes.
     */
    protected void onRefreshExtra() {
    }

    @Subscribe
    public void onPersonGroupRefresh(PersonGroupRefreshEvent event) {
    }

    private void showSpecialFocusEntry(int surplusNum) {
        ContactsDepartmentInfo contactsDepartmentInfo = new ContactsDepartmentInfo();
        contactsDepartmentInfo.setName(getString(R.string.pcenter_contents_SpecialFocus));
        contactsDepartmentInfo.setUsercount(surplusNum);
    }

    /**
     * Only choice mode shows a count. setButtonState comes from the base class and receives the
     * number of picks, for example 3 after three rows are checked.
     */
    private void updateSelectedCount() {
        if (selectedPersons == null || !choiceMode) {
            return;
        }
        int count = selectedPersons.size();
        setButtonState(rightButton, count);
    }

    /**
     * keyword is inherited from BaseSearchFragment. An empty keyword leaves the current list
     * untouched instead of clearing it.
     */
    protected void filterListByKeyword() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        personList.clear();
        // Filters the full contact set for the current followerFilter again, not the list
        // currently shown.
        List<ContactPersonInfo> list = contactsManager.getNamedContacts(followerFilter);
        for (ContactPersonInfo card : list) {
            if (matchesKeyword(card, keyword)) {
                personList.add(card);
            }
        }
        listView.setListPerson(personList);
        listView.refreshList();
        if (personList.isEmpty()) {
            emptyTipView.setVisibility(View.VISIBLE);
        } else {
            emptyTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Tries name, full pinyin, simple pinyin, phone and email in that order and stops at the first
     * field that contains the keyword.
     */
    protected boolean matchesKeyword(ContactPersonInfo person, String searchKey) {
        String name = person.getName();
        if (containsKeyword(name, searchKey)) {
            return true;
        }
        String pinyin = person.getFullpinyin();
        if (containsKeyword(pinyin, searchKey)) {
            return true;
        }
        String py = person.getSimplepinyin();
        if (containsKeyword(py, searchKey)) {
            return true;
        }
        String phone = person.getPhone();
        if (containsKeyword(phone, searchKey)) {
            return true;
        }
        String email = person.getEmail();
        if (containsKeyword(email, searchKey)) {
            return true;
        }
        return false;
    }

    /**
     * Only spaces in the field are removed, not in the keyword, and the match is case-sensitive.
     * Field "ab cd" becomes "abcd", so it matches "bc" but not "b c". A null or empty field never
     * matches.
     */
    private boolean containsKeyword(String value, String keyword) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        String trimmed = value.replaceAll(" ", "");
        if (trimmed.contains(keyword)) {
            return true;
        }
        return false;
    }

    /**
     * Fetches contacts in the background. On completion it sets hasLoadedOnce and calls
     * refreshList, so the list is rebuilt from what ContactManager then holds.
     */
    protected void loadRemoteData() {
        if (hasCallback) {
            filterListByKeyword();
            return;
        }
        // Without a network, the pull-to-refresh spinner is stopped and a toast is shown instead
        // of leaving the list waiting.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.onRefreshComplete();
            ToastUtils2.showText(hostActivity, "亲，请检查你的网络连接…");
            return;
        }
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // Skips UI work if the host is closing. The getActivity() check covers the
                // fragment having been detached while the task ran.
                if (ActivityUtils.isFinishing(hostActivity)) {
                    return;
                }
                if (getActivity() != null) {
                    // Set before refreshList, so an empty server result shows the empty tip
                    // instead of starting another remote load.
                    hasLoadedOnce = true;
                    listView.onRefreshComplete();
                    refreshList();
                }
            }
        };
        if (followerFilter == 1) {
            if (refreshRequested) {
                contactsManager.fetchFriendsFromServer(callback);
            } else {
                contactsManager.loadFriends(callback);
            }
            refreshRequested = false;
        } else {
            contactsManager.loadContacts(callback, true);
        }
    }

    /**
     * Entry point for the first load and for ContactsChangedEvent. Keyword-result mode filters
     * instead, and the network check is made before the locally held data is shown.
     */
    protected void loadData() {
        if (hasCallback) {
            filterListByKeyword();
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            listView.onRefreshComplete();
            ToastUtils2.showText(hostActivity, "亲，请检查你的网络连接…");
            return;
        }
        refreshList();
        updateTitle(false);
    }

    /**
     * Rebuilds personList from ContactManager. If the result is empty and no remote load has
     * completed, it goes to the server once. For example, the first run with nothing cached calls
     * loadRemoteData, whose callback calls back here with hasLoadedOnce true.
     */
    protected void refreshList() {
        personList.clear();
        List<ContactPersonInfo> list = contactsManager.getNamedContacts(followerFilter);
        personList.addAll(list);
        if (personList.isEmpty() && !hasLoadedOnce) {
            loadRemoteData();
        } else {
            // Asks ContactInfoLoader to attach flower data to these persons and redraws the
            // adapter when it finishes. fetchFlowerData below covers persons that still lack it.
            flowerLoader.bindFlowerData(personList, new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    adapter.notifyDataSetChanged();
                }
            });
            // The list must be handed over before refreshPersonDisplay, which reads it back from
            // the list view to sort it.
            listView.setListPerson(personList);
            refreshPersonDisplay();
            if (mode == CommonCodes.CODE_3 || mode == CommonCodes.FROM_NOTE) {
                onRefreshExtra();
            }
            fetchFlowerData(personList);
            if (personList.isEmpty()) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
            loadingView.setVisibility(View.GONE);
            updateTitle(false);
        }
    }

    /**
     * Copies the list and drops persons that already carry flower data, so only the rest are
     * requested. The results go to loadFlowerDataAsync.
     */
    protected void fetchFlowerData(List<ContactPersonInfo> data) {
        List<ContactPersonInfo> filtered = new ArrayList<>(data);
        for (int i = 0; i < filtered.size(); i++) {
            UserFlowerData flowerData = filtered.get(i).getUserFlowerData();
            if (flowerData != null) {
                // Stepping i back after a removal checks the element that shifted into slot i.
                // With [A(has data), B(none)], A is removed at i = 0, i returns to 0 and B is
                // checked.
                filtered.remove(i);
                i--;
            }
        }
        // When every person already has data, flowerDataList keeps its earlier contents and no
        // request is made.
        if (filtered.isEmpty()) {
            return;
        }
        // Cleared before the request, so only the new response fills it.
        flowerDataList.clear();
        FriendFlowerLoader loader = new FriendFlowerLoader(hostActivity);
        loader.setUidsFromContacts(filtered);
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {

            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object arg1) {
            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                if (result != null) {
                    // Result is expected to be a TDataList of FriendFlowerData. Each level (data,
                    // list) is null-checked before the entries are appended.
                    TDataList<FriendFlowerData> dataList = (TDataList<FriendFlowerData>) result;
                    if (dataList.getData() != null) {
                        TList<FriendFlowerData> resp = dataList.getData();
                        if (resp.getList() != null) {
                            flowerDataList.addAll(resp.getList());
                            loadFlowerDataAsync();
                        }
                    }
                }
            }
        };
        loader.loadFlowers(callback);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        // The search screen gets this fragment's own arguments Bundle, modified in place:
        // department info is removed and the mode, the current pick count and the excluded persons
        // are added.
        if (v == searchBarView) {
            Intent intent = new Intent(hostActivity, AttentionMemberSearchActivity.class);
            Bundle args = getArguments();
            if (args == null) {
                args = new Bundle();
            }
            if (args.containsKey("ContactsDepartmentInfo")) {
                args.remove("ContactsDepartmentInfo");
            }
            args.putInt(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_40);
            args.putInt("selCount", selectedPersons == null ? 0 : selectedPersons.size());
            args.putParcelableArrayList("list_person", excludedPersons);
            intent.putExtras(args);
            startActivityForResult(intent, REQUEST_SEARCH_MEMBER);

        } else if (v == rightButton) {
            // In choice mode the right button confirms the picks. Otherwise any swiped row is
            // closed before the sort menu opens.
            if (choiceMode) {
                confirmSelection();
            } else {
                if (listView != null) {
                    listView.closeItem();
                }
                showSortMenu(rightButton);
            }
        } else if (v == leftButton) {
            hostActivity.onBackPressed();
        } else if (v == selectAllCheckBox) {
            toggleSelectAll();
        } else if (v == rightButton2) {
            hostActivity.onBackPressed();
        } else if (v == bottomBarView) {

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * CompoundButton flips its checked state before the click listener runs. Unchecked here means
     * the box showed "select all" before the tap, so everyone is selected. Checked means "cancel
     * all" was tapped, so the selection is cleared.
     */
    private void toggleSelectAll() {
        // In CODE_8 mode only the label and the disabled done button change, and persons are not
        // selected.
        if (mode == CommonCodes.CODE_8) {
            if (!selectAllCheckBox.isChecked()) {
                updateSelectAllText(false);
            } else {
                updateSelectAllText(true);
            }
            disableDoneButton();
            adapter.notifyDataSetChanged();
            return;
        }
        if (!selectAllCheckBox.isChecked()) {
            selectedPersons.clear();
            if (excludedPersons != null) {
                // Selects every listed person whose uid is not in excludedPersons. Five listed
                // persons, two of them excluded, give three picks.
                for (int i = 0; i < personList.size(); i++) {
                    ContactPersonInfo current = personList.get(i);
                    boolean found = false;
                    for (ContactPersonInfo excluded : excludedPersons) {
                        if (current.getUid().equals(excluded.getUid())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        selectedPersons.add(current);
                    }
                }
            } else {
                selectedPersons.addAll(personList);
            }
            // false leaves the box unchecked and switches its label to cancel-all, so the next tap
            // takes the clearing branch.
            updateSelectAllText(false);
            updateBottomBarStyle(true);
        } else {
            selectedPersons.clear();
            updateBottomBarStyle(false);
            updateSelectAllText(true);
        }
        updateSelectedCount();
        adapter.notifyDataSetChanged();
    }

    private void showSortMenu(View anchor) {
        // Item 0 opens GroupSortFragment and item 1 opens the ranking filter popup under the
        // title.
        int[] actions = new int[]{R.string.common_batch_edit, R.string.pcenter_message_ranks};
        SortPopupMenu popupMenu = new SortPopupMenu();
        popupMenu.setItems(actions);
        PopupWindow popup = popupMenu.createPopup(hostActivity);
        popupMenu.setListener(new SortPopupMenu.SortSelectListener() {
            @Override
            public void onSortSelected(int index) {
                if (index == 0) {
                    Bundle args = getArguments();
                    // Writes the two keys into the fragment's own arguments before handing them to
                    // GroupSortFragment.
                    args.putInt("Sort_Key", 0x00000009);
                    args.putInt("person_key", 0x00000008);
                    if (args == null) {
                        args = new Bundle();
                    }
                    FragmentLauncher.startFragment(getContext(), GroupSortFragment.class, args);
                } else {
                    showFilterMenu(titleTextView);
                }
            }
        });
        popup.showAsDropDown(anchor);
        DialogManager.getInstance().register(popup);
    }

    /**
     * Opens the ranking choices anchored under the view. A choice applies through setSortMode and
     * redraws the title, and dismissing the popup sets the title arrow according to sortMode.
     */
    private void showFilterMenu(View anchor) {
        UnitSortPopup popupMenu = new UnitSortPopup(sortMode);
        popupMenu.setListener(new UnitSortPopup.OnUnitSelectListener() {
            @Override
            public void onUnitSelected(int mode) {
                setSortMode(mode);
                updateTitle(false);
            }
        });
        PopupWindow window = popupMenu.createPopup(hostActivity);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortMode != 0) {
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // From API 24 on, the popup is placed at absolute window coordinates: the anchor's top
        // plus its height plus 1 dp. Earlier versions use showAsDropDown with the same 1 dp
        // offset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] position = new int[2];
            anchor.getLocationInWindow(position);
            int h = anchor.getHeight();
            window.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, position[1] + h + DensityUtils.dp2px(hostActivity, 1.0f));
        } else {
            window.showAsDropDown(anchor, 0, DensityUtils.dp2px(hostActivity, 1.0f));
        }
        // true shows the up arrow while the popup is open. DialogManager is given the window as
        // well.
        updateTitle(true);
        DialogManager.getInstance().register(window);
    }

    /**
     * Stores the mode, passes it to the adapter and then sorts and redraws the current list.
     */
    private void setSortMode(int mode) {
        sortMode = mode;
        if (adapter != null) {
            adapter.setSortMode(mode);
        }
        refreshPersonDisplay();
    }

    /**
     * Sorts the list currently held by the list view. Ranked modes show the whole list expanded
     * with no paging. The default mode pages only for the non-1 follower list, using
     * ContactManager.hasMorePages.
     */
    public void refreshPersonDisplay() {
        List<ContactPersonInfo> data = listView.getList_person();
        boolean hasMore = true;
        if (data != null) {
            sortPersons(data);
        }
        if (sortMode != 0) {
            listView.setHasMoreData(false);
            listView.expandAllGroups();
        } else {
            if (followerFilter == 1) {
                listView.setHasMoreData(false);
            } else {
                listView.setHasMoreData(contactsManager.hasMorePages());
            }
            // hasMore is always true at this point, whatever the paging flag set above.
            listView.notifyListChanged(hasMore, null);
        }
    }

    /**
     * getString needs an attached fragment, so an empty title is returned while detaching or
     * finishing.
     */
    private String getTitleText() {
        if (ActivityUtils.isFinishing(hostActivity) || getActivity() == null) {
            return "";
        }
        return getString(followerFilter == 1
                ? R.string.pcenter_message_my_attention
                : R.string.pcenter_message_attention_my);
    }

    /**
     * In the default order the title carries the friend count. A count of 12 gives the title text
     * followed by "(12人)", and zero or less gives the bare title. In ranked modes it shows the
     * mode label with an up arrow while selected is true, and a down arrow otherwise.
     */
    public void updateTitle(boolean selected) {
        if (sortMode == 0) {
            int count = contactsManager.getFriendCount();
            if (count <= 0) {
                titleTextView.setText(getTitleText());
            } else {
                titleTextView.setText(getTitleText() + "(" + count + "人)");
            }

            if (uiFlag == 11) {
                if (count == 0) {
                    countTextView.setVisibility(View.GONE);
                } else {
                    countTextView.setText("人员数量(" + count + ")");
                }
            }
            // Clears the title drawables 50 ms later on the handler's thread, after this method
            // returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50);
            titleTextView.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 0.0f));
        } else {
            titleTextView.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortMode]);
            titleTextView.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 2.0f));
            if (selected) {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Only modes other than CODE_4, CODE_14 and CODE_8 finish here, with RESULT_OK and an empty
     * Intent, and only when at least one person is picked.
     */
    private void confirmSelection() {
        if (mode == CommonCodes.CODE_4 || mode == CommonCodes.CODE_14) {
        } else if (mode == CommonCodes.CODE_8) {
        } else {
            if (selectedPersons.isEmpty()) {
                return;
            }
            Intent result = new Intent();
            getActivity().setResult(Activity.RESULT_OK, result);
            getActivity().finish();
        }
    }

    @Override
    public boolean canGoBack() {
        if (hasCallback) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public boolean onBackPressed() {
        Intent result = new Intent();
        hostActivity.setResult(11, result);
        if (!ActivityUtils.isFinishing(hostActivity)) {
            hostActivity.finish();
        }
        return true;
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo info) {
        openModifyGroup(info);
    }

    @Override
    public void onDeptCheckClick(DeptItemView view) {
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo info) {
    }

    @Override
    public void onPersonInvite(ContactPersonInfo person) {
    }

    /**
     * Closes any swiped row first, so it is not left open when the screen comes back.
     */
    public void onValidateFriend(ContactPersonInfo person) {
        listView.closeItem();
        startValidateFriendActivity(person.getUid(), false);
    }

    private void startValidateFriendActivity(String uid, boolean hideAddChat) {
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_VALIDATE_FRIEND, uid, !hideAddChat);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_1004) {
            if (resultCode == Activity.RESULT_OK) {
                loadRemoteData();
            }
        } else if (requestCode == REQUEST_VALIDATE_FRIEND) {

        } else if (requestCode == REQUEST_CODE_5) {
            // RESULT_OK from openPersonFeature, which uses request code 5, closes this screen with
            // RESULT_OK too.
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, new Intent());
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_PERSON_ACTION) {
            if (resultCode == Activity.RESULT_OK) {
                loadRemoteData();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            // Result code 11 means the search screen changed the picks. They are reloaded from
            // SelectedAttentionCache into the same list object, saved back and counted, and then
            // the list reloads.
            if (resultCode == 11 && data != null) {
                ArrayList<ContactPersonInfo> items = SelectedAttentionCache.loadSelectedItems();
                if (items != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(items);
                    listView.refreshList();
                    SelectedAttentionCache.saveSelectedItems(selectedPersons);
                    updateSelectedCount();
                }
                loadRemoteData();
            } else {
                // A RESULT_OK from search is a final pick, so its data is forwarded and the host
                // finishes.
                if (resultCode == Activity.RESULT_OK) {
                    hostActivity.setResult(Activity.RESULT_OK, data);
                    hostActivity.finish();
                }
            }
        } else if (requestCode == REQUEST_CODE_1001) {

        } else if (requestCode == REQUEST_CODE_1000) {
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

    /**
     * Drops from personList everyone whose puid is in the group member list from ContactManager,
     * and removes each match from that list as well. i is stepped back after a removal so the
     * element that shifted into slot i is checked.
     */
    private void removeAlreadySelected() {
        List<ContactPersonInfo> list = ContactManager.getGroupMemberList();
        if (list != null && list.size() > 0 && personList != null && personList.size() > 0) {
            for (int i = 0; i < personList.size(); i++) {
                ContactPersonInfo info = personList.get(i);
                String puid = info.getPuid();
                for (int j = 0; j < list.size(); j++) {
                    ContactPersonInfo info2 = list.get(j);
                    String puid2 = info2.getPuid();
                    if (TextUtils.equals(puid, puid2)) {
                        list.remove(j);
                        personList.remove(info);
                        i--;
                        break;
                    }
                }
            }
            listView.setListPerson(personList);
            listView.refreshList();
            if (personList.isEmpty()) {
                emptyTipView.setVisibility(View.VISIBLE);
            } else {
                emptyTipView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Builds a PersonGroup from the department row. Integer.parseInt throws if the department id
     * is not numeric.
     */
    private void openModifyGroup(ContactsDepartmentInfo info) {
        listView.closeItem();
        Intent intent = new Intent(hostActivity,
                ModifyPersonGroupActivity.class);
        PersonGroup group = new PersonGroup();
        group.setId(Integer.parseInt(info.getId()));
        group.setName(info.getName());
        group.setCnt(info.getUsercount());
        intent.putExtra("personGroup", group);
        startActivity(intent);
    }

    /**
     * In choice mode the row's checkbox is toggled and selectedPersons updated. Otherwise mode
     * picks the target screen: CODE_3 opens collections, FROM_NOTE opens notes, CODE_5 hands the
     * person to the contact picker and finishes, CODE_6 opens the feature screen, and anything
     * else opens the person actions screen.
     */
    private void onPersonClicked(ContactPersonInfo person, FriendItemView itemView) {
        if (choiceMode) {
            // In add-member mode, persons already in currentGroup are ignored, matched by uid.
            if (isAddMember) {
                if (currentGroup != null && currentGroup.getUsers() != null) {
                    for (FriendId user : currentGroup.getUsers()) {
                        if (person.getUid().equals(user.getUid())) {
                            return;
                        }
                    }
                }
            }
            if (itemView.selectBox.isChecked()) {
                itemView.selectBox.setChecked(false);
                itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                // Removes only the first pick with this uid.
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo other = selectedPersons.get(i);
                    if (person.getUid().equals(other.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                itemView.selectBox.setChecked(true);
                itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
                selectedPersons.add(person);
            }
            updateSelectedCount();
        } else if (mode == CommonCodes.CODE_3) {
            // An empty rights string counts as 0. Bit 8 set blocks the view: rights "12" gives 12
            // & 8 = 8 and shows the toast, while "4" gives 0 and opens the screen.
            int rights = 0;
            if (!TextUtils.isEmpty(person.getRights())) {
                rights = Integer.parseInt(person.getRights());
            }
            if ((8 & rights) == 0) {
                Bundle args = new Bundle();
                args.putString("uid", person.getUid());
                args.putString("name", person.getName());
                CallbackRegistry.getResourceProvider().open(hostActivity, args);
            } else {
                ToastUtils2.showText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
            }
        } else if (mode == CommonCodes.FROM_NOTE) {
            Bundle args = new Bundle();
            String title = person.getShowName();
            // The notes screen title is the person's display name followed by "的笔记".
            title += "的笔记";
            args.putString("title", title);
            args.putString("fpuid", person.getPuid());
            CallbackRegistry.getEditorDataProvider().open(hostActivity, args);
        } else if (mode == CommonCodes.CODE_5) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The person is added to this fragment's own arguments Bundle before it is handed to
            // the picker.
            bundle.putParcelable("personInfo", person);
            CallbackRegistry.getContactPicker().start(getContext(), bundle);
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (mode == CommonCodes.CODE_6) {
            openPersonFeature(person);
        } else {
            openPersonActions(person);
        }
    }

    private void openPersonActions(ContactPersonInfo person) {
        // A RESULT_OK from the launched screen triggers loadRemoteData in onActivityResult.
        CallbackRegistry.getStringActivityLauncher().startForResult(hostActivity, this, person.getUid(), null, REQUEST_PERSON_ACTION);
    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo person) {
        // The more-button opens person actions only in CODE_3 and FROM_NOTE modes.
        if (mode == CommonCodes.CODE_3 || mode == CommonCodes.FROM_NOTE) {
            openPersonActions(person);
        }
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo friend, boolean checked) {
        deletePerson(friend);
    }

    private void deletePerson(ContactPersonInfo person) {
        listView.closeItem();
        // confirmDeleteFriend is given the host activity for its confirmation. On completion the
        // spinner hides and the list rebuilds from local data.
        contactsManager.confirmDeleteFriend(hostActivity, person.getUid(), person.getPuid(), new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(hostActivity)) {
                    return;
                }
                loadingView.setVisibility(View.GONE);
                refreshList();
            }
        });
    }

    /**
     * Posted by other screens when contacts change. It is delivered only between onStart and
     * onStop.
     */
    @Subscribe
    public void updateList(ContactsChangedEvent event) {
        loadData();
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo person, boolean validated) {
        validateFriend(person, validated);
    }

    @Override
    public void onPersonSettingClick(ContactPersonInfo person) {
        listView.closeItem();
        // The single person goes in a one-element list under "list_person". The result comes back
        // as REQUEST_MOVE_PERSON.
        Intent intent = new Intent(getActivity(), MovePersonToPersonGroupActivity.class);
        ArrayList<ContactPersonInfo> objdata = new ArrayList<ContactPersonInfo>();
        objdata.add(person);
        intent.putParcelableArrayListExtra("list_person", objdata);
        startActivityForResult(intent, REQUEST_MOVE_PERSON);
    }

    private void openPersonFeature(ContactPersonInfo person) {
        // Without arguments there is nothing to forward, so no screen opens. Request code 5
        // matches REQUEST_CODE_5 in onActivityResult.
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        CallbackRegistry.getAttachmentFactory().startForResult(getActivity(), this, person, args, 5);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        Object object = listView.getExpandableListAdapter().getChild(
                groupPosition, childPosition);
        listView.closeItem();
        if (object instanceof ContactsDepartmentInfo) {
            onDepartmentClicked((ContactsDepartmentInfo) object,
                    (DeptItemView) v);

        } else {
            ContactPersonInfo person = (ContactPersonInfo) object;
            // Excluded persons, matched by uid, are consumed with no action.
            if (excludedPersons != null && excludedPersons.size() > 0) {
                for (int i = 0; i < excludedPersons.size(); i++) {
                    if (excludedPersons.get(i).getUid().equals(person.getUid())) {
                        return true;
                    }
                }
            }
            onPersonClicked(person, (FriendItemView) v);
            // Restyles the bottom bar after each pick so it tracks whether anything is selected.
            if (selectedPersons == null || selectedPersons.size() == 0) {
                updateBottomBarStyle(false);
            } else {
                updateBottomBarStyle(true);
            }
        }
        return true;
    }

    /**
     * Outside CODE_8 mode it opens MyFriendsFragment2 for the tapped group with a copy of the
     * arguments, so the child's extra keys do not land in this fragment's Bundle. In CODE_8 mode
     * the row only toggles its checkbox.
     */
    private void onDepartmentClicked(ContactsDepartmentInfo info, DeptItemView itemView) {
        if (mode != CommonCodes.CODE_8) {
            Bundle args = getArguments() != null ? new Bundle(getArguments()) : null;
            if (args == null) {
                args = new Bundle();
            }
            if (choiceMode) {
                args.putBoolean("isAddMember", true);
            }
            args.putParcelable("personGroup", contactsManager.findGroupById(info.getId()));
            args.putBoolean("isShowAll", false);
            args.putParcelableArrayList("list_person", excludedPersons);
            // Request code 1000 matches the REQUEST_CODE_1000 branch of onActivityResult.
            FragmentLauncher.startFragmentForResult(this, MyFriendsFragment2.class, args, 1000);

        } else {
            toggleDepartmentCheck(info, itemView);
        }
    }

    private void toggleDepartmentCheck(ContactsDepartmentInfo info, DeptItemView itemView) {
        if (itemView.checkBox.isChecked()) {
            itemView.checkBox.setChecked(false);
        } else {
            itemView.checkBox.setChecked(true);
        }
        disableDoneButton();
    }

    /**
     * Shows the done label and makes the button unclickable and gray. Nothing shown here turns it
     * back on.
     */
    private void disableDoneButton() {
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setClickable(false);
        rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
    }

    /**
     * true means checked with the "select all" label, false unchecked with the cancel-all label,
     * which keeps the checkbox state and the text in step.
     */
    private void updateSelectAllText(boolean currentState) {
        if (currentState) {
            selectAllCheckBox.setChecked(true);
            selectAllCheckBox.setText(getString(R.string.selectAll));
        } else {
            selectAllCheckBox.setChecked(false);
            selectAllCheckBox.setText(getString(R.string.grouplist_CancelAll));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void validateFriend(ContactPersonInfo person, boolean validated) {
        listView.closeItem();
        ValidateFriendActivity.startForResult(hostActivity, REQUEST_VALIDATE_FRIEND, person.getUid(), !validated);
    }

    protected void refreshListView(ContactPersonInfo person) {
        listView.refreshList();
    }

    /**
     * Mode 1 groups rows by first letter and keeps their order. Every other mode sorts the list in
     * place, numbers the rows and gives the list back to the view.
     */
    protected void sortPersons(List<ContactPersonInfo> list) {
        if (sortMode == 1) {
            listView.setGroupByLetter(true);
            if (list != null) {
                assignShowDescriptions(list);
                listView.setListPerson(list);
            }
        } else {
            if (list == null) {
                return;
            }

            listView.setGroupByLetter(false);

            Comparator<ContactPersonInfo> com = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo info1, ContactPersonInfo info2) {
                    return compareContacts(info1, info2);
                }

                public int compareContacts(ContactPersonInfo obj1, ContactPersonInfo obj2) {
                    // Default order: newer insert time first. Equal times compare as 0.
                    if (sortMode == 0) {
                        if (obj1.getInsertTime() == obj2.getInsertTime()) {
                            return 0;
                        } else if (obj1.getInsertTime() >= obj2.getInsertTime()) {
                            return -1;
                        } else {
                            return 1;
                        }
                    } else {
                        UserFlowerData data1 = obj1.getUserFlowerData();
                        UserFlowerData data2 = obj2.getUserFlowerData();
                        // Persons without flower data go after those with data, in every ranked
                        // mode.
                        if (data1 == null) {
                            if (data2 == null) {
                                return 0;
                            } else {
                                return 1;
                            }
                        } else {
                            if (data2 == null) {
                                return -1;
                            }
                        }

                        int result = 0;
                        if (sortMode == 2) {
                            // Compared as a long and reduced to its sign, so larger counts come
                            // first: 7 versus 3 gives data2 - data1 = -4, which returns -1 and
                            // puts the 7 first.
                            long value = data2.getMySpecialsSubCount() - data1
                                    .getMySpecialsSubCount();
                            if (value == 0) {
                                return 0;
                            } else if (value > 0) {
                                return 1;
                            } else {
                                return -1;
                            }
                        } else if (sortMode == 3) {
                            // Modes 3 to 6 return data2 minus data1, so higher values come first.
                            // A mode outside 2 to 6 returns 0, leaving the order unchanged.
                            result = data2.getPv() - data1.getPv();
                        } else if (sortMode == 4) {
                            result = data2.getNote_topic_count()
                                    - data1.getNote_topic_count();
                        } else if (sortMode == 5) {
                            result = data2.getSubCount() - data1.getSubCount();
                        } else if (sortMode == 6) {
                            result = data2.getReadDuration() - data1
                                    .getReadDuration();
                        }
                        return result;
                    }
                }
            };
            // Sets a process-wide system property that asks Arrays and Collections sorting to use
            // the legacy merge sort instead of TimSort.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(list, com);
            assignShowDescriptions(list);
            listView.setListPerson(list);
        }
    }

    /**
     * Ranks are 1-based and follow list order, so the method must run after sorting.
     */
    private void assignShowDescriptions(List<ContactPersonInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo person = list.get(i);
            assignShowDesc(i + 1, person);
        }
    }

    /**
     * Default and letter modes show no description. Ranked modes show the rank and then the
     * metric, using 0 for a person with no flower data. Order 3 in mode 5 with 40 collections
     * gives "第3名，收藏数：40".
     */
    private void assignShowDesc(int order, ContactPersonInfo person) {
        if (sortMode == 0 || sortMode == 1) {
            person.setShowDesc(null);
        } else {
            String desc = String.format("第%d名，", order);
            UserFlowerData flowerData = person.getUserFlowerData();
            if (sortMode == 2) {
                desc += "被收藏量：";
                desc += flowerData == null ? 0 : flowerData.getMySpecialsSubCount();
            } else if (sortMode == 3) {
                desc += getString(R.string.message_contacts);
                desc += flowerData == null ? 0 : flowerData.getPv();
            } else if (sortMode == 4) {
                desc += "笔记数：";
                desc += flowerData == null ? 0 : flowerData.getNote_topic_count();
            } else if (sortMode == 5) {
                desc += "收藏数：";
                desc += flowerData == null ? 0 : flowerData.getSubCount();
            } else if (sortMode == 6) {
                desc += "阅读时长：";
                desc += flowerData == null ? 0 : formatReadDuration(flowerData.getReadDuration());
            }
            person.setShowDesc(desc);
        }
    }

    /**
     * Splits minutes into hours and minutes and omits zero parts: 135 gives "2小时15分钟", 120 gives
     * "2小时" and 45 gives "45分钟".
     */
    private String formatReadDuration(int minutes) {
        int hours = minutes / 60;
        int mins = minutes % 60;
        String result;
        if (hours > 0) {
            result = hours + "小时";
            if (mins > 0) {
                result += mins + "分钟";
            }
        } else {
            result = mins + "分钟";
        }
        return result;
    }

    public void onFilterText(String keyword) {
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        filterListByKeyword();
    }

    @Override
    public void refresh() {
        super.refresh();
        confirmSelection();
    }

    /**
     * Runs on the main thread, where the flower results arrive, so the shared person objects get
     * their flower data on the thread that sorts and shows them.
     */
    private void loadFlowerDataAsync() {
        if (personList != null) {
            for (ContactPersonInfo person : personList) {
                if (person.getUserFlowerData() == null) {
                    assignFlowerData(person);
                }
            }
            // Sorts and redraws again so that ranked orders use the newly attached statistics.
            refreshPersonDisplay();
        }
    }

    /**
     * The flower results are copied as well, so the list iterated here stays apart from the field
     * that fetchFlowerData clears and refills. Only the first entry whose uid matches is applied.
     */
    private void assignFlowerData(ContactPersonInfo person) {
        List<FriendFlowerData> flowerDataList = new ArrayList<FriendFlowerData>(this.flowerDataList);
        for (FriendFlowerData flowerData : flowerDataList) {
            if (flowerData != null && flowerData.getUid().equals(person.getUid())) {
                // The person stores the entry's count object, not the FriendFlowerData itself.
                person.setUserFlowerData(flowerData.getCount());
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the pending ContactInfoLoader work before the fragment is torn down.
        flowerLoader.cancel();
        super.onDestroy();
    }
}
