package com.elnoren.study.contacts.ui;

import android.content.Context;

/**
 * The friend list's adapter (FriendListAdapter2's rows) as the follow and folder screens
 * (MyFriendsFragment, FolderFragment) name it.
 */
public class ContactListAdapter extends FriendListAdapter2 {

    public ContactListAdapter(Context context) {
        super(context);
    }
}
