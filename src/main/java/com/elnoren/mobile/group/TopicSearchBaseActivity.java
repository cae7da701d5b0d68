/*
 * Sets up the search screen in a fixed order on create: the subclass inflates its layout, then the
 * views and the history fragment are found or created, then listeners are attached. A search from
 * the keyboard's search action and one from a picked history term both go through search. search
 * hides the keyboard and hands the keyword to the history fragment. getLabel reports whatever text
 * the box currently holds.
 */
package com.elnoren.mobile.group;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SearchHistoryFragment;
import com.elnoren.mobile.common.Labeled;
import com.gartetor.util.ActivityUtils;

/**
 * Base of the topic search screens: a keyword box whose search action records the keyword in the
 * search history of the intent's "searchType" (SearchHistoryFragment); tapping a history entry
 * searches it again.
 */
public abstract class TopicSearchBaseActivity extends BaseActivity implements View.OnClickListener,
        TextView.OnEditorActionListener, SearchHistoryFragment.OnSearchTermSelectedListener, Labeled {

    protected EditText editSearch;
    protected SearchHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLayout must set the content view before initViews runs, or findViewById returns
        // null.
        initLayout();
        initViews();
        initListeners();
    }

    protected abstract void initLayout();

    protected void initViews() {
        editSearch = (EditText) findViewById(R.id.editSearch);
        // After a recreation the fragment manager already holds the history fragment in
        // R.id.container, so it is reused rather than adding a second one.
        Object existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof SearchHistoryFragment) {
            historyFragment = (SearchHistoryFragment) existing;
            return;
        }
        Bundle args = new Bundle();
        // searchType is 0 when the intent carries none.
        args.putInt("searchType", getIntent().getIntExtra("searchType", 0));
        historyFragment = new SearchHistoryFragment();
        historyFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.container, historyFragment).commit();
    }

    protected void initListeners() {
        editSearch.setOnEditorActionListener(this);
        findViewById(R.id.btnBack).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Other IME actions return false so their default handling still runs.
        if (actionId != EditorInfo.IME_ACTION_SEARCH) {
            return false;
        }
        // The keyword is trimmed, so "  cat " searches "cat"; an empty box still calls search with
        // an empty string.
        search(editSearch.getText().toString().trim());
        return true;
    }

    @Override
    public void onSearchTermSelected(String term) {
        // The box is filled first so it, and getLabel, show the chosen term.
        editSearch.setText(term);
        search(term);
    }

    protected void search(String keyword) {
        hideSoftKeyboard(editSearch);
        historyFragment.performSearch(keyword);
    }

    protected void hideSoftKeyboard(View view) {
        ActivityUtils.hideSoftInput(this, view);
    }

    @Override
    public String getLabel() {
        return editSearch.getText().toString();
    }
}
