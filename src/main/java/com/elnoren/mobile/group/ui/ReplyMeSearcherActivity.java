/*
 * Builds a search box over a fragment container in code. On each editor action with non-blank text
 * it hides the keyboard and puts a fresh ReplyMeFragment2 into the container, with that text as
 * its search content.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.group.ReplyMeFragment2;

/**
 * Searches the replies to me: each search shows ReplyMeFragment2 in search mode ("from"
 * FROM_SEARCH) for the typed text.
 */
public class ReplyMeSearcherActivity extends KeyboardAwareActivity {

    private EditText searchEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchEdit = new EditText(this);
        searchEdit.setId(R.id.etSearch);
        searchEdit.setHint(R.string.common_search);
        searchEdit.setSingleLine(true);
        searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        root.addView(searchEdit);
        // The container gets weight 1 with zero height, so it fills whatever height the search box
        // leaves.
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // actionId is never checked, so any editor action from the field, such as Enter, starts a
        // search. Blank or whitespace-only text returns true, which consumes the action without
        // searching.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String text = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    return true;
                }
                hideKeyboard();
                search(text);
                return true;
            }
        });
    }

    /**
     * Replaces rather than adds, so each search drops the previous result fragment. Only "from"
     * and "searchContent" are passed; nothing comes from the intent.
     */
    private void search(String text) {
        Bundle args = new Bundle();
        args.putInt("from", ReplyMeFragment2.FROM_SEARCH);
        args.putString("searchContent", text);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ReplyMeFragment2.newInstance(args)).commit();
    }
}
