package com.elnoren.mobile.group.ui;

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
 * Searches one person's topics (the "args" bundle: "userInfo"): each search shows a
 * MyTopicListFragment of the matching topics ("searchContent").
 */
public class MyTopicSearchActivity extends FragmentActivity {

    private int containerId;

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
        containerId = View.generateViewId();
        container.setId(containerId);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = searchInput.getText().toString().trim();
                if (keyword.length() > 0) {
                    search(keyword);
                }
                return true;
            }
        });
    }

    private void search(String keyword) {
        Bundle args = getIntent().getBundleExtra("args");
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("from", MyTopicListFragment.DEFAULT_FROM);
        bundle.putString("searchContent", keyword);
        getSupportFragmentManager().beginTransaction()
                .replace(containerId, MyTopicListFragment.newInstance(bundle)).commit();
    }
}
