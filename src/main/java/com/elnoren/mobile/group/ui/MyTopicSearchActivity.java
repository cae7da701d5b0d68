/*
 * Shows a search bar above an empty container and fills the container only when a non-empty
 * keyword is searched. Each search copies the launching "args" bundle, adds the default "from"
 * value and the keyword, and swaps in a new MyTopicListFragment. The previous result fragment is
 * replaced by the new one.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches one person's topics (the "args" bundle: "userInfo"): each search shows a
 * MyTopicListFragment of the matching topics ("searchContent").
 */
public class MyTopicSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                // An empty keyword is ignored, so the container stays as it was.
                if (keyword.length() > 0) {
                    search(keyword);
                }
            }
        }));
    }

    /** The topics come with the first search. */
    @Override
    protected void showFragment(Bundle savedInstanceState) {
    }

    private void search(String keyword) {
        Bundle args = getIntent().getBundleExtra("args");
        // Copied so the intent's own bundle is not changed; without "args" the fragment gets only
        // "from" and the keyword.
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("from", MyTopicListFragment.DEFAULT_FROM);
        bundle.putString("searchContent", keyword);
        // replace swaps out the fragment of the previous search rather than stacking another.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, MyTopicListFragment.newInstance(bundle)).commit();
    }
}
