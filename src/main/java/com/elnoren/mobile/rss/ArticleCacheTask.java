/*
 * Caches the full article text for every item of one channel in the background and reports
 * per-item progress to a TaskCallback. doInBackground loads the item list and skips items whose
 * SiteNewsTable row already holds an article. For the others it resolves a missing link through
 * RssDataLoader, fetches the article and saves it back through the same table. Progress values
 * reach the listener through onProgressUpdate. The cancelled flag, set through setCancelled, is
 * checked before the loop and before each item.
 */
package com.elnoren.mobile.rss;

import com.elnoren.mobile.rss.database.SiteNewsTable;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ArticleCacheTask extends MyAsyncTask<String, Object, Boolean> {
	
	private TaskCallback listener;
	private SiteNewsTable siteDao;
	private boolean cancelled = false;
	private boolean paused = false;
	private boolean reported = false;
	
	public ArticleCacheTask(SiteNewsTable siteDao) {
		super();
		this.siteDao = siteDao;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... channels) {
		if (cancelled) {
			publishProgress(new Object[]{-1});
			return false;
		}
		
		String chnlUuid = channels[0];
		int resourceType = Integer.parseInt(channels[1]);
		
        int totalCount = 0;
        int currentCount = 0;
        
		List<RssChannelItemInfo> allItems = new ArrayList<RssChannelItemInfo>();
		if (resourceType == 2) {
			RssDataLoader.loadRssItems(chnlUuid, allItems);
		} else {
			RssDataLoader.loadChannelItems(chnlUuid, allItems);	
		}
		
		totalCount = allItems.size();
		final RssSiteInfo[] siteInfo = new RssSiteInfo[1];
		for (RssChannelItemInfo channel : allItems) {
		    if (cancelled) {
		        publishProgress(new Object[]{-1});
		        return false;
		    }
		    
		    publishProgress(new Object[]{channel});
		    siteInfo[0] = siteDao.findById(channel.getId());
		    if (siteInfo[0] != null && siteInfo[0].getArticle() != null) {
		        // Already-cached items leave the denominator, so the percent counts only fetched
		        // ones. With 10 items, skipping the first leaves 9, and after one fetch progress
		        // is 1*100/9 = 11.
		        totalCount--;
		    	// No percent is sent until something has been fetched, so a run of cached items at
		    	// the start reports nothing.
		    	if((currentCount) > 0){
		    		publishProgress(new Object[]{currentCount*100 / totalCount});
		    	}
		        continue;
		    } else {
		    	// cache article
		    	String url = channel.getLink();
		    	if(StringUtils.isEmpty(url)){
				    if(channel.getResourceType() == 2){
				    	try {
							if (RssDataLoader.fillRssItemLink(channel)) {
								url = channel.getLink();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// A JSON failure while resolving a link aborts the whole batch, not
							// just this item.
							return false;
						}
					}else{
						try {
							if(RssDataLoader.fillItemLink(channel)) {
								url = channel.getLink();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
					}
				    
					
				}
		    	
				// An item whose link is still empty also ends the whole batch with false.
				if (StringUtils.isEmpty(url)) {
					return false;
				}
				
				// fetch article from network
				RssNewsDetailInfo info = RssDataLoader.loadNewsDetail(channel, url);
						
		    	if (siteDao != null) {
					RssSiteInfo site = RssChannelConverter.toSiteInfo(info);
					siteDao.save(site);
				}
		    	
				currentCount++;
				publishProgress(new Object[]{currentCount*100 / totalCount});
		    }
		}
		
		// An empty list, or one where every item was already cached, reports 100 and returns
		// false. A true result means at least one article was fetched.
		if(currentCount == 0){
			publishProgress(new Object[]{100});
			return false;
		}
		
		return true;
	}

	@Override
	public void setAsyncTaskListener(TaskCallback listener) {
		this.listener = listener;
	}
	
	@Override
	protected void onProgressUpdate(Object... progress) {
		if (listener != null) {
			listener.onUpdateProgress(progress[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// The listener is dropped after delivery, so the finished task holds no callback
		// reference.
		listener = null;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener = null;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

	public boolean isCancelRequested() {
		return cancelled;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

	public boolean isReported() {
		return reported;
	}
}
