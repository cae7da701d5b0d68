/*
 * Saves or removes a favorite in the FavoriteStore on a background thread and reports a Boolean to
 * the listener. The fetchDetail flag chooses between the two actions. When saving, an article of
 * resource type 13 whose cover field holds a URL is first filled in from that page. The title,
 * body and publish time are taken from the page's HTML by plain string search, with no parser.
 */
package com.elnoren.mobile.rss;

import java.util.Arrays;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.rss.database.FavoriteStore;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

public class FavoriteInfoTask extends MyAsyncTask {

    private FavoriteStore dao;

    private boolean fetchDetail = true;

    private TaskCallback listener;

    @Override
    protected void onPostExecute (Object result) {
        Boolean success = (Boolean) result;
        notifyListener(success);
    }

    @Override
    protected Object doInBackground (Object[] params) {
        // Copies the Object[] parameters into a typed array; an element that is not an
        // RssFavoriteInfo makes Arrays.copyOf throw ArrayStoreException.
        return updateFavoriteInfo(Arrays.copyOf(params, params.length, RssFavoriteInfo[].class));
    }

    public FavoriteInfoTask (FavoriteStore dao, boolean fetchDetail) {
        this.dao = dao;
        this.fetchDetail = fetchDetail;
    }

    /**
     * Returns false when the first item is null or no store was given; otherwise it returns the
     * store's own result.
     */
    protected Boolean updateFavoriteInfo (RssFavoriteInfo ... params) {
        Boolean success = false;
        RssFavoriteInfo favoriteInfo = params[0];
        if (favoriteInfo == null) {
            return success;
        }
        if (dao != null) {
            //收藏时到指定URL抓取页面上文章的标题、正文和发布时间
            if (fetchDetail && favoriteInfo != null) {
                    //资源类型为13的文章
                    if (favoriteInfo.getResourceType() == 13 && !CoreStringUtils.isEmpty(favoriteInfo.getCover())) {
                        int articleStartIndex = -1;
                        int articleEndIndex = -1;
                        // For this type the cover field is used as the page URL, and the fetch
                        // runs synchronously on the worker thread.
                        String html = NetworkUtils.fetchContent(favoriteInfo.getCover());
                        // A title that is already set is kept; otherwise the text between the
                        // first "<title>" and the next "</title>" is used, e.g.
                        // "<title>News</title>" gives "News".
                        if (CoreStringUtils.isEmpty(favoriteInfo.getTitle()) && html.contains("<title>")) {
                            int titleStart = html.indexOf("<title>") + "<title>".length();
                            int titleEnd = html.indexOf("</title>", titleStart);
                            if (titleEnd > -1) {
                                favoriteInfo.setTitle(html.substring(titleStart, titleEnd));
                            }
                        }
                        // The body runs from the first "<p>" through the end of the last "</p>",
                        // tags included, e.g. "x<p>a</p><p>b</p>y" gives "<p>a</p><p>b</p>".
                        if (html.contains("<p>")) {
                            articleStartIndex = html.indexOf("<p>");
                            articleEndIndex = html.lastIndexOf("</p>");
                            if (articleStartIndex > -1 && articleEndIndex > articleStartIndex) {
                                favoriteInfo.setArticle(html.substring(articleStartIndex, articleEndIndex + "</p>".length()));
                            }
                        }
                        // The publish time is taken as the text after the last '>' before the last
                        // "</div>" that precedes the body, with &nbsp; removed.
                        if (articleStartIndex > 0) {
                            // This step runs only when the body starts after index 0, e.g. a
                            // header ending in "<div>12:30&nbsp;</div><p>" gives subTop
                            // "<div>12:30&nbsp;", from which "12:30" is stored.
                            String top = html.substring(0, articleStartIndex);
                            if (top.contains("</div>")) {
                                String subTop = top.substring(0, top.lastIndexOf("</div>"));
                                String publishTime = subTop.substring(subTop.lastIndexOf(">") + 1).trim().replaceAll("&nbsp;", "");
                                favoriteInfo.setPubData(publishTime);
                            }
                        }
                    }
            }
            //支持取消收藏
            if (fetchDetail) {
                // Removal skips the fetch entirely and deletes by news id alone.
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

    /**
     * The listener is dropped after one notification, so reusing the task needs a new setListener
     * call.
     */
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
