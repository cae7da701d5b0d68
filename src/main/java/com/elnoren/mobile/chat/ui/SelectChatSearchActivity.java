package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the chats to forward or share to (SelectChatFragment in its search form, with the picker's arguments
 * and selection).
 */
public class SelectChatSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new SelectChatFragment();
    }
}
