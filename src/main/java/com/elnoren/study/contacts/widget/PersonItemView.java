package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.util.HighlightUtil;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.R;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;

/**
 * One person row of the department and address-book lists (layout item_person): avatar, name, a
 * unit line, a selection checkbox and the friend, invite and more buttons the adapter binds.
 */
public class PersonItemView extends LinearLayout {

    public interface OnPersonCheckListener {
        void onPersonChecked(ContactPersonInfo personInfo, boolean isCheck);
    }

    /** Set by ContactsPersonList: rows are shown inside the expandable person list. */
    public static boolean inPersonList = false;

    public ImageView icon;
    public TextView nameText;
    public TextView unitText;
    public View ownerTag;
    public View checkLayout;
    public CheckBox checkBox;
    public View actionLayout;
    public TextView friendButton;
    public View friendArea;
    public View requestTag;
    public View inviteButton;
    public View moreButton;

    private ContactPersonInfo personInfo;
    private int friendFlag;
    private boolean selectMode;
    private OnPersonCheckListener listener;

    public PersonItemView(Context context) {
        super(context);
    }

    public PersonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (ImageView) findViewById(R.id.iv_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        unitText = (TextView) findViewById(R.id.tv_unit);
        ownerTag = findViewById(R.id.tv_owner);
        checkLayout = findViewById(R.id.ll_check);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        actionLayout = findViewById(R.id.ll_action);
        friendButton = (TextView) findViewById(R.id.btn_friend);
        friendArea = findViewById(R.id.v_friend_area);
        requestTag = findViewById(R.id.tv_request_tag);
        inviteButton = findViewById(R.id.btn_invite);
        moreButton = findViewById(R.id.btn_more);
        // The row's click toggles the box; the box itself takes no taps.
        checkBox.setClickable(false);
    }

    /** Shows or hides the invite and the more (delete/options) buttons. */
    public void setOptionButtons(boolean showInvite, boolean showMore) {
        inviteButton.setVisibility(showInvite ? VISIBLE : GONE);
        moreButton.setVisibility(showMore ? VISIBLE : GONE);
    }

    public void setPersonItemListener(OnPersonCheckListener listener) {
        this.listener = listener;
    }

    public void setSelect(boolean selectMode) {
        this.selectMode = selectMode;
        checkLayout.setVisibility(selectMode ? VISIBLE : GONE);
    }

    /**
     * Binds the person. friendFlag 1 marks a friend; the owner (ownerId) of the list gets its tag;
     * inDeptList (a department row is shown above) puts the person's department on the unit line,
     * otherwise the school.
     */
    public void setPersonInfo(ContactPersonInfo personInfo, int friendFlag, int ownerId, boolean inDeptList) {
        this.personInfo = personInfo;
        this.friendFlag = friendFlag;
        String name = ContactManager.getInstance(getContext()).resolveName(personInfo.getUid(), personInfo.getShowName());
        nameText.setText(name);
        String unit = inDeptList && !StringUtils.isEmpty(personInfo.getDept()) ? personInfo.getDept() : personInfo.getSchoolname();
        if (StringUtils.isEmpty(unit)) {
            unitText.setVisibility(GONE);
        } else {
            unitText.setText(unit);
            unitText.setVisibility(VISIBLE);
        }
        ownerTag.setVisibility(ownerId != 0 && String.valueOf(ownerId).equals(personInfo.getUid()) ? VISIBLE : GONE);
        ActivityUtils.loadImage(getContext(), personInfo.getPic(), icon, R.drawable.icon_user_head_portrait);
    }

    /** Highlights the search keyword in the name, or shows it plain. */
    public void setHighlighted(boolean highlighted) {
        if (highlighted) {
            HighlightUtil.highlight(nameText, String.valueOf(nameText.getText()));
        }
    }

    public ContactPersonInfo getPersonInfo() {
        return personInfo;
    }

    public int getFriendFlag() {
        return friendFlag;
    }

    /** Flips the checkbox in select mode and tells the listener. */
    public void toggleChecked() {
        if (!selectMode) {
            return;
        }
        checkBox.setChecked(!checkBox.isChecked());
        if (listener != null) {
            listener.onPersonChecked(personInfo, checkBox.isChecked());
        }
    }
}
