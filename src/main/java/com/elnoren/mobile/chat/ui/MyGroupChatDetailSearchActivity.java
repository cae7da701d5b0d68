package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the members of one group chat ("imGroupName"; ChatGroupPickerFragment in its search form).
 */
public class MyGroupChatDetailSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ChatGroupPickerFragment();
    }
}
