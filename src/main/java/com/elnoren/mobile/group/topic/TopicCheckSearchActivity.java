package com.elnoren.mobile.group.topic;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Searches a group's topics waiting for review: TopicCheckListFragment embedded under a search box
 * (the extras "group", "courseGroupItem", "fromType"); the keyword is searched on the keyboard's
 * search key, and back reports whether a topic was handled ("change").
 */
public class TopicCheckSearchActivity extends FragmentActivity {

    private TopicCheckListFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        fragment = TopicCheckListFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                fragment.search(searchInput.getText().toString().trim());
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
