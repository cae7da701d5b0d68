/*
 * Loads video channels from a URL in the background, converts each one to an RssChannelInfo, and
 * passes each channel to the callback. When a SubscriptionDao is set, each channel is first marked
 * as subscribed or not for the current account. At completion the callback receives the result
 * object returned by the loader, which is null when loading fails.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.contentcenter.video.VideoChannelInfo;
import com.elnoren.mobile.rss.RssChannelConverter;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelResult;
import com.elnoren.mobile.rss.RssDataLoader;
import com.elnoren.mobile.rss.database.SubscriptionDao;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class VideoChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
	private Context context;
	private RssChannelResult result;
	
	private TaskCallback listener;
	private SubscriptionDao storage;

	public VideoChannelLoadTask(Context context) {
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
		String url = params[0];
		
		List<RssChannelInfo> channels = new ArrayList<RssChannelInfo>();
		ArrayList<VideoChannelInfo> videoChannels = new ArrayList<VideoChannelInfo>();
		// The loader fills videoChannels and returns the result object; on a null result the task
		// stops with false and publishes nothing.
		result = RssDataLoader.loadVideoChannels(url, videoChannels);
		if (result == null) {
			return false;
		}
		
		// The page size is fixed at 20 whatever the count returned, so a page of 7 channels still
		// reports 20.
		result.setPageSize(20);
		addChannels(videoChannels, channels);
		// An empty page ends early with true and no progress updates, but the result still reaches
		// the callback in onPostExecute.
		if (channels.size() <= 0) {
			return true;
		}

		for (RssChannelInfo channel : channels) {
			if (storage != null) {
				// Sets 2 when a subscription exists for the account's fid and uid, 0 otherwise;
				// logo URLs are not rewritten in this task.
				if (storage.getSubscription(channel.getUuid(), AccountManager.getInstance().getCurrentAccount().getFid(), AccountManager.getInstance().getCurrentAccount().getUid()) != null) {
					channel.setAddState(2);
				} else {
					channel.setAddState(0);
				}
			}
			
			publishProgress(channel);
		}

		return true;
	}
	
	/**
	 * Channels are converted and appended in loader order, so they are published in that same
	 * order.
	 */
	private void addChannels(List<VideoChannelInfo> videoChannels, List<RssChannelInfo> channels){
		for (VideoChannelInfo videoChannelInfo : videoChannels) {
			RssChannelInfo channel = RssChannelConverter.toRssChannel(videoChannelInfo);
			channels.add(channel);
		}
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
			// this.result is null here when the loader returned nothing.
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
