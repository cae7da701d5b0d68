/*
 * Adds an "added at" time to each friend row: it takes the row built by the superclass and looks
 * up that position's person, then either hides the time label or fills it with the formatted
 * insert time.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.FriendListAdapter;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

public class NoteFriendAdapter extends FriendListAdapter {

    public NoteFriendAdapter(Context context, List personList) {
        super(context, personList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        FriendItemView friendItemView = (FriendItemView) view;
        ContactPersonInfo personInfo = getPerson(position);
        // An insert time of 0 hides the label. Both branches set visibility because rows are
        // reused through convertView and would otherwise keep the previous person's state.
        if (personInfo.getInsertTime() == 0) {
            friendItemView.timeText.setVisibility(View.GONE);
        } else {
            friendItemView.timeText.setVisibility(View.VISIBLE);
            friendItemView.timeText.setText(TimeFormatter.format(personInfo.getInsertTime()));
        }
        return view;
    }
}
