/*
 * Binds one department to a row view and lays out its swipe action buttons. Child views are looked
 * up in onFinishInflate, so the view must be inflated from a layout holding those ids before any
 * setter runs. setDepartmentInfo shows the name, highlighted when the context is Labeled. It marks
 * the department deletable only when it is custom and was created by the current user;
 * setCanDelete writes that flag into the department object. The layout methods show the chosen
 * buttons and set a negative right margin equal to their total width. A click, when this view is
 * registered as the listener, opens ContactsPersonActivity with the department.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.common.Labeled;
import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactsDepartmentInfo;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.ui.ContactsPersonActivity;
import com.gartetor.util.DensityUtils;

public class DeptItemView extends LinearLayout implements View.OnClickListener {

    public TextView nameText;
    /**
     * Compared with the department's creator id in setDepartmentInfo.
     */
    public int currentUserId;
    public View itemContainer;
    public TextView editButton;
    public TextView deleteButton;
    public TextView chatGroupButton;
    public TextView groupButton;
    public CheckBox checkBox; // 是否被选中
    public View leftArea;

    public TextView countText;
    public TextView oneKeyChatButton;
    public TextView oneKeyXButton;
    public TextView unreadQlTag;
    public TextView unreadXzTag;
    public View lineView;
    public View lastDivider;
    
    private TextView selfCreateView;
    /**
     * Must be set by setDepartmentInfo before setCanDelete, which dereferences it.
     */
    private ContactsDepartmentInfo departmentInfo;
    private boolean selectMode = false;

    public DeptItemView(Context context) {
        super(context);
    }

    public DeptItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = findViewById(R.id.itemContainer);
        nameText = (TextView) findViewById(R.id.tv_name);
        selfCreateView = (TextView) findViewById(R.id.tv_self_create);
        leftArea = findViewById(R.id.v_left_area);
        // If the uid is not numeric, currentUserId stays 0 and only matches departments whose creator
        // id is 0.
        try {
            // Read once per inflation, so a later account change is not seen by this row.
            currentUserId = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e) {
        }
        editButton = (TextView) findViewById(R.id.tvEdit);
        deleteButton = (TextView) findViewById(R.id.tvDelete);
        chatGroupButton = (TextView) findViewById(R.id.tvChatGroup);
        groupButton = (TextView) findViewById(R.id.tvGroup);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        countText = (TextView) findViewById(R.id.tvCount);
        oneKeyChatButton = (TextView) findViewById(R.id.bn_onekeyChatGroup);
        oneKeyXButton = (TextView) findViewById(R.id.bn_onekeyXGroup);
        // The checkbox is not clickable, so taps reach the row and the checked state is set only
        // through setChecked or setCheckedStyle.
        checkBox.setClickable(false);
        unreadQlTag = (TextView) findViewById(R.id.tv_unread_tag_ql);
        unreadXzTag = (TextView) findViewById(R.id.tv_unread_tag_xz);
        lineView = findViewById(R.id.vLine);
        lastDivider = findViewById(R.id.vLastDivider);
    }
    
    public void setDepartmentInfo(ContactsDepartmentInfo dept) {
        departmentInfo = dept;
        String s = dept.getName();
        // The label comes from the hosting context, so the same view shows plain names in any
        // other context.
        if (getContext() instanceof Labeled) {
            SpannableStringBuilder ssb = HighlightUtil.highlight(s, ((Labeled) getContext()).getLabel());
            nameText.setText(ssb);
        } else {
            nameText.setText(s);
        }
        if (dept.getUsercount() > 0) {
            countText.setText("");
        } else {
            countText.setText("");
        }
        // Example: custom 1 and creator id 42 with current user 42 gives deletable; custom 0, or
        // creator id 7, does not.
        if (dept.getCustom() == 1 && dept.getCreatorid() == currentUserId) {
            setCanDelete(true);
        } else {
            setCanDelete(false);
        }
    }
    
    public ContactsDepartmentInfo getDepartmentInfo() {
        return departmentInfo;
    }
    
    /**
     * 设置当前分组可删除标志并显示标签。
     */
    public void setCanDelete(boolean canDel) {
        // Stored on the department object itself, so other holders of the same object see the flag
        // too.
        departmentInfo.setCanDel(canDel);
        // The self-created tag shows only for level 1 departments that are deletable.
        selfCreateView.setVisibility(departmentInfo.getLevel() == 1 && canDel ? VISIBLE : GONE);
    }

    /**
     * Widths are in dp: 140 for the chat and group pair, and 70 each for edit and delete. The
     * container's right margin becomes minus that total in pixels, so the container reaches that
     * far past the row's right edge. Example: chat and edit shown, delete hidden gives 140 + 70 =
     * 210 dp, so the margin is -dp2px(210).
     */
    public void layoutActionButtons(boolean editVisible, boolean deleteVisible, boolean chatVisible) {
        MarginLayoutParams lp = (MarginLayoutParams) itemContainer.getLayoutParams();
        int width = 0;
        if (chatVisible) {
            chatGroupButton.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.VISIBLE);
            width += 140;
        } else {
            chatGroupButton.setVisibility(View.GONE);
            groupButton.setVisibility(View.GONE);
        }
        if (editVisible) {
            editButton.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            editButton.setVisibility(View.GONE);
        }
        if (deleteVisible) {
            deleteButton.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            deleteButton.setVisibility(View.GONE);
        }
        // This overwrites the zero margins set in the branches above.
        lp.rightMargin = -DensityUtils.dp2px(getContext(), (float) width);
        itemContainer.setLayoutParams(lp);
    }

    /**
     * Like layoutActionButtons, but only one of the chat pair shows. chatVisible shows
     * chatGroupButton; otherwise position 1 shows neither and adds no width, and any other
     * position shows groupButton. Example: chat off, position 2, edit and delete on gives 140 + 70
     * + 70 = 280 dp.
     */
    public void layoutActionButtonsByRole(boolean editVisible, boolean deleteVisible, boolean chatVisible, int position) {
        MarginLayoutParams lp = (MarginLayoutParams) itemContainer.getLayoutParams();
        int width = 0;
        if (chatVisible) {
            chatGroupButton.setVisibility(View.VISIBLE);
            groupButton.setVisibility(View.GONE);
            width += 140;
        } else if (position == 1) {
            groupButton.setVisibility(View.GONE);
            chatGroupButton.setVisibility(View.GONE);
        } else {
            chatGroupButton.setVisibility(View.GONE);
            groupButton.setVisibility(View.VISIBLE);
            width += 140;
        }
        if (editVisible) {
            editButton.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            editButton.setVisibility(View.GONE);
        }
        if (deleteVisible) {
            deleteButton.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            deleteButton.setVisibility(View.GONE);
        }
        lp.rightMargin = -DensityUtils.dp2px(getContext(), (float) width);
        itemContainer.setLayoutParams(lp);
    }
    
    /**
     * Turning select mode on shows the checkbox but leaves leftArea as it was; turning it off
     * hides both.
     */
    public void setSelect(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectMode) {
            checkBox.setVisibility(VISIBLE);
        } else {
            checkBox.setVisibility(GONE);
            leftArea.setVisibility(GONE);
        }
    }
    
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }
    
    public boolean isChecked() {
        return checkBox.isChecked();
    }
    
    @Override
    public void onClick(View v) {
        // Uses the department last set, which is null if setDepartmentInfo was never called.
        Intent intent = new Intent(getContext(), ContactsPersonActivity.class);
        intent.putExtra("department", departmentInfo);
        getContext().startActivity(intent);
    }

    /**
     * Unlike setChecked, this also swaps the button drawable, and rows styled here keep that
     * drawable for later setChecked calls.
     */
    public void setCheckedStyle(boolean checked) {
        if (checked) {
            checkBox.setChecked(true);
            checkBox.setButtonDrawable(R.drawable.group_member_checked);
        } else {
            checkBox.setChecked(false);
            checkBox.setButtonDrawable(R.drawable.state_unchecked);
        }
    }
}
