/*
 * Reuses the contact friend-list row binding for note screens, and hides each row's attention text
 * after the parent adapter has built or recycled the row view.
 */
package com.elnoren.mobile.note.ui;

import android.content.Context;
import android.view.View;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.ui.FriendListAdapter2;
import com.elnoren.study.contacts.widget.FriendItemView;

public class NoteFriendItemAdapter extends FriendListAdapter2 {

    public NoteFriendItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected View bindPersonView(ContactPersonInfo personInfo, View convertView) {
        // The parent returns the row view, which is then cast to FriendItemView.
        convertView = super.bindPersonView(personInfo, convertView);
        ((FriendItemView)convertView).attentionText.setVisibility(View.GONE);
        return convertView;
    }


}
