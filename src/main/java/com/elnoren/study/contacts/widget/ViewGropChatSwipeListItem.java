package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.elnoren.study.contacts.R;

/**
 * One member row of the group-chat member picker: the picker flips its checkbox on a tap and
 * reads the checked state to add or remove the member.
 */
public class ViewGropChatSwipeListItem extends LinearLayout {

    public CheckBox checkBox;

    public ViewGropChatSwipeListItem(Context context) {
        super(context);
    }

    public ViewGropChatSwipeListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        // The row's click flips the box; the box itself takes no taps.
        checkBox.setClickable(false);
    }

    public boolean isItemChecked() {
        return checkBox != null && checkBox.isChecked();
    }
}
