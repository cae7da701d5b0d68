/*
 * Shows a bare ListView whose rows are rebuilt on every onResume from the search history, so
 * keywords added on other screens appear when the user comes back. Only each record's keyword is
 * shown; its channel, count and time are dropped.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gartetor.scholarship.document.SearchRecord;
import com.gartetor.scholarship.history.SearchHistoryDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The scholarship resource channel: lists the keywords searched before, newest first as the history keeps them.
 */
public class ResourceChannelActivity extends Activity {

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> keywords = new ArrayList<String>();
        // A null list from the history is treated as empty and leaves the list with no rows.
        List<SearchRecord> records = SearchHistoryDao.getInstance(this).getAllRecords();
        if (records != null) {
            for (SearchRecord r : records) {
                keywords.add(r.getKeyword());
            }
        }
        // A new adapter replaces the old one on each resume and keeps the order the history
        // returned.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keywords));
    }
}
