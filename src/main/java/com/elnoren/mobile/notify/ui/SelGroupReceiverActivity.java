package com.elnoren.mobile.notify.ui;

import com.elnoren.mobile.app.SearchActivity;
import com.elnoren.mobile.search.SearchFragment;

/**
 * The group picker of the share and notice screens: a search screen hosting
 * {@link SearchPersonFragment} with the intent's extras (title, choiceModel, onlyChoiceGroup,
 * selectedGroupItems). Its search box runs the fragment's search, and its done button (shown in
 * choice mode) the fragment's refresh, which returns the chosen groups as "selectedGroupItems".
 */
public class SelGroupReceiverActivity extends SearchActivity {

    @Override
    protected SearchFragment createSearchFragment() {
        return new SearchPersonFragment();
    }
}
