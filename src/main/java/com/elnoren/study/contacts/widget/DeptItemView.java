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

/**
 * One department row with swipe-revealed action buttons and an optional selection checkbox.
 */
public class DeptItemView extends LinearLayout implements View.OnClickListener {

    public TextView nameView;
    public int currentUid;
    public View itemContainer;
    public TextView editView;
    public TextView deleteView;
    public TextView chatGroupView;
    public TextView groupView;
    public CheckBox selectedCheckBox; // 是否被选中
    public View leftArea;

    public TextView countView;
    public TextView oneKeyChatGroupButton;
    public TextView oneKeyXGroupButton;
    public TextView unreadChatGroupTag;
    public TextView unreadGroupTag;
    public View lineView;
    
    private TextView selfCreateView;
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
        nameView = (TextView) findViewById(R.id.tv_name);
        selfCreateView = (TextView) findViewById(R.id.tv_self_create);
        leftArea = (View) findViewById(R.id.v_left_area);
        // If the uid is not numeric, currentUid stays 0 and only matches departments whose creator
        // id is 0.
        try {
            currentUid = Integer.parseInt(AccountManager.getInstance().getCurrentAccount().getUid());
        } catch (NumberFormatException e) {
        }
        editView = (TextView) findViewById(R.id.tvEdit);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        chatGroupView = (TextView) findViewById(R.id.tvChatGroup);
        groupView = (TextView) findViewById(R.id.tvGroup);
        selectedCheckBox = (CheckBox) findViewById(R.id.cb_selected);
        countView = (TextView) findViewById(R.id.tvCount);
        oneKeyChatGroupButton = (TextView) findViewById(R.id.bn_onekeyChatGroup);
        oneKeyXGroupButton = (TextView) findViewById(R.id.bn_onekeyXGroup);
        // The checkbox is not clickable, so taps reach the row and the checked state is set only
        // through setItemChecked or setCheckedStyle.
        selectedCheckBox.setClickable(false);
        unreadChatGroupTag = (TextView) findViewById(R.id.tv_unread_tag_ql);
        unreadGroupTag = (TextView) findViewById(R.id.tv_unread_tag_xz);
        lineView = (View) findViewById(R.id.vLine);
    }
    
    public void setDepartmentInfo(ContactsDepartmentInfo dept) {
        departmentInfo = dept;
        String s = dept.getName();
        if (getContext() instanceof Labeled) {
            SpannableStringBuilder ssb = HighlightUtil.highlight(s, ((Labeled) getContext()).getLabel());
            nameView.setText(ssb);
        } else {
            nameView.setText(s);
        }
        // Both branches clear the count text, so the user count is never shown.
        if (dept.getUsercount() > 0) {
            countView.setText("");
        } else {
            countView.setText("");
        }
        // Only custom departments (custom == 1) created by the current user can be deleted.
        if (dept.getCustom() == 1 && dept.getCreatorid() == currentUid) {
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
        // This writes the flag into the shared ContactsDepartmentInfo itself, so setDepartmentInfo
        // must run before this method.
        departmentInfo.setCanDel(canDel);
        // The self-created label appears only on top-level (level 1) departments.
        selfCreateView.setVisibility(departmentInfo.getLevel() == 1 && canDel ? VISIBLE : GONE);
    }

    public void showActionButtons(boolean editVisible, boolean deleteVisible, boolean chatVisible) {
        // The container's right margin is set to the negative width of the visible buttons, in dp,
        // which pushes the buttons off-screen until the row is swiped. Chat and group buttons
        // together are 140 dp, edit is 70, delete is 70. With everything shown, that is -280 dp.
        MarginLayoutParams lp = (MarginLayoutParams) itemContainer.getLayoutParams();
        int width = 0;
        if (chatVisible) {
            chatGroupView.setVisibility(View.VISIBLE);
            groupView.setVisibility(View.VISIBLE);
            width += 140;
        } else {
            chatGroupView.setVisibility(View.GONE);
            groupView.setVisibility(View.GONE);
        }
        if (editVisible) {
            editView.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            editView.setVisibility(View.GONE);
        }
        if (deleteVisible) {
            deleteView.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            deleteView.setVisibility(View.GONE);
        }
        // The rightMargin = 0 assignments above are always overwritten here.
        lp.rightMargin = -DensityUtils.dp2px(getContext(), (float) width);
        itemContainer.setLayoutParams(lp);
    }

    /**
     * In this variant the chat and group buttons take turns in the same 140 dp slot. Position 1
     * hides both and adds no width.
     */
    public void showActionButtons(boolean editVisible, boolean deleteVisible, boolean chatVisible, int position) {
        MarginLayoutParams lp = (MarginLayoutParams) itemContainer.getLayoutParams();
        int width = 0;
        if (chatVisible) {
            chatGroupView.setVisibility(View.VISIBLE);
            groupView.setVisibility(View.GONE);
            width += 140;
        } else if (position == 1) {
            groupView.setVisibility(View.GONE);
            chatGroupView.setVisibility(View.GONE);
        } else {
            chatGroupView.setVisibility(View.GONE);
            groupView.setVisibility(View.VISIBLE);
            width += 140;
        }
        if (editVisible) {
            editView.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            editView.setVisibility(View.GONE);
        }
        if (deleteVisible) {
            deleteView.setVisibility(View.VISIBLE);
            width += 70;
        } else {
            lp.rightMargin = 0;
            deleteView.setVisibility(View.GONE);
        }
        lp.rightMargin = -DensityUtils.dp2px(getContext(), (float) width);
        itemContainer.setLayoutParams(lp);
    }
    
    public void setSelect(boolean selectMode) {
        this.selectMode = selectMode;
        if (selectMode) {
            selectedCheckBox.setVisibility(VISIBLE);
        } else {
            selectedCheckBox.setVisibility(GONE);
            // The left area is hidden when select mode is turned off but is not shown again when
            // it is turned on.
            leftArea.setVisibility(GONE);
        }
    }
    
    public void setItemChecked(boolean checked) {
        selectedCheckBox.setChecked(checked);
    }
    
    public boolean isItemChecked() {
        return selectedCheckBox.isChecked();
    }
    
    @Override
    public void onClick(View v) {
        // The department is passed as an Intent extra, so ContactsDepartmentInfo must be
        // Parcelable or Serializable.
        Intent intent = new Intent(getContext(), ContactsPersonActivity.class);
        intent.putExtra("department", departmentInfo);
        getContext().startActivity(intent);
    }

    public void setCheckedStyle(boolean checked) {
        if (checked) {
            selectedCheckBox.setChecked(true);
            // Setting checked and changing the drawable together keeps the state and the icon in
            // step.
            selectedCheckBox.setButtonDrawable(R.drawable.group_member_checked);
        } else {
            selectedCheckBox.setChecked(false);
            selectedCheckBox.setButtonDrawable(R.drawable.state_unchecked);
        }
    }
}
