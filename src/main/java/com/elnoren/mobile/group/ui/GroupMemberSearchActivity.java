package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.app.KeyboardAwareActivity;

/**
 * Searches a group's members (the group profile's search bar; "args": "group"): under a search box, the profile's
 * member list in its search mode (GroupProfileFragment with "from" 1 and "searchContent"). Back answers RESULT_OK
 * with a "data" bundle: "dataChanged" when a member was changed here.
 */
public class GroupMemberSearchActivity extends KeyboardAwareActivity {

    private GroupProfileFragment fragment;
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
                search(searchInput.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String keyword) {
        Bundle args = getIntent().getBundleExtra("args");
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        boolean changed = fragment != null && fragment.isMembersChanged();
        fragment = GroupProfileFragment.newInstance(bundle);
        fragment.membersChanged = changed;
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Bundle results = new Bundle();
        results.putBoolean("dataChanged", fragment != null && fragment.isMembersChanged());
        setResult(RESULT_OK, new Intent().putExtra("data", results));
        super.onBackPressed();
    }
}
