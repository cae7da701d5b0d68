package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches the members of a class group: hosts ClassStudentManageFragment in search mode (the
 * extras as its arguments, "from" 1) under a keyword box whose search key hands the keyword to
 * the fragment's search(). Back answers RESULT_OK with "isChanged" when a member was changed.
 */
public class ClassManageSearchActivity extends FragmentContainerActivity {

    public static void startForResult(Activity activity, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, ClassManageSearchActivity.class);
        intent.putExtras(args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ClassStudentManageFragment.class.getName());
        super.onCreate(savedInstanceState);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                if (fragment instanceof ClassStudentManageFragment) {
                    ((ClassStudentManageFragment) fragment).search(keyword);
                }
            }
        }).withCancel());
    }
}
