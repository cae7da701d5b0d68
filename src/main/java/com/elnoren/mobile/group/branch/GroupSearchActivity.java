/*
 * Filters the names of all groups known to GroupManager by a keyword and shows the matches in a
 * plain list. onCreate builds the views in code, seeds the box from the "keyword" extra and runs
 * one search at once; each tap of the search button runs handleClick again through
 * SearchClickListener. names is the adapter's backing list and is rebuilt in place on every
 * search.
 */
package com.elnoren.mobile.group.branch;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.group.Group;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the user's groups by name (ignoring case) for the keyword in the "keyword" extra or
 * typed in its box; the search button goes through SearchClickListener.
 */
public class GroupSearchActivity extends BaseActivity {

    private EditText keywordEdit;
    /**
     * The adapter holds this same list object, so results reach the screen by clearing and
     * refilling it and then notifying.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        keywordEdit = new EditText(this);
        String keyword = getIntent().getStringExtra("keyword");
        // A null extra becomes an empty box, so the first search finds nothing.
        keywordEdit.setText(keyword != null ? keyword : "");
        Button searchButton = new Button(this);
        searchButton.setText(android.R.string.search_go);
        searchButton.setOnClickListener(new SearchClickListener(this));
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        layout.addView(keywordEdit);
        layout.addView(searchButton);
        layout.addView(listView);
        setContentView(layout);
        // Runs the search once so results for a passed keyword show without a tap.
        handleClick();
    }

    void handleClick() {
        // Keyword and names are both upper-cased, so "abc" matches "ABC Club"; a blank keyword
        // leaves the list empty instead of listing every group.
        String keyword = keywordEdit.getText().toString().trim().toUpperCase();
        names.clear();
        if (!keyword.isEmpty()) {
            for (Group group : GroupManager.getInstance(this).getAllItems()) {
                // Groups without a name are skipped, and groups sharing a name each add a row.
                if (group.getName() != null && group.getName().toUpperCase().contains(keyword)) {
                    names.add(group.getName());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Click listener that hands the click on to the activity's handleClick.
     */
    @NBSInstrumented
    static class SearchClickListener implements android.view.View.OnClickListener {
        final GroupSearchActivity activity;

        SearchClickListener(GroupSearchActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Enter and exit calls bracket the handler for instrumentation and must stay paired around
            // it.
            NBSActionInstrumentation.onClickEventEnter(v, this);
            this.activity.handleClick();
            NBSActionInstrumentation.onClickEventExit();
        }
    }
}
