/*
 * Adds each reader's read time to the shared friend-list row. The time view is hidden when the
 * time is 0 and otherwise shows the formatted time.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elnoren.mobile.util.TimeFormatter;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.FriendListAdapter;
import com.elnoren.study.contacts.widget.FriendItemView;

import java.util.List;

/**
 * 通知阅读人列表
 */
public class ReaderListAdapter extends FriendListAdapter {

    public ReaderListAdapter(Context context, List personList) {
        super(context, personList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // The cast only works because the superclass returns a FriendItemView for each row.
        FriendItemView friendView = (FriendItemView) view;
        ContactPersonInfo person = getPerson(position);
        // Visibility is set in both branches because rows are recycled through convertView, and a
        // reused row could otherwise keep the previous reader's state.
        if (person.getReaderTime() == 0) {
            friendView.timeText.setVisibility(View.GONE);
        } else {
            friendView.timeText.setVisibility(View.VISIBLE);
            friendView.timeText.setText(TimeFormatter.format(person.getReaderTime()));
        }
        return view;
    }
}
