/*
 * Loads one article's detail in the background and prefers local copies over the network. Unless
 * forceNetwork is set, doInBackground first asks findLocalArticle, which tries the favorites store
 * and then the cached site table. Otherwise it resolves the item's link through RssDataLoader,
 * fetches the detail, and saves it to the site table when one was injected. onPostExecute hands
 * the listener the detail only when its article text is non-empty, and null otherwise. The DAOs
 * and flags must be set before execute is called.
 */
package com.elnoren.mobile.rss;

import android.content.Context;
import android.util.Log;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.rss.database.FavoriteStore;
import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.gartetor.document.RssFavoriteInfo;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import org.json.JSONException;

public class ArticleLoadTask extends MyAsyncTask<RssChannelItemInfo, RssNewsDetailInfo, RssNewsDetailInfo> {
	
	private final String logTag = ArticleLoadTask.class.getSimpleName();
	private TaskCallback listener;
	private SiteNewsTable siteDao;
	private FavoriteStore favoriteDao;
	private boolean forceNetwork = false;
	private boolean localCacheEnabled = true;
	
	public ArticleLoadTask(Context context) {
		super();
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected RssNewsDetailInfo doInBackground(RssChannelItemInfo... channels) {
		final RssChannelItemInfo channel = channels[0];
		
		// check database first
		RssNewsDetailInfo info = forceNetwork ? null : findLocalArticle(channel);
		// A local hit is stamped with the requesting item's resource type before it is returned.
		if (info != null) {
			info.setResourceType(channel.getResourceType());
			return info;
		}
		
		// check network url
		String link = channel.getLink();
		if (CoreStringUtils.isEmpty(link)) {
			// Type 2 items resolve their link through fillRssItemLink and others through
			// fillItemLink. Either call reports success and writes the link onto the item.
			if(channel.getResourceType() == 2){
				try {
					if (RssDataLoader.fillRssItemLink(channel)) {
						link = channel.getLink();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Returning null here reaches the listener as null in onPostExecute.
					return null;
				}
			}else{
				try {
					if(RssDataLoader.fillItemLink(channel)) {
						link = channel.getLink();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}
			}
			
		}
		
		if (CoreStringUtils.isEmpty(link)) {
			return null;
		}
		
		// fetch article from network
		Log.i(logTag, "article load url:" + link);
		info = RssDataLoader.loadNewsDetail(channel, link);
		
		if (siteDao != null) {
			RssSiteInfo site = RssChannelConverter.toSiteInfo(info);
			siteDao.save(site);
		}
		
		return info;
	}
	
	private RssNewsDetailInfo findLocalArticle(RssChannelItemInfo channel) {
		// With local caching disabled, every call goes to the network even when forceNetwork is
		// off.
		if (!localCacheEnabled) {
			return null;
		}
		
		RssNewsDetailInfo detail = null;
		if (favoriteDao != null) {
			// Favorites win over the site cache and come back flagged as favorite.
			RssFavoriteInfo favorite = favoriteDao.findByNewsId(channel.getId());
			if (favorite != null) {
				detail = RssChannelConverter.fromFavorite(favorite);
				detail.setFavorite(true);
				return detail;
			}
		}
		
		if (siteDao != null) {
			RssSiteInfo site = siteDao.findById(channel.getId());
			detail = RssChannelConverter.fromSiteInfo(site);
			if (detail != null) {
				// The stored copy takes the requesting channel uuid. It is returned only when its
				// article text is non-empty, whatever its version, so an empty row falls through
				// to the network.
				detail.setChnlUuid(channel.getChnlUuid());
				if(detail.getVersion() == 0){
					if(!CoreStringUtils.isEmpty(detail.getArticle())){
						detail.setFavorite(false);
						return detail;
					}
				}else{
					if(!CoreStringUtils.isEmpty(detail.getArticle())){
						detail.setFavorite(false);
						return detail;
					}
				}
			}
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(RssNewsDetailInfo... details) {
		if (isTaskCancelled()) return;
	}
	
	@Override
	protected void onPostExecute(RssNewsDetailInfo result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The article text is checked again here, so a network result without text also
			// reaches the listener as null.
			if (result != null && !CoreStringUtils.isEmpty(result.getArticle())) {
				listener.onPostExecute(result);
			} else {
				listener.onPostExecute(null);
			}
		}
		listener = null;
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

	public boolean isForceNetwork() {
		return forceNetwork;
	}

	public void setForceNetwork(boolean forceNetwork) {
		this.forceNetwork = forceNetwork;
	}

	public void setLocalCacheEnabled(boolean enabled) {
		this.localCacheEnabled = enabled;
	}
}
