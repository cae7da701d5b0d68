/*
 * Shows the user's follow list or follower list, chosen by followerType, and can act as a picker
 * that returns the checked people to the calling activity. onAttach reads the arguments and merges
 * any cached selection, onCreateView builds the views, and onActivityCreated configures the
 * adapter and list before calling reloadList and then loadPersonList. Each refresh rebuilds
 * personList from ContactManager, marks attention state, fetches missing flower data, fills it in
 * on a background AsyncTask and then re-sorts through refreshListView. selectedPersons,
 * preselectedPersons and selectedDepts hold the picker state. finishWithSelection and
 * onBackPressed either return that state as an Intent result or save it to SelectedAttentionCache.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.mobile.app.BaseSearchFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.mobile.search.ui.SecondarySearchActivity;
import com.elnoren.mobile.util.SelectCountHelper;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.ContactsLabels;
import com.elnoren.study.contacts.FriendFlowerLoader;
import com.elnoren.study.contacts.FriendGroup;
import com.elnoren.study.contacts.FriendId;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.event.ContactListChangedEvent;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.widget.ContactsPersonList;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.elnoren.study.contacts.widget.LetterBar;
import com.elnoren.study.contacts.widget.SortPopupMenu;
import com.elnoren.study.contacts.widget.UnitSortPopup;
import com.gartetor.image.loader.ImageLoader2;
import com.gartetor.loader.MsgLoader;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.to.TMsg;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshAndLoadExpandableListView;
import com.gartetor.widget.PullToRefreshExpandableListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@NBSInstrumented
public class ContactsListFragment extends BaseSearchFragment implements View.OnClickListener,
        ExpandableListView.OnChildClickListener, ContactsExpandableAdapter.ItemActionListener {

    public static int REQUEST_CODE_2046 = 2046;

    /**
     * onActivityResult answers RESULT_OK for this code with a full loadPersonList; openPersonPage
     * passes it to the person-page launcher.
     */
    private static int REQUEST_CODE_FLOWER = 66;
    /**
     * When a result for this code comes back as RESULT_OK, onActivityResult reloads the list from
     * the network.
     */
    private static final int REQUEST_CODE_REFRESH = 0xfe14;
    /**
     * Used by startValidatePerson; a RESULT_OK reply calls personListView.refreshList and then
     * rebuilds the list from ContactManager.
     */
    private static final int REQUEST_CODE_VALIDATE_CONTACT = 0xfe16;
    /**
     * Used by startValidateFriend; a RESULT_OK reply only rebuilds the list from ContactManager
     * data, with no new network load.
     */
    private static final int REQUEST_CODE_VALIDATE_FRIEND = 0xfe13;
    /**
     * Request for AttentionMemberSearchActivity. Result code 11 carries an updated selection, and
     * RESULT_OK is forwarded to the host, which then finishes.
     */
    private static final int REQUEST_CODE_SEARCH_MEMBER = 0xfe15;
    public static final int REQUEST_CODE_996 = 0x3e4;

    protected static final int MODE_ATTENTION = 3;

    public static final int REQUEST_CODE_65042 = 0xfe12;
    /**
     * A RESULT_OK reply to the person-detail screen makes the host finish with RESULT_OK as well.
     */
    public static final int REQUEST_CODE_PERSON_DETAIL = 5;
    public static final int REQUEST_CODE_998 = 998;
    public static final int REQUEST_CODE_FRIEND_GROUP = 999;
    public static final int REQUEST_CODE_1000 = 1000;
    public static final int REQUEST_CODE_1001 = 1001;

    protected static final int MODE_4 = 4;

    protected final static int MODE_6 = 6;

    protected static final int MODE_8 = 8;

    /**
     * When the loader with this id fails and its error text is empty, AddMemberLoaderCallbacks
     * shows a default failure toast.
     */
    protected static final int LOADER_ID_ADD_GROUP = 1003;

    /**
     * 重新加载好友列表的请求代码
     */
    public static final int REQUEST_CODE_RELOAD = 1004;


    /**
     * The arguments hold only EXTRA_FROM = CODE_3. onAttach copies that into mode, so row clicks
     * open favorites and refreshPersonList calls the onPersonListLoaded hook.
     */
    public static ContactsListFragment newInstance(boolean searchMode) {
        ContactsListFragment f = new ContactsListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_3);
        f.setArguments(bundle);
        return f;
    }

    /**
     * Only "kw" is put into the arguments. EXTRA_FROM is absent, so onAttach's getInt yields 0 for
     * mode, and "isfollower" also yields 0.
     */
    public static ContactsListFragment newSearchInstance(String keyword) {
        ContactsListFragment f = new ContactsListFragment();
        Bundle arguments = new Bundle();
        arguments.putString("kw", keyword);
        f.setArguments(arguments);
        return f;
    }

    /**
     * Created in onActivityCreated, so it is null before that; onResume checks for null before
     * notifying it.
     */
    protected FriendListAdapter2 friendAdapter;
    /**
     * Taken from EXTRA_FROM. It chooses what a row click does, whether the adapter shows
     * checkboxes, and whether the bottom bar can appear, which needs mode 0.
     */
    protected int mode;
    /**
     * When this equals CODE_CACHE_SELECTION, the selection is saved to SelectedAttentionCache
     * instead of being put into the result Intent.
     */
    protected int sourceType;
    public TextView titleView;
    protected View searchBarView;
    private View titleBarView;
    protected View waitView;
    protected NoDataTipView noDataTipView;
    protected ContactsPersonList personListView;
    public Button leftButton;
    public Button rightButton;
    public Button rightButton2;
    public CheckBox selectAllCheckBox;
    public TextView countFlagView;
    /**
     * The list on screen. It is created in onAttach and cleared and refilled in place by
     * refreshPersonList and filterPersons.
     */
    protected List<ContactPersonInfo> personList;
    private DeptItemView deptItemView;
    private View bottomBarView;
    private TextView moveTextView;
    private TextView deleteTextView;
    private View bottomLineView;
    private LinearLayout countLayout;
    protected LoaderManager loaderManager;
    protected Activity hostActivity;
    protected ContactManager contactsManager;
    protected ContactInfoLoader personDataLoader;
    private ImageLoader2 imageLoader;
    /**
     * Stops a loop: refreshPersonList calls loadPersonList only while this is false, and the load
     * callback sets it before calling refreshPersonList again, so a list that is truly empty shows
     * the empty tip.
     */
    protected boolean personListLoaded = false;// 是否已经加载了好友列表

    /**
     * Read from "choiceModel". When true, row clicks toggle checkboxes and the right button
     * submits the selection.
     */
    private boolean choiceMode = false;

    /**
     * 0: 粉丝列表；1: 关注列表
     */
    private int followerType = 1;

    /**
     * After onAttach it is changed only with clear and add, never reassigned, so the same object
     * handed to the adapter and to the arguments bundle stays current.
     */
    private ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<ContactPersonInfo>();
    /**
     * People from "list_person" who cannot be toggled: onChildClick swallows clicks on them and
     * select-all skips them. It is null when the key is missing.
     */
    private ArrayList<ContactPersonInfo> preselectedPersons = new ArrayList<ContactPersonInfo>();

    /**
     * Written on the main thread and read in AsyncTask.doInBackground through applyFlowerData.
     * Every access locks on the list itself.
     */
    private List<FriendFlowerData> flowerDataList = new ArrayList<FriendFlowerData>();
    /**
     * 0 sorts by insert time, newest first. 1 groups by letter. 2 sorts by flower pv, highest
     * first. 3 sorts by read duration, longest first. It also indexes
     * ContactsLabels.ORDER_LABELS_WITH_CAPITAL in updateTitle.
     */
    protected int sortType = 0;

    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment.
     * updateTitle uses it to clear the title drawable after a delay.
     */
    private Handler handler = new Handler();

    private boolean showBottomBar = false;
    /**
     * 部门列表
     */
    private List<ContactsDepartmentInfo> deptList = new ArrayList<ContactsDepartmentInfo>();
    /**
     * 已选择部门列表
     */
    private ArrayList<ContactsDepartmentInfo> selectedDepts = new ArrayList<ContactsDepartmentInfo>();
    /**
     * From "isAddMember". It relabels the move text, keeps the right button visible, and blocks
     * picking users who are already in friendGroup.
     */
    private boolean addMemberMode = false;
    /**
     * onPersonClick runs its group-membership check only when this and its user list are non-null.
     */
    private FriendGroup friendGroup = null;
    /**
     * 调用这个列表的进入模式
     */
    private int uiFlag = 0;
    /**
     * 默认状态
     */
    protected int defaultState = 0;
    /**
     * Set by search() when the keyword is non-empty. From then on, loadPersonList and reloadList
     * filter local data instead of using the network.
     */
    protected boolean searchMode = false;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
        loaderManager = getLoaderManager();
        contactsManager = ContactManager.getInstance(activity);
        personList = new ArrayList<ContactPersonInfo>();
        imageLoader = ImageLoader2.getInstance();
        personDataLoader = new ContactInfoLoader(activity);

        Bundle bundle = getArguments();
        if (bundle != null) {
            choiceMode = bundle.getBoolean("choiceModel", false);
            showBottomBar = bundle.getBoolean("isShowBottom", false);
            // The list from the arguments replaces the default list. Cached selections are then
            // added to whichever list is in use, skipping people whose uid is already there.
            ArrayList<ContactPersonInfo> pickedInfo = bundle.getParcelableArrayList("selectedItems");
            if (pickedInfo != null) {
                selectedPersons = pickedInfo;
            }

            ArrayList<ContactPersonInfo> persons = SelectedAttentionCache.loadSelectedItems();
            if(persons != null){
                for (ContactPersonInfo person : persons) {
                    if (!containsPerson(selectedPersons, person)) {
                        selectedPersons.add(person);
                    }
                }
            }

            mode = bundle.getInt(CommonCodes.EXTRA_FROM);
            sourceType = bundle.getInt(CommonCodes.EXTRA_FROM2);
            // In choice mode with no list passed in, the merged list is written back into the
            // arguments. The search-bar click forwards these same arguments, so the search screen
            // sees the current picks.
            if (choiceMode && pickedInfo == null) {
                bundle.putParcelableArrayList("selectedItems", selectedPersons);
            }
            // getInt returns 0 when the key is missing, so a bundle without "isfollower" gives the
            // follower list, not the default 1.
            followerType = bundle.getInt("isfollower");

            addMemberMode = bundle.getBoolean("isAddMember", false);
            uiFlag = bundle.getInt("ui_flag");
            defaultState = bundle.getInt("default_state");

            // This can replace the empty default with null, which is why later users of
            // preselectedPersons check it for null.
            preselectedPersons = bundle.getParcelableArrayList("list_person");
        }
    }

    /**
     * Linear scan by uid. TextUtils.equals treats two null uids as equal, so a person with a null
     * uid matches any other null-uid entry.
     */
    private static boolean containsPerson(List<ContactPersonInfo> list, ContactPersonInfo person) {
        for (ContactPersonInfo p : list) {
            if (TextUtils.equals(p.getUid(), person.getUid())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The search bar and dept row are inflated with no parent. The search bar becomes a list
        // header later, and the dept row only has its visibility switched.
        searchBarView = inflater.inflate(R.layout.search_bar_normal, null);
        deptItemView = (DeptItemView) inflater.inflate(R.layout.item_contacts_dept, null);
        View view = inflater.inflate(R.layout.activity_myfriends, null);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after initViews, because the noDataTipView, personListView and rightButton used
        // below are bound there. The adapter receives the selection lists built in onAttach.
        friendAdapter = new FriendListAdapter2(this.getActivity(), followerType, defaultState);
        friendAdapter.setItemActionListener(this);
        friendAdapter.setChoiceMode(choiceMode);
        friendAdapter.setPreselectedPersons(preselectedPersons);
        friendAdapter.setSelectedPersons(selectedPersons);

        friendAdapter.setMode(mode);
        friendAdapter.setShowFriendAction(false);
        friendAdapter.setShowMoreButton(true);
        friendAdapter.setShowHeader(true);
        friendAdapter.setPersonDataLoader(personDataLoader);
        // In department-picking mode, person checkboxes are hidden and the adapter is given the
        // dept selection list instead.
        if (mode == CommonCodes.CODE_SELECT_DEPT) {
            friendAdapter.setShowCheckBox(false);
            friendAdapter.setSelectedDepts(selectedDepts);
        } else {
            friendAdapter.setShowCheckBox(true);
        }
        friendAdapter.setShowDeptCheckBox(false);

        noDataTipView.hideArrow();
        // Outside search mode, pull-to-refresh runs a full network reload. Search mode only
        // changes the empty-result text and hides the title bar.
        if (!searchMode) {
            personListView.setOnRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadPersonList();
                }
            });
            personListView.enableRefresh();
            updateEmptyTip();
        } else {
            noDataTipView.setTipText("抱歉，没有找到相应结果");
            titleBarView.setVisibility(View.GONE);
        }
        searchBarView.setOnClickListener(this);

        // Outside choice mode, the right button becomes a menu icon. It is hidden for the follower
        // list and for modes CODE_26 and CODE_6.
        if (!choiceMode) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.home_menu_left, 0, 0, 0);
            if (followerType == 0 || mode == CommonCodes.CODE_26
                    || mode == CommonCodes.CODE_6) {
                rightButton.setVisibility(View.GONE);
            }
        }

        // Layout has three cases. Inside a search host with searchCallback, both bars are hidden.
        // With uiFlag 11, only the count row shows. Otherwise the search header is added only for
        // the follow list outside search mode.
        if (this.searchCallback != null) {
            titleBarView.setVisibility(View.GONE);
            countLayout.setVisibility(View.GONE);
        } else if (uiFlag == 11) {
            titleBarView.setVisibility(View.GONE);
            countLayout.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            countLayout.setVisibility(View.GONE);
            if (!searchMode && followerType == 1) {
                personListView.addHeaderView(searchBarView);
            }
        }

        personListView.setSwipeMode(SwipeExpandableListView.SWIPE_MODE_DEFAULT);
        personListView.setGroupByLetter(false);
        personListView.setAdapter(friendAdapter);
        personListView.setOnChildClickListener(this);

        // The list footer asks for more rows, and refreshListView decides whether more rows exist.
        personListView.setLoadNextPageListener(new PullToRefreshAndLoadExpandableListView.OnLoadNextPageListener() {
            @Override
            public void onLoadNextPage() {
                loadNextPage();
            }
        });

        updateSelectedCount();
        // reloadList first paints whatever ContactManager already holds. loadPersonList then
        // requests fresh data from the network.
        reloadList();
        loadPersonList();
    }


    protected void updateEmptyTip() {
        // followerType 1 is the follow list; any other value gets the follower-list wording.
        if (followerType == 1) {
            noDataTipView.setTipText("快去关注别人吧");
        } else {
            noDataTipView.setTipText("暂时还没有人关注您");
        }
    }

    /**
     * 初始化所有的View
     */
    public void initViews(View view) {
        leftButton = (Button) view.findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        selectAllCheckBox = (CheckBox) view.findViewById(R.id.btnAllSel);
        // In choice mode inside SecondarySearchActivity, the host's submit button is used. The
        // visibility, text and click changes made here then apply to the host's button.
        if (choiceMode && getActivity() instanceof SecondarySearchActivity) {
            rightButton = ((SecondarySearchActivity) getActivity()).getSubmitButton();
        } else {
            rightButton = (Button) view.findViewById(R.id.btnRight);
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);

        rightButton2 = (Button) view.findViewById(R.id.btnRight2);
        rightButton2.setVisibility(View.GONE);
        rightButton2.setOnClickListener(this);

        titleView = (TextView) view.findViewById(R.id.tvTitle);

        personListView = (ContactsPersonList) view.findViewById(R.id.lv_myfriends);
        LetterBar bar = (LetterBar) view.findViewById(R.id.vg_letter_bar);
        personListView.setLetterBar(bar);
        waitView = view.findViewById(R.id.pbWait);
        noDataTipView = (NoDataTipView) view.findViewById(R.id.vg_no_list_tip);
        titleView.setText(getTitleText());
        waitView.setVisibility(View.GONE);

        titleBarView = view.findViewById(R.id.viewTitleBar);

        countLayout = (LinearLayout) view.findViewById(R.id.ll_layout_count);
        countFlagView = (TextView) view.findViewById(R.id.tv_count_flag);
        countFlagView.setVisibility(View.GONE);

        //底部编辑
        bottomBarView = view.findViewById(R.id.llbottom);
        bottomBarView.setVisibility(View.GONE);
        bottomLineView = view.findViewById(R.id.viewline);
        moveTextView = (TextView) view.findViewById(R.id.tvMove);
        if (addMemberMode) {
            moveTextView.setText("添加");
        }
        bottomBarView.setOnClickListener(this);
        deleteTextView = (TextView) view.findViewById(R.id.tvDel);

        // The bottom edit bar appears only when isShowBottom was passed and mode is 0; it replaces
        // the right button.
        if (showBottomBar && mode == 0) {
            bottomBarView.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
        } else {
            bottomBarView.setVisibility(View.GONE);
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

        //全选
        if (choiceMode && followerType == 1) {
            selectAllCheckBox.setVisibility(View.VISIBLE);
            selectAllCheckBox.setOnClickListener(this);
            setSelectAll(true);
        }
        // 点击title
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the default sort the title does nothing. The sort menu is first reached
                // through the right-button menu, and only after that can the title reopen it.
                if (sortType == 0) {
                    return;
                }
                showSortMenu(v);
            }
        });
        //如果已经选择，底部为蓝色
        if (selectedPersons != null && selectedPersons.size() != 0) {
            updateBottomBarColors(true);
        } else {
            updateBottomBarColors(false);
        }
    }

    /**
     * 更新底部textView的颜色
     *
     * @param bool 是否已有选择
     */
    private void updateBottomBarColors(boolean bool) {
        // true gives a blue bar with white text and divider. false gives a gray bar with blue
        // text.
        if (bool) {
            bottomBarView.setBackgroundColor(getResources().getColor(R.color.bg_blue));
            moveTextView.setTextColor(getResources().getColor(R.color.white));
            deleteTextView.setTextColor(getResources().getColor(R.color.white));
            bottomLineView.setBackgroundColor(getResources().getColor(R.color.white));
        } else {
            bottomBarView.setBackgroundColor(getResources().getColor(R.color.gray_style));
            moveTextView.setTextColor(getResources().getColor(R.color.bg_blue));
            deleteTextView.setTextColor(getResources().getColor(R.color.bg_blue));
            bottomLineView.setBackgroundColor(getResources().getColor(R.color.user_line));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        if (AccountManager.getInstance().isAccountIncomplete()) {
            noDataTipView.setVisibility(View.VISIBLE);
        }
        if (friendAdapter != null) {
            friendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }
    /**
     * 显示特别关注
     *
     * @param count 特别关注人数
     */
    private void showSpecialFocusDept(int count) {
        ContactsDepartmentInfo departmentInfo = new ContactsDepartmentInfo();
        departmentInfo.setName(getString(R.string.pcenter_contents_SpecialFocus));
        departmentInfo.setUsercount(count);
        deptItemView.setDepartmentInfo(departmentInfo);
        deptItemView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取特别关注人数
     */
    private int getSpecialFocusCount() {
        ContactsDepartmentInfo departmentInfo = deptItemView.getDepartmentInfo();
        // Returns 0 until showSpecialFocusDept has set a department on the row.
        return departmentInfo == null ? 0 : departmentInfo.getUsercount();
    }

    /**
     * 更新选择成员数目
     */
    private void updateSelectedCount() {
        if (selectedPersons != null && choiceMode) {
            int count = 0;
            Iterator<ContactPersonInfo> iterator = selectedPersons.iterator();
            while (iterator.hasNext()) {
                iterator.next();
                count++;
            }
            if (searchMode) {
                if (this.rightButton != null) {
                    updateCountButton(selectedPersons, count, rightButton);
                }
            } else if (this.followerType == 0) {
                this.rightButton.setVisibility(View.VISIBLE);
                updateCountButton(selectedPersons, count, this.rightButton);
            }
        }
    }

    private void updateCountButton(ArrayList<ContactPersonInfo> selectedPersons, int count, Button targetButton) {
        // Inside a search host, the count goes to the host callback instead of being drawn on the
        // button.
        if (searchCallback != null) {
            searchCallback.onSelectCountChanged(count);
        } else {
            SelectCountHelper.showSelectCount(this.getActivity(), targetButton, count);
        }
    }

    /**
     * 过滤列表
     */
    protected void filterPersons() {
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        personList.clear();
        List<ContactPersonInfo> persons = contactsManager.getNamedContacts(followerType);
        for (ContactPersonInfo info : persons) {
            if (matchesKeyword(info, keyword)) {
                personList.add(info);
            }
        }
        // Attention flags are filled in asynchronously; the adapter is notified when they arrive,
        // after the list has already been shown.
        personDataLoader.checkAttention(personList, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                friendAdapter.notifyDataSetChanged();
            }
        });
        personListView.setListPerson(personList);
        personListView.refreshList();
        if (personList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks name, then full pinyin, simple pinyin, phone and email, and stops at the first field
     * that contains the keyword. Matching is case-sensitive.
     */
    protected boolean matchesKeyword(ContactPersonInfo info, String keyword) {
        if (containsKeyword(info.getName(), keyword)) {
            return true;
        }
        if (containsKeyword(info.getFullpinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(info.getSimplepinyin(), keyword)) {
            return true;
        }
        if (containsKeyword(info.getPhone(), keyword)) {
            return true;
        }
        if (containsKeyword(info.getEmail(), keyword)) {
            return true;
        }
        return false;
    }

    private boolean containsKeyword(String text, String keyword) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Only the field has its spaces removed. Example: name "Li Ming" matches keyword "LiM",
        // but keyword "Li M" never matches anything with spaces removed.
        text = text.replaceAll(" ", "");
        return text.contains(keyword);
    }

    /**
     * 加载好友列表
     */
    protected void loadPersonList() {
        if (searchMode) {
            filterPersons();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            personListView.onRefreshComplete();
            ToastUtils2.showText(hostActivity, "亲，请检查你的网络连接…");
        } else {
            TaskCallbackAdapter callback = new TaskCallbackAdapter() {
                @Override
                public void onPreExecute() {
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPostExecute(Object result) {
                    // Skips the repaint if the host is finishing or the fragment is detached,
                    // because views and getString may no longer be usable.
                    if (ActivityUtils.isFinishing(hostActivity)
                            || getActivity() == null) {
                        return;
                    }

                    // Must be set before refreshPersonList, or an empty result would start another
                    // load from inside refreshPersonList.
                    personListLoaded = true;
                    personListView.onRefreshComplete();
                    refreshPersonList();
                    // For the follower list, stack-from-bottom is turned on if it is off and then
                    // turned off at once, so it always ends up off.
                    if (followerType != 1) {
                        if (!personListView.isStackFromBottom()) {
                            personListView.setStackFromBottom(true);
                        }
                        personListView.setStackFromBottom(false);
                    }
                }
            };

            // The follow list loads in one call. The follower list uses the paged loadContacts,
            // and loadNextPage passes false to the same method.
            if (followerType == 1) {
                contactsManager.loadFriends(callback);
            } else {
                contactsManager.loadContacts(callback, true);
            }
        }
    }

    /**
     * Same guards as loadPersonList, but it only repaints from ContactManager's current data with
     * no request. It is also what the ContactListChangedEvent subscriber calls.
     */
    protected void reloadList() {
        if (searchMode) {
            filterPersons();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this.getActivity())) {
            personListView.onRefreshComplete();
            ToastUtils2.showText(hostActivity, "亲，请检查你的网络连接…");
        } else {
            refreshPersonList();
        }
    }

    /**
     * Called from the list footer. After the next page arrives, the whole list is rebuilt from
     * ContactManager, not appended.
     */
    protected void loadNextPage() {
        contactsManager.loadContacts(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(hostActivity)
                        || getActivity() == null) {
                    return;
                }
                refreshPersonList();
            }
        }, false);
    }

    /**
     * Copies every named contact of the current followerType into personList. It then marks
     * attention, hands the list to the view, re-sorts, loads any missing flower data, and updates
     * the empty tip, spinner and title.
     */
    protected void refreshPersonList() {
        personList.clear();
        personList.addAll(contactsManager.getNamedContacts(followerType));
        // An empty cache before the first network load starts that load and stops here. The load
        // callback returns to this method with personListLoaded set.
        if (personList.isEmpty() && !personListLoaded) {
            loadPersonList();
            return;
        }

        personDataLoader.checkAttention(personList, new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                friendAdapter.notifyDataSetChanged();
            }
        });
        personListView.setListPerson(personList);
        refreshListView();

        if (mode == CommonCodes.CODE_3
                || mode == CommonCodes.CODE_1) {
            onPersonListLoaded();
        }
        loadFlowerData(personList);

        // 设置无数据提示是否显示
        if (personList.isEmpty() && deptList.isEmpty()) {
            noDataTipView.setVisibility(View.VISIBLE);
        } else {
            noDataTipView.setVisibility(View.GONE);
        }
        waitView.setVisibility(View.GONE);
        updateTitle(false);
    }

    /**
     * Empty hook that refreshPersonList calls in modes CODE_3 and CODE_1.
     */
    protected void onPersonListLoaded() {
    }

    protected void loadFlowerData(List<ContactPersonInfo> persons) {
        // Works on a copy so the displayed list is not changed. People who already have flower
        // data are removed. The i-- after remove makes sure the element shifted into slot i is
        // checked too, e.g. [A(has), B(none)] removes A and then tests B at index 0.
        List<ContactPersonInfo> personInfos = new ArrayList<ContactPersonInfo>(persons);
        for (int i = 0; i < personInfos.size(); i++) {
            ContactPersonInfo personInfo = personInfos.get(i);
            if (personInfo.getUserFlowerData() != null) {
                personInfos.remove(i);
                i--;
            }
        }
        // If everyone already has flower data, no request is sent and flowerDataList keeps its old
        // contents.
        if (personInfos.isEmpty()) {
            return;
        }
        synchronized (flowerDataList) {
            flowerDataList.clear();
        }
        FriendFlowerLoader flowerLoader = new FriendFlowerLoader(hostActivity);
        flowerLoader.setUidsFromContacts(personInfos);
        flowerLoader.loadFlowers(new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object result) {
                if (ActivityUtils.isFinishing(getActivity())) {
                    return;
                }
                // A null result, null data or null inner list ends the callback silently, leaving
                // those people without flower data until the next refresh.
                if (result != null) {
                    TDataList<FriendFlowerData> tDataList = (TDataList<FriendFlowerData>) result;
                    if (tDataList.getData() == null) {
                        return;
                    }
                    TList<FriendFlowerData> tList = tDataList.getData();
                    if (tList.getList() == null) {
                        return;
                    }
                    synchronized (flowerDataList) {
                        flowerDataList.addAll(tList.getList());
                    }
                    loadFlowers();
                }
            }

            @Override
            public void onUpdateProgress(Object progress) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v == searchBarView) {
            Intent intent = new Intent(hostActivity, AttentionMemberSearchActivity.class);
            // getArguments returns the fragment's own Bundle. Removing the dept key and adding
            // "selCount" therefore also changes this fragment's arguments before they are copied
            // into the Intent.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            if (bundle.containsKey("ContactsDepartmentInfo")) {
                bundle.remove("ContactsDepartmentInfo");
            }
            bundle.putInt("selCount", selectedPersons == null ? 0 : selectedPersons.size());
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_SEARCH_MEMBER);
        } else if (v == this.rightButton) {
            // In choice mode the right button submits; otherwise it opens the sort menu.
            if (choiceMode) {
                finishWithSelection();
            } else {
                showTitleMenu(rightButton);
            }
        } else if (v == leftButton) {
            hostActivity.onBackPressed();
        } else if (v == deptItemView) {
        } else if (v == selectAllCheckBox) {
            onSelectAllClicked();
        } else if (v == rightButton2) {
            hostActivity.onBackPressed();
        } else if (v == bottomBarView) {
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * onSelectAllClicked: 当前选择全部
     *
     */
    private void onSelectAllClicked() {
        if (mode == CommonCodes.CODE_SELECT_DEPT) {
            if (!selectAllCheckBox.isChecked()) {
                selectedDepts.clear();
                selectedDepts.addAll(deptList);
                setSelectAll(false);
            } else {
                selectedDepts.clear();
                setSelectAll(true);
            }
            refreshDeptDoneButton();
            friendAdapter.notifyDataSetChanged();
        } else {
            if (!selectAllCheckBox.isChecked()) {
                selectedPersons.clear();
                if (preselectedPersons != null) {
                    boolean isAlreadySelected;
                    // Selects every row currently in personList, which is the filtered set during
                    // search, except people in preselectedPersons, matched by uid.
                    for (int i = 0; i < personList.size(); i++) {
                        ContactPersonInfo contactPersonInfo = personList.get(i);
                        isAlreadySelected = false;
                        for(ContactPersonInfo preselectedPerson : preselectedPersons) {
                            if(contactPersonInfo.getUid().equals(preselectedPerson.getUid())){
                                isAlreadySelected = true;
                                break;
                            }
                        }
                        if(!isAlreadySelected){
                            selectedPersons.add(contactPersonInfo);
                        }
                    }
                } else {
                    selectedPersons.addAll(personList);
                }
                setSelectAll(false);
                updateBottomBarColors(true);
            } else {
                selectedPersons.clear();
                updateBottomBarColors(false);
                setSelectAll(true);
            }
            updateSelectedCount();
            friendAdapter.notifyDataSetChanged();
        }
    }

    /**
     * showTitleMenu: 显示右上角下拉菜单
     *
     * @param v
     */
    private void showTitleMenu(View v) {
        // Only menu option 2 does anything here: it opens the sort menu anchored under the title.
        SortPopupMenu sortPopupMenu = new SortPopupMenu();
        PopupWindow sortPopup = sortPopupMenu.createPopup(hostActivity);
        sortPopupMenu.setListener(new SortPopupMenu.SortSelectListener() {
            @Override
            public void onSortSelected(int type) {
                if (type == 2) {
                    showSortMenu(titleView);
                }
            }
        });
        sortPopup.showAsDropDown(v);
        DialogManager.getInstance().addPopup(sortPopup);
    }

    /**
     * Picking an entry sets the sort and redraws the title. Closing the popup shows a down arrow
     * when a sort other than 0 is active, and no icon when the sort is 0.
     */
    private void showSortMenu(View v) {
        final UnitSortPopup popup = new UnitSortPopup(sortType);
        popup.setListener(new UnitSortPopup.OnUnitSelectListener() {
            @Override
            public void onUnitSelected(int type) {
                setSortType(type);
                updateTitle(false);
            }
        });
        final PopupWindow pw = popup.createPopup(hostActivity);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (sortType != 0) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        });
        // From Android N on, the popup is placed in window coordinates: x = 0, y = the view's top
        // in the window + its height + 1dp. Older versions use showAsDropDown with the same 1dp
        // gap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            pw.showAtLocation(hostActivity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, location[1] + v.getHeight() + DensityUtils.dp2px(hostActivity, 1));
        } else {
            pw.showAsDropDown(v, 0, DensityUtils.dp2px(hostActivity, 1));
        }
        // While the popup is open, the title shows the up arrow, or its plain count text when the
        // sort is 0.
        updateTitle(true);
        DialogManager.getInstance().addPopup(pw);
    }

    /**
     * Re-sorts the list at once through refreshListView, so the new order shows without reloading.
     */
    private void setSortType(int type) {
        sortType = type;
        refreshListView();
    }

    /**
     * The local personList is the list view's own list, not the field. In sort modes other than 0
     * everything is shown at once and the footer is hidden. With sort 0, only the follower list
     * can report more pages.
     */
    public void refreshListView() {
        List<ContactPersonInfo> personList = personListView.getList_person();
        if (personList != null) {
            sortPersonList(personList);
        }

        if (!(personList == null || personList.isEmpty())) {
            deptItemView.setVisibility(View.VISIBLE);
        } else {
            deptItemView.setVisibility(View.GONE);
        }
        if (sortType != 0) {
            personListView.setHasMoreData(false);
            personListView.hideLoadMoreFooter();
        } else {
            if (followerType == 1) {
                personListView.setHasMoreData(false);
            } else {
                boolean hasMorePages = contactsManager.hasMorePages();
                personListView.setHasMoreData(hasMorePages);
            }
            personListView.onLoadMoreComplete(true, null);
        }
    }

    /**
     * Returns "" while the host is finishing or the fragment is detached, since getString needs an
     * attached fragment.
     */
    private String getTitleText() {
        if (ActivityUtils.isFinishing(hostActivity)
                || getActivity() == null) {
            return "";
        }
        return getString(followerType == 1 ? R.string.pcenter_message_my_attention : R.string.pcenter_message_attention_my);
    }

    /**
     * 更新标题头
     *
     * @param sortExtend 是否正在选择排序方式
     */
    public void updateTitle(boolean sortExtend) {
        if (sortType == 0) {
            int count = personList.size();
            if (followerType == 0) {
                count = contactsManager.getAllCount();
            }
            if (count <= 0) {
                titleView.setText(getTitleText());
            } else {
                titleView.setText(getTitleText() + "(" + count + "人)");
            }
            // uiFlag 11 replaces the title with follower wording and shows the count row only when
            // count is above 0.
            if (uiFlag == 11) {
                if (count == 0) {
                    countFlagView.setVisibility(View.GONE);
                    titleView.setText("粉丝(0人)");
                } else {
                    countFlagView.setVisibility(View.VISIBLE);
                    countFlagView.setText("人员数量(" + count + ")");
                    titleView.setText("粉丝(" + count + "人)");
                }
            }
            // The right-hand drawable is cleared 50 ms later through the handler, not at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }, 50);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 0));
        } else {
            titleView.setText(ContactsLabels.ORDER_LABELS_WITH_CAPITAL[sortType]);
            titleView.setCompoundDrawablePadding(DensityUtils.dp2px(hostActivity, 2));
            if (sortExtend) {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up, 0);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down, 0);
            }
        }
    }

    /**
     * Does nothing in modes CODE_CHOICE_DISABLED and CODE_14. An empty selection also does
     * nothing, so the screen stays open. doSearch reaches this too.
     */
    private void finishWithSelection() {
        if (mode == CommonCodes.CODE_CHOICE_DISABLED || mode == CommonCodes.CODE_14) {
        } else {
            if (mode == CommonCodes.CODE_SELECT_DEPT) {
                if (selectedDepts.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                data.putParcelableArrayListExtra("selectedDeptItems", selectedDepts);
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            } else {
                if (selectedPersons.isEmpty()) {
                    return;
                }
                Intent data = new Intent();
                // For the cache source, the selection goes to SelectedAttentionCache and the
                // Intent is left empty; otherwise a trimmed copy goes into "selectedItems".
                if (sourceType == CommonCodes.CODE_CACHE_SELECTION) {
                    SelectedAttentionCache.saveSelectedItems(selectedPersons);
                } else {
                    data.putParcelableArrayListExtra("selectedItems", copySelectedPersons());
                }
                getActivity().setResult(Activity.RESULT_OK, data);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean canGoBack() {
        // In search mode back navigation is always allowed; otherwise the base class decides.
        if (searchMode) {
            return true;
        }
        return super.canGoBack();
    }

    @Override
    public boolean onBackPressed() {
        Intent data = new Intent();
        if (sourceType == CommonCodes.CODE_CACHE_SELECTION) {
            SelectedAttentionCache.saveSelectedItems(selectedPersons);
        } else {
            data.putParcelableArrayListExtra("selectedItems", copySelectedPersons());
        }
        hostActivity.setResult(11, data);
        if (!ActivityUtils.isFinishing(hostActivity)) {
            hostActivity.finish();
        }
        return true;
    }

    @Override
    public void onDeptCheckClick(DeptItemView deptItemView) {
    }

    public void validateFriend(ContactPersonInfo personInfo) {
        personListView.closeItem();
        startValidateFriend(personInfo.getUid(), false);
    }

    /**
     * The last argument passed is the negation of isfriend.
     */
    private void startValidateFriend(String personId, boolean isfriend) {
        ValidateFriendActivity.start(hostActivity, REQUEST_CODE_VALIDATE_FRIEND, personId, !isfriend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent objdata) {
        if (requestCode == REQUEST_CODE_RELOAD) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersonList();
            }
        } else if (requestCode == REQUEST_CODE_VALIDATE_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {
                refreshPersonList();
            }
        } else if (requestCode == REQUEST_CODE_REFRESH) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersonList();
            }
        } else if (requestCode == REQUEST_CODE_VALIDATE_CONTACT) {
            if (resultCode == Activity.RESULT_OK) {
                // 刷新好友列表
                personListView.refreshList();
                refreshPersonList();
            }
        } else if (requestCode == REQUEST_CODE_FLOWER) {
            if (resultCode == Activity.RESULT_OK) {
                loadPersonList();
            }
        } else if (requestCode == REQUEST_CODE_PERSON_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, new Intent());
                hostActivity.finish();
            }
        } else if (requestCode == REQUEST_CODE_SEARCH_MEMBER) {
            // Code 11 with data replaces the selection in place, so the adapter and arguments keep
            // seeing the same list. RESULT_OK means a pick was finished on the search screen and
            // is passed straight to this host's caller.
            if(resultCode == 11 && objdata != null){
                ArrayList<ContactPersonInfo> pickedInfo = objdata.getParcelableArrayListExtra("selectedItems");
                if (pickedInfo != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(pickedInfo);
                    personListView.refreshList();
                    updateSelectedCount();
                }
            }else if (resultCode == Activity.RESULT_OK) {
                hostActivity.setResult(Activity.RESULT_OK, objdata);
                hostActivity.finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, objdata);
    }

    /**
     * 点击列表子项
     *
     * @see android.widget.ExpandableListView.OnChildClickListener#onChildClick(android.widget.ExpandableListView,
     * android.view.View, int, int, long)
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int parentPos, int childPos, long id) {
        ExpandableListAdapter adapter = personListView.getExpandableListAdapter();
        Object object = adapter.getChild(parentPos, childPos);
        personListView.closeItem();
        if (object instanceof ContactsDepartmentInfo) {
            return true;
        } else {
            ContactPersonInfo personInfo = (ContactPersonInfo) object;

            if (preselectedPersons != null && preselectedPersons.size() > 0) {
                for (int i = 0; i < preselectedPersons.size(); i++) {
                    if (preselectedPersons.get(i).getUid().equals(personInfo.getUid())) {
                        return true;
                    }
                }
            }
            onPersonClick(personInfo, (FriendItemView) v);

            // Recolors the bottom bar after each toggle, so it turns gray again when the last pick
            // is removed.
            if(selectedPersons != null && selectedPersons.size() != 0){
                updateBottomBarColors(true);
            }else {
                updateBottomBarColors(false);
            }
        }
        return true;
    }

    /**
     * 选择部门
     *
     * @param deptInfo
     * @param deptItemView
     */
    private void toggleDeptSelection(ContactsDepartmentInfo deptInfo, DeptItemView deptItemView) {
        if (deptItemView.checkBox.isChecked()) {
            deptItemView.checkBox.setChecked(false);
            for (int i = 0; i < selectedDepts.size(); i++) {
                ContactsDepartmentInfo dept = selectedDepts.get(i);
                if (deptInfo.getId().equals(dept.getId())) {
                    selectedDepts.remove(i);
                    break;
                }
            }
        } else {
            deptItemView.checkBox.setChecked(true);
            selectedDepts.add(deptInfo);
        }
        refreshDeptDoneButton();
    }

    /**
     * With no picks, the button shows the plain done label, grayed out and unclickable. With 2
     * picks it shows the done label followed by "(2)" in blue and is clickable.
     */
    private void refreshDeptDoneButton() {
        int count = selectedDepts.size();
        if (count == 0) {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setClickable(false);
            rightButton.setTextColor(getResources().getColor(R.color.normal_gray));
        } else {
            String str = getString(R.string.comment_done) + "(" + count + ")";
            rightButton.setText(str);
            rightButton.setClickable(true);
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        }
    }

    /**
     * In choice mode a click toggles the row. Unchecking removes the first pick with the same uid,
     * and checking appends. Outside choice mode the mode chooses the target screen, with
     * openPersonPage as the fallback.
     */
    private void onPersonClick(ContactPersonInfo personInfo, FriendItemView friendItemView) {
        if (choiceMode) {
            // When adding to a group, people already in friendGroup cannot be toggled.
            if (addMemberMode && friendGroup != null && friendGroup.getUsers() != null) {
                for (FriendId friendId : friendGroup.getUsers()) {
                    if (personInfo.getUid().equals(friendId.getUid())) {
                        return;
                    }
                }
            }
            if (friendItemView.selectBox.isChecked()) {
                friendItemView.selectBox.setChecked(false);
                friendItemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                for (int i = 0; i < selectedPersons.size(); i++) {
                    ContactPersonInfo person = selectedPersons.get(i);
                    if (personInfo.getUid().equals(person.getUid())) {
                        selectedPersons.remove(i);
                        break;
                    }
                }
            } else {
                friendItemView.selectBox.setChecked(true);
                friendItemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);

                selectedPersons.add(personInfo);
            }
            updateSelectedCount();
        } else if (mode == CommonCodes.CODE_3) {
            // rights is parsed as an integer, and an empty value counts as 0. Bit value 8 marks
            // private favorites: "12" (8|4) shows the toast, while "5" opens favorites. A
            // non-numeric string makes Integer.parseInt throw.
            int right = 0;
            String rightStr = personInfo.getRights();
            if (!TextUtils.isEmpty(rightStr)) {
                right = Integer.parseInt(rightStr);
            }
            if ((right & 8) == 0) {
                Bundle bundle = new Bundle();
                bundle.putString("uid", personInfo.getUid());
                bundle.putString("name", personInfo.getName());
                CallbackRegistry.getResourceProvider().openFavorites(hostActivity, bundle);
            } else {
                ToastUtils2.showText(getActivity(), "该好友收藏不公开哦，请查看其他好友的收藏吧");
            }
        } else if (mode == CommonCodes.CODE_1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", personInfo.getShowName() + "的笔记");
            bundle.putString("fpuid", personInfo.getPuid());
            CallbackRegistry.getEditorDataProvider().openNotes(hostActivity, bundle);
        } else if (mode == CommonCodes.CODE_5) {
            // The chosen person is added to the fragment's own arguments Bundle, which is then
            // handed to the picker callback before the host finishes with RESULT_OK.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("personInfo", personInfo);
            CallbackRegistry.getContactPicker().onPersonPicked(getContext(), bundle);
            getActivity().setResult(Activity.RESULT_OK, new Intent());
            getActivity().finish();
        } else if (mode == CommonCodes.CODE_6) {
            openPersonDetail(personInfo);
        } else {
            openPersonPage(personInfo);
        }
    }

    @Override
    public void onDeptClick(ContactsDepartmentInfo deptInfo) {
        openFriendGroup(deptInfo);
    }

    @Override
    public void onDeptDelete(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onDeptMoreClick(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onDeptExtraClick(ContactsDepartmentInfo deptInfo) {
    }

    @Override
    public void onDeptSettingClick(ContactsDepartmentInfo deptInfo) {
    }

    /**
     * Converts the department row into a FriendGroup for the group screen. The creator id becomes
     * a string through concatenation with "".
     */
    private void openFriendGroup(ContactsDepartmentInfo departmentInfo) {
        personListView.closeItem();
        Intent intent = new Intent(hostActivity, BuildFriendsGroupActivity.class);
        FriendGroup friendGroup = new FriendGroup();
        friendGroup.setUid("" + departmentInfo.getCreatorid());
        friendGroup.setId(departmentInfo.getId());
        friendGroup.setName(departmentInfo.getName());
        friendGroup.setCnt(departmentInfo.getUsercount());
        intent.putExtra("friendGroup", friendGroup);
        startActivityForResult(intent, REQUEST_CODE_FRIEND_GROUP);
    }

    @Override
    public void onPersonMoreClick(ContactPersonInfo personInfo) {
        if (mode == CommonCodes.CODE_3
                || mode == CommonCodes.CODE_1) {
            openPersonPage(personInfo);
        }
    }

    /**
     * Uses REQUEST_CODE_FLOWER, so a RESULT_OK return from the person page triggers a full reload.
     */
    private void openPersonPage(ContactPersonInfo personInfo) {
        CallbackRegistry.getStringActivityLauncher().startPersonPage(hostActivity, this, personInfo.getUid(), null, REQUEST_CODE_FLOWER);
    }

    @Override
    public void onPersonFriendChanged(ContactPersonInfo personInfo, boolean isAddFriend) {
        removeFriend(personInfo);
    }

    /**
     * ContactManager handles the confirmation and the deletion. Once the callback runs, the
     * spinner is hidden and the list is rebuilt from ContactManager's data.
     */
    private void removeFriend(final ContactPersonInfo personInfo) {
        personListView.closeItem();
        contactsManager.confirmDeleteFriend(hostActivity, personInfo.getUid(),
                personInfo.getPuid(), new TaskCallbackAdapter() {
                    @Override
                    public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object isSuccess) {
                        if (ActivityUtils.isFinishing(hostActivity)) {
                            return;
                        }
                        waitView.setVisibility(View.GONE);
                        refreshPersonList();
                    }
                });
    }

    @Subscribe
    public void updateList(ContactListChangedEvent event) {
        reloadList();
    }

    @Override
    public void onPersonFriendAction(ContactPersonInfo personInfo, boolean isPresonIsFriend) {
        startValidatePerson(personInfo, isPresonIsFriend);
    }

    /**
     * Without fragment arguments this does nothing, because the opener receives that Bundle.
     */
    private void openPersonDetail(ContactPersonInfo personInfo) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }
        CallbackRegistry.getActivityOpener().openPersonDetail(getActivity(), this, personInfo, bundle, REQUEST_CODE_PERSON_DETAIL);
    }

    /**
     * Takes a snapshot of personList so the background loop is not affected by later clearing.
     * Each person still missing flower data gets it from flowerDataList off the main thread.
     * refreshListView then re-sorts on the main thread.
     */
    private void loadFlowers() {
        if (personList != null) {
            final List<ContactPersonInfo> personInfos = new ArrayList<ContactPersonInfo>(personList);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    fillFlowers(params);
                    return null;
                }

                protected void fillFlowers(Void... params) {
                    for (ContactPersonInfo person : personInfos) {
                        if (person.getUserFlowerData() == null) {
                            applyFlowerData(person);
                        }
                    }
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    onFlowersFilled(aVoid);
                }

                protected void onFlowersFilled(Void v) {
                    refreshListView();
                }
            }.execute();
        }
    }

    /**
     * Reads from a copy made under the lock, so the loop runs without holding it. The first entry
     * whose uid matches wins, and the person keeps no flower data if nothing matches.
     */
    private void applyFlowerData(ContactPersonInfo person) {
        List<FriendFlowerData> list;
        synchronized (flowerDataList) {
            list = new ArrayList<FriendFlowerData>(flowerDataList);
        }
        for (FriendFlowerData data : list) {
            if (data != null && data.getUid().equals(person.getUid())) {
                person.setUserFlowerData(data.getCount());
                break;
            }
        }
    }

    protected void startValidatePerson(ContactPersonInfo personInfo, boolean isPresonIsFriend) {
        personListView.closeItem();
        ValidateFriendActivity.start(hostActivity,
                REQUEST_CODE_VALIDATE_CONTACT, personInfo.getUid(), !isPresonIsFriend);
    }

    /**
     * Flips topsign between 0 and 1 and moves the special-focus count on the dept row by one in
     * the same direction.
     */
    protected void togglePersonTop(ContactPersonInfo personInfo) {
        if (personInfo.getTopsign() == 0) {
            showSpecialFocusDept(getSpecialFocusCount() + 1);
            personInfo.setTopsign(1);
        } else {
            showSpecialFocusDept(getSpecialFocusCount() - 1);
            personInfo.setTopsign(0);
        }
        personListView.refreshList();
    }

    /**
     * Checked always goes with the "select all" label, and unchecked with "cancel all";
     * onSelectAllClicked depends on this pairing.
     */
    private void setSelectAll(boolean isSelectAll) {
        if (isSelectAll) {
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

    /**
     * Builds new objects holding only uid, puid, name and pic. Every other field in the result
     * keeps the value set by the no-argument constructor.
     */
    private ArrayList<ContactPersonInfo> copySelectedPersons() {
        ArrayList<ContactPersonInfo> selectedPersons2 = new ArrayList<ContactPersonInfo>();
        for (ContactPersonInfo person : selectedPersons) {
            ContactPersonInfo person2 = new ContactPersonInfo();
            person2.setUid(person.getUid());
            person2.setPuid(person.getPuid());
            person2.setName(person.getName());
            person2.setPic(person.getPic());
            selectedPersons2.add(person2);
        }
        return selectedPersons2;
    }

    /**
     * Sort 1 turns on letter grouping and only refreshes descriptions and the list, without
     * calling the comparator. Every other sort turns grouping off and orders the list in place.
     */
    protected void sortPersonList(List<ContactPersonInfo> list) {
        if (sortType == 1) {
            personListView.setGroupByLetter(true);
            if(list != null){
                setShowDescs(list);
                personListView.setListPerson(list);
            }
        } else {
            if (list == null) {
                return;
            }
            personListView.setGroupByLetter(false);
            Comparator<ContactPersonInfo> cmp = new Comparator<ContactPersonInfo>() {
                @Override
                public int compare(ContactPersonInfo lhs, ContactPersonInfo rhs) {
                    return compareByMode(lhs, rhs);
                }

                public int compareByMode(ContactPersonInfo lhs, ContactPersonInfo rhs) {

                    // Sort 0: a larger insert time comes first, and equal times compare as 0.
                    if (sortType == 0) {
                        if (lhs.getInsertTime() == rhs.getInsertTime()) return 0;
                        return (lhs.getInsertTime() >= rhs.getInsertTime()) ? -1 : 1;
                    } else {
                        // For flower sorts, people without flower data go after those with it, and
                        // two such people compare equal.
                        UserFlowerData flowerData1 = lhs.getUserFlowerData();
                        UserFlowerData flowerData2 = rhs.getUserFlowerData();
                        if (flowerData1 == null) {
                            if (flowerData2 == null) {
                                return 0;
                            }
                            return 1;
                        } else if (flowerData2 == null) {
                            return -1;
                        }
                        if (sortType == 2) {
                            // Descending by subtraction: pv 30 against 10 gives 10 - 30 = -20, so
                            // the 30 comes first. Read duration works the same way under sort 3.
                            return flowerData2.getPv() - flowerData1.getPv();
                        } else if (sortType == 3) {
                            return flowerData2.getReadDuration() - flowerData1.getReadDuration();
                        }
                        return 0;
                    }
                }

            };
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            Collections.sort(list, cmp);
            setShowDescs(list);
            personListView.setListPerson(list);
            // Dept row visibility here follows the field personList, not the list that was just
            // sorted.
            if (personList.isEmpty()) {
                deptItemView.setVisibility(View.GONE);
            } else {
                deptItemView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Ranks start at 1, in the order the list is in after sorting.
     */
    private void setShowDescs(List<ContactPersonInfo> list) {
        for (int i = 0; i < list.size(); i++) {
            ContactPersonInfo person = list.get(i);
            setPersonDesc(i + 1, person);
        }
    }

    /**
     * Sorts 0 and 1 clear the description. Sort 2 gives e.g. "第3名，" + the contacts label + pv.
     * Sort 3 appends the formatted read duration. Missing flower data shows 0.
     */
    private void setPersonDesc(int rank, ContactPersonInfo person) {
        if (sortType == 0 ||
                sortType == 1) {
            person.setShowDesc(null);
        } else {
            String desc = String.format("第%d名，", rank);

            UserFlowerData flowerData = person.getUserFlowerData();
            if (sortType == 2) {
                desc = desc + getString(R.string.message_contacts);
                desc = desc + (flowerData == null ? 0 : flowerData.getPv());
            } else if (sortType == 3) {
                desc = desc + "阅读时长：";
                desc = desc + (flowerData == null ? 0 : formatReadDuration(flowerData.getReadDuration()));
            }

            person.setShowDesc(desc);
        }
    }

    /**
     * Minutes become hours and minutes: 125 gives "2小时5分钟", 120 gives "2小时", 45 gives "45分钟", and
     * 0 gives "0分钟".
     */
    private String formatReadDuration(int min) {
        int h = min / 60;
        int m = min % 60;
        String duration;
        if (h > 0) {
            duration = h + "小时";
            if (m > 0) {
                duration = duration + m + "分钟";
            }
        } else {
            duration = m + "分钟";
        }
        return duration;
    }

    @Override
    public void search(String keyword) {
        super.search(keyword);
        if (!TextUtils.isEmpty(keyword)) {
            filterPersons();
            searchMode = true;
        }
    }


    @Override
    public void doSearch() {
        super.doSearch();
        finishWithSelection();
    }

    @Override
    public void onDestroy() {
        // Releases the person data loader before the base teardown.
        personDataLoader.release();
        super.onDestroy();
    }

    @Override
    public void onPersonInvite(ContactPersonInfo personInfo) {
    }

    public void onSearchTextChanged(String query) {

    }

    @Override
    public void onPersonSettingClick(ContactPersonInfo personInfo) {
    }

    protected void onPersonListLoadedHook() {
    }

    /**
     * Loader callbacks for an add-member request. onCreateLoader records the id and builds a
     * MsgLoader from the request bundle. onLoadFinished destroys that loader and reports the
     * outcome.
     */
    private class AddMemberLoaderCallbacks implements
            LoaderManager.LoaderCallbacks<TMsg<String>> {
        private int loaderId;

        @Override
        public void onLoadFinished(Loader<TMsg<String>> loader,
                                   TMsg<String> data) {
            onAddMemberResult(loader, data);
        }

        @Override
        public Loader<TMsg<String>> onCreateLoader(int id, Bundle bundle) {
            loaderId = id;
            return new MsgLoader<String>(hostActivity,
                    bundle,
                    String.class, false);
        }

        /**
         * A result of 1 counts as success: it shows the server message or "添加成功", then finishes
         * the host with RESULT_OK. Any other value shows the error text, with a default only for
         * LOADER_ID_ADD_GROUP.
         */
        public void onAddMemberResult(Loader<TMsg<String>> loader, TMsg<String> result) {
            loaderManager.destroyLoader(loaderId);
            waitView.setVisibility(View.GONE);
            if (result.getResult() == 1) {
                String text = result.getMsg();
                if (TextUtils.isEmpty(text)) {
                    text = "添加成功";
                }
                ToastUtils2.showText(hostActivity, text);
                hostActivity.setResult(Activity.RESULT_OK);
                hostActivity.finish();
            } else {
                String text = result.getErrorMsg();
                if (StringUtils.isEmpty(text) && loaderId == LOADER_ID_ADD_GROUP) {
                    text = "抱歉，添加到分组失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.showText(hostActivity, text);
            }
        }

        @Override
        public void onLoaderReset(Loader<TMsg<String>> loader) {
        }
    }
}
