package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the members who have not read a group message, to pick whom to remind (GroupMsgUnReadersFragment in
 * its search form, with the page's arguments and selection).
 */
public class GroupMsgUnReadersRemindSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new GroupMsgUnReadersFragment();
    }
}
