/*
 * Loads a page of mixed resources in the background and passes each one to the callback. Before
 * that, when a SubscriptionDao has been set, each item is annotated. A channel gets its
 * subscription state and an absolute logo URL. An app gets a flag for whether it is already stored
 * for the current account, checked through a per-category AppDao. At completion the callback
 * receives an RssChannelResult with the total and the page size.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.app.db.AppDao;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelResult;
import com.elnoren.mobile.rss.RssDataLoader;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceLoadTask extends MyAsyncTask<String, IResourceInfo, Void> {

	private TaskCallback listener;
	private SubscriptionDao storage;
	
	private Context context;
	private int totalCount;
	
	private RssChannelResult result;
	
	public ResourceLoadTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// Arguments are url, requestType and offset, the last two as decimal strings, e.g. (url,
		// "1", "20"); a non-numeric value makes parseInt throw a NumberFormatException.
		String url = params[0];
		int requestType = Integer.parseInt(params[1]);
		int offset = Integer.parseInt(params[2]);
		
		List<IResourceInfo> resourceList = new ArrayList<IResourceInfo>();
		// loadResources fills resourceList and returns the total count reported for the whole
		// query.
		totalCount = RssDataLoader.loadResources(url, resourceList, requestType, offset);
		
		result = new RssChannelResult();
		result.setTotalCount(totalCount);
		result.setPageSize(resourceList.size());
		
		for (int i = 0; i < resourceList.size(); i++) {
			IResourceInfo resourceInfo = resourceList.get(i);
			// The storage check also gates the app branch, so without setStorage apps keep their
			// default added flag even though that branch never uses storage.
			if (storage != null) {
				if (resourceInfo instanceof RssChannelInfo) {
					RssChannelInfo channelInfo = (RssChannelInfo) resourceInfo;
					if (storage.getSubscription(channelInfo.getUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid()) != null) {
						channelInfo.setAddState(2);
					} else {
						channelInfo.setAddState(0);
					}
					
					String logoUrl_tmp = channelInfo.getLogoUrl();
					if (!StringUtils.isEmpty(logoUrl_tmp) && !StringUtils.isUrl(logoUrl_tmp)) {
						logoUrl_tmp = ApiUrls2.baseUrl + logoUrl_tmp;
						channelInfo.setLogoUrl(logoUrl_tmp);
					}
					
				} else if (resourceInfo instanceof AppInfo) {
					AppInfo appInfo = (AppInfo) resourceInfo;
					// The app DAO is obtained per category id, so an app with a blank category id
					// is left unmarked.
					if (!StringUtils.isBlank(appInfo.getCataId())) {
						AppDao appStorage = AppDao.getInstance(context, appInfo.getCataId());
						// This call takes uid before fid, the reverse of the subscription lookup
						// above, which takes fid then uid.
						boolean inStorage = appStorage.existsByIdOwnerUnit(appInfo.getAid(), AccountManager.getInstance().getCurrentAccount().getUid(),
								AccountManager.getInstance().getCurrentAccount().getFid());
						if (inStorage) {
							appInfo.setAdded(true);
						} else {
							appInfo.setAdded(false);
						}
					}
				}
			}
			// Every resource is published, whether or not it was annotated.
			publishProgress(resourceInfo);
		}

		return null;
	}
	
	@Override
	protected void onProgressUpdate(IResourceInfo... resources) {
		if (isCancelled()) {
			return;
		}
		
		if (listener != null) {
			listener.onUpdateProgress(resources[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(this.result);
		}
		listener = null;
	}

	@Override
	public void setCallback(TaskCallback taskCallback) {
		listener = taskCallback;
	}

	public void setStorage(SubscriptionDao storage) {
		this.storage = storage;
	}
	
	public SubscriptionDao getStorage(){
		return storage;
	}
}
