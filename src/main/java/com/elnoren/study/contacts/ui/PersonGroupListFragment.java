/*
 * Shows the user's person groups in a swipe list and lets the user browse, select or manage them.
 * Each onResume fills the shared personGroups list from ContactManager.getGroupList(). A server
 * sync started in onActivityCreated replaces those rows when its callback returns. Browse mode
 * opens a group's members on tap, offers edit and delete through adapter callbacks, opens the sort
 * page on long press and creates groups from the right button. Choice mode toggles checkboxes and
 * returns the picked groups to the host activity. Add-member mode returns the selectedItems it
 * received. Results from the screens it launches are passed on to the host activity, which then
 * finishes.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.ChildFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.widget.NoteMenuPopup;
import com.elnoren.study.contacts.widget.PersonGroupItemNewView;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.PullToRefreshListView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class PersonGroupListFragment extends ChildFragment implements View.OnClickListener,
        PersonGroupAdapter.OnPersonGroupActionListener {

    /**
     * Request code for the search screen; an OK result with data is copied into the host
     * activity's result and the host finishes.
     */
    public static final int REQUEST_SEARCH_MEMBER = 1;
    public static final int REQUEST_PICK_PERSON_GROUP = 2;
    /**
     * Request code for the create-group screen; an OK result refreshes the list and then opens the
     * contact selector.
     */
    public static final int REQUEST_MODIFY_GROUP = 4;//添加分组
    public static final int REQUEST_CHOOSE_MEMBERS = 3;
    /**
     * Request code used when a group tap launches the member list for source types CODE_6 or
     * CODE_4; an OK result finishes the host with an empty OK intent.
     */
    public static final int REQUEST_GROUP_DETAIL = 5;
    /**
     * Request code used for source types CODE_25, CODE_2 or CODE_12; the returned intent is
     * forwarded as the host's result.
     */
    public static final int REQUEST_SELECT_PERSON_GROUPS = 6;
    public static final int TYPE_ADD_MEMBER = 11;
    /**
     * Request code passed when launching ContactSelectFragment from openMemberSelector.
     */
    public static final int REQUEST_CHOOSE_PERSON_LIST = 1004;
    /**
     * 从普通分组界面进入的标志位
     */
    public static final String FROM_ADD_GROUP_MEMBER = "addGroupMember";

    public static int flagMask = 0b11111111110;
    private View rootView;

    /**
     * component
     */
    protected ViewGroup noListTipLayout;
    protected Button leftButton;
    protected Button rightButton;
    protected TextView titleView;
    private View waitView;
    private ImageView loadView;
    protected View searchBarView;
    protected TextView noDataTipView;
    protected SwipeListView groupListView;
    private CheckBox selectAllBox;

    /**
     * member variable
     */
    private Activity activity;
    /**
     * Read from CommonCodes.EXTRA_FROM; decides whether tapping a group starts the member list for
     * a result and with which request code.
     */
    protected int sourceType;
    /**
     * When this argument is non-empty, pull-to-refresh is enabled but no refresh listener is
     * attached.
     */
    private String keyword;
    /**
     * Selection mode: taps toggle checkboxes, the right button shows a done count and the
     * swipe-and-long-press management actions are off.
     */
    private boolean choiceModel;
    /**
     * Passed unchanged to the adapter constructor.
     */
    private int choiceModelFlag = 0;
    /**
     * Controls whether searchBarView is added as a list header while the list has rows.
     */
    private boolean showSearchHeader = false;
    private boolean isSearchEnabled = false;
    private int pageNumber = 1;
    private int pageIndex;
    private int pageCount;
    private boolean isRefreshing = false;
    private boolean isLoadingMore = false;
    private ContactManager personGroupManager;
    /**
     * The same list object is given to the adapter, so it is only cleared and refilled in place;
     * the adapter sees changes after notifyDataSetChanged.
     */
    private List<PersonGroup> personGroups;
    private PersonGroupAdapter adapter;
    /**
     * Taken from the arguments and passed on to the search screen or back to the caller. It is not
     * changed in this class.
     */
    private ArrayList<PersonGroup> selectedItems = new ArrayList<>();
    /**
     * Groups checked in choice mode; handed to the adapter and returned as "selectPersonGroups" on
     * confirm. Its size drives the done-button count.
     */
    private ArrayList<PersonGroup> selectedPersonGroups = new ArrayList<>();
    /**
     * Add-member mode: hides the right button, turns off sorting by long press and makes confirm
     * return selectedItems.
     */
    private boolean isAddMember = false;
    private String title = "";
    /**
     * Passed to the contact selector as "list_person".
     */
    private List<ContactPersonInfo> listPersons = new ArrayList<>();

    private ContactsDepartmentInfo department;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for toasts, intents and setting the host's result, including from async callbacks.
        this.activity = activity;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent so it can later be added to or removed from the list as a header
        // view.
        searchBarView = inflater.inflate(R.layout.search_bar_normal,null);
        // root view
        rootView = inflater.inflate(R.layout.fragment_person_group, null);
        // Binds every view before the fragment returns its root, so the later setup steps can use
        // the fields.
        bindViews(rootView);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments every mode flag keeps its default, giving plain browse mode.
        Bundle bundle = getArguments();
        if (bundle != null) {
            keyword = bundle.getString("kw");
            showSearchHeader = bundle.getBoolean("showSearchHeader", false);
            sourceType = bundle.getInt(CommonCodes.EXTRA_FROM, 0);
            choiceModel = bundle.getBoolean("choiceModel", false);
            choiceModelFlag = bundle.getInt("choiceModelFlag", 0);
            // Both lists are null when their keys are absent; updateDoneButton skips its work for
            // a null selectedPersonGroups.
            selectedPersonGroups = bundle.getParcelableArrayList("selectPersonGroups");
            selectedItems = bundle.getParcelableArrayList("selectedItems");
            isAddMember = bundle.getBoolean("isAddMember", false);
            title = bundle.getString("title");
        }
        // Swipe mode is set in every case except when choiceModel and isAddMember are both true.
        if (!choiceModel || !isAddMember) {
            groupListView.setSwipeMode(SwipeExpandableListView.SWIPE_MODE);
        }
        // Order matters: views and the done button are set up from the argument values read above,
        // and showRefreshing shows the refresh state before the adapter exists and the network
        // load begins.
        setupPullToRefresh();
        setupViews();
        updateDoneButton();
        groupListView.showRefreshing();

        // Shared manager used for the server sync and group deletion.
        personGroupManager = ContactManager.getInstance(activity);

        personGroups = new ArrayList<PersonGroup>();
        // Rows come from personGroups, which starts empty and is filled by onResume or the sync
        // callback.
        adapter = new PersonGroupAdapter(personGroups, activity, choiceModelFlag);
        adapter.setListener(this);
        adapter.setSelectionMode(choiceModel);
        // Passes the adopted selection so rows that were selected earlier can show as checked.
        adapter.setSelectedGroups(selectedPersonGroups);
        groupListView.setAdapter(adapter);

        checkNetworkAndLoad();
    }
    /**
     * check network connection. load data if network is available
     */
    private void checkNetworkAndLoad() {
        // check network
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            // Ends the refresh state started by showRefreshing so the spinner stops when there is
            // no network.
            groupListView.onRefreshComplete();
            ToastUtils2.showToast(activity, "亲，请检查你的网络连接…");
        } else {
            // reload
            loadPersonGroupsFromServer();
        }
    }
    /**
     * refresh data
     */
    private void loadPersonGroupsFromServer() {
        // check network
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            groupListView.onRefreshComplete();
            ToastUtils2.showToast(activity, "亲，请检查你的网络连接…");
        } else {
            // onPreExecute shows waitView. onPostExecute updates personGroups in place and then
            // tells the adapter.
            personGroupManager.syncGroups(new TaskCallback() {
                @Override
                public void onPreExecute() {
                    waitView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUpdateProgress(Object result) {

                }

                @Override
                public void onPostExecute(Object result) {
                    // The spinner is hidden and the refresh ended before the null check, so the UI
                    // resets even when no result arrives.
                    waitView.setVisibility(View.GONE);
                    // 刷新完成...
                    groupListView.onRefreshComplete();

                    if (result == null)
                        return;

                    // The sync result is cast to a list wrapper; a result value of 1 means
                    // success.
                    TDataList<PersonGroup> list = (TDataList<PersonGroup>) result;

                    // check returned status
                    if (list.getResult() == 1) {
                        // remove previous list firstly
                        if (list.getData() != null) {
                            // When getData() is null the current rows are left as they are.
                            List<PersonGroup> personGroupList = list.getData().getList();
                            personGroups.clear();
                            // An empty server list clears the rows, notifies the adapter and
                            // shows the tip layout.
                            if (!personGroupList.isEmpty()) {
                                personGroups.addAll(personGroupList);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.notifyDataSetChanged();
                                showNoData(true);
                            }
                        }
                    } else {
                        // A server message is shown if present; otherwise a fixed failure toast.
                        String errorMsg = list.getErrorMsg();
                        if (StringUtils.isEmpty(errorMsg))
                            errorMsg = "抱歉，获取分组列表失败~~(>_<)~~，请稍后再试";
                        ToastUtils2.showToast(activity, errorMsg);
                    }
                }
            });
        }
    }
    /**
     * setup pull-to-refresh listview
     */
    protected void setupPullToRefresh() {
        // The pull gesture is turned on before deciding whether it gets a listener.
        groupListView.enablePullToRefresh();
        if (TextUtils.isEmpty(keyword)) {
            groupListView.setOnRefreshListener(
                    new PullToRefreshListView.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            loadPersonGroupsFromServer();
                        }
                    });
        }
    }
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Both checks are needed because visibility may change before onActivityCreated has
        // created the adapter.
        if (groupListView != null && adapter != null)
            adapter.notifyDataSetChanged();
    }
    /**
     * setup components
     */
    protected void setupViews() {
        // An empty or missing "title" argument falls back to the default group-list string.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }else {
            titleView.setText(activity.getString(R.string.pcenter_message_my_Persongroup));
        }
        leftButton.setVisibility(View.VISIBLE);
        // Only browse mode gets the add-group icon; in choice mode updateDoneButton sets the
        // button's text instead.
        if (!choiceModel) {
            rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
        }
        if (isAddMember) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Clicks on views that are not PersonGroupItemNewView, such as the search header, are
        // ignored.
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NBSActionInstrumentation.onItemClickEnter(view, i, this);
                // The clicked group is taken from the row view rather than from the position, so
                // header offsets do not matter.
                if (view instanceof PersonGroupItemNewView) {
                    PersonGroupItemNewView personGroupItemView = (PersonGroupItemNewView) view;
                    PersonGroup person = personGroupItemView.getPersonInfo();
                    onPersonGroupClicked(person, personGroupItemView);
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        // Returns true in every case, so a long press is consumed even when the sort page does not
        // open.
        groupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!choiceModel && !isAddMember) {
                    openSortPage();
                }
                return true;
            }
        });
    }

    /**
     * In choice mode the row's checkbox and selectedPersonGroups are toggled together, with a
     * match found by id. Otherwise the group opens in MyFriendsFragment2.
     */
    private void onPersonGroupClicked(PersonGroup personGroup, PersonGroupItemNewView view) {
        if (choiceModel && !isAddMember) {
            if (view.cbSelect.isChecked()) {
                view.cbSelect.setChecked(false);
                // Removes only the first group whose id matches, then stops.
                for (int i = 0; i < selectedPersonGroups.size(); i++) {
                    PersonGroup person = selectedPersonGroups.get(i);
                    if (personGroup.getId() == person.getId()) {
                        selectedPersonGroups.remove(i);
                        break;
                    }
                }
            } else {
                view.cbSelect.setChecked(true);
                selectedPersonGroups.add(personGroup);
            }
            // Updates the done count after each toggle, for example from "(2)" to "(3)".
            updateDoneButton();
        } else {
            if (personGroup == null)
                return;

            // The fragment's own arguments bundle is reused and changed here. "personGroup" then
            // stays in it, which is why the search click removes that key.
            Bundle bundle = getArguments();
            if (bundle == null)
                bundle = new Bundle();
            bundle.putParcelable("personGroup", personGroup);
            bundle.putBoolean("isShowAll", false);
            // The source type picks the launch: CODE_6 or CODE_4 use REQUEST_GROUP_DETAIL,
            // CODE_25, CODE_2 or CODE_12 use REQUEST_SELECT_PERSON_GROUPS, and any other value
            // starts the fragment with no result.
            if (sourceType == CommonCodes.CODE_6
                    || sourceType == CommonCodes.CODE_4) {
                FragmentLauncher.startFragmentForResult(this, MyFriendsFragment2.class, bundle, REQUEST_GROUP_DETAIL);
            } else if (sourceType == CommonCodes.CODE_25
                    || sourceType == CommonCodes.CODE_2
                    || sourceType == CommonCodes.CODE_12) {
                FragmentLauncher.startFragmentForResult(this,
                        MyFriendsFragment2.class, bundle, REQUEST_SELECT_PERSON_GROUPS);
            } else {
                FragmentLauncher.startFragment(getContext(), MyFriendsFragment2.class, bundle);
            }
        }
    }

    private void openSortPage() {
        Bundle bundle = new Bundle();
        bundle.putInt("Sort_Key", 9);
        // Started without a result; changes it makes reach this list through the onResume refresh.
        FragmentLauncher.startFragment(getContext(), GroupSortFragment.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes edits from ModifyPersonGroupActivity, the sort page or
        // the member list show on return.
        refreshPersonGroupList();
    }
    /**
     * 刷新分组列表
     */
    private void refreshPersonGroupList() {
        // Reads the group list ContactManager holds, with no network call; the empty case shows
        // the tip and drops the search header.
        personGroups.clear();
        personGroups.addAll(ContactManager.getGroupList());
        adapter.notifyDataSetChanged();
        if (personGroups.isEmpty()){
            showNoData(true);
            if (showSearchHeader)
                groupListView.removeHeaderView(searchBarView);
        }
        else {
            showNoData(false);
            // addSearchHeader itself guards against adding the header twice.
            if (showSearchHeader)
                addSearchHeader();
        }
    }
    /**
     * view
     */
    private void addSearchHeader() {
        // Repeats the caller's check so the method is safe to call on its own.
        if (showSearchHeader) {
            // Header views come before the rows, so the first headerCount children are checked;
            // the search bar is also removed before adding in case it is scrolled off screen, so
            // it is never added twice.
            int headerCount = groupListView.getHeaderViewsCount();
            for (int i = 0; i < headerCount; i++) {
                View view = groupListView.getChildAt(i);
                if (searchBarView.equals(view)) {
                    return;
                }
            }
            groupListView.removeHeaderView(searchBarView);
            groupListView.addHeaderView(searchBarView);
            // The search bar's clicks go to onClick, which opens the member search.
            searchBarView.setOnClickListener(this);
        }
    }

    private void updateSelectAll(boolean b) {
        if (b) {
            selectAllBox.setChecked(true);
            selectAllBox.setText("全选");
        } else {
            selectAllBox.setChecked(false);
            selectAllBox.setText("取消全选");
        }
    }
    /**
     * view element binding
     */
    private void bindViews(View rootView) {
        noListTipLayout = (ViewGroup) rootView.findViewById(R.id.vg_no_list_tip);
        noDataTipView = (TextView) rootView.findViewById(R.id.tv_no_data_tip);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.btnAllSel);
        groupListView = (SwipeListView) rootView.findViewById(R.id.listView);
        waitView = rootView.findViewById(R.id.pbWait);
        loadView = (ImageView) rootView.findViewById(R.id.ivLoad);
        // loadView is hidden and given this click listener; onClick has no branch for its id.
        loadView.setOnClickListener(this);
        // waitView is hidden until an async call's onPreExecute shows it.
        waitView.setVisibility(View.GONE);
        loadView.setVisibility(View.GONE);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setVisibility(View.VISIBLE);
    }
    /**
     * on click listener
     * @param view
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view, this);
        // Dispatches by view id; the search bar is matched by identity because it has no id check
        // of its own.
        if (view.getId() == R.id.btnLeft) { // back click
            // close the activity
            activity.onBackPressed();
        } else if (view.getId() == R.id.btnRight) { // menu button click
            // The right button creates a group in browse mode and confirms the selection in either
            // selection mode.
            if (!choiceModel && !isAddMember) {
                openModifyGroup();
            } else {
                confirmSelection();
            }
        } else if (view.getId() != R.id.ivLoad && view == searchBarView) {
            // start search page
            Intent intent = new Intent(activity, SearchPersonGroupMemberActivity.class);
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // Removes the group that onPersonGroupClicked may have left in the shared arguments,
            // so the search with "isShowAll" true is not tied to that group.
            if (bundle.containsKey("personGroup"))
                bundle.remove("personGroup");
            bundle.putBoolean("isShowAll", true);
            // In add-member mode the search also gets the current selectedItems and choice mode;
            // both branches use REQUEST_SEARCH_MEMBER. These keys are written into the fragment's
            // arguments as well.
            if (isAddMember) {
                bundle.putParcelableArrayList("selectedItems", selectedItems);
                bundle.putBoolean("choiceModel", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
            } else {
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * 确认选择结果
     */
    private void confirmSelection() {
        // isAddMember is checked first, so when both flags are set the caller gets selectedItems,
        // not the selected groups. With neither flag set nothing happens, but onClick only calls
        // this in a selection mode.
        if (isAddMember) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectedItems", selectedItems);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (choiceModel) {
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("selectPersonGroups", selectedPersonGroups);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
    /**
     * no data
     */
    protected void showNoData(boolean b) {
        // Toggles only the tip layout; the list view stays visible.
        noListTipLayout.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Child results are passed up the chain: this fragment sets the host activity's result and
        // finishes it.
        if (requestCode == REQUEST_GROUP_DETAIL) {
            if (resultCode == Activity.RESULT_OK) {
                activity.setResult(Activity.RESULT_OK, new Intent());
                activity.finish();
            }
        } else if (requestCode == REQUEST_SELECT_PERSON_GROUPS) {
            // A cancelled result or null data leaves this screen open.
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            }
        } else if (requestCode == REQUEST_MODIFY_GROUP) {
            if (resultCode == Activity.RESULT_OK) {
                // The list is refreshed from ContactManager before the contact selector opens for
                // adding members.
                refreshPersonGroupList();
                // 进入通讯录选择成员
                onMemberAddResult();
            }
        }
        // Called after the branches, so the superclass sees every result, including ones handled
        // here.
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 添加成员
     */
    private void onMemberAddResult() {

        openMemberSelector();

    }
    /**
     * 打开联系人选择器
     */
    protected void openMemberSelector() {
        // start select member

        Bundle bundle = new Bundle();

        // A fresh bundle is used, so none of this fragment's own arguments are passed to the
        // selector.
        bundle.putBoolean("showDeptList", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.remove("dept");
        bundle.putInt(CommonCodes.EXTRA_FROM3, CommonCodes.CODE_20);
        bundle.putInt("newTeamDept", 2);
        bundle.putString("pid", "");

        // 标识添加到普通分组
        bundle.putString("from", FROM_ADD_GROUP_MEMBER);

        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.CODE_7);
        bundle.putBoolean("onlyChoicePerson", true);

        // The selector starts with an empty selectedItems list.
        bundle.putParcelableArrayList("selectedItems", new ArrayList<>());

        // Passes the first group in the current list, if any; with an empty list no "personGroup"
        // key is set.
        if (personGroups != null && personGroups.size() > 0) {
            bundle.putParcelable("personGroup", personGroups.get(0));
        }
        bundle.putInt("falg", 101);
        bundle.putParcelableArrayList("list_person", (ArrayList) listPersons);
        // An empty list is stored in SelectedAttentionCache before launch.
        SelectedAttentionCache.saveSelectedItems(new ArrayList<ContactPersonInfo>());
        FragmentLauncher.startFragmentForResult(this, ContactSelectFragment.class, bundle, REQUEST_CHOOSE_PERSON_LIST);
    }


    private void onMenuButtonClicked(View view) {
        if (groupListView != null && groupListView.hasOpenedItem()) {
            groupListView.closeOpenedItems();
        }

        showPopupMenu(view);
    }
    /**
     * popup menu
     *
     * @param view
     */
    private void showPopupMenu(View view) {
        NoteMenuPopup noteMenuPopup = new NoteMenuPopup();
        final PopupWindow popupWindow = noteMenuPopup.createPopup(activity);
        noteMenuPopup.setListener(new NoteMenuPopup.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int itemId) {
                if (itemId == R.string.myfriend_createGroup) {
                    popupWindow.dismiss();
                    openModifyGroup();
                } else if (itemId == R.string.common_batch_edit) {
                    popupWindow.dismiss();
                    openSortPage();
                }
            }
        });
        popupWindow.showAsDropDown(view);
        DialogManager.getInstance().register(popupWindow);
    }
    /**
     * to modify 'create group' page
     */
    private void openModifyGroup() {
        // Started without extras, unlike onGroupEditClick, which passes the group to edit.
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        startActivityForResult(intent, REQUEST_MODIFY_GROUP);
    }

    /**
     * 选中删除群组
     *
     * @param group
     */
    @Override
    public void onGroupSelected(final PersonGroup group) {
        // Despite its name this adapter callback deletes the group; the swiped row is closed first
        // and the id is sent as a string.
        groupListView.closeOpenedItems();
        personGroupManager.confirmDeleteGroup(activity, group.getId() + "", null, new TaskCallback() {
            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUpdateProgress(Object result) {

            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                // 刷新完成...
                groupListView.onRefreshComplete();

                if (result == null)
                    return;

                // The delete result is cast to TData; a result value of 1 means the server deleted
                // the group.
                TData data = (TData) result;

                // check returned status
                if (data.getResult() == 1) {
                    // Removes the same group object the adapter reported and redraws; the tip
                    // appears when the last group goes.
                    personGroups.remove(group);
                    adapter.notifyDataSetChanged();
                    if (personGroups.isEmpty()) {
                        showNoData(true);
                        if (showSearchHeader)
                            groupListView.removeHeaderView(searchBarView);
                    }
                } else {
                    // A server message is shown if present; otherwise a fixed delete-failure
                    // toast.
                    String errorMsg = data.getErrorMsg();
                    if (StringUtils.isEmpty(errorMsg))
                        errorMsg = "抱歉，删除分组失败~~(>_<)~~，请稍后再试";
                    ToastUtils2.showToast(activity, errorMsg);
                }
            }
        });
    }

    /**
     * 编辑分组事件
     *
     * @param mPersonGroup
     */
    @Override
    public void onGroupEditClick(PersonGroup mPersonGroup) {
        groupListView.closeOpenedItems();
        // Started without a result; onResume reloads the list after the edit screen closes.
        Intent intent = new Intent(activity, ModifyPersonGroupActivity.class);
        intent.putExtra("personGroup", mPersonGroup);
        startActivity(intent);
    }
    /**
     * 打开排序界面事件
     *
     * @param mPersonGroup
     */
    @Override
    public void onGroupMoreClick(PersonGroup mPersonGroup) {
        // The open swipe row is closed before the sort page starts.
        groupListView.closeOpenedItems();
        openSortPage();
    }
    /**
     * In choice mode the done button stays clickable even with nothing selected; in add-member
     * mode it greys out and stops responding at zero. For example, three selected groups show the done
     * label followed by "(3)".
     */
    private void updateDoneButton() {
        // Does nothing when the "selectPersonGroups" argument was missing and the list is null.
        if (selectedPersonGroups != null) {
            int count = selectedPersonGroups.size();
            // choiceModel is checked first, so add-member styling applies only when choice mode is
            // off.
            if (choiceModel) {
                // For example, with three groups selected the label is the done string followed by
                // "(3)"; with none it is the done string alone.
                String title = getString(R.string.comment_done) + "(" + count + ")";
                if (count == 0) {
                    title = getString(R.string.comment_done);
                }
                rightButton.setText(title);
                rightButton.setClickable(true);
                rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
            } else if (isAddMember) {
                if (count == 0) {
                    rightButton.setText(getString(R.string.comment_done));
                    rightButton.setClickable(false);
                    rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_gray));
                } else {
                    String title = getString(R.string.comment_done) + "(" + count + ")";
                    rightButton.setText(title);
                    rightButton.setClickable(true);
                    rightButton.setTextColor(ContextCompat.getColor(activity, R.color.normal_blue));
                }
            }
        }
    }
}
