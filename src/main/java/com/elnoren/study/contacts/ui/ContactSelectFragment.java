/*
 * A contact picker built on ContactsFragment. It puts a header above the list with a strip of
 * selected people and one row for each stored unit, and it lets the user open a unit or search,
 * then confirm. Selections live in contactDataManager: list_person holds people and list_dept
 * holds departments. Screens opened with request codes 1 and 2 send back lists that replace that
 * state. On confirm, launch arguments pick the path: return an intent, hand off to a group or
 * course dialog, post through the activity's loaders 22 or 23, or add to a person group or an IM
 * group.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.hooks.CallbackRegistry;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.MultipleUnitsInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.MultipleUnitsDao;
import com.elnoren.study.contacts.widget.DeptItemView;
import com.elnoren.study.contacts.widget.SelSearchPersonView;
import com.elnoren.util.ClickUtils;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:通讯录选人
 */
@NBSInstrumented
public class ContactSelectFragment extends ContactsFragment{
    /**
     * Value of addGroupNewMember that marks the plain return-the-selection flow;
     * handleConfirmClick, onActivityResult and updateSelectedCount compare against it.
     */
    public static int defaultMode = 11;
    /**
     * The loader IDs belong to the activity's LoaderManager, so they share one ID space with every
     * other loader that activity runs.
     */
    private static final int addContactLoaderId = 22;
    private static final int addMemberLoaderId = 23;
    /**
     * onActivityResult finishes the host with RESULT_OK when the group picker returns OK under
     * this code.
     */
    protected static final int groupRequestCode = 255;
    /**
     * Used by the course-member dialog launched from setupListListeners; onActivityResult handles
     * it like groupRequestCode.
     */
    protected static final int courseRequestCode = 254;
    /** Told the selected count instead of the finish button when a host sets it. */
    public interface CountListener {
        void onCountChanged(int count);
    }

    private CountListener countListener;

    /**
     * Passing null brings back the default behaviour, in which updateFinishButton styles the
     * button passed to showSelectedCount.
     */
    public void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Backs the selected-person strip; refreshSelectedPersons notifies it whenever the manager's
     * person list changes.
     */
    private SearchPersonAdapter personListAdapter;
    private LoaderManager loaderManager;
    private View headerView;
    private View footerView;
    private View secondFooterView;
    private MultipleUnitsDao multipleUnitsManager;
    private SelSearchPersonView searchPersonView;
    /**
     * Read from the "fromAddGroupMember" argument; 1 sends confirm to launchGroupMemberPicker and
     * loads the group argument.
     */
    private int addGroupMemberFlag;
    private Group group;
    private String classId;
    private String courseId;
    private int memberType;
    private boolean needVerification;
    private String reservedText;
    /**
     * Target department id for loadPersonFlowers, from the "pid" argument; it defaults to the
     * empty string.
     */
    private String parentId;
    private ContactManager groupMemberService;
    private PersonGroup personGroup;
    private DeptItemView teamItemView = null;
    /**
     * When true, showPersonList caches the selection and finishes instead of calling
     * groupMemberService.
     */
    private boolean addPerson = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored before onCreateView runs, because every later view and DAO call in this class
        // uses this activity reference.
        activity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // multipleUnitsManager must be set before buildHeaderView, because addUnitViews queries it
        // while the header is built.
        multipleUnitsManager = MultipleUnitsDao.getInstance(activity);
        searchPersonView = new SelSearchPersonView(activity);
        headerView = buildHeaderView(inflater);
        loaderManager = activity.getSupportLoaderManager();
        // The header is only built here; onActivityCreated attaches it to personList after the
        // parent has created the list.
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    private LinearLayout buildHeaderView(LayoutInflater inflater) {
        LinearLayout headerView = new LinearLayout(activity);
        headerView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        headerView.addView(searchPersonView, layoutParams);
        // Unit rows go under the selected-person strip in insertion order, so the strip always
        // stays at the top of the header.
        addUnitViews(inflater, headerView);
        return headerView;
    }

    /** A row for each unit stored, added to the header. */
    private void addUnitViews(LayoutInflater inflater, LinearLayout headerView) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A null or empty result adds no rows; onActivityCreated calls this method again after a
        // sync, and the new rows are appended.
        List<MultipleUnitsInfo> list = multipleUnitsManager.findAll();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); ++i) {
                headerView.addView(createDeptItemView(inflater,list.get(i).getName(), list.get(i).getFid()), layoutParams);
            }
        }
    }



    private DeptItemView createDeptItemView(LayoutInflater inflater,String deptName, final String id) {
        // Inflated with a null parent, so the caller's LayoutParams decide its width when it is
        // added to the header.
        DeptItemView deptItemView = (DeptItemView)inflater.inflate(R.layout.item_contacts_dept_team, null);
        // All three action buttons are turned off, so the row only responds to a click on the
        // whole row.
        deptItemView.layoutActionButtons(false,false,false);
        final String deptId = id;
        deptItemView.setOnClickListener((view) -> {
            onDeptItemClick(deptId, view);
        });
        ContactsDepartmentInfo dept = new ContactsDepartmentInfo();
        // A user count of -1 is passed on purpose to setDepartmentInfo, which gets no real count
        // for these header rows.
        dept.setUsercount(-1);
        dept.setName(deptName);
        // The row whose name equals the personal-group string gets an extra left icon, padded by
        // 5dp converted to pixels for this display.
        if (TextUtils.equals(deptName, setListMode(R.string.pcenter_message_my_Persongroup))) {
            deptItemView.nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.contacts_persongroup, 0, 0, 0);
            deptItemView.nameText.setCompoundDrawablePadding(DensityUtils.dip2px(activity, 5.0F));
        }
        deptItemView.setDepartmentInfo(dept);
        return deptItemView;
    }



    private void onDeptItemClick(String fid, View view) {
        // Only DeptItemView rows register this handler, so the cast holds for every caller in this
        // class.
        DeptItemView deptView = (DeptItemView)view;
        openDeptPage(deptView,  fid);
    }


    /**
     * Returns the string for resId from the host activity and changes no state.
     */
    public String setListMode(int resId) {
        return activity.getString(resId);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getArguments() is used without a null check, so the fragment must always be started with
        // an argument bundle.
        Bundle args = getArguments();
        this.personGroup = (PersonGroup) args.getParcelable("personGroup");
        this.groupMemberService = ContactManager.getInstance(activity);
        this.addPerson = args.getBoolean("addPerson", false);
        this.parentId = args.getString("pid", "");
        this.addGroupMemberFlag = args.getInt("fromAddGroupMember");
        if (this.addGroupMemberFlag == 1) {
            this.group = (Group) args.getParcelable("group");
        }
        // courseAddMemberFrom comes from the parent; the course fields read here are only used by
        // the course submission path.
        if (this.courseAddMemberFrom == 1) {
            this.classId = args.getString("classId");
            this.courseId = args.getString("courseId");
            this.memberType = args.getInt("memberType");
            this.needVerification = args.getBoolean("needVerification");
        }

        footerView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_view,null);
        footerView.setVisibility(View.GONE);
        secondFooterView = LayoutInflater.from(activity).inflate(R.layout.item_deptfooter_2view,null);
        secondFooterView.setVisibility(View.GONE);
        // The adapter reads from contactDataManager, so the strip shows whatever the manager's
        // person list currently holds.
        personListAdapter = new SearchPersonAdapter(activity, this.contactDataManager);
        searchPersonView.listView.setAdapter(personListAdapter);
        if (selectedPersons != null && selectedPersons.size() > 0) {
            searchPersonView.listView.setVisibility(View.VISIBLE);
            // The incoming list is copied into the manager under type 11 first. The field is then
            // pointed at the manager's list, so later picks update both views of the selection.
            contactDataManager.addPersonList(selectedPersons, 11);
            refreshSelectedPersons();
        } else {
            searchPersonView.listView.setVisibility(View.GONE);
        }
        selectedPersons = contactDataManager.list_person;
        int mode = this.mode;
        int code6 = CommonCodes.CODE_6;
        personList.addHeaderView(headerView);
        contactsAdapter.setShowHeader(false);
        rightButton.setVisibility(View.GONE);
        // Units, local person count and departments are read from the local databases. A blank
        // folderId lists top-level departments, otherwise only the children of that folder.
        List<MultipleUnitsInfo> list = multipleUnitsManager.findAll();
        int sum = personDb.countPersons(true);
        List<ContactsDepartmentInfo> deptList = TextUtils.isEmpty(folderId) ? deptDb.findTopLevel(this.listType != CommonCodes.CODE_20) : deptDb.findByFid(this.listType != CommonCodes.CODE_20, folderId);
        // When there are no units and either no departments or no persons, the team item is hidden;
        // after the data loader's next run the synced units join the header and the departments are reloaded.
        if (list != null && list.size() == 0 && (deptList != null && deptList.size() == 0 || sum == 0)) {
            if (this.teamItemView != null) {
                this.teamItemView.setVisibility(View.GONE);
            }
            this.dataLoader.load(new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    if (personDb.countPersons(true) != 0 && teamItemView != null) {
                        teamItemView.setVisibility(View.GONE);
                    }
                    // After the loader finishes, units synced by it are appended to the existing
                    // header rather than rebuilding it.
                    addUnitViews(LayoutInflater.from(activity), (LinearLayout) headerView);
                    loadDeptsAsync(true);
                }
            });
        }
        footerView.setOnClickListener(this);
        if (choiceMode) {
            rightButton.setVisibility(View.GONE);
        } else {
            // The new-department footer is offered only outside choice mode; onClick routes its
            // taps to openNewDept.
            personList.addFooterView(footerView);
        }
        // secondFooterView is added as a header, under headerView; onDeptsLoaded shows it only
        // when departments exist.
        personList.addHeaderView(secondFooterView);
        personList.refreshList();
        if (choiceMode) {
            // In choice mode the confirm button ends the flow; outside it, rightButton takes that
            // role through updateSelectedCount.
            confirmButton.setOnClickListener((View) -> {
                handleConfirmClick(View);
            });
        }
    }

    private void handleConfirmClick(View view) {
        if (this.chatSign == 2) {
            // The button stays disabled until addToImGroup's callback either finishes the activity
            // or turns it back on after a failure.
            confirmButton.setClickable(false);
            addToImGroup();
        } else {
            ArrayList<ContactPersonInfo> list;
            if (addGroupNewMember == ContactSelectFragment.defaultMode) {
                Intent intent = new Intent();
                list = new ArrayList<>();
                if (selectedPersons != null && selectedPersons.size() > 0) {
                    for (int i = 0; i < selectedPersons.size(); ++i) {
                        // Entries with neither a puid nor a uid are the department placeholders
                        // that onActivityResult adds, so only real people reach the cache.
                        if (!TextUtils.isEmpty((selectedPersons.get(i)).getPuid()) || !TextUtils.isEmpty((selectedPersons.get(i)).getUid())) {
                            list.add(selectedPersons.get(i));
                        }
                    }
                }

                SelectedAttentionCache.saveSelectedItems(list);
                if (selectedDepts != null && selectedDepts.size() > 0) {
                    // Departments picked here are merged into list_dept before it is returned.
                    // Nothing here removes repeats, so a department in both lists appears twice.
                    contactDataManager.list_dept.addAll(selectedDepts);
                }
                intent.putParcelableArrayListExtra("selectedDeptItems", contactDataManager.list_dept);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else if (this.addGroupMemberFlag == 1) {
                // Fetching type 11 gives the current person selection; the picker does nothing if
                // it is empty or no group was passed.
                launchGroupMemberPicker(contactDataManager.getPersonList(11));
            } else if (this.courseAddMemberFrom == 1) {
                // With verification the dialog collects the rest before submitting. Without it,
                // the empty message is never sent, because msgContent is only added when
                // verification is on.
                if (needVerification) {
                    setupListListeners();
                } else {
                    showInvalidKeywordTip("");
                }
            } else if (this.fromNote == 5) {
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra("selectedDeptItems", this.selectedDepts);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                list = contactDataManager.getPersonList(11);
                // An empty selection does nothing here, so the confirm tap is silently ignored.
                if (list != null && list.size() > 0) {
                    // A person group in the arguments means the selection joins that group;
                    // otherwise it is posted as new users under parentId.
                    if (this.personGroup != null) {
                        showPersonList(list);
                    } else {
                       loadPersonFlowers(list);
                    }
                }
            }
        }
    }

    private void confirmSelection() {
        List<ContactPersonInfo> list = contactDataManager.getPersonList(11);
        if (list != null && !list.isEmpty() && !TextUtils.isEmpty(courseId)) {
            ContactPersonInfo personInfo = list.get(0);
            if (personInfo.getCata() == 1 || personInfo.getCata() == 16) {
                needVerification = false;
            }
        }
    }

    private void setupListListeners() {
        // The selection goes through the cache with a 10000 timeout rather than the intent, and
        // the dialog reads it from there.
        SelectedAttentionCache.saveSelectedItemsWithTimeout(contactDataManager.getPersonList(11), 10000);
        AddCourseStudentDialogActivity.start(activity, classId, courseId,needVerification, memberType, courseRequestCode);
    }

    private void launchGroupMemberPicker(ArrayList<ContactPersonInfo> selectedItems) {
        if (selectedItems != null && !selectedItems.isEmpty() && group != null) {
            Bundle bundle = new Bundle();
            // The group is nested under an "args" bundle inside the extras handed to the
            // registered activity starter.
            bundle.putParcelable("groupInfo", group);
            SelectedAttentionCache.saveSelectedItemsWithTimeout(selectedItems, 10000);
            Bundle extra = new Bundle();
            extra.putBundle("args", bundle);
            CallbackRegistry.getActivityStarter().startForResult(getActivity(),this, extra, groupRequestCode);
        }
    }

        private void openDeptPage(DeptItemView deptItemView, String fid) {
            // Taps that ClickUtils reports as coming within 500 ms of the last one are dropped, so
            // double taps do not open two pages.
            if (!ClickUtils.isFastClick(500L)) {
                Bundle args;
                // The "-1" row opens the general department list. Other rows pass their fid as
                // "fid_mu" and their display name as the title.
                if (fid.equals("-1")) {
                    args = this.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    } else {
                        // The copy keeps the edits below out of this fragment's own arguments,
                        // which it reads again later.
                        args = new Bundle(args);
                    }

                    args.putBoolean("showDeptList", true);
                    args.putBoolean("showSearchHeader", true);
                    args.remove("dept");
                    args.remove(CommonCodes.KEY_FROM);
                    args.remove("newTeamDept");
                    args.putParcelableArrayList("selectedItems", this.selectedPersons);
                    args.putParcelableArrayList("selectedDeptItems", this.selectedDepts);
                    if (this.fromNote == 5) {
                        args.putBoolean("choiceModel", true);
                    }
                    FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
                } else {
                    args = this.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    } else {
                        args = new Bundle(args);
                    }

                    args.putBoolean("showDeptList", true);
                    args.putBoolean("showSearchHeader", true);
                    args.remove("dept");
                    args.remove(CommonCodes.KEY_FROM);
                    args.remove("newTeamDept");
                    args.putString("topTitle", deptItemView.nameText.getText().toString());
                    args.putString("fid_mu", fid);
                    args.putParcelableArrayList("selectedItems", this.selectedPersons);
                    args.putParcelableArrayList("selectedDeptItems", this.contactDataManager.list_dept);
                    // In choice mode the global selection goes through the cache rather than the
                    // bundle, so the child screen can restore it.
                    if (this.choiceMode && super.globalSelectedPersons != null && super.globalSelectedPersons.size() > 0) {
                        SelectedAttentionCache.saveSelectedItems(super.globalSelectedPersons);
                    }

                    if (this.fromNote == 5) {
                        args.putBoolean("choiceModel", true);
                    }
                    // Both branches use request code 1, so the child's answer arrives in the
                    // requestCode == 1 branch of onActivityResult.
                    FragmentLauncher.startFragmentForResult(this, ContactsFragment.class, args, 1);
                }
            }
        }


    @Override
    public void onClick(View view) {
        // The enter and exit instrumentation calls bracket every branch, so new branches must stay
        // between them.
        NBSActionInstrumentation.onClickEventEnter(view, this);
        if (view == searchBar) {
                if (this.fromNote == 5) {
                    Intent intent = new Intent(activity, ContactPersonSearchActivity.class);
                    Bundle bundle = this.getArguments();
                    // A fresh bundle is filled from the arguments, and "dept" is dropped without
                    // touching the originals.
                    Bundle args = new Bundle();
                    if (bundle != null) {
                        args.putAll(bundle);
                    }

                    args.remove("dept");
                    if (this.choiceMode) {
                        args.putParcelableArrayList("selectedItems", this.selectedPersons);
                        args.putParcelableArrayList("selectedDeptItems", this.selectedDepts);
                        // selCount is the sum of people and departments; for example, 3 people and
                        // 2 departments give 5.
                        args.putInt("selCount", this.selectedPersons.size() + this.selectedDepts.size());
                        intent.putExtras(args);
                        this.startActivityForResult(intent, 1);
                    } else {
                        intent.putExtras(args);
                        this.startActivityForResult(intent, 1);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), AllPersonSearchActivity.class);
                    // Unlike the other branch, this writes straight into the fragment's own
                    // argument bundle, so these keys stay there for later getArguments() reads.
                    Bundle args = this.getArguments();
                    if (args == null) {
                        args = new Bundle();
                    }

                    args.putBoolean("showContacts", true);
                    args.putParcelableArrayList("selectedItems", this.selectedPersons);
                    args.putInt("AddGroupNewMember2Activity", addGroupNewMember);
                    SelectedAttentionCache.saveSelectedItems(super.globalSelectedPersons);
                    intent.putExtras(args);
                    this.startActivityForResult(intent, 1);
                }
        } else if (view == footerView) {
                this.openNewDept();
        } else if (view.getId() == R.id.btnRight) {
                this.openNewDept();
        } else {
                super.onClick(view);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    protected void applySortAndShow(List<ContactPersonInfo> list) {
        super.applySortAndShow(list);

        // Sort type 0 shows the unit header. The visibility checks keep it from being added to the
        // list twice or removed when it is absent.
        if ( super.sortType == 0) {
            if (headerView.getVisibility() == View.GONE) {
                headerView.setVisibility(View.VISIBLE);
                personList.addHeaderView(headerView);
            }
        } else if (headerView.getVisibility() == View.VISIBLE) {
            headerView.setVisibility(View.GONE);
            personList.removeHeaderView(headerView);
        }
    }

    @Override
    protected  void setupTitleBar(){
        super.setupTitleBar();
        if (choiceMode) {
            titleView.setText(setListMode(R.string.myfriend_addmember));
        } else {
            titleView.setText(setListMode(R.string.pcenter_message_Contacts));
        }
    }

        @Override
        protected  void setEmptyVisible(boolean visible){
            // The tip layout is always hidden here; onDeptsLoaded is where an empty department
            // list shows it.
            this.noListTipLayout.setVisibility(View.GONE);
            if (visible == true) {
                // Modes 11, 9 and 10 never show the right button for an empty list. In choice mode
                // with people only, it shows only once someone is selected.
                if (this.mode == CommonCodes.CODE_11 || this.mode == CommonCodes.CODE_9 || this.mode == CommonCodes.CODE_10) {
                    this.rightButton.setVisibility(View.GONE);
                }else if (this.choiceMode) {
                    if (this.onlyChoicePerson) {
                        List personList = this.contactDataManager.getPersonList(11);
                        if (personList != null && personList.size() > 0) {
                            this.rightButton.setVisibility(View.VISIBLE);
                        } else {
                            this.rightButton.setVisibility(View.GONE);
                        }
                    } else {
                        this.rightButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    this.rightButton.setVisibility(View.VISIBLE);
                    this.rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_group_add, 0);
                }
            }
        }

    @Override
    protected  void onDeptsLoaded(List<ContactsDepartmentInfo> list){
        super.onDeptsLoaded(list);
        if (list != null && list.size() > 0) {
            // The second header row appears only when at least one department loaded. Otherwise
            // the tip is shown without a background or arrow, and says no teams yet.
            this.secondFooterView.setVisibility(View.VISIBLE);
        } else {
            this.noListTipLayout.setBackground(null);
            this.noListTipLayout.setVisibility(View.VISIBLE);
            this.arrowView.setVisibility(View.GONE);
            this.secondFooterView.setVisibility(View.GONE);
            this.noDataTipView.setText("暂无团队");
        }
    }

    @Override
    protected void updateState(int state){
        super.updateState(state);
    }

    @Override
    protected void loadDeptsAsync(boolean refresh){
        // The progress bar is shown before the parent starts loading, so it is visible even if
        // that load returns quickly.
        this.progressBar.setVisibility(View.VISIBLE);
        super.loadDeptsAsync(refresh);
    }

    @Override
    protected void resetListView(){
        super.resetListView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Mode 11 passes any child result straight to the host and finishes, whatever the request
        // or result code.
        if (ContactSelectFragment.this.mode == CommonCodes.CODE_11) {
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else if (requestCode != groupRequestCode && requestCode != courseRequestCode) {
            ArrayList<ContactsDepartmentInfo> selectedDeptItems;
            if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    // When the intent carries no list, the selection is read back from the cache
                    // that the child screen wrote.
                    selectedItems = SelectedAttentionCache.loadSelectedItemsCached(true);
                }

                selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                if (selectedItems != null && selectedItems.size() > 0) {
                    // A non-empty returned list replaces the current selection. An empty or
                    // missing one leaves it as is.
                    ContactSelectFragment.this.contactDataManager.list_person.clear();
                    ContactSelectFragment.this.contactDataManager.addPersonList(selectedItems, 11);
                }

                if (selectedDeptItems != null && selectedDeptItems.size() > 0) {
                    ContactSelectFragment.this.contactDataManager.list_dept.clear();
                    ContactSelectFragment.this.contactDataManager.list_dept.addAll(selectedDeptItems);
                    if (ContactSelectFragment.this.contactDataManager.list_dept != null && ContactSelectFragment.this.contactDataManager.list_dept.size() > 0) {
                        // Each returned department is mirrored as a person entry holding only its
                        // name and an empty picture. These have no puid or uid, which is how later
                        // code tells them apart from people.
                        ArrayList deptPersons = new ArrayList();

                        for(int i = 0; i < ContactSelectFragment.this.contactDataManager.list_dept.size(); ++i) {
                            ContactPersonInfo deptPerson = new ContactPersonInfo();
                            deptPerson.setPic("");
                            deptPerson.setName(ContactSelectFragment.this.contactDataManager.list_dept.get(i).getName());
                            deptPersons.add(deptPerson);
                        }

                        if (deptPersons.size() > 0) {
                            ContactSelectFragment.this.contactDataManager.addPersonList(deptPersons, 11);
                        }
                    }
                }

                if (ContactSelectFragment.this.fromNote == 5) {
                    Intent result = new Intent();
                    // The result holds only the department list, which is null when the child sent
                    // none.
                    result.putParcelableArrayListExtra("selectedDeptItems", selectedDeptItems);
                    ContactSelectFragment.this.activity.setResult(Activity.RESULT_OK, result);
                    ContactSelectFragment.this.activity.finish();
                } else {
                    ContactSelectFragment.this.refreshSelectedPersons();
                }
            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
                ArrayList selectedItems = data.getParcelableArrayListExtra("selectedItems");
                if (selectedItems == null) {
                    selectedItems = SelectedAttentionCache.loadSelectedItemsCached(true);
                }

                selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                // Under request code 2, departments are replaced only when people also came back.
                // In the default-mode flow the current department list is kept.
                if (selectedItems != null && selectedItems.size() > 0) {
                    ContactSelectFragment.this.contactDataManager.list_person.clear();
                    ContactSelectFragment.this.contactDataManager.addPersonList(selectedItems, 11);
                    if (selectedDeptItems != null && selectedDeptItems.size() > 0) {
                        if (addGroupNewMember != ContactSelectFragment.defaultMode) {
                            ContactSelectFragment.this.contactDataManager.list_dept.clear();
                            ContactSelectFragment.this.contactDataManager.list_dept.addAll(selectedDeptItems);
                        }
                    }
                }

                if (ContactSelectFragment.this.fromNote == 5) {
                    Intent result = new Intent();
                    result.putParcelableArrayListExtra("selectedDeptItems", selectedDeptItems);
                    ContactSelectFragment.this.activity.setResult(Activity.RESULT_OK, result);
                    ContactSelectFragment.this.activity.finish();
                } else {
                    ContactSelectFragment.this.refreshSelectedPersons();
                }
            }
        } else if (resultCode == Activity.RESULT_OK) {
            ContactSelectFragment.this.activity.setResult(Activity.RESULT_OK);
            ContactSelectFragment.this.activity.finish();
        }

    }

    private void refreshSelectedPersons() {
        // Assumes the manager never returns null here, since isEmpty() is called without a check.
        List<ContactPersonInfo> list = contactDataManager.getPersonList(11);


        if (list.isEmpty()) {
            searchPersonView.listView.setVisibility(View.GONE);
        } else {
            // With fromNote 5 the strip stays hidden even when people are selected.
            if (fromNote == 5){
                searchPersonView.listView.setVisibility(View.GONE);
            }else {
                searchPersonView.listView.setVisibility(View.VISIBLE);
            }

        }
        personListAdapter.notifyDataSetChanged();
        // The right button is made visible after every refresh, whether or not anything is
        // selected.
        showConfirmButton();
    }

    private ArrayList<ContactPersonInfo> showPersonsFromCache(List<ContactPersonInfo> selectedPersons) {
        Set<ContactPersonInfo> allOrder = new TreeSet(new Comparator<ContactPersonInfo>() {
            @Override
            public int compare(ContactPersonInfo first, ContactPersonInfo second) {
                return first.getPuid().compareTo(second.getPuid());
            }
        });
        allOrder.addAll(selectedPersons);
        return new ArrayList(allOrder);
    }

    private void showConfirmButton() {
        rightButton.setVisibility(View.VISIBLE);
    }

    private void addToImGroup() {
        String imGroupId = null;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing bundle or key leaves imGroupId null, and it is passed to the picker that
            // way.
            imGroupId = bundle.getString("imGroupId");
        }
        CallbackRegistry.getContactPicker().addMembers(getContext(), contactDataManager, imGroupId, new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                // The callback treats an Integer 1 as success; any other value re-enables the
                // confirm button so the user can try again.
                int success = (Integer) result;
                if (success == 1) {
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    return;
                }
                confirmButton.setClickable(true);
            }
        });
        // The cache is cleared right after the request is issued, without waiting for it to
        // complete.
        SelectedAttentionCache.clearSelectedItems();
    }

    @Override
    protected void updateSelectedCount() {
        if (selectedPersons == null) {
            return;
        }

        // Department placeholders, which have neither a puid nor a uid, are not counted as people.
        // In choice mode showSelectedCount adds the departments itself.
        int personCount = countSelectedPersons();
        // For example, 3 people and 2 departments in list_dept give 5, which the default-mode
        // branch shows.
        int selectedCount = personCount + contactDataManager.list_dept.size();
        if (choiceMode) {
            if (confirmButton != null) {
                showSelectedCount(selectedDepts, personCount, confirmButton);
            }
                // resultCode is inherited from the parent; only when it is 0 is the strip
                // refreshed here.
                if (selectedDepts != null && resultCode == 0) {
                    refreshSelectedPersons();
                }
        } else if (addGroupNewMember == defaultMode && rightButton != null) {
            // In default mode the right button loses its icon and becomes the confirm button, so
            // later enable and disable changes apply to it.
            rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            confirmButton = rightButton;
            showSelectedCount(selectedDepts, selectedCount, confirmButton);
        }
    }

    protected void loadPersonFlowers(List<ContactPersonInfo> personList) {
        // initLoader reuses a loader that has the same ID and ignores the new bundle. Destroying
        // it first makes this request's URL and parameters take effect.
        loaderManager.destroyLoader(addContactLoaderId);
        progressBar.setVisibility(View.VISIBLE);

        Bundle bundle = new Bundle();
        List<String> nameList = new ArrayList();
        List<Object> valueList = new ArrayList();
        try {
            JSONArray array = new JSONArray();
            for (ContactPersonInfo person : personList) {
                JSONObject obj = new JSONObject();
                // Type 4 entries are sent without a uid. For example, a type 4 person becomes an
                // object with only name, phone and email.
                if (person.getType() != 4) {
                    obj.put("uid", person.getUid());
                }
                obj.put("name", person.getName());
                obj.put("phone", person.getPhone());
                obj.put("email", person.getEmail());
                array.put(obj);
            }
            nameList.add("users");
            valueList.add(array);
            // A null parent id is replaced with the empty string before the URL is built.
            if (parentId == null) {
                parentId = "";
            }
            String apiUrl = ApiUrls.addUserDeptUrl(parentId);
            // The single "users" name lines up with the single JSON array value, and the two lists
            // are turned into form pairs in that order.
            ArrayList<NameValuePair> params = ApiUrls.toNameValuePairs(nameList.toArray(new String[0]), valueList.toArray(new Object[0]));

            bundle.putString("url", apiUrl);
            bundle.putSerializable("nameValuePairs", params);
            loaderManager.initLoader(addContactLoaderId, bundle, new AddPersonLoaderCallbacks());
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected void showPersonList(List<ContactPersonInfo> personList) {
        if (!addPerson) {
            // The group id is sent as a string by appending it to the empty string. Callers only
            // reach here when personGroup is non-null.
            groupMemberService.addMembersToGroup(personGroup.getName(), personGroup.getId() + "", personList, new TaskCallback() {
                @Override
                public void onPreExecute() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUpdateProgress(Object progress) {

                }

                @Override
                public void onPostExecute(Object result) {
                    progressBar.setVisibility(View.GONE);
                    // A null result leaves the screen open with the progress bar hidden and shows
                    // no message.
                    if (result == null) {
                        return;
                    }
                    TDataList<Object> response = (TDataList<Object>) result;
                    if (response.getResult() == 1) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    } else {
                        String errorMsg = response.getErrorMsg();
                        if (StringUtils.isEmpty(errorMsg)) {
                            errorMsg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                        }
                        ToastUtils2.show(activity, errorMsg);
                    }
                }
            });
        }else {
            // The cast holds because handleConfirmClick passes the ArrayList returned by
            // getPersonList.
            SelectedAttentionCache.saveSelectedItems((ArrayList<ContactPersonInfo>) personList);
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    private void showInvalidKeywordTip(String message) {
        List<ContactPersonInfo> personList = contactDataManager.getPersonList(11);
        // Nothing is sent without a selection and a course id, and the progress bar is not shown
        // in that case.
        if (personList == null || personList.isEmpty() || TextUtils.isEmpty(courseId)) {
            return;
        }
        // As in loadPersonFlowers, the old loader is destroyed so the new multipart body is used.
        loaderManager.destroyLoader(addMemberLoaderId);

        try {
            JSONArray memberInfo = new JSONArray();
            for (ContactPersonInfo person : personList) {
                JSONObject obj = openPersonProfile(person);
                // People without a puid come back as null and are left out, so the array can be
                // shorter than the selection.
                if (obj != null) {
                    memberInfo.put(obj);
                }
            }
            ContactPersonInfo personInfo = personList.get(0);
            // If the first selected person has cata 1 or 16, verification is turned off for the
            // whole batch. That changes both the endpoint and whether msgContent is sent.
            if (personInfo.getCata() == 1 || personInfo.getCata() == 16) {
                needVerification = false;
            }
            JSONObject obj = new JSONObject();
            obj.put("memberInfo", memberInfo);
            String memberInfoString = !(obj instanceof JSONObject) ? obj.toString() : NBSJSONObjectInstrumentation.toString(obj);
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("classId", new StringBody(classId, Charset.forName("UTF-8")));
            entity.addPart("courseId", new StringBody(courseId, Charset.forName("UTF-8")));
            entity.addPart("memberType", new StringBody(memberType + "", Charset.forName("UTF-8")));
            // Every part is encoded as UTF-8; the boolean is sent as the text "true" or "false".
            entity.addPart("needVerification", new StringBody(needVerification + "", Charset.forName("UTF-8")));
            if (needVerification) {
                entity.addPart("msgContent", new StringBody(message, Charset.forName("UTF-8")));
            }
            entity.addPart("memberInfo", new StringBody(memberInfoString, Charset.forName("UTF-8")));

            String apiUrl = needVerification ? ApiUrls.addCourseMemberWithVerifyUrl() : ApiUrls.addCourseMemberUrl();
            Bundle bundle = new Bundle();
            // The endpoint goes in the bundle under "apiUrl", and the body goes to the loader
            // through the callbacks object.
            bundle.putString("apiUrl", apiUrl);

            progressBar.setVisibility(View.VISIBLE);
            loaderManager.initLoader(addMemberLoaderId, bundle, new AddMemberLoaderCallbacks(entity));
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JSONObject openPersonProfile(ContactPersonInfo person) {
        // The puid is sent under the "uid" key; entries without a puid yield null, and the caller
        // skips them.
        if (person != null && !StringUtils.isEmpty(person.getPuid())) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("uid", person.getPuid());
                obj.put("uname", person.getUname());
                obj.put("name", person.getName());
                obj.put("email", person.getEmail());
                obj.put("phone", person.getPhone());
                return obj;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void showSelectedCount(ArrayList<ContactsDepartmentInfo> depts, int count, Button button) {
        // in choice mode the selected departments are counted as well, except for person-only modes
        if (choiceMode && !onlyChoicePerson && mode != CommonCodes.CODE_PERSON_ONLY && mode != CommonCodes.CODE_10
                && (depts.size() > 0 || count > 0)) {
            count += depts.size();
        }
        if (countListener != null) {
            countListener.onCountChanged(count);
        } else {
            // With no listener, the button passed in is styled directly.
            updateFinishButton(activity, button, count);
        }
    }

    private void updateFinishButton(Context context, Button button, int count) {
        if (button != null) {
            // A count of 0 greys the button and makes it unclickable. Any other count colours it
            // and enables it, and the text is the same in both cases.
            if (count == 0) {
                button.setTextColor(Color.parseColor("#999999"));
                button.setText(context.getString(R.string.comment_finish));
                button.setClickable(false);
            } else {
                button.setTextColor(Color.parseColor("#0099ff"));
                button.setText(context.getString(R.string.comment_finish));
                button.setClickable(true);
            }
        }
    }

    private class AddPersonLoaderCallbacks implements LoaderManager.LoaderCallbacks<TData<String>> {
        public AddPersonLoaderCallbacks() {
        }

        public Loader<TData<String>> onCreateLoader(int id, Bundle args) {
            if (id == addContactLoaderId) {
                // A loader is made only for this class's own ID; any other ID gets null.
                return new DepDataLoader(activity, args, String.class, false);
            }

            return null;
        }

        public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
            handleAddPersonResult(loader, data);
        }

        public void onLoaderReset(Loader<TData<String>> loader) {
        }

        public void handleAddPersonResult(Loader<TData<String>> loader, TData<String> data) {
            // The loader is destroyed right away, so a later submission under the same ID starts a
            // fresh request.
            loaderManager.destroyLoader(addContactLoaderId);
            progressBar.setVisibility(View.GONE);
            if (data.getResult() == 1) {
                // On success both build screens are flagged to reload. The activity finishes
                // without setting a result, so the host sees RESULT_CANCELED.
                BuildPersonActivity.needRefresh = true;
                BuildDeptActivity.needRefresh = true;
                activity.finish();
            }
            else {
                // The error text falls back from msg to errorMsg, and then to a built-in apology
                // when both are empty.
                String errorMsg = data.getMsg();
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = data.getErrorMsg();
                }
                if (StringUtils.isEmpty(errorMsg)) {
                    errorMsg = "抱歉，添加联系人失败~~(>_<)~~，请稍后再试";
                }
                ToastUtils2.show(activity, errorMsg);
            }
        }
    }

    @NBSInstrumented
    private final class AddMemberLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        /**
         * Holds the multipart body built in showInvalidKeywordTip until onCreateLoader gives it to
         * the DataLoader.
         */
        MultipartEntity entity;

        public void onLoadFinished(Loader<Result> loader, Result data) {
            handleSubmitResult(loader, data);
        }

        AddMemberLoaderCallbacks(MultipartEntity entity) {
            this.entity = entity;
        }

        public Loader<Result> onCreateLoader(int id, Bundle args) {
            if (id == addMemberLoaderId) {
                return new DataLoader(activity, args, this.entity);
            }
            return null;
        }

        public void onLoaderReset(Loader<Result> loader) {
        }

        public void handleSubmitResult(Loader<com.gartetor.loader.Result> loader, com.gartetor.loader.Result result) {
            loaderManager.destroyLoader(addMemberLoaderId);
            progressBar.setVisibility(View.GONE);
            try {
                // The raw response is parsed as JSON; a parse failure goes to the catch block
                // below, which shows an error toast.
                JSONObject obj = NBSJSONObjectInstrumentation.init(result.getRawData());
                int resultCode = obj.optInt("result");
                if (resultCode == 1) {
                    String msg = obj.optString("msg");
                    if (!StringUtils.isEmpty(msg)) {
                        ToastUtils2.show(activity, msg);
                    }
                    // When verification was requested, the activity finishes without RESULT_OK, so
                    // the host does not treat the members as added.
                    if (!needVerification) {
                        activity.setResult(Activity.RESULT_OK);
                    }
                    activity.finish();
                }
                else {
                    // A failed result with an empty errorMsg shows nothing and leaves the screen
                    // open.
                    String errorMsg = obj.optString("errorMsg");
                    if (!StringUtils.isEmpty(errorMsg)) {
                        ToastUtils2.show(activity, errorMsg);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                ToastUtils2.show(activity, ActivityUtils.getErrorInfo(activity, e));
            }
        }
    }

}
