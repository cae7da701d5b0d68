package com.elnoren.mobile.main.ui;

import com.elnoren.mobile.search.ui.SearchActivity;

/**
 * The search screen opened from the home grid's search bar: the shared search screen with its
 * history.
 */
public class FaxianSearchActivity extends SearchActivity {
}
