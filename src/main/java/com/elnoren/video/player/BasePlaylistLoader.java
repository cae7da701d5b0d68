package com.elnoren.video.player;

import android.os.AsyncTask;

import com.elnoren.video.database.SSVideoPlayListBean;
import com.elnoren.video.document.SeriesQueryResult;
import com.elnoren.video.document.VideoSeriesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a series play list in the background and hands it to the
 * {@link PlaylistCallback}. Subclasses parse the response of the page URL into beans; the page URL
 * is the series list URL with the page number put in its %d.
 */
public abstract class BasePlaylistLoader {

    /**
     * Receives a loaded page: the beans of the page, the series, the number of pages the series
     * has, and the number of the page just loaded.
     */
    public interface PlaylistCallback {
        void onPlayListOk(List<SSVideoPlayListBean> list, VideoSeriesInfo series, int page, int pagecount);
    }

    /** Episodes per page, as AudioPlayerService.PAGE_SIZE counts them. */
    public static final int PAGE_SIZE = 50;

    private PlaylistCallback callback;
    private String urlFormat;
    private VideoSeriesInfo series;

    public void setCallback(PlaylistCallback callback) {
        this.callback = callback;
    }

    public void setUrlFormat(String urlFormat) {
        this.urlFormat = urlFormat;
    }

    public void setSeries(VideoSeriesInfo series) {
        this.series = series;
    }

    public VideoSeriesInfo getSeries() {
        return series;
    }

    protected String getPageUrl(int page) {
        return urlFormat == null ? null : String.format(urlFormat, page);
    }

    /**
     * Loads the given 1-based page. Nothing is reported when no URL is set; an empty page is not
     * reported either, so the service keeps its window of pages.
     */
    public void loadPage(final int page) {
        final String url = getPageUrl(page);
        if (url == null) {
            return;
        }
        new AsyncTask<Void, Void, List<SSVideoPlayListBean>>() {
            private int pages;

            @Override
            protected List<SSVideoPlayListBean> doInBackground(Void... params) {
                List<SSVideoPlayListBean> list = new ArrayList<SSVideoPlayListBean>();
                SeriesQueryResult result = parseResponse(url, list);
                pages = result.getPageCount();
                if (pages <= 0) {
                    int count = result.getResultCount();
                    pages = count / PAGE_SIZE + (count % PAGE_SIZE == 0 ? 0 : 1);
                }
                return list;
            }

            @Override
            protected void onPostExecute(List<SSVideoPlayListBean> list) {
                if (callback != null && !list.isEmpty()) {
                    callback.onPlayListOk(list, series, pages, page);
                }
            }
        }.execute();
    }

    protected abstract String getEpisodeName(int episode);

    protected abstract SeriesQueryResult parseResponse(String response, List<SSVideoPlayListBean> playList);
}
