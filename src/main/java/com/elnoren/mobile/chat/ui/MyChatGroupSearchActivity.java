package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the user's group chats (GroupChatPickerFragment in its search form, with the picker's arguments).
 */
public class MyChatGroupSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new GroupChatPickerFragment();
    }
}
