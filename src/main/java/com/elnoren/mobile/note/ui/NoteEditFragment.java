/*
 * Lets the user create or edit a note book (a group), setting its name and open state and, for the
 * shared state, the person groups, groups, departments and individual people it is shared with.
 * onAttach sets up the data managers, and onCreateView reads the arguments and loads any existing
 * selections into four typed lists. refreshList merges those lists into displayItems, which
 * NoteEditAdapter shows below a header holding the name field and state radio buttons. Choosing
 * the shared state opens NoteShareFragment for a result that onActivityResult merges back, and
 * removals go through confirmRemoveItem. Saving may pass through createUsersGroup, then saveNote
 * stores locally, starts a sync and closes the screen at once or after a sync callback or
 * NoteCommitEvent.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.AppContextHolder;
import com.elnoren.core.widget.ConfirmDialog;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.common.ExecutorFactory;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.group.branch.GroupNavigator;
import com.elnoren.mobile.login.ui.LoginInfoActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.data.NoteBookDao;
import com.elnoren.mobile.note.model.NoteCommitEvent;
import com.elnoren.mobile.note.player.NoteSearchManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.cache.SelectedAttentionCache;
import com.elnoren.study.contacts.dao.DepartmentDao;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.elnoren.study.contacts.ui.GroupMemberFragment;
import com.elnoren.study.contacts.ui.MyFriendsFragment2;
import com.gartetor.task.JsonTask;
import com.gartetor.task.ListRequestTask;
import com.gartetor.task.TaskCallbackAdapter;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.gartetor.widget.CircleImageView;
import com.gartetor.widget.SwipeExpandableListView;
import com.gartetor.widget.SwipeListView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.apache.http.message.BasicNameValuePair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
/** 编辑笔记小组 */
public class NoteEditFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Fetched in onAttach from the application context; hideKeyboard uses it with the name field's
     * window token.
     */
    private InputMethodManager inputMethodManager;
    private Activity activity;
    private DepartmentDao deptManager;
    private NoteBookDao noteManager;
    /**
     * Name length cap enforced by the text watcher in initViews; longer input is cut back to this
     * many characters.
     */
    private int maxNameLength=16;
    private static final int REQUEST_CODE_CONTACTS = 9813;
    /**
     * Request code for NoteShareFragment; onActivityResult only acts on this code.
     */
    private static final int REQUEST_CODE_SELECT = 9814;
    /**
     * Static, so one executor is shared by every instance of this fragment for the person-list and
     * users-group requests.
     */
    private static Executor executor = ExecutorFactory.newExecutor();
    /**
     * Set to a fresh random UUID each time saveNote stores a change.
     */
    private String requestUuid="";
    private String uid;
    /**
     * When non-null the book is a sub-folder: the open-state row is hidden, no selections are
     * loaded, and saveNote copies sharing settings from this parent into a new book.
     */
    private NoteBook parentNoteBook;
    private View waitView;
    private TextView loadingText;
    private Handler handler=new Handler();

    private NoteBook noteBook;
    /**
     * -1 means the argument was absent; a new note book then starts in state 0.
     */
    private int openedStateArg = -1;
    /**
     * Compared with CommonCodes.CODE_6 in saveNote to decide between closing at once and waiting
     * behind waitView.
     */
    private int fromSource;
    private ContactManager contactManager;

    /**UI界面重要的元素*/
    private TextView titleView;//标题
    private ImageView deleteIcon;
    private Button leftButton;
    private Button rightButton;
    private EditText nameEdit;
    private SwipeListView listView;
    private NoteEditAdapter adapter;
    private Bundle arguments;

    /**
     * Flattened view of the four selection lists that the adapter renders; refreshList rebuilds it
     * in the order person groups, groups, departments, persons.
     */
    private List<Object> displayItems = new ArrayList<Object>();
    /**
     * Typed selection lists; buildSelectionStrings turns the first three into comma-joined id
     * strings, while persons are registered as a users group through createUsersGroup.
     */
    private List<PersonGroup> personGroups = new ArrayList<PersonGroup>();
    private List<ContactPersonInfo> persons = new ArrayList<ContactPersonInfo>();
    private List<Group> groups = new ArrayList<Group>();
    private List<ContactsDepartmentInfo> departments=new ArrayList<ContactsDepartmentInfo> ();

    /** 选择按钮控件 */
    private View headerView;
    private View openStatusView;
    private RadioGroup statusGroup;
    private ImageView nextIcon;
    private LinearLayout personalLayout;
    private LinearLayout shareLayout,shareToFriendLayout;
    private LinearLayout publicLayout;
    /**
     * True when the shared option is chosen or items are listed, false after picking any other
     * state.
     */
    private boolean hasSelection = false;

    //初始的开放状态
    private int originalOpenedState;

    /** 返回的结果 */
    //已选择的分组
    private String circleGroupIds;
    /**
     * Written by buildSelectionStrings just before saveNote compares it with the note book; holds
     * ids joined by commas without a trailing comma, or "" when none.
     */
    private String friendsGroupIds;
    private String deptIdsText;
    /**
     * Starts as the note book's value and is replaced by the id returned to createUsersGroup, or
     * by "" when no persons remain.
     */
    private String usersGroupId;

    // 是否编辑已有的笔记本
    private boolean isExistingNoteBook=false;
    /**
     * Rebuilt by buildSelectionStrings from the names of the selected items.
     */
    private String introduce="";//作为小组简介

    //选择是否变更过
    private boolean personsChanged=false;
    /**
     * These flags are set when a selection list is replaced or an item removed. updateSaveButton
     * uses them to allow saving in the shared state, and confirmRemoveItem resets all four once
     * nothing is listed.
     */
    private boolean groupsChanged=false;
    private boolean personGroupsChanged=false;
    private boolean departmentsChanged=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notebook_edit, container, false);
        // Inflated without a parent and added to the list as a header in initViews, so its widgets
        // are looked up on headerView, not rootView.
        headerView = inflater.inflate(R.layout.fragment_notebook_edit_header, null);
        arguments = getArguments();
        if (arguments != null) {
            // Keys read: "noteBook" is the book being edited, "pNoteBook" the parent folder,
            // "openedState" a new book's starting state, and CommonCodes.EXTRA_FROM the caller.
            noteBook = arguments.getParcelable("noteBook");
            parentNoteBook = arguments.getParcelable("pNoteBook");
            openedStateArg = arguments.getInt("openedState", -1);
            fromSource = arguments.getInt(CommonCodes.EXTRA_FROM);
        }
        // A missing note book means a new one with an empty name, so updateSaveButton keeps saving
        // disabled until a name is typed.
        if (noteBook == null) {
            //noteBook为空时是创建新小组
            noteBook = new NoteBook();
            noteBook.setName("");
            noteBook.setOpenedState(openedStateArg == -1 ? 0 : openedStateArg);
            hasSelection=true;
        } else {
            //noteBook不为空时是编辑旧小组
            isExistingNoteBook=true;
        }
        // Captured before initViews may replace the state with the parent's; updateSaveButton
        // compares the radio choice against this value.
        originalOpenedState = noteBook.getOpenedState();
        /**没有父目录时初始化已选择的数据*/
        if (parentNoteBook == null) {
            // contactManager is already set because onAttach runs before onCreateView. An id
            // string such as "3,8" is split, and only ids found locally are kept; empty or unknown
            // ids are dropped.
            String friendsGroupIds=noteBook.getFriendsGroupIds();
            if (!TextUtils.isEmpty(friendsGroupIds)){
                String[] friendsIds=friendsGroupIds.split(",");
                for (String id : friendsIds) {
                    if(!TextUtils.isEmpty(id)){
                        PersonGroup personGroup=contactManager.findGroupById(id);
                        if(personGroup!=null){
                            personGroups.add(personGroup);
                        }
                    }
                }
            }
            if(!personGroups.isEmpty()){
                displayItems.addAll(personGroups);
            }
            // May complete later through GroupSelectionCallback when no groups are cached yet.
            loadGroups(noteBook.getCircleGroupIds());
            if (!TextUtils.isEmpty(noteBook.getDeptIds())) {
                loadDepartments();
            }
            if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
                // Persons come from the server, so they appear only when loadPersons's callback
                // calls refreshList.
                loadPersons();
            }
        }
        // Copied so that saveNote sees no users-group change unless createUsersGroup replaced this
        // value.
        usersGroupId =noteBook.getUsersGroupId();
        initViews(rootView);
        return rootView;
    }

    /**
     * Resolves each comma-separated department id through the local DepartmentDao, keeps those
     * found, then rebuilds displayItems through refreshList.
     */
    private void loadDepartments() {
        String deptIdsText = noteBook.getDeptIds();
        if (!TextUtils.isEmpty(deptIdsText)) {
            String[] deptIds = deptIdsText.split(",");
            for (String id : deptIds) {
                if(!TextUtils.isEmpty(id)){
                    ContactsDepartmentInfo departmentInfo=deptManager.findById(id);
                    if(departmentInfo!=null){
                        departments.add(departmentInfo);
                    }
                }
            }
        }
        if(!departments.isEmpty()){
            displayItems.addAll(departments);
        }
        refreshList();
    }

    private void loadPersons() {
        // Requests the first page of up to 100 members of the note book's users group; the
        // callback runs after the request completes.
        String url = ApiUrls.groupUsersUrl(activity, noteBook.getUsersGroupId(), 1, 100);
        TaskCallbackAdapter callback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Object object) {
                // The activity may have closed while the request ran; nothing is touched in that
                // case.
                if (ActivityUtils.isActivityFinished(activity)) {
                    return;
                }
                TDataList<ContactPersonInfo> list = (TDataList<ContactPersonInfo>) object;
                // Only a result of 1 replaces persons; otherwise the old list stays, but the
                // display is still rebuilt.
                if (list.getResult() == 1) {
                    persons.clear();
                    persons.addAll(list.getData().getList());
                }
                refreshList();
            }
        };
        ListRequestTask taskReq = new ListRequestTask<ContactPersonInfo>(activity, url, ContactPersonInfo.class,
                callback);
        taskReq.executeOnExecutor(executor);
    }

    /**
     * 根据小组id加载已分享的小组
     * @param circleGroupIds
     */
    public void loadGroups(String circleGroupIds) {
        if(!TextUtils.isEmpty(circleGroupIds)){
            /**使用循环取出分享的小组*/
            String[] circleIds=circleGroupIds.split(",");
            // With no groups cached, the list is fetched first and GroupSelectionCallback resolves
            // the ids; otherwise they are resolved here at once.
            if (GroupManager.getInstance(activity).getAllNodes().isEmpty()) {
                GroupManager.getInstance(activity).fetchGroupList(activity, new GroupSelectionCallback(circleIds));
            } else {
                for (String circleId : circleIds) {
                    if(!TextUtils.isEmpty(circleId)){
                        Group group=GroupManager.getInstance(activity).findFolderGroup(circleId);
                        groups.add(group);
                    }
                }
                refreshList();
            }
        }
    }

    /**
     * Callers change only the typed lists and then call this to clear and rebuild displayItems in
     * fixed order. The adapter is null until initViews, so calls made earlier only fill the list.
     */
    private void refreshList() {
        displayItems.clear();
        if(personGroups!=null&&!personGroups.isEmpty()){
            displayItems.addAll(personGroups);
        }

        if(groups!=null&&!groups.isEmpty()){
            displayItems.addAll(groups);
        }

        if(departments!=null&&!departments.isEmpty()){
            displayItems.addAll(departments);
        }

        if(persons!=null&&!persons.isEmpty()){
            displayItems.addAll(persons);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so a NoteCommitEvent posted while stopped is
        // not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before onCreateView, which needs contactManager and, through loadDepartments,
        // deptManager.
        super.onAttach(activity);
        this.activity = activity;
        contactManager = ContactManager.getInstance(activity);
        noteManager = NoteBookDao.getInstance(activity);
        deptManager = DepartmentDao.getInstance(activity);
        // Reads the current account's uid; assumes an account is signed in.
        uid = AccountManager.getInstance().getCurrentAccount().getUid();
        inputMethodManager = (InputMethodManager) activity.getApplicationContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
    }

    @Subscribe
    public void onNoteCommitFinish(final NoteCommitEvent event){
        handler.post(new Runnable() {
            @Override
            public void run() {
                waitView.setVisibility(View.GONE);
                if(event.isSuccess()){
                    activity.finish();
                }else{
                    ToastUtils2.showToast(activity, R.string.message_no_network);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View rootView) {
        titleView=(TextView)rootView.findViewById(R.id.tvTitle);
        // A note book with no cid has not been saved before, so the title reads as a new folder.
        if(noteBook==null||TextUtils.isEmpty(noteBook.getCid())){
            titleView.setText(getString(R.string.menu_group_list_new_folder));
        }else{
            titleView.setText(getString(R.string.note_Edit));
        }
        nameEdit = (EditText) headerView.findViewById(R.id.editName);
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        nameEdit.requestFocus();
        deleteIcon = (ImageView) headerView.findViewById(R.id.iv_delete);
        deleteIcon.setOnClickListener(this);
        leftButton = (Button) rootView.findViewById(R.id.btnLeft);
        leftButton.setTextSize(16);
        leftButton.setTextColor(getResources().getColor(R.color.account_gray));
        leftButton.setOnClickListener(this);
        rightButton = (Button) rootView.findViewById(R.id.btnRight);
        rightButton.setText(getString(R.string.note_Save));
        rightButton.setTextSize(16);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        waitView = rootView.findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        loadingText = (TextView) rootView.findViewById(R.id.tvLoading);
        loadingText.setText("正在保存..");
        openStatusView = headerView.findViewById(R.id.vgOpenStatus);
        statusGroup = (RadioGroup) headerView.findViewById(R.id.rg_status);
        personalLayout = (LinearLayout) headerView.findViewById(R.id.ll_personnal);
        shareToFriendLayout= ((LinearLayout) headerView.findViewById(R.id.ll_shareToFriend));
        publicLayout = (LinearLayout) headerView.findViewById(R.id.ll_public);
        shareLayout = (LinearLayout) headerView.findViewById(R.id.ll_share);
        nextIcon = (ImageView) headerView.findViewById(R.id.icon_next);
        listView = (SwipeListView) rootView.findViewById(R.id.lv);
        listView.initFooter();
        listView.setHasMoreData(false);
        listView.setSwipeMode(SwipeExpandableListView.DEFAULT_SWIPE_MODE);
        // The header is added with null data and selectable, so a tap on it reaches onItemClick as
        // a null item and returns early.
        listView.addHeaderView(headerView, null, true);
        listView.setItemsCanFocus(true);
        listView.enableSwipe();
        adapter = new NoteEditAdapter();
        listView.setAdapter(adapter);
        personalLayout.setOnClickListener(this);
        publicLayout.setOnClickListener(this);
        shareToFriendLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        if (!displayItems.isEmpty()) {
            hasSelection = true;
        } else {
            hasSelection = false;
        }
        listView.setOnItemClickListener(this);
        // Sub-folders take the parent's open state, and the state row is hidden so it can't be
        // changed here.
        if(parentNoteBook!=null){
            //文件夹统一父目录状态
            noteBook.setOpenedState(parentNoteBook.getOpenedState());
            openStatusView.setVisibility(View.GONE);
        }
        // Maps stored states 0 to 3 onto radio buttons; getOpenedStateFromRadio maps them back.
        // Any other value leaves no button checked and reads back as 0.
        if (noteBook.getOpenedState() == 0) {
            statusGroup.check(R.id.rb_personnal_note);
        } else if(noteBook.getOpenedState() ==1){
            statusGroup.check(R.id.rb_shareToFriend_note);
        } else if (noteBook.getOpenedState() == 2) {
            statusGroup.check(R.id.rb_share_note);
        } else if (noteBook.getOpenedState() == 3) {
            statusGroup.check(R.id.rb_public_note);
        }
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSaveButton();
                String str = s.toString().trim();
                if (s != null) {
                    String sa = s.toString();
                    // setText here runs this watcher again, but the new text is exactly 16 long,
                    // so it stops there. Example: pasting 20 characters keeps the first 16, puts
                    // the cursor at the end and shows a toast.
                    if (sa.length() > maxNameLength) {
                        nameEdit.setText(sa.substring(0, maxNameLength));
                        nameEdit.setSelection(maxNameLength);
                        ToastUtils2.showToast(activity, "最多16个字哦");
                    }
                }
                // The delete icon shows only while the trimmed name is non-blank.
                if (StringUtils.isBlank(str)) {
                    deleteIcon.setVisibility(View.GONE);
                } else {
                    if (deleteIcon.getVisibility() == View.GONE) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Setting the text fires the watcher, so the delete icon and save button match the initial
        // name before the cursor is moved to the end.
        nameEdit.setText(noteBook.getName());
        nameEdit.setSelection(nameEdit.length());
        updateSaveButton();
    }

    /**
     * Shows Save as blue and clickable, or gray and not clickable. An empty name always disables
     * it. In the shared state, when no list changed and there is no parent, it is enabled only if
     * the name differs and items are listed. Every other case enables it.
     */
    private void updateSaveButton() {
        rightButton.setText(getString(R.string.note_Save));
        if (nameEdit.getText().length()>0) {
            // Example: a new book opened in state 2 with nothing selected gets the name "Work";
            // the name differs but displayItems is empty, so Save stays gray.
            if (TextUtils.equals(noteBook.getName(), nameEdit.getText()) && originalOpenedState == getOpenedStateFromRadio()) {
                if (statusGroup.getCheckedRadioButtonId() == R.id.rb_share_note
                        && !personGroupsChanged && !groupsChanged && !personsChanged && !departmentsChanged
                        && parentNoteBook==null) {
                    rightButton.setTextColor(Color.parseColor("#999999"));
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setClickable(false);
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setClickable(true);
                }
            } else {
                if (statusGroup.getCheckedRadioButtonId() == R.id.rb_share_note
                        && !personGroupsChanged && !groupsChanged && !personsChanged && !departmentsChanged
                        && parentNoteBook==null) {
                    // Reached when the name or radio state changed; a state-only change with an
                    // unchanged name still leaves Save disabled here.
                    if (TextUtils.equals(noteBook.getName(), nameEdit.getText()) || displayItems.isEmpty()) {
                        rightButton.setTextColor(Color.parseColor("#999999"));
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setClickable(false);
                    } else {
                        rightButton.setTextColor(Color.parseColor("#0099FF"));
                        rightButton.setVisibility(View.VISIBLE);
                        rightButton.setClickable(true);
                    }
                } else {
                    rightButton.setTextColor(Color.parseColor("#0099FF"));
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setClickable(true);
                }
            }
        } else {
            rightButton.setTextColor(Color.parseColor("#999999"));
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setClickable(false);
        }
    }


    @Override
    public void onClick(View v) {
        // Instrumentation enter and exit calls bracket the handler; every branch reaches the exit
        // call.
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.equals(leftButton)) {
            hideKeyboard();
            getActivity().setResult(Activity.RESULT_CANCELED);
            activity.finish();
        } else if (v.equals(rightButton)) {
            // With no users group and no persons, saving goes straight to saveNote. At top level
            // with people involved, createUsersGroup registers them first and calls saveNote
            // itself. This handler never calls createUsersGroup for sub-folders.
            if(TextUtils.isEmpty(noteBook.getUsersGroupId())&&persons.isEmpty()){
                saveNote();
            }else{
                if(parentNoteBook==null){
                    createUsersGroup();
                }else{
                    saveNote();
                }
            }
        }else if(v.equals(deleteIcon)){
            nameEdit.setText("");
            nameEdit.setSelection(0);
        }else if(v.getId()==R.id.ll_personnal){
            hideKeyboard();
            statusGroup.check(R.id.rb_personnal_note);
            // Only displayItems is emptied; the typed lists stay, saveNote blanks their ids for
            // states other than 2, and picking shared again restores them through refreshList.
            displayItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection=false;
            updateSaveButton();
            clearAllFocus();
        }else if(v.getId()==R.id.ll_public){
            statusGroup.check(R.id.rb_public_note);
            hideKeyboard();
            displayItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection=false;
            updateSaveButton();
            clearAllFocus();
        }else if(v.getId()==R.id.ll_shareToFriend){
            statusGroup.check(R.id.rb_shareToFriend_note);
            hideKeyboard();
            displayItems.clear();
            adapter.notifyDataSetChanged();
            hasSelection=false;
            updateSaveButton();
            clearAllFocus();
        }else if(v.getId()==R.id.ll_share){
            statusGroup.check(R.id.rb_share_note);
            hideKeyboard();
            Bundle bundle=new Bundle();
            // Passes the current selections to NoteShareFragment; the casts rely on the fields
            // being ArrayLists, which their initialisers create.
            bundle.putParcelableArrayList("selectedGroupItems", (ArrayList<? extends Parcelable>) groups);
            bundle.putParcelableArrayList("selectPersonGroups", (ArrayList<? extends Parcelable>) personGroups);
            bundle.putParcelableArrayList("selectedItems", (ArrayList<? extends Parcelable>) persons);
            bundle.putParcelableArrayList("selectedDeptItems",(ArrayList<? extends Parcelable>)departments);
            bundle.putString("usersGroupId",noteBook.getUsersGroupId());
            FragmentLauncher.startFragmentForResult(this, NoteShareFragment.class, bundle, REQUEST_CODE_SELECT);
            // Re-shows the kept lists right away; the picked items arrive later in
            // onActivityResult.
            refreshList();
            hasSelection=true;
            updateSaveButton();
            clearAllFocus();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Clears focus from the state radio group and the four state rows.
     */
    private void clearAllFocus() {
        statusGroup.clearFocus();
        personalLayout.clearFocus();
        publicLayout.clearFocus();
        shareLayout.clearFocus();
        shareToFriendLayout.clearFocus();
    }


    /**
     * Example: public gives 3, shared 2, share-to-friend 1, and personal or no button checked
     * gives 0.
     */
    private int getOpenedStateFromRadio() {
        return statusGroup.getCheckedRadioButtonId() == R.id.rb_public_note ? 3 : (statusGroup.getCheckedRadioButtonId() == R.id.rb_share_note ? 2 : (statusGroup.getCheckedRadioButtonId()
                == R.id.rb_shareToFriend_note?1:0));
    }

    /**
     * Validates the name, copies changed fields into noteBook, stores and syncs only when
     * something changed, then sets RESULT_OK and closes unless it waits for the sync.
     */
    private void saveNote() {
        // Must run first so the id fields and introduce reflect the current lists before they are
        // compared.
        buildSelectionStrings();
        String name = nameEdit.getText().toString().trim();
        int openedState = getOpenedStateFromRadio();
        if (StringUtils.isBlank(name)) {
            ToastUtils2.showToast(activity, getString(R.string.note_noteisnotempty));
            return;
        }
        // The draft box's name is reserved and is reported with the same message as a duplicate.
        if(TextUtils.equals(name,getString(R.string.comment_draftbox))){
            ToastUtils2.showToast(activity, getString(R.string.note_noteisnotmore));
            return;
        }
        boolean change = false;
        if (!name.equals(noteBook.getName())) {
            // Names must be unique within the same parent, using a null parent cid at top level;
            // stored books with edit status 2 or 4 don't block the name.
            String pcid = parentNoteBook==null ? null : parentNoteBook.getCid();
            //同级目录下不允许重名
            NoteBook sameLevelNote = noteManager.findNoteBookByName(pcid, name);
            if (sameLevelNote != null && sameLevelNote.getEditStatus() != 2 && sameLevelNote.getEditStatus() != 4) {
                ToastUtils2.showToast(activity, getString(R.string.note_noteisnotmore));
                return;
            }
            change = true;
            // pcid is written only when the name changed.
            noteBook.setPcid(pcid);
            noteBook.setName(name);
        }
        if ( parentNoteBook == null) {
            if (noteBook.getOpenedState() != openedState) {
                change = true;
                noteBook.setOpenedState(openedState);
            }
            // Only state 2 keeps sharing ids; every other state blanks all five sharing fields.
            if (openedState == 2) {
                if (!TextUtils.equals(friendsGroupIds, noteBook.getFriendsGroupIds())) {
                    change = true;
                    noteBook.setFriendsGroupIds(friendsGroupIds);
                }
                if (!TextUtils.equals(circleGroupIds, noteBook.getCircleGroupIds())) {
                    change = true;
                    noteBook.setCircleGroupIds(circleGroupIds);
                }
                if (!TextUtils.equals(deptIdsText, noteBook.getDeptIds())) {
                    change = true;
                    noteBook.setDeptIds(deptIdsText);
                }
                if (!TextUtils.equals(usersGroupId, noteBook.getUsersGroupId())) {
                    change = true;
                    noteBook.setUsersGroupId(usersGroupId);
                }
                if (!TextUtils.equals(introduce, noteBook.getIntroduce())) {
                    change = true;
                    noteBook.setIntroduce(introduce);
                }
                // Runs after the ids were copied into noteBook; returning here saves nothing and
                // leaves the screen open.
                if(TextUtils.isEmpty(friendsGroupIds)&&TextUtils.isEmpty(circleGroupIds)&&TextUtils.isEmpty(deptIdsText)&&TextUtils.isEmpty(noteBook.getUsersGroupId())&&openedState==2){
                    ToastUtils2.showToast(activity, "请选择共享小组或者个人");
                    return;
                }
            } else {
                noteBook.setFriendsGroupIds("");
                noteBook.setCircleGroupIds("");
                noteBook.setDeptIds("");
                noteBook.setUsersGroupId("");
                noteBook.setIntroduce("");
            }
            // Top-level books are level 1; new sub-folders are one level below their parent.
            noteBook.setLevel(1);
        } else {
            // Edited sub-folders keep their stored sharing settings; only new ones copy them from
            // the parent.
            if(!isExistingNoteBook){
                noteBook.setOpenedState(parentNoteBook.getOpenedState());
                noteBook.setFriendsGroupIds(parentNoteBook.getFriendsGroupIds());
                noteBook.setCircleGroupIds(parentNoteBook.getCircleGroupIds());
                noteBook.setUsersGroupId(parentNoteBook.getUsersGroupId());
                noteBook.setDeptIds(parentNoteBook.getDeptIds());
                noteBook.setTag(parentNoteBook.getTag());
                noteBook.setIntroduce(parentNoteBook.getIntroduce());
                noteBook.setLevel(parentNoteBook.getLevel() + 1);
                noteBook.setOperable(parentNoteBook.getOperable());
                noteBook.setDisplayable(parentNoteBook.getDisplayable());
            }
        }
        // When nothing changed, no save or sync happens, but the result is still RESULT_OK and the
        // screen closes.
        if (change) {
            // Stored locally first, then synced by cid; the callback closes the activity when the
            // server result is 1.
            noteManager.saveOrUpdate(noteBook);
            requestUuid=UUID.randomUUID().toString();
            NoteSearchManager.getInstance(getActivity()).syncNoteBook(noteBook.getCid(), new TaskCallbackAdapter() {
                @Override
                public void onPostExecute(Object object) {
                    if (ActivityUtils.isActivityFinished(activity)) {
                        return;
                    }
                    waitView.setVisibility(View.GONE);
                    // A null result only leaves the wait view hidden; a result other than 1 shows
                    // a no-network toast.
                    if (null == object) {
                        return;
                    } else {
                        if(((TData)object).getResult()==1){
                            activity.finish();
                        }else{
                            ToastUtils2.showToast(activity, R.string.message_no_network);
                        }
                    }
                }
            });
        }
        // For CODE_6 with a change, the activity stays open behind the wait view. It closes later
        // from the sync callback or a NoteCommitEvent.
        if(fromSource==CommonCodes.CODE_6&&change){
            waitView.setVisibility(View.VISIBLE);
        }
        // RESULT_OK is set on every path that gets this far, including when nothing changed.
        getActivity().setResult(Activity.RESULT_OK);
        if(fromSource!=CommonCodes.CODE_6||!change){
            getActivity().finish();
        }
    }

    /**
     * 创建共享给个人的用户组
     */
    public void createUsersGroup(){
        // No persons clears usersGroupId so saveNote blanks the book's users group; more than 100
        // persons stops with a toast and no save.
        if(persons.isEmpty()){
            usersGroupId="";
            saveNote();
            return;
        }else{
            if(persons.size()>100){
                ToastUtils2.showToast(activity,"共享给个人人数超过限制，建议去创建分组");
                return;
            }
        }
        String url= ApiUrls.addUsersGroupUrl();
        String puid= AccountManager.getInstance().getCurrentAccount().getPuid();
        List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("puid",puid));
        // The existing users-group id is sent only when the note book already has one.
        if (!TextUtils.isEmpty(noteBook.getUsersGroupId())) {
            params.add(new BasicNameValuePair("usersGroupId",noteBook.getUsersGroupId()));
        }
        // Persons without a puid are skipped and a trailing comma is kept. Example: puids "a", ""
        // and "b" give "a,b,".
        StringBuilder puids = new StringBuilder();
        for (ContactPersonInfo person : persons) {
            if(TextUtils.isEmpty(person.getPuid())){
                continue;
            }
            puids.append(person.getPuid()).append(",");
        }
        params.add(new BasicNameValuePair("puids",puids.toString()));
        TaskCallbackAdapter mTaskCallback = new TaskCallbackAdapter() {
            @Override
            public void onPreExecute() {
                // The wait view covers the screen while the request runs.
                waitView.setVisibility(View.VISIBLE);
            }
            @Override
            public void onPostExecute(Object taskResult) {
                waitView.setVisibility(View.GONE);
                if (taskResult == null) {
                    return;
                }
                TData result = (TData) taskResult;
                if (result.getResult() == 1&&result.getData()!=null) {
                    result.getMsg();
                    // Data is expected as JSON text; its usersGroupId, or "" if absent, becomes
                    // the field before saveNote runs. A parse failure is only logged, so nothing
                    // is saved.
                    if(!StringUtils.isBlank((String) result.getData())) {
                            try {
                                JSONObject jsonObj=NBSJSONObjectInstrumentation.init((String)result.getData());
                                usersGroupId=jsonObj.optString("usersGroupId","");
                                saveNote();
                            } catch (JSONException e) {
                                            e.printStackTrace();
                             }
                    }
                } else {
                    // Shows the server's error message, or a generic retry message when it is
                    // empty.
                    String message = result.getErrorMsg();
                    if (StringUtils.isEmpty(message)) {
                        message = "抱歉，请稍后再试";
                    }
                    ToastUtils2.showToast(activity,message);
                }
            }
        };
        // Runs on the shared static executor.
        JsonTask task = new JsonTask<String>(activity, url, params, String.class, mTaskCallback);
        task.executeOnExecutor(executor);
    }

    public void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(nameEdit.getWindowToken(), 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_SELECT is handled; isFromGroup tells which one list the picker
        // returned, and only that list is replaced or merged.
        if (requestCode == REQUEST_CODE_SELECT) {
            if (resultCode == Activity.RESULT_OK&&data!=null) {
                int fromGroup = data.getIntExtra("isFromGroup", 0);//1表示小组，2表示自定义分组，3表示个人，4表示部门
                if(fromGroup==2){
                    ArrayList<PersonGroup> personGroups=data.getParcelableArrayListExtra("selectPersonGroups");
                    if(personGroups!=null){
                        this.personGroups.clear();
                        this.personGroups.addAll(personGroups);
                    }
                    personGroupsChanged=true;
                    refreshList();
                }else if(fromGroup==1){
                    ArrayList<Group> groups=data.getParcelableArrayListExtra("selectedGroupItems");
                    if(groups!=null){
                        this.groups.clear();
                        this.groups.addAll(groups);
                    }
                    groupsChanged=true;
                    refreshList();
                }else if(fromGroup==3){
                    ArrayList<ContactPersonInfo> selectedItems = null;
                    if (data != null) {
                        selectedItems = data.getParcelableArrayListExtra("selectedItems");
                    }
                    // When the result carries no persons, the cached selection from
                    // SelectedAttentionCache is used instead.
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        selectedItems = SelectedAttentionCache.loadSelectedItemsCached(true);
                    }
                    personsChanged=true;
                    // A first pick fills the empty list; later picks are merged into it.
                    if(persons.isEmpty()){
                        if ( selectedItems != null && !selectedItems.isEmpty()) {
                            persons.clear();
                            if(selectedItems!=null){
                                persons.addAll(selectedItems);
                            }

                        }
                    }else{
                        if (selectedItems != null && !selectedItems.isEmpty()) {
                            // Removes picked persons whose puid is already listed, stepping the
                            // index back so the next element isn't skipped. Example: persons [a,b]
                            // and picked [b,c] end as [a,b,c].
                            for (int i = 0; i < selectedItems.size(); i++) {
                                ContactPersonInfo person = selectedItems.get(i);
                                for (ContactPersonInfo p :persons) {
                                    if(TextUtils.equals(person.getPuid(),p.getPuid())){
                                        selectedItems.remove(i);
                                        --i;
                                        break;
                                    }
                                }
                            }
                         }
                        if (selectedItems != null && !selectedItems.isEmpty() && selectedItems != null) {
                            persons.addAll(selectedItems);
                        }
                    }
                    refreshList();
                }else if(fromGroup==4){
                    ArrayList<ContactsDepartmentInfo> selectedDeptItems = data.getParcelableArrayListExtra("selectedDeptItems");
                    if(selectedDeptItems!=null){
                        departments.clear();
                        departments.addAll(selectedDeptItems);
                    }
                    departmentsChanged=true;
                    refreshList();
                }
                // Runs after any branch so Save reflects the new change flags.
                updateSaveButton();
                return;
            }
            // A non-OK result or null data is passed to the superclass; other request codes are
            // not forwarded.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 把已选择的数据拼接为id串和简介
     */
    private void buildSelectionStrings() {
        // Each id list is joined with commas and its last comma cut off, so groups with ids 5 and
        // 7 give "5,7" and an empty list gives "". Names of person groups, groups, departments and
        // leading persons go into introduce in that order.
        StringBuilder friendsIdsBuilder = new StringBuilder();
        StringBuilder builder2 = new StringBuilder();
        for (PersonGroup group : personGroups) {
            if (group == null) {
                continue;
            }
            friendsIdsBuilder.append(group.getId() + "");
            friendsIdsBuilder.append(",");
            builder2.append(group.getName());
            builder2.append(",");
        }
        if (friendsIdsBuilder.length() > 0) {
            this.friendsGroupIds = friendsIdsBuilder.substring(0, friendsIdsBuilder.length() - 1);
        } else {
            this.friendsGroupIds = "";
        }

        StringBuilder circleIdsBuilder = new StringBuilder();
        for (Group group : groups) {
            if (group == null) {
                continue;
            }
            circleIdsBuilder.append(group.getId() + "");
            circleIdsBuilder.append(",");
            builder2.append(group.getName());
            builder2.append(",");
        }

        StringBuilder deptIdsBuilder = new StringBuilder();
        for (ContactsDepartmentInfo info : departments) {
            if(info==null)continue;
            deptIdsBuilder.append(info.getId()+"");
            deptIdsBuilder.append(",");
            builder2.append(info.getName());
            builder2.append(",");
        }
        // The check runs before counting, so up to 11 persons, nulls included, are visited.
        // Example: 15 persons add 11 names at most.
        int maxUserCount=10;
        int currentCount=0;
        for (ContactPersonInfo person : persons) {
            if (currentCount>maxUserCount) {
               break;
            }
            if(person!=null){
                builder2.append(person.getShowName());
                builder2.append(",");
            }
            currentCount++;
        }

        if (circleIdsBuilder.length() > 0) {
            this.circleGroupIds = circleIdsBuilder.substring(0, circleIdsBuilder.length() - 1);
        } else {
            this.circleGroupIds = "";
        }
        if (deptIdsBuilder.length() > 0) {
            this.deptIdsText = deptIdsBuilder.substring(0, deptIdsBuilder.length() - 1);
        }else{
            this.deptIdsText = "";
        }

        // Cuts the final comma from the joined names.
        if(builder2.length()>0){
            this.introduce = builder2.substring(0, builder2.length() - 1);
        }else{
            this.introduce = "";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The position counts the header, whose data is null, so header taps return here.
        Object item = adapterView.getItemAtPosition(position);
        if (item == null) {
            NBSActionInstrumentation.onItemClickExit();
            return;
        }
        // Closes any swiped-open row before leaving the screen.
        listView.closeOpenedItems();
        if (item instanceof PersonGroup) {
            PersonGroup personGroup = (PersonGroup) item;
            Bundle bundle = new Bundle();
            bundle.putParcelable("personGroup", personGroup);
            bundle.putBoolean("isShowAll", false);
            // Opens the person group's member list with isShowAll false.
            FragmentLauncher.startFragment(activity, MyFriendsFragment2.class, bundle);
        } else if (item instanceof Group) {
            openGroupContacts((Group) item);
        } else if (item instanceof ContactPersonInfo) {
            ContactPersonInfo person = (ContactPersonInfo) item;
            Intent intent = new Intent(getContext(), LoginInfoActivity.class);
            intent.putExtra("puid", person.getPuid());
            activity.startActivity(intent);
        } else if (item instanceof ContactsDepartmentInfo) {
            ContactsDepartmentInfo department = (ContactsDepartmentInfo) item;
            Intent intent = new Intent(activity, ContactsPersonActivity.class);
            // The fragment's own arguments bundle is reused when present, so the "dept" entry is
            // written into it.
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putParcelable("dept", department);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    private void openGroupContacts(Group listGroup) {
        // Writes "groupId" into and removes "kw" from the fragment's own arguments, then passes
        // that bundle on to GroupMemberFragment.
        Bundle bundle = getArguments();
        bundle.putString("groupId",listGroup.getId());
        bundle.remove("kw");
        FragmentLauncher.startFragment(activity, GroupMemberFragment.class, bundle);
    }

    public void openGroup(Group list) {
        String id = list.getId();
        // Does nothing when the group has no id.
        if (TextUtils.isEmpty(id)) return;
        GroupNavigator.openTopicList(getActivity(), id + "", null, list.getName());
    }

    /**
     * Cancel does nothing. Confirm removes the item from displayItems and its typed list and marks
     * that list changed. Once nothing is listed, all four flags reset, so updateSaveButton treats
     * the selection as unchanged.
     */
    public void confirmRemoveItem(final Object item) {
        new ConfirmDialog(activity).setMessage(AppContextHolder.getString(R.string.comment__delete_message)).setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).setPositiveButton(getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface v, int buttonId) {
                if(item instanceof PersonGroup){
                    displayItems.remove(item);
                    personGroups.remove(item);
                    personGroupsChanged=true;
                }else if(item instanceof Group){
                    displayItems.remove(item);
                    groups.remove(item);
                    groupsChanged=true;
                }else if(item instanceof ContactPersonInfo){
                    displayItems.remove(item);
                    persons.remove(item);
                    personsChanged=true;
                }else if(item instanceof ContactsDepartmentInfo){
                    displayItems.remove(item);
                    departments.remove(item);
                    departmentsChanged=true;
                }
                if(displayItems.isEmpty()){
                    personGroupsChanged =false;
                    groupsChanged=false;
                    personsChanged=false;
                    departmentsChanged=false;
                }
                adapter.notifyDataSetChanged();
                updateSaveButton();
            }
        }).show();
    }

    /**
     * Shows displayItems as rows with a type label, name and icon; getItemId is 0 for every row.
     */
    class NoteEditAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return displayItems == null ? 0 : displayItems.size();
        }

        @Override
        public Object getItem(int position) {
            return displayItems == null ? null : displayItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field and icon is set again on each call.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.fragment_notebook_edit_item, null);
            }
            View top = convertView.findViewById(R.id.viewTopline);
            // The top divider shows only on the first row.
            if(position==0){
                top.setVisibility(View.VISIBLE);
            }else {
                top.setVisibility(View.GONE);
            }
            TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
            TextView tvType = (TextView) convertView.findViewById(R.id.tvType);
            convertView.findViewById(R.id.rl_icon).setVisibility(View.VISIBLE);
            CircleImageView ivImage = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            CircleImageView ga_image = (CircleImageView) convertView.findViewById(R.id.ga_avatar);
            final Object item = displayItems.get(position);
            if (item instanceof PersonGroup) {
                PersonGroup personGroup = (PersonGroup) item;
                tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                tvName.setText(personGroup.getName());
                ivImage.setVisibility(View.GONE);
                ga_image.setVisibility(View.VISIBLE);
                ga_image.setBackgroundResource(R.drawable.notebook_persongroup_icon);
            } else if (item instanceof Group) {
                Group group = (Group) item;
                tvType.setText("[" + getString(R.string.notebook_edit_group) + "]");
                tvName.setText(group.getName());
                ivImage.setVisibility(View.GONE);
                ga_image.setVisibility(View.VISIBLE);
                ga_image.setBackgroundResource(0);
                ActivityUtils.loadImage(getContext(), group.getLogo(), ga_image, R.drawable.icon_user_head_portrait);
            } else if (item instanceof ContactPersonInfo) {
                ContactPersonInfo person = (ContactPersonInfo) item;
                tvType.setText("人");
                tvName.setText(person.getName());
                ivImage.setVisibility(View.VISIBLE);
                ga_image.setVisibility(View.GONE);
                ActivityUtils.loadImage(getContext(), person.getPic(), ivImage, R.drawable.icon_user_head_portrait);
            }else if (item instanceof ContactsDepartmentInfo) {
                ContactsDepartmentInfo departmentInfo = (ContactsDepartmentInfo) item;
                // Departments reuse the person-group label; custom departments (custom == 1) get
                // the team icon, the rest the department icon.
                tvType.setText("[" + getString(R.string.notebook_edit_persongroup) + "]");
                tvName.setText(departmentInfo.getName());
                ivImage.setVisibility(View.GONE);
                ga_image.setVisibility(View.VISIBLE);
                if(departmentInfo.getCustom()==1){
                    ga_image.setBackgroundResource(R.drawable.ic_notebook_team);
                }else{
                    ga_image.setBackgroundResource(R.drawable.ic_notebook_department);
                }
            }
            // The listener is replaced on every bind, so it always captures the item now shown in
            // the row.
            convertView.findViewById(R.id.icon_next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    confirmRemoveItem(item);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }

    }

    /**
     * Keeps the ids from loadGroups until the group-list fetch ends. On success it resolves each
     * non-empty id and refreshes the list; on failure it adds nothing.
     */
    class GroupSelectionCallback implements GroupManager.LoadCallback{
        String[] groupIds ;
        public GroupSelectionCallback(String[] ids){
            groupIds=ids;
        }

        @Override
        public void onFinish(boolean success, String msg) {
            if (success) {
                for (String groupId : groupIds) {
                    if(!TextUtils.isEmpty(groupId)) {
                        Group group = GroupManager.getInstance(activity).findFolderGroup(groupId);
                        NoteEditFragment.this.groups.add(group);
                    }
                }
                refreshList();
            }
        }

        @Override
        public void onStart() {

        }
    }
}
