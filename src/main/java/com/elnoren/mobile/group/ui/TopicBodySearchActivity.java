/*
 * Lays out a search field over a container and attaches one TopicBodyFragment built from the
 * caller's args, with "from" forced to search mode. Each non-blank keyword is sent to that same
 * fragment's searchReplies rather than replacing the fragment.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Searches the replies of one topic: TopicBodyFragment in search mode (from FROM_TOPIC_BODY) with
 * the "args" bundle the topic screen passes ("groupInfo", "topic", "topicBody", "orderType"); the
 * typed keyword is searched when the keyboard's search key is pressed.
 */
public class TopicBodySearchActivity extends FragmentActivity {

    private TopicBodyFragment fragment;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        container.setId(android.R.id.widget_frame);
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        // A missing "args" bundle is replaced by an empty one, so the fragment still starts in
        // search mode, just with no group or topic.
        Bundle args = getIntent().getBundleExtra("args");
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("from", TopicBodyFragment.FROM_TOPIC_BODY);
        // After recreation, the fragment manager has already restored the fragment in the
        // container, so it is reused and not added twice. Fresh args only apply to a newly created
        // fragment.
        fragment = (TopicBodyFragment) getSupportFragmentManager().findFragmentById(container.getId());
        if (fragment == null) {
            fragment = new TopicBodyFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action runs this. Blank keywords are ignored, but the action is still
                // consumed by returning true.
                String keyword = searchInput.getText().toString().trim();
                if (keyword.length() > 0) {
                    fragment.searchReplies(keyword);
                }
                return true;
            }
        });
    }
}
