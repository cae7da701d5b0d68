package com.elnoren.mobile.group.topic;

import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches a group's topics waiting for review: TopicCheckListFragment embedded under a search box
 * (the extras "group", "courseGroupItem", "fromType"); the keyword is searched on the keyboard's
 * search key, and back reports whether a topic was handled ("change").
 */
public class TopicCheckSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", TopicCheckListFragment.class.getName());
        super.onCreate(savedInstanceState);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                ((TopicCheckListFragment) fragment).search(keyword);
            }
        }));
    }
}
