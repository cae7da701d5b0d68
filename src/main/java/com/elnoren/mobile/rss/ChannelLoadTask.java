/*
 * Loads a user's channel list in the background and streams each channel to the TaskCallback one
 * at a time through publishProgress. It then reports true when at least one channel was found and
 * false for an empty list. Every channel is tagged with resource type 2 before it is published.
 */
package com.elnoren.mobile.rss;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class ChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {
	
	private TaskCallback listener;
	
	public ChannelLoadTask(TaskCallback listener) {
		super();
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground(String... user) {
		List<RssChannelInfo> allChannels = new ArrayList<RssChannelInfo>();
		RssDataLoader.loadChannelList(user[0], allChannels);
		if (allChannels.size() > 0) {
			boolean result = false;
			for (RssChannelInfo channel : allChannels) {
				channel.setResourceType(2);
				RssChannelInfo[] args = {channel};
				publishProgress(args);
				result = true;
			}
			
			return result;
		} else {
			return false;
		}
	}
	
	@Override
	protected void onProgressUpdate(RssChannelInfo... channels) {
		// Channels published after cancellation are dropped instead of being forwarded.
		if (isTaskCancelled()) return;
		if (listener != null) {
			listener.onUpdateProgress(channels[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void setAsyncTaskListener(TaskCallback listener) {
		this.listener = listener;
	}
	
}
