package com.elnoren.study.contacts.ui;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;

import java.util.List;

/**
 * A list of persons with an add/remove friend action per row; the friend list's adapter under
 * the name other screens use. Its OnFriendActionListener is FriendListAdapter's.
 */
public class ContactAdapter extends FriendListAdapter {

    public ContactAdapter(Context context, List<ContactPersonInfo> personList) {
        super(context, personList);
    }
}
