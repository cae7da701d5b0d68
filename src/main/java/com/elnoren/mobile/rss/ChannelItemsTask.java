/*
 * Loads one page of stored site entries from a SiteNewsTable in the background and converts each
 * entry to a channel item. Each item is published to the listener as its own progress update, and
 * the page totals go to the listener at the end. setSiteDao must be called before execute or
 * nothing is loaded. setPage and setPageSize choose which page is read, with pages counted from 1.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.List;

public class ChannelItemsTask extends MyAsyncTask {

    private SiteNewsTable siteDao;

    private TaskCallback listener;

    private int page = 1;

    private int pageSize = 20;

    private RssChannelResult pageInfo;

    @Override
    protected void onPostExecute (Object result) {
        notifyListener((Void) result);
    }

    @Override
    protected void onProgressUpdate (Object[] values) {
        // publishProgress is called with a one-element array per item, so only values[0] matters
        // downstream.
        publishItem((RssChannelItemInfo[]) values);
    }

    @Override
    protected Object doInBackground (Object[] params) {
        return loadPages();
    }

    @Override
    protected void onPreExecute () {
        if (listener != null) {
            listener.onPreExecute();
        }
    }

    /**
     * Only the page held in the page field is loaded; params and the boolean from loadNextPage are
     * ignored.
     */
    protected Void loadPages (String ... params) {
        loadNextPage();
        return null;
    }

    private boolean loadNextPage () {
        if (siteDao == null) {
            return false;
        }
        // Totals are computed once per task by ceiling division, e.g. 45 rows with pageSize 20
        // gives 45/20=2 plus 1 for the remainder, so 3 pages.
        if (pageInfo == null) {
            int count = siteDao.getCount();
            int pages = (count % pageSize == 0 ? count / pageSize : count / pageSize + 1);
            pageInfo = new RssChannelResult();
            pageInfo.setPageCount(pages);
            pageInfo.setTotalCount(count);
        }
        // page counts from 1 while getPage takes a 0-based index, hence page - 1.
        List<RssSiteInfo> items = siteDao.getPage(page - 1, pageSize);
        // An empty page publishes nothing, but pageInfo has already been filled and is still
        // reported.
        if (items == null || items.size() <= 0) {
            return false;
        }
        for (RssSiteInfo item : items) {
            RssChannelItemInfo itemInfo = RssChannelConverter.toChannelItem(item);
            publishProgress(new RssChannelItemInfo[]{itemInfo});
        }
        return true;
    }

    protected void publishItem (RssChannelItemInfo ... values) {
        // Items delivered after the task was cancelled are dropped.
        if (isTaskCancelled()) {
            return;
        }
        if (listener != null) {
            listener.onUpdateProgress(values[0]);
        }
    }

    protected void notifyListener (Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            // The listener receives pageInfo instead of the Void result; pageInfo is null when no
            // siteDao was set.
            listener.onPostExecute(pageInfo);
        }
        listener = null;
    }

    @Override
    public void setListener (TaskCallback listener) {
        this.listener = listener;
    }

    public void setSiteDao (SiteNewsTable siteDao) {
        this.siteDao = siteDao;
    }

    public int getPage () {
        return page;
    }

    public void setPage (int page) {
        this.page = page;
    }

    public int getPageSize () {
        return pageSize;
    }

    public void setPageSize (int pageSize) {
        this.pageSize = pageSize;
    }

}
