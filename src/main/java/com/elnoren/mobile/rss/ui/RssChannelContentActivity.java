/*
 * Shows one channel's article titles and opens an article on tap. onCreate reads the channel,
 * binds a site table store keyed by the channel's uuid and starts loadItems; ArticleCacheTask then
 * publishes each item as progress, which fills items and the adapter side by side. A tap runs
 * ArticleLoadTask on the item and swaps the list for a WebView. Back swaps the list in again, and
 * onDestroy cancels both tasks.
 */
package com.elnoren.mobile.rss.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.webkit.WebView;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.app.KeyboardAwareActivity;
import com.elnoren.mobile.rss.ArticleCacheTask;
import com.elnoren.mobile.rss.ArticleLoadTask;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssNewsDetailInfo;
import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.gartetor.task.TaskCallbackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of one subscribed channel (the "channelInfo" extra): fetches the channel's item
 * list into the channel's site table (newspapers, resource type 2, by their dxid) and lists the
 * titles; a tap loads the article (site table first, then the network) and shows it.
 */
public class RssChannelContentActivity extends KeyboardAwareActivity {

    private RssChannelInfo channel;
    private SiteNewsTable siteDao;
    /**
     * Kept in the same order as the adapter's titles, so one list position indexes both; an item
     * and its title must always be added together.
     */
    private final List<RssChannelItemInfo> items = new ArrayList<RssChannelItemInfo>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    /**
     * Non-null only while an article is shown; onBackPressed uses this to choose between closing
     * the article and leaving the screen.
     */
    private WebView articleView;
    private ArticleCacheTask cacheTask;
    private ArticleLoadTask articleTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channel = getIntent().getParcelableExtra("channelInfo");
        // Without a channel or its uuid there is no site table to open, so the screen closes at
        // once.
        if (channel == null || channel.getUuid() == null) {
            finish();
            return;
        }
        setTitle(channel.getChannel());
        siteDao = SiteNewsTable.getInstance(this, channel.getUuid());
        listView = new ListView(this);
        setContentView(listView);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on items and the adapter holding the same rows in the same order.
                openArticle(items.get(position));
            }
        });
        loadItems();
    }

    private void loadItems() {
        String url;
        // Newspapers (type 2) are read from the newspaper detail list and other channels from the
        // channel item list; both ask for page 1, and the newspaper URL gets an empty third
        // argument.
        if (channel.getResourceType() == 2) {
            url = String.format(ApiUrls2.npDetailListUrl, channel.getUuid(), 1, "");
        } else {
            url = String.format(ApiUrls2.rssChannelItemListUrl, channel.getUuid(), 1);
        }
        cacheTask = new ArticleCacheTask(siteDao);
        cacheTask.setAsyncTaskListener(new TaskCallbackAdapter() {
            @Override
            public void onUpdateProgress(Object progress) {
                if (progress instanceof RssChannelItemInfo) {
                    RssChannelItemInfo item = (RssChannelItemInfo) progress;
                    items.add(item);
                    adapter.add(item.getTitle());
                }
            }
        });
        cacheTask.execute(url, String.valueOf(channel.getResourceType()));
    }

    private void openArticle(RssChannelItemInfo item) {
        // A load still pending for an earlier tap is cancelled, so only the latest tap's article
        // replaces the list.
        if (articleTask != null) {
            articleTask.cancel(true);
        }
        articleTask = new ArticleLoadTask(this);
        articleTask.setSiteDao(siteDao);
        articleTask.setAsyncTaskListener(new TaskCallbackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                // Nothing is shown when no article came back or the screen is already closing.
                if (result == null || isFinishing()) {
                    return;
                }
                RssNewsDetailInfo detail = (RssNewsDetailInfo) result;
                articleView = new WebView(RssChannelContentActivity.this);
                // The article's link serves as the base URL, so relative links and images in the
                // HTML resolve against the article's page.
                articleView.loadDataWithBaseURL(detail.getLink(), detail.getArticle(), "text/html", "utf-8", null);
                setContentView(articleView);
            }
        });
        articleTask.execute(item);
    }

    @Override
    public void onBackPressed() {
        if (articleView != null) {
            // The WebView is destroyed rather than kept, and the next tap makes a new one; the
            // list view and its rows stay, so going back shows them again without a reload.
            articleView.destroy();
            articleView = null;
            setContentView(listView);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (cacheTask != null) {
            // Both tasks are stopped so that neither calls back into the destroyed screen; the
            // cache task is also flagged through setCancelled.
            cacheTask.setCancelled(true);
            cacheTask.cancel(true);
        }
        if (articleTask != null) {
            articleTask.cancel(true);
        }
        super.onDestroy();
    }
}
