/*
 * Lets the user build a selection of people, departments and groups to add as members by opening
 * one of several pickers, each seeded with the current selection. A picker's result comes back
 * through onActivityResult and replaces the matching selection list. When the person extra is
 * absent, the list is read from SelectedAttentionCache instead. refreshSelectedMembers then
 * rebuilds the adapter's ChooseMember rows, updates the submit button's count and calls the
 * onSelectionChanged hook. Subclasses react through empty protected hooks for typed contacts,
 * selection changes and the contact field.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.mobile.search.widget.SearchBar;
import com.elnoren.study.contacts.ChooseMember;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.gartetor.util.StringUtil;
import com.gartetor.util.ToastUtil;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddMemberFragment extends BaseFragment {
    /**
     * Host activity captured in onAttach. Every inflater, intent, toast and keyboard call below
     * goes through it, so none of them may run before attach.
     */
    protected Activity activity;
    /**
     * Holds the layout's parentView child, not the inflated root that onCreateView returns.
     */
    protected View rootView;
    private ChooseMemberAdapter memberAdapter;
    /**
     * Public request code for the contact-picker flow started from the group-chat button.
     * onActivityResult decodes that result through the same picker rather than from intent extras.
     */
    public final static int REQUEST_CHOOSE_PERSON = 7;
    private Button leftButton;
    private TextView titleView;
    private Button rightButton;
    private SwipeListView listView;

    private View loadingView;
    private Button addFromOrganizationButton;
    private Button addFromMyOrganizationButton;
    private Button addFromMyFriendsButton;
    private Button addFromGroupButton;
    private Button addFromPersonGroupButton;
    private Button addFromMyAttentionButton;
    private Button addFromAttentionMyButton;
    private Button addFromAttentionGroupChatButton;
    /**
     * Free-text contact field in the button header. Subclasses receive it once through
     * onContactEditReady and can reset it with clearContactInput.
     */
    protected EditText contactEdit;
    private Button addFromContactButton;

    private View searchBarView;

    private String title;
    /**
     * Read from arguments. The organization pickers get onlyChoicePerson as its negation, so
     * departments are allowed only when this is true.
     */
    private boolean chooseDepartment;
    /**
     * Read from arguments. The group picker gets onlyChoicePerson as its negation, so groups are
     * allowed only when this is true.
     */
    private boolean chooseGroup;

    /**
     * Creates the fragment with the given arguments, which onCreateView reads without a null
     * check. The fragment must therefore be built through here or otherwise given arguments.
     */
    public static AddMemberFragment newInstance(Bundle args) {
        AddMemberFragment f = new AddMemberFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = getActivity();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // Missing keys fall back: title to the new-member string resource, both flags to false.
        // Example: a bundle holding only chooseGroup=true gives the default title,
        // chooseDepartment false and chooseGroup true.
        title = bundle.getString("title", getString(R.string.pcenter_notes_group_new_member));
        chooseDepartment = bundle.getBoolean("chooseDepartment");
        chooseGroup = bundle.getBoolean("chooseGroup");
        // The title must already be read at this point, because initViews writes it into the
        // toolbar.
        View rootView = inflater.inflate(R.layout.fragment_add_member, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Order matters here. The toolbar and listView are found first because both header methods add
     * to listView. The search header is added before the button header so it sits on top.
     * initHeaderViews sets the adapter last, after both headers exist.
     */
    private void initViews(View rootView) {
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(new ToolbarClickListener());
        titleView = (TextView) rootView.findViewById(R.id.tvTitle);
        titleView.setText(title);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setTextColor(Color.parseColor("#0099FF"));
        rightButton.setOnClickListener(new ToolbarClickListener());
        listView = (SwipeListView) rootView.findViewById(R.id.lvMember);
        // Pull-to-refresh is turned off, since the list shows only the locally held selection.
        listView.setPullRefreshEnabled(false);
        listView.setSwipeMode(SwipeListView.SWIPE_MODE_DEFAULT);
        loadingView = rootView.findViewById(R.id.viewLoading);
        this.rootView = rootView.findViewById(R.id.parentView);

        addSearchHeader();
        initHeaderViews();
    }

    /**
     * These lists are the source of truth for the selection; selectedMembers is only the adapter's
     * list and is rebuilt from them on every change.
     */
    private List<ContactPersonInfo> selectedPersons = new ArrayList<>();
    private List<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();
    private List<Group> selectedGroups = new ArrayList<>();
    private List<ChooseMember> selectedMembers = new ArrayList<>();
    /**
     * Request codes for the launch paths. REQUEST_SELECT_MEMBERS is shared by the followers list
     * and the personal-group list, so both are handled by one branch of onActivityResult.
     */
    private static final int REQUEST_SELECT_MEMBERS = 0xFFE2;

    private static final int REQUEST_SELECT_ORGANIZATION = 0xFFE3;
    private static final int REQUEST_SELECT_GROUP = 0xFFE4;
    private static final int REQUEST_SELECT_MY_ORGANIZATION = 0xFFE5;
    private static final int REQUEST_SEARCH_PERSON = 0xFFE6;
    private static final int REQUEST_SELECT_ATTENTION = 0xFFE7;

    /**
     * Inflates the search bar as the first list header. Tapping anywhere on it opens
     * AllPersonSearchActivity in choice mode, and its result replaces the selected persons in the
     * REQUEST_SEARCH_PERSON branch.
     */
    private void addSearchHeader() {
        searchBarView = LayoutInflater.from(activity).inflate(R.layout.search_bar_normal, null);
        searchBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instrumentation enter and exit bracket the handler body, so any early return
                // added here must still reach onClickEventExit.
                NBSActionInstrumentation.onClickEventEnter(v, this);
                Intent intent = new Intent(activity, AllPersonSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean("showContacts", true);
                bundle.putBoolean("choiceModel", true);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_SEARCH_PERSON);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        SearchBar searchBar = (SearchBar) searchBarView.findViewById(R.id.searchBar);
        searchBar.setSearchText(getString(R.string.elnoren_finding_hint));
        listView.addHeaderView(searchBarView);

    }

    /**
     * Inflates the header of source buttons and the contact field and wires each button to a
     * ToolbarClickListener. It then attaches the adapter over selectedMembers, where
     * swipe-deleting a row calls removeMember.
     */
    private void initHeaderViews() {
        View headerView = LayoutInflater.from(activity).inflate(R.layout.view_add_member_header, null);
        addFromOrganizationButton = (Button) headerView.findViewById(R.id.btnAddFromOrganization);
        addFromOrganizationButton.setOnClickListener(new ToolbarClickListener());
        addFromMyOrganizationButton = (Button) headerView.findViewById(R.id.btnAddFromMyOrganization);
        addFromMyOrganizationButton.setOnClickListener(new ToolbarClickListener());
        addFromMyFriendsButton = (Button) headerView.findViewById(R.id.btnAddFromMyFriends);
        addFromMyFriendsButton.setOnClickListener(new ToolbarClickListener());
        addFromGroupButton = (Button) headerView.findViewById(R.id.btnAddFromGroup);
        addFromGroupButton.setOnClickListener(new ToolbarClickListener());
        addFromPersonGroupButton = (Button) headerView.findViewById(R.id.btnAddFromPersonGroup);
        addFromPersonGroupButton.setOnClickListener(new ToolbarClickListener());
        addFromMyAttentionButton = (Button) headerView.findViewById(R.id.btnAddFromMyAttention);
        addFromMyAttentionButton.setOnClickListener(new ToolbarClickListener());
        addFromAttentionMyButton = (Button) headerView.findViewById(R.id.btnAddFromAttentionMy);
        addFromAttentionMyButton.setOnClickListener(new ToolbarClickListener());
        addFromAttentionGroupChatButton = (Button) headerView.findViewById(R.id.btnAddFromAttentionGropChat);
        addFromAttentionGroupChatButton.setOnClickListener(new ToolbarClickListener());
        contactEdit = (EditText) headerView.findViewById(R.id.etContact);
        // The subclass hook runs as soon as the field is found, before the header is added to the
        // list.
        onContactEditReady(contactEdit);
        addFromContactButton = (Button) headerView.findViewById(R.id.btnAddFromContact);
        addFromContactButton.setOnClickListener(new ToolbarClickListener());
        listView.addHeaderView(headerView);

        // The adapter is handed selectedMembers itself, which is why refreshSelectedMembers
        // refills that list in place and then notifies.
        memberAdapter = new ChooseMemberAdapter(activity, selectedMembers);
        memberAdapter.setOnMemberDeleteListener(new ChooseMemberAdapter.OnMemberDeleteListener() {
            @Override
            public void onMemberDelete(ChooseMember member) {
                removeMember(member);
            }
        });
        listView.setAdapter(memberAdapter);

    }

    /**
     * Shows the submit button only when something is selected and appends the count to its label.
     * Two departments and one person give a count of 3 and a visible button, while an empty
     * selection hides it.
     */
    private void updateSubmitButton() {
        int size = selectedMembers.size();
        if (size == 0) {
            rightButton.setText("提交");
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText("提交(" + size + ")");
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lets subclasses reset the free-text field and drop the keyboard in one call.
     */
    protected void clearContactInput() {
        contactEdit.setText("");
        hideKeyboard(contactEdit);
    }

    /**
     * Loading overlay toggles meant for subclasses; nothing in this class calls them.
     */
    protected void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * One stateless listener class serves every toolbar and header button by dispatching on the
     * view id, so a new instance per button behaves the same as a shared one.
     */
    @NBSInstrumented
    private class ToolbarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v,this);
            if (v.getId() == R.id.btnLeft) {
                // Back cancels the whole host activity and drops the selection without calling
                // onSelectionChanged.
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
            } else if (v.getId() == R.id.btnAddFromOrganization) {
                addFromOrganization();
            } else if (v.getId() == R.id.btnAddFromMyOrganization) {
                addFromMyOrganization();
            } else if (v.getId() == R.id.btnAddFromMyFriends) {
                addFromMyFriends();
            } else if (v.getId() == R.id.btnAddFromGroup) {
                addFromGroup();
            } else if (v.getId() == R.id.btnAddFromContact) {
                addContactByInput();
            } else if (v.getId() == R.id.btnRight) {
                // Submit hands the adapter's current list to the hook. Nothing here finishes the
                // activity, so what submitting does is up to the subclass.
                onSelectionChanged(selectedMembers);
            } else if (v.getId() == R.id.btnAddFromPersonGroup) {
                addFromPersonGroup();
            } else if (v.getId() == R.id.btnAddFromMyAttention) {
                addFromMyAttention();
            } else if (v.getId() == R.id.btnAddFromAttentionMy) {
                addFromAttentionMy();
            } else if (v.getId() == R.id.btnAddFromAttentionGropChat) {
                addFromAttentionGroupChat();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Starts the registered contact picker in person-only choice mode for group chats. It builds
     * on the host activity's own intent extras, so keys the activity was launched with also reach
     * the picker, with these three added or overwritten.
     */
    private void addFromAttentionGroupChat() {
        hideKeyboard(contactEdit);
        Bundle args = activity.getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_ATTENTION_GROUP_CHAT);  //群聊
        args.putBoolean("choiceModel", true);
        args.putBoolean("onlyChoicePerson", true);  //只选人
        // The result returns under REQUEST_CHOOSE_PERSON and is read through this same picker's
        // getSelectedPersons.
        CallbackRegistry.getContactPicker().startForResult(activity, this, args, REQUEST_CHOOSE_PERSON);
    }

    /**
     * Opens ContactsListFragment with isfollower 0 and the current persons as preselection. The
     * result arrives under the shared REQUEST_SELECT_MEMBERS code.
     */
    private void addFromAttentionMy() {
        hideKeyboard(contactEdit);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        // A new list is filled so the bundle holds its own list rather than selectedPersons
        // itself.
        list.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", list);
        bundle.putInt("isfollower", 0);
        FragmentLauncher.startFragmentForResult(this, ContactsListFragment.class, bundle, REQUEST_SELECT_MEMBERS);
        MobclickAgent.onEvent(activity, "getIntoContacts");  //友盟
    }

    /**
     * Same launch as addFromAttentionMy but with isfollower 1, MyFriendsFragment and
     * REQUEST_SELECT_ATTENTION. The result for that code is read only from SelectedAttentionCache.
     */
    private void addFromMyAttention() {   //添加我的关注
        hideKeyboard(contactEdit);
        Bundle bundle = new Bundle();
        bundle.putBoolean("choiceModel", true);
        ArrayList<ContactPersonInfo> list = new ArrayList<>();
        list.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", list);
        bundle.putInt("isfollower", 1);
        FragmentLauncher.startFragmentForResult(this, MyFriendsFragment.class, bundle, REQUEST_SELECT_ATTENTION);
        MobclickAgent.onEvent(activity, "getIntoContacts");  //友盟
    }

    /**
     * Rebuilds the adapter rows from the three source lists in a fixed order: departments, then
     * groups, then persons, each wrapped in a ChooseMember tagged with its type ordinal. With one
     * department, no groups and two persons, the rows are [department, person, person], the submit
     * label shows 3, and onSelectionChanged gets a three-item list.
     */
    private void refreshSelectedMembers() {
        List<ChooseMember> members = new ArrayList<>();
        for (ContactsDepartmentInfo info : selectedDepartments) {
            ChooseMember member = new ChooseMember();
            member.setDepartment(info);
            member.setMemberType(ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal());
            members.add(member);
        }
        for (Group group : selectedGroups) {
            ChooseMember member = new ChooseMember();
            member.setGroup(group);
            member.setMemberType(ChooseMember.MEMBER_TYPE.GROUP.ordinal());
            members.add(member);
        }
        for (ContactPersonInfo personInfo : selectedPersons) {
            ChooseMember member = new ChooseMember();
            member.setPersonal(personInfo);
            member.setMemberType(ChooseMember.MEMBER_TYPE.PERSONAL.ordinal());
            members.add(member);
        }
        // Copies the rebuilt entries into the adapter's list, then sends a fresh list to subclasses.
        selectedMembers.clear();
        selectedMembers.addAll(members);
        memberAdapter.notifyDataSetChanged();
        updateSubmitButton();
        // The hook gets the local members list rather than selectedMembers, so a list a subclass
        // keeps is not changed by later in-place refills.
        onSelectionChanged(members);
    }


    /**
     * Removes the swiped entry from its source list, matching by uid for persons and by id for
     * departments and groups, and deletes only the first match. An entry whose type matches none
     * of the three still triggers a rebuild with nothing removed.
     */
    private void removeMember(ChooseMember member) {
        // Any opened swipe row is closed before the data changes underneath it.
        listView.closeOpenedItems();
        if (member.getMemberType() == ChooseMember.MEMBER_TYPE.PERSONAL.ordinal()) {
            ContactPersonInfo personInfo = member.getPersonal();
            for (int i = 0; i < selectedPersons.size(); i++) {
                if (StringUtil.isEqual(selectedPersons.get(i).getUid(), personInfo.getUid())) {
                    selectedPersons.remove(i);
                    break;
                }
            }
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.DEPARTMENT.ordinal()) {
            ContactsDepartmentInfo info = member.getDepartment();
            for (int i = 0; i < selectedDepartments.size(); i++) {
                if (StringUtil.isEqual(selectedDepartments.get(i).getId(),
                        info.getId())) {
                    selectedDepartments.remove(i);
                    break;
                }
            }
        } else if (member.getMemberType() == ChooseMember.MEMBER_TYPE.GROUP.ordinal()) {
            Group group = member.getGroup();
            for (int i = 0; i < selectedGroups.size(); i++) {
                if (StringUtil.isEqual(selectedGroups.get(i).getId(), group.getId())) {
                    selectedGroups.remove(i);
                    break;
                }
            }
        }
        // The rebuild also notifies the adapter, updates the submit button and calls
        // onSelectionChanged.
        refreshSelectedMembers();
    }

    /**
     * Opens AddGroupMemberActivity over the whole organization with current persons and
     * departments preselected. onlyChoicePerson goes on the intent as the negation of
     * chooseDepartment, so with chooseDepartment false the picker is asked for people only.
     */
    private void addFromOrganization() {
        hideKeyboard(contactEdit);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        list.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", list);
        ArrayList<ContactsDepartmentInfo> listDepartment = new ArrayList<ContactsDepartmentInfo>();
        listDepartment.addAll(selectedDepartments);
        bundle.putParcelableArrayList("selectedDeptItems", listDepartment);
        bundle.putBoolean("selUserInDept", true);
        bundle.putBoolean("choiceModel", true);
        intent.putExtra("onlyChoicePerson", !chooseDepartment);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_ORGANIZATION);
    }

    /**
     * Same as addFromOrganization, but tagged FROM_MY_ORGANIZATION in the extras and answered
     * under REQUEST_SELECT_MY_ORGANIZATION.
     */
    private void addFromMyOrganization() {
        hideKeyboard(contactEdit);
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, AddGroupMemberActivity.class);
        ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        list.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", list);
        ArrayList<ContactsDepartmentInfo> listDepartment = new ArrayList<ContactsDepartmentInfo>();
        listDepartment.addAll(selectedDepartments);
        bundle.putParcelableArrayList("selectedDeptItems", listDepartment);
        bundle.putInt(CommonCodes.EXTRA_FROM_TYPE,CommonCodes.FROM_MY_ORGANIZATION);
        bundle.putBoolean("selUserInDept", true);
        bundle.putBoolean("choiceModel", true);
        intent.putExtra("onlyChoicePerson",!chooseDepartment);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_SELECT_MY_ORGANIZATION);
    }

    private void addFromMyFriends() {
        hideKeyboard(contactEdit);
    }

    /**
     * Opens PersonGroupListFragment with the current persons preselected and the add-member and
     * search-header flags set. Its result shares the REQUEST_SELECT_MEMBERS branch.
     */
    private void addFromPersonGroup() {//个人群
        hideKeyboard(contactEdit);
        Bundle bundle = new Bundle();
        ArrayList<ContactPersonInfo> list = new ArrayList<ContactPersonInfo>();
        list.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", list);
        bundle.putBoolean("isAddMember", true);
        bundle.putBoolean("showSearchHeader", true);
        bundle.putInt(CommonCodes.EXTRA_FROM, CommonCodes.FROM_PERSON_GROUP);
        FragmentLauncher.startFragmentForResult(this, PersonGroupListFragment.class, bundle, REQUEST_SELECT_MEMBERS);
        MobclickAgent.onEvent(activity, "getIntoContacts");  //友盟
    }

    /**
     * Starts the registered activity starter with current persons and groups as preselection.
     * onlyChoicePerson is the negation of chooseGroup, so it is true unless chooseGroup was set.
     */
    private void addFromGroup() {//群组
        Bundle bundle = new Bundle();
        ArrayList<ContactPersonInfo> personInfos = new ArrayList<>();
        personInfos.addAll(selectedPersons);
        bundle.putParcelableArrayList("selectedItems", personInfos);
        ArrayList<Group> groups = new ArrayList<>();
        groups.addAll(selectedGroups);
        bundle.putParcelableArrayList("selectedGroupItems",groups);
        bundle.putBoolean("onlyChoicePerson",!chooseGroup);
        CallbackRegistry.getActivityStarter().startForResult(activity,this,bundle,REQUEST_SELECT_GROUP);
    }

    /**
     * Appends one person at the end of the person list and rebuilds, so the new row shows after
     * all departments and groups.
     */
    protected void addPerson(ContactPersonInfo personHistoryInfo) {
        selectedPersons.add(personHistoryInfo);
        refreshSelectedMembers();
    }

    /**
     * Trims the typed contact and rejects an empty value with a toast. Otherwise it passes the
     * text to onContactAdded with an empty type and leaves the field as is.
     */
    private void addContactByInput() {
        String contact = contactEdit.getText().toString().trim();
        if (StringUtil.isEmpty(contact)) {
            ToastUtil.showText(activity, "联系方式不能为空");
            return;
        }
        onContactAdded("", contact);
    }

    /**
     * Each branch replaces, rather than merges, the matching selection lists with what the picker
     * returned. A non-OK result code or null data leaves the selection untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_MEMBERS && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // When the extra is absent, the list is read from SelectedAttentionCache. The
                // selection is kept only if both give null.
                ArrayList<ContactPersonInfo> resultList = data.getParcelableArrayListExtra("selectedItems");
                if(resultList == null){
                    resultList = SelectedAttentionCache.loadSelectedItemsCached(true);
                }
                if (resultList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                    refreshSelectedMembers();
                }

            }
        } else if (requestCode == REQUEST_SELECT_ATTENTION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // This branch reads the selection only from the cache and never from the intent's
                // extras, though data must still be non-null.
                ArrayList<ContactPersonInfo> resultList = SelectedAttentionCache.loadSelectedItemsCached(true);
                if (resultList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                    refreshSelectedMembers();
                }
            }
        } else if (requestCode == REQUEST_SELECT_ORGANIZATION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<ContactPersonInfo> resultList = data.getParcelableArrayListExtra("selectedItems");
                if(resultList == null){
                    resultList = SelectedAttentionCache.loadSelectedItemsCached(true);
                }
                // Persons and departments are each replaced when present, but rows are rebuilt
                // only when both lists came back. If only one did, the change stays in its source
                // list until the next rebuild.
                if (resultList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                }
                ArrayList<ContactsDepartmentInfo> result_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                if (result_dept != null) {
                    selectedDepartments.clear();
                    selectedDepartments.addAll(result_dept);

                }
                if (resultList != null && result_dept != null) {
                    refreshSelectedMembers();
                }

            }
        }else if (requestCode == REQUEST_SELECT_MY_ORGANIZATION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<ContactPersonInfo> resultList = data.getParcelableArrayListExtra("selectedItems");
                if(resultList == null){
                    resultList = SelectedAttentionCache.loadSelectedItemsCached(true);
                }
                if (resultList != null) {
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                }
                ArrayList<ContactsDepartmentInfo> result_dept = data.getParcelableArrayListExtra("selectedDeptItems");
                if (result_dept != null) {
                    selectedDepartments.clear();
                    selectedDepartments.addAll(result_dept);

                }
                if (resultList != null && result_dept != null) {
                    refreshSelectedMembers();
                }

            }
        }else  if (requestCode == REQUEST_SELECT_GROUP && resultCode == Activity.RESULT_OK) {
            if (data != null) {
               ArrayList<ContactPersonInfo> resultList = data.getParcelableArrayListExtra("selectedItems");
                if(resultList == null){
                    resultList = SelectedAttentionCache.loadSelectedItemsCached(true);
                }
                if(resultList != null){
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                }
                ArrayList<Group> result_group = data.getParcelableArrayListExtra("selectedGroupItems");
                if(result_group != null){
                    selectedGroups.clear();
                    selectedGroups.addAll(result_group);
                }
                // As in the organization branches, persons and groups must both be present for an
                // immediate rebuild.
                if(resultList != null && result_group != null){
                    refreshSelectedMembers();
                }
            }
        } else if (requestCode == REQUEST_SEARCH_PERSON && resultCode == Activity.RESULT_OK) {
            if (data != null) {
               ArrayList<ContactPersonInfo> list =  data.getParcelableArrayListExtra("selectedItems");
                if(list == null){
                    list = SelectedAttentionCache.loadSelectedItemsCached(true);
                }
                if(list != null){
                    selectedPersons.clear();
                    selectedPersons.addAll(list);
                    refreshSelectedMembers();
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_PERSON && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // This result is decoded by the contact picker from the extras bundle, with no
                // cache fallback.
                List<ContactPersonInfo> resultList = CallbackRegistry.getContactPicker().getSelectedPersons(data.getExtras());
                if(resultList != null){
                    selectedPersons.clear();
                    selectedPersons.addAll(resultList);
                    refreshSelectedMembers();
                }
            }
        }
    }

    /**
     * Subclass hook, called with an empty type and the trimmed, non-empty text from the contact
     * field; it does nothing here.
     */
    protected void onContactAdded(String type, String contact) {

    }

    /**
     * Subclass hook, called after every rebuild with a fresh list and on submit with the adapter's
     * own list; it does nothing here.
     */
    protected void onSelectionChanged(List<ChooseMember> memberList) {

    }

    /**
     * Hides the soft keyboard for the window holding the given view. It goes through the attached
     * activity, so calls must come after onAttach.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Subclass hook, called once from initHeaderViews with the contact field before its header is
     * attached to the list; it does nothing here.
     */
    protected void onContactEditReady(EditText contactEdit) {

    }


}
