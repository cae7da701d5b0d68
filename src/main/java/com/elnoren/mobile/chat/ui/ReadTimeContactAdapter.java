package com.elnoren.mobile.chat.ui;

import android.content.Context;

import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.loader.ContactInfoLoader;
import com.elnoren.study.contacts.ui.ContactAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The members who have not read a group message, ticked to be reminded: the contact list's rows under the
 * setters the unread-readers page calls.
 */
public class ReadTimeContactAdapter extends ContactAdapter {

    public ReadTimeContactAdapter(Context context, List<ContactPersonInfo> personList) {
        super(context, personList);
    }

    public void setSelectedItems(ArrayList<ContactPersonInfo> selectedItems) {
        setSelectedList(selectedItems);
    }

    public void setChoiceModel(boolean choiceModel) {
        setSelectMode(choiceModel);
    }

    public void setContactInfoLoader(ContactInfoLoader loader) {
        setStatusProvider(loader);
    }

    public void setOnFriendActionListener(OnFriendActionListener listener) {
        setListener(listener);
    }
}
