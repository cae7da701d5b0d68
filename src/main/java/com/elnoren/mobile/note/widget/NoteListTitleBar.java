/*
 * Runs a note-list title bar with three radio tabs (friend, groups, my), a plain title and a
 * select-all toggle. The friend tab shows the name of the selected NoteGroup. Clicking that tab
 * again opens a NoteGroupDialog filled from noteGroups, a list built from ContactManager person
 * groups or, for TYPE_GROUP, from GroupManager folders. Picks made in the dialog or through
 * selectGroup go through setSelFriendGroup or setSelFriendGroupUp, which keep the previous group
 * and notify the NoteGroupListener. Clicks on a tab other than the selected one are posted to
 * EventBus as NoteTabClickEvent, and the select-all toggle reports to a SyncStateListener.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.core.util.ViewFinder;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.mobile.note.NoteGroup;
import com.elnoren.mobile.note.SyncStateListener;
import com.elnoren.mobile.note.event.NoteTabClickEvent;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.PersonGroup;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.DensityUtils;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NoteListTitleBar extends LinearLayout implements View.OnClickListener {
    /**
     * The tab last chosen through selectFriendTab, selectGroupsTab or selectMyTab; onClick never
     * sets it. It starts null, so the first click on any tab posts a tab event.
     */
    private Button selectedButton;
    /**
     * Flipped on each select-all click; it starts false, so the first click shows the unselect
     * text and reports true.
     */
    private boolean allSelected = false;

    public TextView titleText;
    public RadioGroup radioGroup;
    public RadioButton friendRadio;
    public RadioButton groupsRadio;
    public RadioButton myRadio;
    public TextView selectAllButton;
    /** The back button when the bar's layout holds one; null otherwise. */
    public View backView;

    /**
     * Chooses where loadGroupsForType reads groups from, and is sent with every NoteTabClickEvent.
     */
    protected int type = TYPE_FRIEND;
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_GROUP = 1;

    /**
     * Resource id of the right-hand drawable on the friend tab, 0 for none; setFriendBtnText
     * applies it again so a text change keeps the arrow.
     */
    protected int friendBtnDrawable = 0;
    private SyncStateListener selectAllListener;
    private NoteGroupListener noteGroupListener;
    private List<NoteGroup> noteGroups;//非我的笔记标题内容
    NoteGroupDialog groupDialog;
    private NoteGroup lastNoteGroup;//上选中的群组
    /**
     * The current selection; initDefaults sets it and setSelFriendGroup refuses null, so
     * showGroupDialog and onClick can dereference it.
     */
    private NoteGroup selNoteGroup;

    public NoteListTitleBar(Context context) {
        super(context);
        initViews();
    }

    public NoteListTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Runs from the constructors, so a subclass's overrides of getLayoutView and initDefaults run
     * before that subclass's own field initializers. initDefaults comes last so it can use the
     * views already bound here.
     */
    private void initViews() {
        View layoutView = getLayoutView();
        titleText = (TextView) ViewFinder.findView(layoutView, R.id.tvTitle);
        selectAllButton = (TextView) ViewFinder.findView(layoutView, R.id.btnAllSel);

        radioGroup = (RadioGroup) ViewFinder.findView(layoutView, R.id.rgContainer);
        friendRadio = (RadioButton) ViewFinder.findView(layoutView, R.id.rbtnFriend);
        groupsRadio = (RadioButton) ViewFinder.findView(layoutView, R.id.rbtnGroups);
        myRadio = (RadioButton) ViewFinder.findView(layoutView, R.id.rbtnMy);
        // Uses plain findViewById, so backView stays null when the layout has no such view.
        backView = layoutView.findViewById(R.id.btnLeft);

        friendRadio.setOnClickListener(this);
        groupsRadio.setOnClickListener(this);
        myRadio.setOnClickListener(this);
        setFriendBtnText(R.string.pcenter_notes_all_all);
        selectAllButton.setOnClickListener(this);
        initDefaults();
    }

    protected View getLayoutView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this as root attaches the layout as children of the bar and returns the
        // bar, so the later lookups search the whole bar.
        return inflater.inflate(R.layout.view_note_list_title_bar, this);
    }

    protected void initDefaults() {
        noteGroups = new ArrayList<NoteGroup>();
        setFriendBtnText(R.string.pcenter_notes_all_all);
        // The starting selection is the "all" entry with id 1; showGroupDialog and selectGroup
        // look groups up by this id pair.
        selNoteGroup = new NoteGroup(1, getResources().getString(R.string.pcenter_notes_all_all));
    }

    /**
     * Stores the type and then reloads the group list; for TYPE_GROUP this also resets the
     * selection.
     */
    public void setType(int type) {
        this.type = type;
        loadGroupsForType();
    }

    /**
     * 根據不同的模式，加载不同的数据
     */
    private void loadGroupsForType() {
        // For TYPE_GROUP the selection is reset to an "all" entry with id 4. Folders are converted
        // at once when GroupManager already holds them; otherwise they are fetched and only
        // onGroupsLoaded is called, with noteGroups left unfilled.
        if (type == TYPE_GROUP) {
            setFriendBtnText(R.string.pcenter_notes_all_all);
            selNoteGroup = new NoteGroup(4, getResources().getString(R.string.pcenter_notes_all_all));
            //加载群组文件夹列表
            if (GroupManager.getInstance(getContext()).getFolderRoot().getList().isEmpty()) {
                GroupManager.getInstance(getContext()).fetchGroupList(getContext(), new GroupManager.LoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish(boolean success, String msg) {
                        // Called whether or not the fetch succeeded.
                        onGroupsLoaded();
                    }
                });
            } else {
                convertGroups(filterFolders(GroupManager.getInstance(getContext()).getFolders()));
            }
            radioGroup.getLayoutParams().width = DensityUtils.dp2px(getContext(), 178f);
        } else {
            List<PersonGroup> oldGroups = ContactManager.getGroupList();
            // When the cached person groups are missing, a load is started and nothing is
            // converted here; refreshPersonGroups converts the list once it exists.
            if (oldGroups == null || oldGroups.isEmpty()) {
                ContactManager.getInstance(getContext()).getGroups(null);
            } else {
                convertPersonGroups(oldGroups);
            }
            // Both branches set the same 178dp width.
            radioGroup.getLayoutParams().width = DensityUtils.dp2px(getContext(), 178f);
        }
    }

    /**
     * 过滤文件夹
     */
    private List<Group> filterFolders(List<Group> gList) {
        // Keeps only entries whose getIsFolder() is 1. Null or empty input gives a new empty list,
        // so convertGroups never receives null.
        List<Group> newGList = new ArrayList<>();
        if (gList != null && !gList.isEmpty()) {
            int len = gList.size();
            for (int i = 0; i < len; i++) {
                Group group = gList.get(i);
                if (group.getIsFolder() == 1) {
                    newGList.add(group);
                }
            }
        }
        return newGList;
    }

    private void convertPersonGroups(List<PersonGroup> groups) {
        // Null leaves the previous noteGroups unchanged, while an empty list clears it.
        if (groups == null) {
            return;
        }
        // Clears and refills the same list object, which is the one passed to the dialog through
        // setGroups.
        noteGroups.clear();
        NoteGroup noteGroup;
        for (PersonGroup group : groups) {
            noteGroup = toNoteGroup(group);
            noteGroups.add(noteGroup);
        }
    }

    private void convertGroups(List<Group> groups) {
        noteGroups.clear();
        NoteGroup noteGroup;
        for (Group group : groups) {
            noteGroup = toNoteGroup(group);
            noteGroups.add(noteGroup);
        }
    }

    /**
     * 更新分组文件夹，忽略群组
     */
    public void refreshPersonGroups() {
        // Rebuilds noteGroups. If a dialog exists, it finds the current selection again by id and
        // groupId and hands the match to setSelFriendGroup, which changes state only when the
        // match is not equal to the current group.
        List<PersonGroup> groups = ContactManager.getGroupList();
        if (groups != null) {
            convertPersonGroups(groups);
            if (groupDialog != null) {
                groupDialog.setGroups(noteGroups);
                NoteGroup tempNoteGroup = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                if (tempNoteGroup != null) {
                    setSelFriendGroup(tempNoteGroup);
                }
            }
        }
    }

    private NoteGroup toNoteGroup(PersonGroup group) {
        NoteGroup n = new NoteGroup();
        // The int id becomes a string through concatenation; for example id 12 gives "12". Person
        // groups are tagged id 3 and folders (below) id 4.
        n.setGroupId("" + group.getId());
        n.setName(group.getName());
        n.setId(3);
        return n;
    }

    private NoteGroup toNoteGroup(Group group) {
        NoteGroup n = new NoteGroup();
        n.setGroupId(group.getId());
        n.setName(group.getName());
        n.setId(4);
        return n;
    }

    public void showTitle(String title) {
        // selectFriendTab hides the title again; the groups and my tab methods do not.
        radioGroup.setVisibility(GONE);
        titleText.setText(title);
        titleText.setVisibility(VISIBLE);
    }

    protected void setFriendBtnDrawable(int drawable) {
        this.friendBtnDrawable = drawable;
        friendRadio.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawable, 0);
        // This padding is 20 raw pixels, not dp.
        friendRadio.setCompoundDrawablePadding(20);
    }

    private void setFriendBtnText(int resid) {
        friendRadio.setText(resid);
        setFriendBtnDrawable(friendBtnDrawable);
    }

    protected void setFriendBtnText(String resid) {
        friendRadio.setText(resid);
        setFriendBtnDrawable(friendBtnDrawable);
    }

    public void selectFriendTab() {
        titleText.setVisibility(GONE);
        radioGroup.check(R.id.rbtnFriend);
        selectedButton = friendRadio;
        // The friend tab is checked, so it gets the white arrow; the other tab methods use the
        // blue one.
        setFriendBtnDrawable(R.drawable.white_ic_down);
    }

    public void selectGroupsTab() {
        radioGroup.check(R.id.rbtnGroups);
        selectedButton = groupsRadio;
        setFriendBtnDrawable(R.drawable.blue_ic_down);
    }

    public void selectMyTab() {
        radioGroup.check(R.id.rbtnMy);
        selectedButton = myRadio;
        setFriendBtnDrawable(R.drawable.blue_ic_down);
    }

    public void setOnSelectAllListener(SyncStateListener selectAllListener) {
        this.selectAllListener = selectAllListener;
    }

    /**
     * Builds a new dialog on each call and fills it at once from the cached person groups, then
     * asks the server for fresh groups. When the fetch returns it refills the dialog and selects
     * the current group again. The arrow points up while the dialog is open and goes back down on
     * dismiss.
     */
    public void showGroupDialog() {
        groupDialog = new NoteGroupDialog(getContext(), android.R.style.Theme_Translucent_NoTitleBar);
        List<PersonGroup> groups = ContactManager.getGroupList();
        ContactManager.getInstance(getContext()).fetchGroupsFromServer(new TaskCallback() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onUpdateProgress(Object o) {
            }

            @Override
            public void onPostExecute(Object o) {
                // Reads the field when the fetch returns, so if a later call has replaced the
                // dialog, the newer one is updated.
                if (groupDialog != null) {
                    List<PersonGroup> groups = ContactManager.getGroupList();
                    convertPersonGroups(groups);
                    groupDialog.setGroups(noteGroups);
                    NoteGroup tempNoteGroup = groupDialog.findGroup(selNoteGroup.getId(), selNoteGroup.getGroupId());
                    // When the current selection is not in the fresh list, the dialog keeps its
                    // earlier marks and is not refreshed.
                    if (tempNoteGroup == null) {
                        return;
                    }
                    groupDialog.setSelectedType(tempNoteGroup.getId());
                    groupDialog.setSelectedGroupId(tempNoteGroup.getGroupId());
                    // Uses the Up variant because the dialog is open, so the arrow stays pointing
                    // up.
                    setSelFriendGroupUp(tempNoteGroup);
                    groupDialog.refresh();
                }
            }
        });
        // Uses the list read before the fetch; if that was null, convertPersonGroups keeps
        // whatever noteGroups held.
        convertPersonGroups(groups);
        groupDialog.setGroups(noteGroups);
        groupDialog.setSelectedType(selNoteGroup.getId());
        groupDialog.setSelectedGroupId(selNoteGroup.getGroupId());
        groupDialog.setOnGroupSelectedListener(new NoteGroupDialog.OnGroupSelectedListener() {
            @Override
            public void onGroupSelected(NoteGroup group) {
                // Choosing the group that is already selected does nothing, so the listener is not
                // notified.
                if (selNoteGroup.equals(group)) {
                    return;
                }
                setSelFriendGroup(group);
            }
        });
        groupDialog.setCanceledOnTouchOutside(true);
        groupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                setFriendBtnDrawable(R.drawable.white_ic_down);
            }
        });
        setFriendBtnDrawable(R.drawable.white_ic_up);
        groupDialog.show();
    }

    /**
     * Whether the group list (the dialog showGroupDialog opens) is on screen.
     */
    public boolean isGroupListShown() {
        // False until showGroupDialog or selectGroup has created a dialog.
        return groupDialog != null && groupDialog.isShowing();
    }

    public void hideGroupList() {
        if (isGroupListShown()) {
            groupDialog.dismiss();
        }
    }

    protected void showPopup(PopupWindow popup) {
        showPopupAt(popup, friendRadio);
    }

    protected void showPopupAt(PopupWindow popup, View alignView) {
        // Drops the popup below the anchor, moved 25dp to the left.
        popup.showAsDropDown(alignView, -DensityUtils.dp2px(getContext(), 25f), 0);
    }

    public NoteGroup getSelNoteGroup() {
        return selNoteGroup;
    }

    /**
     * Lookup order: the exact (type, groupId) pair, then the entry of that type with a null
     * groupId, then a new NoteGroup built from the arguments. For example, selectGroup(4, "abc",
     * "X") turns the type into 3 and first looks up (3, "abc").
     */
    public void selectGroup(int noteGroupType, String groupId, String name) {
        if (!StringUtils.isEmpty(groupId)) noteGroupType = 3;
        if (groupDialog == null) {
            // Creates a dialog without showing it, so that findGroup can search noteGroups.
            groupDialog = new NoteGroupDialog(getContext(), type);
        }
        groupDialog.setGroups(noteGroups);

        NoteGroup ng = groupDialog.findGroup(noteGroupType, groupId);
        if (ng != null) {
            setSelFriendGroup(ng);
        } else {
            NoteGroup beReplaced = groupDialog.findGroup(noteGroupType, null);
            if (beReplaced != null) {
                setSelFriendGroup(beReplaced);
            } else {
                NoteGroup group = new NoteGroup(noteGroupType, name);
                group.setGroupId(groupId);
                setSelFriendGroup(group);
            }
        }
    }

    /**
     * Sets the down arrow even when the group does not change: white if the friend tab is checked,
     * blue otherwise. Only a different group updates lastNoteGroup, the tab text and the listener.
     */
    public void setSelFriendGroup(NoteGroup ng) {
        if (ng == null) {
            return;
        }
        if (friendRadio.isChecked()) {
            setFriendBtnDrawable(R.drawable.white_ic_down);
        } else {
            setFriendBtnDrawable(R.drawable.blue_ic_down);
        }
        if (ng.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        this.selNoteGroup = ng;
        setFriendBtnText(ng.getName());

        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupChanged(ng);
        }
    }

    public NoteGroup getLastNoteGroup() {
        return lastNoteGroup;
    }

    /**
     * Works like setSelFriendGroup, but touches the arrow only while the dialog is showing, and
     * then uses the up variants.
     */
    public void setSelFriendGroupUp(NoteGroup ng) {
        if (ng == null) {
            return;
        }
        if (groupDialog != null && groupDialog.isShowing()) {
            if (friendRadio.isChecked()) {
                setFriendBtnDrawable(R.drawable.white_ic_up);
            } else {
                setFriendBtnDrawable(R.drawable.blue_ic_up);
            }
        }
        if (ng.equals(selNoteGroup)) {
            return;
        }
        lastNoteGroup = selNoteGroup;
        this.selNoteGroup = ng;
        setFriendBtnText(ng.getName());

        if (noteGroupListener != null) {
            noteGroupListener.onNoteGroupChanged(ng);
        }
    }

    public void setNoteGroupListener(NoteGroupListener noteGroupListener) {
        this.noteGroupListener = noteGroupListener;
    }

    @Override
    public void onClick(View view) {
        // A repeat click on the selected tab posts no event; only the friend tab reacts, by
        // opening the group dialog.
        if (view == selectedButton) {
            if (selectedButton == friendRadio) {
                showGroupDialog();
            }
            return;
        }
        if (view == selectAllButton) {
            allSelected = !allSelected;
            if (allSelected) {
                selectAllButton.setText(R.string.downloadres_unSelectAll);
            } else {
                selectAllButton.setText(R.string.downloadres_selectAll);
            }
            if (selectAllListener != null) {
                selectAllListener.onSyncStateChanged(allSelected);
            }
        } else {
            // Switching tabs only posts the event carrying the type, the clicked view id and the
            // selection; selectedButton is left unchanged here.
            EventBus.getDefault().post(new NoteTabClickEvent(type, view.getId(), selNoteGroup));
        }
    }

    /**
     * 群组列表加载完成后回调，供子类覆盖
     */
    public void onGroupsLoaded() {

    }

    /**
     * Called only when the selection becomes a group that is not equal to the previous one.
     */
    public interface NoteGroupListener {
        void onNoteGroupChanged(NoteGroup ng);
    }
}
