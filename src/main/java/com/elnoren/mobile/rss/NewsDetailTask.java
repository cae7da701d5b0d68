/*
 * Builds one article's detail from a list item and fills in its article text in the background.
 * With network access, fetchArticle downloads the HTML at the item's link, marks the detail as
 * favorite if the favorites store knows the id, and saves it to the site table. Offline,
 * loadArticleFromSite reads a cached article instead. onPostExecute hands the listener the detail,
 * which is null only when the offline lookup found nothing. The DAOs must be set before execute
 * for the favorite flag, caching and offline reading to work.
 */
package com.elnoren.mobile.rss;

import android.content.Context;

import com.elnoren.mobile.rss.database.FavoriteStore;
import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

public class NewsDetailTask extends MyAsyncTask<Void, String, Void> {
	
	private Context context;
	private RssNewsDetailInfo detail;
	private TaskCallback listener;
	private SiteNewsTable siteDao;
	private FavoriteStore favoriteDao;
	private boolean refreshing = false;
	private String sourceTag;

	@Override
	protected void onPreExecute() {
	}

	/**
	 * Copies the item's fields so the task works on its own detail object rather than on the item.
	 */
	public NewsDetailTask(Context context, RssChannelItemInfo itemInfo) {
		this.context = context;
		this.detail = new RssNewsDetailInfo();
		this.detail.setId(itemInfo.getId());
		this.detail.setLink(itemInfo.getLink());
		this.detail.setDescription(itemInfo.getDescription());
		this.detail.setTitle(itemInfo.getTitle());
		this.detail.setPubDate(itemInfo.getPubDate());
		this.detail.setAdrCover(itemInfo.getAdrCover());
		this.detail.setAuthor(itemInfo.getAuthor());
		this.detail.setResourceType(itemInfo.getResourceType());
		this.detail.setIphCover(itemInfo.getIphCover());
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		if (NetworkUtils.isNetworkAvailable(context)) {
			// fetch article from network
			fetchArticle();
		} else {
			// fall back to the locally stored article
			if (!loadArticleFromSite(detail.getId())) {
				// Offline with no cached article, the listener receives null. An online fetch that
				// fails still delivers the detail, just without article text.
				detail = null;
			}
		}
		return null;
	}
	
	private boolean loadArticleFromSite(String id) {
		if (siteDao != null) {
			RssSiteInfo site = siteDao.findById(id);
			if (site != null) {
				String article = site.getArticle();
				// An empty stored article counts as missing.
				if (article != null && !article.equals("")) {
					detail.setArticle(article);
					return true;
				}
			}
		}
		return false;
	}
	
	private boolean markFavorite(String id) {
		if (favoriteDao != null) {
			RssFavoriteInfo favorite = favoriteDao.findByNewsId(id);
			if (favorite != null) {
				// This only ever sets the flag; a detail that is not a favorite keeps its default
				// value.
				detail.setFavorite(true);
				return true;
			}
		}
		
		return false;
	}
	
	private boolean fetchArticle() {
		String url = detail.getLink();
		
		if (url != null && !url.equals("")) {
			String html = NetworkUtils.readAsString(NetworkUtils.httpGet(url));
			if (html != null && !html.equals("")) {
				markFavorite(detail.getId());
				detail.setArticle(html);
				
				// A cancelled task skips the save, but the detail still gets the article.
				if (siteDao != null && !isTaskCancelled()) {
					RssSiteInfo site = RssChannelConverter.toSiteInfo(detail);
					siteDao.save(site);
				}
				return true;
			}
		}
		
		return false;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		if (isTaskCancelled()) return;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(detail);
		}
		listener = null;
		// The context is released so the finished task holds no reference to it.
		context = null;
	}

	@Override
	public void setAsyncTaskListener(TaskCallback listener) {
		this.listener = listener;
	}

	public void setSiteDao(SiteNewsTable siteDao) {
		this.siteDao = siteDao;
	}

	public void setFavoriteDao(FavoriteStore favoriteDao) {
		this.favoriteDao = favoriteDao;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	public void setSourceTag(String sourceTag) {
		this.sourceTag = sourceTag;
	}

	public String getSourceTag() {
		return sourceTag;
	}
}
