package com.elnoren.fanya.aphone.ui.course;

import android.os.Bundle;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.FragmentContainerActivity;
import com.elnoren.mobile.app.SearchBar;

/**
 * Searches the classes of CourseClazzHolder.course in a ClazzSearchFragment ("courseAuthority"
 * decides what a teacher may do with them) for the keyword typed in the box; the cancel text closes the page.
 */
public class ClazzSearchActivity extends FragmentContainerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("fragment", ClazzSearchFragment.class.getName());
        super.onCreate(savedInstanceState);
        TextView cancelView = new TextView(this);
        cancelView.setText(R.string.cancel);
        cancelView.setOnClickListener(new ClazzSearchActivityClosure(this));
        SearchBar bar = new SearchBar(this, new SearchBar.OnSearchListener() {
            @Override
            public void onSearch(String keyword) {
                ((ClazzSearchFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).search(keyword);
            }
        });
        bar.addView(cancelView);
        showAboveFragment(bar);
    }

    void handleClick() {
        finish();
    }
}
