/*
 * Runs a channel search request off the main thread and passes each returned channel to the
 * callback. Before passing a channel on, it marks it as subscribed or not for the current account
 * when a SubscriptionDao is set, and turns a relative logo path into an absolute URL. An
 * RssChannelResult with the total count and this page's size is built in the background. That
 * result, not the Boolean, goes to the callback on completion.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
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

public class ChannelSearchTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
	private Context context;
	private RssChannelResult result;
	
	private TaskCallback listener;
	private SubscriptionDao storage;
	private int totalCount;

	
	public ChannelSearchTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		String channelSearchUrl = params[0];
		List<RssChannelInfo> channelList = new ArrayList<RssChannelInfo>();
		
		result = new RssChannelResult();
		// loadChannels fills channelList and returns the total count, which can exceed this page;
		// e.g. a total of 57 with 20 channels returned gives total 57 and page size 20.
		totalCount = RssDataLoader.loadChannels(channelSearchUrl, channelList);
		result.setTotalCount(totalCount);
		result.setPageSize(channelList.size());
		for (RssChannelInfo channel : channelList) {
			// Without setStorage, a channel keeps the add state it came with; otherwise it gets 2
			// when a subscription is found for the account's fid and uid, and 0 when none is.
			if (storage != null) {
				if (storage.getSubscription(channel.getUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid()) != null) {
					channel.setAddState(2);
				} else {
					channel.setAddState(0);
				}
			}
			
			String logoUrl_tmp = channel.getLogoUrl();
			// Example: a logo of "/logo/a.png" becomes ApiUrls2.baseUrl + "/logo/a.png"; empty
			// values and values that already pass isUrl are kept as they are.
			if (!StringUtils.isEmpty(logoUrl_tmp) && !StringUtils.isUrl(logoUrl_tmp)) {
				logoUrl_tmp = ApiUrls2.baseUrl + logoUrl_tmp;
				channel.setLogoUrl(logoUrl_tmp);
			}
			publishProgress(channel);
		}

		return true;
	}
	
	@Override
	protected void onProgressUpdate(RssChannelInfo... channels) {
		if (isCancelled()) {
			return;
		}
		
		if (listener != null) {
			listener.onUpdateProgress(channels[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			// The field holding the page counts is sent, not the Boolean parameter.
			listener.onPostExecute(this.result);
		}
		listener = null;
		context = null;
	}

	@Override
	public void setCallback(TaskCallback taskCallback) {
		listener = taskCallback;
	}

	public void setStorage(SubscriptionDao storage) {
		this.storage = storage;
	}

}
