/*
 * Lets the user type a keyword and, on the keyboard's search action, runs a ChannelSearchTask
 * whose results fill the list. onCreate builds the layout in code and connects the text field to
 * search. search cancels any earlier task, empties the adapter, builds the request url for the
 * chosen catalogue and starts a new task, and each progress update from that task adds one
 * channel. The activity keeps at most one task, in searchTask, and onDestroy cancels it.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.contentcenter.ChannelSearchTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.gartetor.task.TaskCallbackAdapter;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Searches the content centre: "channel" 11 searches videos, any other value audio. Each search
 * lists the matching channels (marked when already subscribed) in a {@link RssChannelAdapter}.
 */
public class ContentSearchActivity extends KeyboardAwareActivity {
    /**
     * The "channel" extra value that selects the video search; it is also the default when the
     * intent has no such extra.
     */
    public static final int CHANNEL_VIDEO = 11;

    private int channel;
    private RssChannelAdapter adapter;
    private ChannelSearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getIntExtra("channel", CHANNEL_VIDEO);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        final EditText keywordView = new EditText(this);
        keywordView.setSingleLine(true);
        keywordView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        root.addView(keywordView);
        ListView listView = new ListView(this);
        // A height of 0 with weight 1 makes the list take all the height left below the
        // single-line field.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        adapter = new RssChannelAdapter(this, new ArrayList<RssChannelInfo>(), R.layout.rss_channel_list_item);
        listView.setAdapter(adapter);
        // Handles every editor action, not only the search key, and returning true marks the event
        // as handled.
        keywordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                search(v.getText().toString().trim());
                return true;
            }
        });
    }

    private void search(String keyword) {
        // Input that is empty after trimming starts nothing and leaves the current results in
        // place.
        if (keyword.length() == 0) {
            return;
        }
        // The earlier task is cancelled before the list is cleared, so only the newest search
        // fills it.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        adapter.clearChannels();
        String sw;
        try {
            // Makes the keyword safe for a URL; for example "cat food" becomes "cat+food".
            sw = URLEncoder.encode(keyword, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            sw = keyword;
        }
        // For video the format gets the encoded keyword, 1 and 20; for any other channel it gets
        // the keyword and 1.
        String url = channel == CHANNEL_VIDEO
                ? String.format(ApiUrls2.searchVideosUrl, sw, 1, 20)
                : String.format(ApiUrls2.searchAudiosUrl, sw, 1);
        searchTask = new ChannelSearchTask(this);
        searchTask.setStorage(SubscriptionDao.getInstance(this));
        // Each progress value is one RssChannelInfo, and the list is refreshed after every
        // addition.
        searchTask.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onUpdateProgress(Object progress) {
                adapter.addChannel((RssChannelInfo) progress);
                adapter.notifyDataSetChanged();
            }
        });
        searchTask.execute(url);
    }

    @Override
    protected void onDestroy() {
        // Cancels a search that is still in progress before the activity is torn down.
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        super.onDestroy();
    }
}
