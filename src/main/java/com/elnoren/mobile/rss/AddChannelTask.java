/*
 * Turns one channel description into a subscription record and stores it through the subscription
 * DAO on a background thread, then notifies the listener with no payload. doInBackground hands the
 * first parameter to addChannel, and onPostExecute routes the null result to notifyListener.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class AddChannelTask extends MyAsyncTask {

    private SubscriptionDao dao;

    private Context context;

    private TaskCallback listener;

    @Override
    protected void onPostExecute (Object result) {
        notifyListener((Void) result);
    }

    @Override
    protected Object doInBackground (Object[] params) {
        // Only the first parameter is read; it must be an RssChannelInfo or the cast fails.
        return addChannel((RssChannelInfo) params[0]);
    }

    public AddChannelTask (Context context, SubscriptionDao dao) {
        this.context = context;
        this.dao = dao;
    }

    /**
     * Returns null on every path; a null item or a null dao means nothing is saved.
     */
    protected Void addChannel (RssChannelInfo ... params) {
        RssChannelInfo item = params[0];
        if (item == null) {
            return null;
        }
        if (dao != null) {
            RssCollectionsInfo info = new RssCollectionsInfo();
            info.setSiteId(item.getUuid());
            info.setSiteName(item.getChannel());
            info.setLogoUrl(item.getLogoUrl());
            info.setCover(item.getImgUrl());
            info.setCateId(item.getCataId());
            info.setCateName(item.getCataName());
            // The record is stamped with the current wall-clock time in milliseconds and starts
            // with offline reading set to 0.
            info.setLastUpdate(System.currentTimeMillis());
            info.setReadOffline(0);
            info.setResourceType(item.getResourceType());
            if (item.getResourceType() == 2) {
                info.setCover(item.getImgUrl());
            } else if (item.getResourceType() == 3) {
                info.setCateName(item.getCataName());
                info.setCover(item.getImgUrl());
            } else {
                info.setCover(item.getImgUrl());
            }
            // The episode is copied only for resource type 4.
            if (item.getResourceType() == 4) {
                info.setAudioEpisode(item.getEpisode());
            }
            // Owner and unit id come from the account that is current when the task runs, so
            // getCurrentAccount must not return null here.
            info.setOwner(AccountManager.getInstance().getCurrentAccount().getUid());
            info.setUnitId(AccountManager.getInstance().getCurrentAccount().getFid());
            dao.save(info);
        }
        return null;
    }

    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    }

    /**
     * Context and listener are cleared after the callback, so the task keeps neither once it
     * finishes.
     */
    protected void notifyListener (Void result) {
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        context = null;
        listener = null;
    }

    @Override
    public void setListener (TaskCallback listener) {
        this.listener = listener;
    }
}
