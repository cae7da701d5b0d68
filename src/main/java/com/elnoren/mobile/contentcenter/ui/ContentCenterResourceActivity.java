/*
 * Builds its own title-and-list layout and fills the adapter from ResourceLoadTask, which hands
 * over each resource as progress and the page summary as its result. Paging rests on loadedCount,
 * sent as the offset of the next request, and on totalCount. totalCount stays -1 until the first
 * page answers, and once loadedCount reaches it no further requests go out.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.contentcenter.ResourceLoadTask;
import com.elnoren.mobile.rss.RssChannelResult;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.ArrayList;

/**
 * A market of the content centre (apps, library channels...): lists the resources of the "url"
 * extra, page by page as the list reaches its end, marking those already subscribed. "title" is
 * shown on top and "resType" is the request type passed to the loader.
 */
public class ContentCenterResourceActivity extends KeyboardAwareActivity {

    private String url;
    private int resType;
    private ContentResourceAdapter adapter;
    private ResourceLoadTask loadTask;
    private int loadedCount;
    /**
     * -1 means no page has answered yet, so loadNextPage skips the total check.
     */
    private int totalCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        resType = getIntent().getIntExtra("resType", 0);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getIntent().getStringExtra("title"));
        root.addView(titleView);
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        adapter = new ContentResourceAdapter(this, new ArrayList<IResourceInfo>());
        adapter.setSubscriber(SubscriptionDao.getInstance(this));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
    }

    private void loadNextPage() {
        // One task at a time: a pending or running task blocks new ones, so the repeated scroll
        // calls do nothing until it finishes.
        if (url == null || (loadTask != null && loadTask.getStatus() != android.os.AsyncTask.Status.FINISHED)) {
            return;
        }
        if (totalCount >= 0 && loadedCount >= totalCount) {
            return;
        }
        loadTask = new ResourceLoadTask(this);
        loadTask.setStorage(SubscriptionDao.getInstance(this));
        loadTask.setCallback(new TaskCallbackAdapter() {
            @Override
            public void onUpdateProgress(Object progress) {
                adapter.addResource((IResourceInfo) progress);
                // Counted per resource as it arrives, so the next page's offset equals the number
                // of rows already listed.
                loadedCount++;
            }

            @Override
            public void onPostExecute(Object result) {
                RssChannelResult page = (RssChannelResult) result;
                // A missing or empty page fixes the total at what is loaded, which ends paging.
                // Otherwise the server total is used: 35 with 20 loaded lets one more request go
                // out at offset 20.
                if (page == null || page.getPageSize() == 0) {
                    totalCount = loadedCount;
                } else {
                    totalCount = page.getTotalCount();
                }
            }
        });
        // The task gets the URL, the request type and the current offset, all as strings.
        loadTask.execute(url, String.valueOf(resType), String.valueOf(loadedCount));
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // Cancels with interruption, so a running load doesn't keep adding rows after the
            // screen is gone.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }
}
