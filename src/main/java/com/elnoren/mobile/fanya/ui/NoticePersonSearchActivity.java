package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches the students of a class: a search box over StudentSelectFragment in search mode (the
 * intent's extras as its arguments, "from" 1), which lists the students whose name matches the
 * typed key; in choice mode the count of selected students is shown.
 */
public class NoticePersonSearchActivity extends FragmentContainerActivity {

    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", StudentSelectFragment.class.getName());
        super.onCreate(savedInstanceState);
        countView = new TextView(this);
        showAboveFragment(new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                if (keyword.length() > 0) {
                    ((StudentSelectFragment) fragment).searchStudents(keyword);
                }
            }
        }).searchAsTyped(), countView);
    }

    public void updateSelectedCount() {
        StudentSelectFragment students = (StudentSelectFragment) fragment;
        if (getIntent().getBooleanExtra("choiceMode", false) && students.getSelectedItems() != null) {
            countView.setText(String.valueOf(students.getSelectedItems().size()));
        }
    }
}
