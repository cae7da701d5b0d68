package com.elnoren.mobile.chat.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * Searches the messages tab (ConversationListFragment in its search form: the search screen sets
 * itself as the fragment's callback and hands it the keyword).
 */
public class ConversationSearchActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new ConversationListFragment();
    }
}
