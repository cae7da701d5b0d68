package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.widget.EditText;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * The group selector's search screen: GroupSelectorFragment in search mode (the "from" extra is 1),
 * fed the keyword as it is typed. The selection travels through GroupBranchManager.
 */
public class GroupSelectorSearchActivity extends FragmentContainerActivity {

    GroupSelectorSearchActivity hostActivity;
    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        hostActivity = this;
        getIntent().putExtra("fragment", GroupSelectorFragment.class.getName()).putExtra("from", 1);
        super.onCreate(savedInstanceState);
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                refresh(false);
            }
        }).searchAsTyped();
        searchInput = bar.keywordView;
        searchInput.setOnClickListener(new GroupSelectorSearchActivityClosure(this));
        showAboveFragment(bar);
    }

    /**
     * Searches again with the typed keyword; force also searches a blank one.
     */
    void refresh(boolean force) {
        String keyword = searchInput.getText().toString();
        if (force || keyword.trim().length() > 0) {
            ((GroupSelectorFragment) fragment).setKeyword(keyword);
        }
    }

    @Override
    public void onBackPressed() {
        ((GroupSelectorFragment) fragment).finishSelection(false);
    }
}
