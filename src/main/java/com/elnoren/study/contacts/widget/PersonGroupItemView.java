/*
 * Finds the row's child views once inflation has finished and keeps the PersonGroup the row shows,
 * so code handling the row can read its data back with getPersonInfo. The checkbox is made
 * non-clickable, so a tap on it is not taken by the box itself.
 */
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
 * One row of the older person-group list (layout fragment_person_group_item): name, member count,
 * a special icon, an extra (arrow) view, a selection checkbox and two action buttons.
 */
public class PersonGroupItemView extends LinearLayout {

    /**
     * These are public so code outside the class can fill them directly; they stay null until
     * onFinishInflate has run.
     */
    public CheckBox checkBox;
    public TextView nameText;
    public TextView countText;
    public ImageView specialIcon;
    public View extraView;
    public View primaryButton;
    public View secondaryButton;

    private PersonGroup personGroup;

    public PersonGroupItemView(Context context) {
        super(context);
    }

    public PersonGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The lookups happen here, not in the constructors, because the children exist only once
        // the layout has been inflated.
        checkBox = (CheckBox) findViewById(R.id.cb_select);
        nameText = (TextView) findViewById(R.id.tv_name);
        countText = (TextView) findViewById(R.id.tvCount);
        specialIcon = (ImageView) findViewById(R.id.iv_mark);
        extraView = findViewById(R.id.ivRightArrow);
        primaryButton = findViewById(R.id.tvEdit);
        secondaryButton = findViewById(R.id.tvDelete);
        checkBox.setClickable(false);
    }

    /**
     * This only stores the reference and updates no view, so callers must set the texts and icon
     * themselves.
     */
    public void setPersonInfo(PersonGroup personGroup) {
        this.personGroup = personGroup;
    }

    public PersonGroup getPersonInfo() {
        return personGroup;
    }
}
