package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches a group's members (the group profile's search bar; "args": "group"): under a search box, the profile's
 * member list in its search mode (GroupProfileFragment with "from" 1 and "searchContent"). Back answers RESULT_OK
 * with a "data" bundle: "dataChanged" when a member was changed here.
 */
public class GroupMemberSearchActivity extends FragmentContainerActivity {

    private GroupProfileFragment members;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                search(keyword);
            }
        }));
    }

    /** The member list comes with the first search. */
    @Override
    protected void showFragment(Bundle savedInstanceState) {
    }

    private void search(String keyword) {
        Bundle args = getIntent().getBundleExtra("args");
        Bundle bundle = args != null ? new Bundle(args) : new Bundle();
        bundle.putInt("from", 1);
        bundle.putString("searchContent", keyword);
        boolean changed = members != null && members.isMembersChanged();
        members = GroupProfileFragment.newInstance(bundle);
        members.membersChanged = changed;
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, members).commit();
    }

    @Override
    public void onBackPressed() {
        Bundle results = new Bundle();
        results.putBoolean("dataChanged", members != null && members.isMembersChanged());
        setResult(RESULT_OK, new Intent().putExtra("data", results));
        super.onBackPressed();
    }
}
