/*
 * Turns a mixed list of contact people, departments and groups into rows for a search result list,
 * picking a layout in getView by each item's runtime type. How a row looks and whether it is
 * checked come from fields the caller pushes in through setters: the selected lists, keyword, mode
 * and the selectable flag. Callers set these and then ask the list to redraw. Group and folder
 * rows take their selection state and actions from a GroupSelectionListener. Person and department
 * rows report taps through optional listeners that are null-checked before use. Friend status is
 * looked up per person row from the contact manager.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.branch.GroupManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.widget.FriendItemView;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.DensityUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

public class ContactsSearchAdapter extends BaseAdapter {
    /**
     * Holds ContactPersonInfo, ContactsDepartmentInfo and Group objects side by side; for any
     * other type, getView hands back the recycled view it was given, untouched.
     */
    private ArrayList items;
    private Context context;
    /**
     * Uid of the signed-in account, read once in the constructor; person rows compare it with
     * their uid, and department rows parse it as an integer to match creator ids.
     */
    private String currentUid;
    private boolean showAddButton;//是否显示添加好友按钮
    private ContactManager contactsManager;
    private FriendActionListener friendActionListener;
    /**
     * Person rows whose puid appears here get the group_member_checked drawable; the setter
     * replaces the reference, so later edits to the caller's list show after the next redraw.
     */
    private ArrayList<ContactPersonInfo> selectedFriends = new ArrayList<>();
    /**
     * Person rows whose puid appears here get the group_member_mr_checked drawable, and this list
     * wins over selectedFriends when a puid is in both.
     */
    private ArrayList<ContactPersonInfo> selectedMrFriends = new ArrayList<>();
    /**
     * A non-empty keyword hides attentionLayout on person rows and hides the label on status-3
     * rows.
     */
    private String keyword;
    /**
     * Only compared with CommonCodes.CODE_5, which hides the add controls on every person row when
     * not selectable.
     */
    private int mode;
    private boolean selectable;//允许选中
    private ArrayList<ContactsDepartmentInfo> selectedDepartments = new ArrayList<>();
    private ArrayList<ContactsDepartmentInfo> selectedMrDepartments = new ArrayList<>();
    private DepartmentClickListener departmentClickListener;
    private GroupManager groupManager;
    /**
     * Bound folder and group rows call this without a null check, so it has to be set before any
     * Group item is shown.
     */
    private GroupSelectionListener groupSelectionListener;
    //是否隐藏checkbox
    private boolean hideCheckbox=false;


    /**
     * Keeps the given list by reference rather than copying it, so the caller changes it in place
     * and then notifies. The uid is read here once, so a later account switch is not seen by this
     * adapter.
     */
    public ContactsSearchAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        contactsManager = ContactManager.getInstance(context);
        currentUid = AccountManager.getInstance().getAccount().getUid();
        groupManager = GroupManager.getInstance(context);
    }

    public void setFriendActionListener(FriendActionListener friendActionListener) {
        this.friendActionListener = friendActionListener;
    }

    public void setSelectedFriends(ArrayList<ContactPersonInfo> selectedFriends) {
        this.selectedFriends = selectedFriends;
    }

    public void setSelectedMrFriends(ArrayList<ContactPersonInfo> selectedMrFriends) {
        this.selectedMrFriends = selectedMrFriends;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowAddButton(boolean showAddButton) {
        this.showAddButton = showAddButton;
    }


    @Override
    public int getCount() {
        // A null list counts as zero rows, so getItem and getView are never reached for it.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Dispatches on the item's class; each branch makes sure the recycled view matches its own
        // layout before binding.
        Object item = getItem(position);
        if (item instanceof ContactPersonInfo) {
            final ContactPersonInfo person = (ContactPersonInfo) item;
            // A recycled department or group row is not a FriendItemView, so the person layout is
            // inflated afresh; the cast below relies on that layout's root being a FriendItemView.
            if (!(convertView instanceof FriendItemView)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.activity_myfriends_item_forsearch, null);
            }
            FriendItemView itemView = (FriendItemView) convertView;
            itemView.setShowAddButton(showAddButton);
            ((LinearLayout.LayoutParams) itemView.lineView.getLayoutParams()).setMargins(DensityUtils.dp2px(context,99.0f),0,0,0);
            // Maps the contact manager's status onto this adapter's scale: 1 becomes 2, 2 becomes
            // 3, and anything else becomes 0. For example, a stored status of 2 yields 3, which
            // bindPerson and bindFriendButtons both treat as already a friend.
            int friendStatus = contactsManager.getFriendStatus(person.getUid());
            int newFriendStatus;
            if (friendStatus == 1) {
                newFriendStatus = 2;
            } else if (friendStatus == 2) {
                newFriendStatus = 3;
            } else {
                newFriendStatus = 0;
            }

            itemView.bindPerson(person,newFriendStatus == 2 || newFriendStatus == 3);

            // In selection mode the checkbox replaces both add controls.
            if (selectable) {
                itemView.selectBox.setVisibility(View.VISIBLE);
                itemView.attentionText.setVisibility(View.GONE);
                itemView.attentionLayout.setVisibility(View.GONE);
                itemView.selectBox.setChecked(isFriendSelected(person));
                // The Mr list is checked first, so a puid found in both lists gets the Mr
                // drawable; puids are matched as strings, and an empty puid matches nothing.
                if (isPuidSelected(person.getPuid(), 1)) {
                    itemView.selectBox.setChecked(true);
                    itemView.selectBox.setButtonDrawable(R.drawable.group_member_mr_checked);
                } else if (isPuidSelected(person.getPuid(), 0)) {
                    itemView.selectBox.setChecked(true);
                    itemView.selectBox.setButtonDrawable(R.drawable.group_member_checked);
                } else {
                    itemView.selectBox.setChecked(false);
                    itemView.selectBox.setButtonDrawable(R.drawable.state_unchecked);
                }
            } else {
                itemView.selectBox.setVisibility(View.GONE);
                itemView.attentionText.setVisibility(View.VISIBLE);
                // With a search keyword the add layout stays hidden, otherwise it is shown.
                if (!TextUtils.isEmpty(keyword)) {
                    itemView.attentionLayout.setVisibility(View.GONE);
                } else {
                    itemView.attentionLayout.setVisibility(View.VISIBLE);
                }

                // On the user's own row, or in mode CODE_5, both add controls are hidden whatever
                // the keyword.
                if (currentUid.equals(person.getUid()) || mode == CommonCodes.CODE_5) {
                    itemView.attentionText.setVisibility(View.GONE);
                    itemView.attentionLayout.setVisibility(View.GONE);
                }
            }

            // Runs after the visibility choices above and may hide attentionText again; it also
            // sets the label, colours and click actions for this person.
            bindFriendButtons(itemView, person, newFriendStatus);

            itemView.deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else if (item instanceof ContactsDepartmentInfo) {
            final ContactsDepartmentInfo department = (ContactsDepartmentInfo) item;
            DepartmentViewHolder viewHolder;
            // The view is reused only when its tag holds a DepartmentViewHolder; any other
            // recycled view is replaced with a fresh department layout whose holder is stored in
            // its tag.
            if (convertView != null && convertView.getTag() instanceof DepartmentViewHolder) {
                viewHolder = (DepartmentViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.notice_department_item_forsearch, null);
                viewHolder = new DepartmentViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            if (viewHolder == null) {
                return convertView;
            }

            viewHolder.nameView.setText(department.getName());

            // The self-created marker shows only for level-1 custom departments whose creator id
            // equals the current uid parsed as an integer.
            if (department.getLevel() == 1 && department.getCustom() == 1 && department.getCreatorid() == Integer.parseInt(currentUid)
                    ) {
                viewHolder.selfCreateView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selfCreateView.setVisibility(View.GONE);
            }

            // The type-1 lookup runs first, so an id that matches both lookups gets the mr_checked
            // drawable.
            if (isDepartmentSelected(department.getId(), 1)) {

                viewHolder.checkBox.setChecked(true);
                viewHolder.checkBox.setButtonDrawable(R.drawable.group_member_mr_checked);
            } else if (isDepartmentSelected(department.getId(), 0)) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.checkBox.setButtonDrawable(R.drawable.group_member_checked);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.checkBox.setButtonDrawable(R.drawable.state_unchecked);

            }

            // A tap toggles the box locally and passes the department to the listener; on the next
            // redraw the checked state is worked out again from the selection lists.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (departmentClickListener != null) {
                        departmentClickListener.onDepartmentClick(department);
                    }
                }
            });


        }else if (item instanceof Group) {
            final Group group = (Group) item;
            GroupViewHolder viewHolder = null;
            // As with departments, the view is reused only when its tag holds a GroupViewHolder.
            if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
                viewHolder = (GroupViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.notice_group_item_forsearch, null);
                viewHolder = new GroupViewHolder(convertView);
                convertView.setTag(viewHolder);
            }
            if (viewHolder == null) {
                return convertView;
            }

            // Restores views that a previous folder row may have hidden or rewired, because
            // bindGroupView does not touch enterFolderView or the icon's visibility.
            resetGroupViews(viewHolder);
            if (group.getIsFolder() == 1) {
                bindFolderView(viewHolder, group);
            } else {
                bindGroupView(viewHolder, group);
            }

            // The creator marker follows getIsCreater, for folders and groups alike.
            if (group.getIsCreater() == 1) {
                viewHolder.selfView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.selfView.setVisibility(View.GONE);
            }

            // Any nonzero top value shows the pinned label; zero hides it, which clears a label
            // left on a recycled row.
            if(group.getTop()== 0){
                viewHolder.topView.setVisibility(View.GONE);
            }else{
                viewHolder.topView.setText(context.getString(R.string.grouplist_Top));
                viewHolder.topView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }


    /**
     * Statuses 2 and 3 get gray styling and call onFriendAction with isAdd false; every other
     * status gets blue styling and isAdd true. attentionText and attentionLayout get the same
     * listener, so a tap on either works. The listeners are replaced on every bind, so a recycled
     * row never acts on its previous person.
     */
    private void bindFriendButtons(FriendItemView itemView, ContactPersonInfo person,int newFriendStatus) {
        if (newFriendStatus == 2 || newFriendStatus == 3) {
            if (newFriendStatus == 2) {
                itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_Added));
                // For status 2 the label text is set but then hidden, so no button shows.
                itemView.attentionText.setVisibility(View.GONE);
            } else {
                // For status 3 a search keyword hides the label; with no keyword it shows the
                // added-friend text and keeps the visibility chosen in getView.
                if (!TextUtils.isEmpty(keyword) && newFriendStatus == 3) {
                    itemView.attentionText.setVisibility(View.GONE);
                } else {
                    itemView.attentionText.setText(R.string.persioninfo_added_friend);
                }

            }
            itemView.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendActionListener != null) {
                        friendActionListener.onFriendAction(person, false);
                    }
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendActionListener != null) {
                        friendActionListener.onFriendAction(person, false);
                    }
                }
            });
            itemView.attentionText.setBackgroundResource(R.drawable.gray_btn_attachment);
            itemView.attentionText.setTextColor(context.getResources().getColor(R.color.account_gray));

        } else {
            itemView.attentionText.setText(context.getString(R.string.pcenter_message_addfirend_addFriend));
            itemView.attentionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendActionListener != null) {
                        friendActionListener.onFriendAction(person, true);
                    }
                }
            });
            itemView.attentionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (friendActionListener != null) {
                        friendActionListener.onFriendAction(person, true);
                    }
                }
            });
            itemView.attentionText.setBackgroundResource(R.drawable.blue_btn_attachment);
            itemView.attentionText.setTextColor(context.getResources().getColor(R.color.normal_blue));
        }
        // attentionMeText is hidden for every status other than 1, which resets it on recycled
        // rows.
        if (newFriendStatus == 1) {
            itemView.attentionMeText.setVisibility(View.VISIBLE);
        } else {
            itemView.attentionMeText.setVisibility(View.GONE);
        }
    }

    /**
     * Matches by uid: null entries and empty uids on either side are skipped, and a null person or
     * null list gives false.
     */
    private boolean isFriendSelected(ContactPersonInfo person) {
        if (person != null && selectedFriends != null) {
            for (ContactPersonInfo curFriend : selectedFriends) {
                if (curFriend != null
                        && !TextUtils.isEmpty(curFriend.getUid())
                        && !TextUtils.isEmpty(person.getUid())
                        && curFriend.getUid().equals(person.getUid())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 0 searches selectedFriends and any other value searches selectedMrFriends, matching on
     * puid; an empty target or a null list gives false.
     */
    private boolean isPuidSelected(String targetPuid, int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(targetPuid) && selectedFriends != null) {
                for (ContactPersonInfo curFriend : selectedFriends) {
                    if (targetPuid.equals(curFriend.getPuid())) {
                        return true;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(targetPuid) && selectedMrFriends != null) {
                for (ContactPersonInfo curMrFriend : selectedMrFriends) {
                    if (targetPuid.equals(curMrFriend.getPuid())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public void setDepartmentClickListener(DepartmentClickListener departmentClickListener) {
        this.departmentClickListener = departmentClickListener;
    }

    public void setSelectedDepartments(ArrayList<ContactsDepartmentInfo> selectedDepartments) {
        this.selectedDepartments = selectedDepartments;
    }

    public void setSelectedMrDepartments(ArrayList<ContactsDepartmentInfo> selectedMrDepartments) {
        this.selectedMrDepartments = selectedMrDepartments;
    }

    /**
     * Type 0 searches selectedMrDepartments and any other value searches selectedDepartments,
     * comparing ids as strings; an empty id or a null list gives false.
     */
    private boolean isDepartmentSelected(String id, int type) {
        if (type == 0) {
            if (!TextUtils.isEmpty(id) && selectedMrDepartments != null) {
                for (ContactsDepartmentInfo curDepartment : selectedMrDepartments) {
                    if (id.equals(curDepartment.getId())) {
                        return true;
                    }
                }
            }
        } else {
            if (!TextUtils.isEmpty(id) && selectedDepartments != null) {
                for (ContactsDepartmentInfo curDepartment : selectedDepartments) {
                    if (id.equals(curDepartment.getId())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Brings the count, enter link, icon and name back to visible and drops the enter link's
     * listener and text, so state from the last row bound to this holder does not leak.
     */
    private void resetGroupViews(GroupViewHolder viewHolder) {
        viewHolder.countView.setVisibility(View.VISIBLE);

        viewHolder.enterFolderView.setVisibility(View.VISIBLE);
        viewHolder.enterFolderView.setOnClickListener(null);
        viewHolder.enterFolderView.setText("");

        viewHolder.icon.setVisibility(View.VISIBLE);
        viewHolder.nameView.setVisibility(View.VISIBLE);
    }

    /**
     * Folder rows hide the member line and show either an enter link or a leaf count, depending on
     * canEnterFolder; the icon is always the folder drawable.
     */
    private void bindFolderView(GroupViewHolder viewHolder, final Group folder) {
        viewHolder.contentView.setVisibility(View.GONE);
        if (groupSelectionListener.getSelectionMode() == 1) {
            viewHolder.groupCheckBox.setVisibility(View.GONE);
            viewHolder.groupCheckBox.setEnabled(false);
        } else {
            if(hideCheckbox){
                viewHolder.groupCheckBox.setVisibility(View.GONE);
            }else{
                viewHolder.groupCheckBox.setVisibility(View.VISIBLE);
            }
            viewHolder.groupCheckBox.setEnabled(false);
        }
        // Removing the old listener before setChecked stops the restored state from firing
        // onGroupChecked for the group last bound to this holder.
        viewHolder.groupCheckBox.setOnCheckedChangeListener(null);
        boolean isSelectedChatClass = groupSelectionListener.isGroupSelected(folder);
        viewHolder.groupCheckBox.setChecked(isSelectedChatClass);

        if(viewHolder.groupCheckBox.isEnabled()){
            viewHolder.groupCheckBox.setButtonDrawable(R.drawable.checkbox_group_member);
            viewHolder.groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupSelectionListener.onGroupChecked(folder, isChecked);
                }
            });
        }else{
            viewHolder.groupCheckBox.setButtonDrawable(R.drawable.checkbox_unnable);
        }

        // When the folder can be entered, the link replaces the count and a tap hands the folder
        // to onEnterFolder.
        if (groupSelectionListener.canEnterFolder(folder)) {
            viewHolder.enterFolderView.setVisibility(View.VISIBLE);
            viewHolder.countView.setVisibility(View.GONE);
            viewHolder.enterFolderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    groupSelectionListener.onEnterFolder(folder);
                }
            });
        } else {
            viewHolder.countView.setVisibility(View.VISIBLE);
            viewHolder.enterFolderView.setVisibility(View.GONE);
        }
        viewHolder.icon.setImageResource(R.drawable.ic_folder_course_group_42dp);

        viewHolder.nameView.setText(folder.getName());

        // For example, a folder with 3 leaf groups shows "3", while zero leaves show blank text
        // rather than "0".
        if (groupManager != null) {
            int count = groupManager.countLeaves(folder);
            viewHolder.countView.setText(count != 0 ? ("" + count) : "");
        } else {
            viewHolder.countView.setVisibility(View.GONE);
        }
    }

    /**
     * Selection mode 1 hides and disables the checkbox; in any other mode it is enabled, and
     * hideCheckbox only controls whether it is visible.
     */
    private void bindGroupView(GroupViewHolder viewHolder, final Group group) {
        if (groupSelectionListener.getSelectionMode() == 1) {
            viewHolder.groupCheckBox.setVisibility(View.GONE);
            viewHolder.groupCheckBox.setEnabled(false);
        } else {
            if(hideCheckbox){
                viewHolder.groupCheckBox.setVisibility(View.GONE);
            }else{
                viewHolder.groupCheckBox.setVisibility(View.VISIBLE);
            }
            viewHolder.groupCheckBox.setEnabled(true);
        }
        // Tapping the icon can only check the box, never uncheck it; for an unmanaged group the
        // listener set below passes that on to onGroupChecked.
        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewHolder.groupCheckBox.setChecked(true);
            }
        });
        // Removed before setChecked for the same reason as in bindFolderView, so restoring the
        // state does not report a change.
        viewHolder.groupCheckBox.setOnCheckedChangeListener(null);
        boolean selected = false;
        // Managed groups are always shown checked with the Mr drawable and get no change listener,
        // so toggling them reports nothing.
        boolean isTopGroup = groupSelectionListener.isManagedGroup(group);
        if (isTopGroup) {
            viewHolder.groupCheckBox.setChecked(true);
            viewHolder.groupCheckBox.setButtonDrawable(R.drawable.group_member_mr_checked);
        } else {
            viewHolder.groupCheckBox.setButtonDrawable(R.drawable.checkbox_group_member);
            selected = groupSelectionListener.isGroupSelected(group);
            viewHolder.groupCheckBox.setChecked(selected);

            viewHolder.groupCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    groupSelectionListener.onGroupChecked(group, isChecked);
                }
            });
        }
        // ic_group_head_item is passed to the loader as the default image.
        if (group.getLogo_img() != null) {
            loadGroupLogo(viewHolder.icon, group.getLogo_img().getLitimg(), R.drawable.ic_group_head_item);
        }
        viewHolder.nameView.setText(group.getName());
        viewHolder.countView.setVisibility(View.GONE);

        // The member line shows only for counts from 1 to 100000. For example, 25 gives the
        // shared-with label, then 25, then the people label and a trailing space; any other count
        // hides the line.
        if (group.getMem_count() <= 100000 && group.getMem_count() > 0) {
            String string = context.getString(R.string.grouplist_Sharedwith) + group.getMem_count() + context.getString(R.string.grouplist_people) + " ";
            viewHolder.contentView.setText(string);
            viewHolder.contentView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.contentView.setVisibility(View.GONE);
        }
    }
    /**
     * Builds a 100 by 100 thumbnail URL from the logo URL and hands it to the loader along with
     * the default image.
     */
    private void loadGroupLogo(ImageView imageView, String logoUrl, int defaultImg) {
        String actLogoUrl = ActivityUtils.buildThumbnailUrl(logoUrl, 100, 100, 1);
        ActivityUtils.loadImage(imageView.getContext(), actLogoUrl, imageView, defaultImg);
    }

    public void setGroupSelectionListener(GroupSelectionListener groupSelectionListener) {
        this.groupSelectionListener = groupSelectionListener;
    }

    /**
     * Caches the department row's child views once per inflated layout, so rebinding skips
     * findViewById.
     */
    static class DepartmentViewHolder {
        CheckBox checkBox;
        TextView nameView;
        TextView selfCreateView;
        TextView countView;

        DepartmentViewHolder(View convertView) {
            checkBox = (CheckBox) convertView.findViewById(R.id.cb_selected);
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            selfCreateView = (TextView) convertView.findViewById(R.id.tv_self_create);
            countView = (TextView) convertView.findViewById(R.id.tvCount);

        }
    }

    /**
     * isAdd is true from rows that are not yet friends and false from rows with status 2 or 3.
     */
    public interface FriendActionListener {
        void onFriendAction(ContactPersonInfo person, boolean isAdd);
    }

    /**
     * Called after the department checkbox is tapped, once the box has already toggled itself.
     */
    public interface DepartmentClickListener {
        void onDepartmentClick(ContactsDepartmentInfo department);
    }

    /**
     * A selection mode of 1 hides every checkbox. Managed groups show as checked and cannot
     * change, and selection state is read from isGroupSelected on each bind. onGroupChecked
     * receives user toggles, and onEnterFolder receives taps on the enter link for folders that
     * canEnterFolder allows.
     */
    public interface GroupSelectionListener {
        int getSelectionMode();

        boolean isManagedGroup(Group group);

        boolean isGroupSelected(Group group);

        boolean canEnterFolder(Group folder);

        void onGroupChecked(Group group,boolean chosen);

        void onEnterFolder(Group folder);
    }

    /**
     * Caches the group or folder row's child views; the same holder serves both kinds, so each
     * bind resets or overwrites every view it uses.
     */
    static class GroupViewHolder {
        CheckBox groupCheckBox;
        RoundedImageView icon;
        TextView contentView;
        TextView nameView;
        TextView countView;
        TextView selfView;
        TextView topView;
        TextView enterFolderView;

        GroupViewHolder(View view) {
            groupCheckBox = (CheckBox) view.findViewById(R.id.cb_selector);
            icon = (RoundedImageView) view.findViewById(R.id.ga_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            countView = (TextView) view.findViewById(R.id.tv_count);
            selfView = (TextView) view.findViewById(R.id.tv_self);
            topView=(TextView)view.findViewById(R.id.tv_top);
            enterFolderView = (TextView) view.findViewById(R.id.tvEnterFolder);
            contentView = (TextView) view.findViewById(R.id.tvContent);
        }
    }
}
