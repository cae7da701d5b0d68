package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The group selector's search screen: GroupSelectorFragment in search mode (the "from" extra is 1),
 * fed the keyword as it is typed. The selection travels through GroupBranchManager.
 */
public class GroupSelectorSearchActivity extends FragmentActivity {

    GroupSelectorSearchActivity hostActivity;
    private GroupSelectorFragment fragment;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        searchInput = new EditText(this);
        searchInput.setSingleLine(true);
        root.addView(searchInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        args.putInt("from", 1);
        fragment = GroupSelectorFragment.newInstance(args);
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refresh(false);
            }
        });
        searchInput.setOnClickListener(new GroupSelectorSearchActivityClosure(this));
    }

    /**
     * Searches again with the typed keyword; force also searches a blank one.
     */
    void refresh(boolean force) {
        String keyword = searchInput.getText().toString();
        if (force || keyword.trim().length() > 0) {
            fragment.setKeyword(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        fragment.finishSelection(false);
    }
}
