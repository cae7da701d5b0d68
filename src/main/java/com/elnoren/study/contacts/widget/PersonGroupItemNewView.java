package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

/**
 * One row of the person-group list (layout fragment_person_group_new_item): name, member count,
 * a mark, an arrow, a selection checkbox and the edit and more buttons the adapter binds.
 */
public class PersonGroupItemNewView extends LinearLayout {

    public View itemContent;
    public CheckBox cbSelect;
    public TextView tvName;
    public TextView tvCount;
    public ImageView ivMark;
    public ImageView ivArrow;
    public View editView;
    public View moreView;

    private PersonGroup personGroup;

    public PersonGroupItemNewView(Context context) {
        super(context);
    }

    public PersonGroupItemNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemContent = findViewById(R.id.itemContent);
        cbSelect = (CheckBox) findViewById(R.id.cb_select);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvCount = (TextView) findViewById(R.id.tvCount);
        ivMark = (ImageView) findViewById(R.id.iv_mark);
        ivArrow = (ImageView) findViewById(R.id.ivRightArrow);
        editView = findViewById(R.id.tvEdit);
        moreView = findViewById(R.id.tvMore);
        // The row's click toggles the box; the box itself takes no taps.
        cbSelect.setClickable(false);
    }

    public void setPersonInfo(PersonGroup personGroup) {
        this.personGroup = personGroup;
    }

    public PersonGroup getPersonInfo() {
        return personGroup;
    }
}
