/*
 * Converts a news detail into a favorite record and, depending on isAdd, saves it to or removes it
 * from the FavoriteStore on a background thread. The Boolean outcome goes to the listener, which
 * is then dropped.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.database.FavoriteStore;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

public class NewsFavoriteTask extends MyAsyncTask {

    private FavoriteStore dao;

    private boolean isAdd = true;

    private TaskCallback listener;

    @Override
    protected void onPostExecute (Object result) {
        Boolean success = (Boolean) result;
        notifyListener(success);
    }

    @Override
    protected Object doInBackground (Object[] params) {
        return updateFavorite((RssNewsDetailInfo) params[0]);
    }

    public NewsFavoriteTask (FavoriteStore dao, boolean isAdd) {
        this.dao = dao;
        this.isAdd = isAdd;
    }

    /**
     * Returns false for a null first item or a null store. Removal uses the news id of the
     * converted record, so the conversion runs even when deleting.
     */
    protected Boolean updateFavorite (RssNewsDetailInfo ... params) {
        Boolean success = false;
        RssNewsDetailInfo detailInfo = params[0];
        if (detailInfo == null) {
            return success;
        }
        if (dao != null) {
            RssFavoriteInfo favoriteInfo = RssChannelConverter.toFavoriteInfo(detailInfo);
            if (isAdd) {
                success = dao.save(favoriteInfo);
            } else {
                success = dao.removeByNewsId(favoriteInfo.getNewsId());
            }
        }
        return success;
    }



    @Override
    protected void onPreExecute () {
        super.onPreExecute();
    }

    protected void notifyListener (Boolean success) {
        super.onPostExecute(success);
        if (listener != null) {
            listener.onPostExecute(success);
        }
        listener = null;
    }

    @Override
    public void setListener (TaskCallback listener) {
        this.listener = listener;
    }

}
