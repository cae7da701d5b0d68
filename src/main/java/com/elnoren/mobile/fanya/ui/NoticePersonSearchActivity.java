package com.elnoren.mobile.fanya.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;

/**
 * Searches the students of a class: a search box over StudentSelectFragment in search mode (the
 * intent's extras as its arguments, "from" 1), which lists the students whose name matches the
 * typed key; in choice mode the count of selected students is shown.
 */
public class NoticePersonSearchActivity extends BaseActivity {

    private StudentSelectFragment fragment;
    private TextView countView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText searchEdit = new EditText(this);
        countView = new TextView(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        layout.addView(searchEdit);
        layout.addView(countView);
        layout.addView(container, new LinearLayout.LayoutParams(-1, 0, 1));
        setContentView(layout);
        fragment = new StudentSelectFragment();
        fragment.setArguments(getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle());
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString().trim();
                if (key.length() > 0) {
                    fragment.searchStudents(key);
                }
            }
        });
    }

    public void updateSelectedCount() {
        if (getIntent().getBooleanExtra("choiceMode", false) && fragment.getSelectedItems() != null) {
            countView.setText(String.valueOf(fragment.getSelectedItems().size()));
        }
    }
}
