/*
 * Loads video channels from a request URL, converts them to RSS channel items and publishes each
 * one, marked with whether the current account already subscribes to it. doInBackground fills
 * rssFeed and the items, and notifyPostExecute hands that rssFeed, not the Boolean result, to the
 * listener. setSubscriptionDao and setListener must be called before the task runs for
 * subscription marking and notifications to happen. When it finishes, the task drops its listener
 * and context.
 */
package com.elnoren.mobile.contentcenter.video;

import android.content.Context;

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

public class ChannelLoadTask extends MyAsyncTask<String, RssChannelInfo, Boolean> {

	private TaskCallback listener;
	/**
	 * Set by loadChannels; it stays null if loading fails, and the listener then receives null.
	 */
	private RssChannelResult rssFeed;
	private SubscriptionDao subscriptionDao;
	private Context context;
	
	public ChannelLoadTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected Boolean doInBackground( String... params ) {
		return loadChannels( params );
	}

	/**
	 * 在该方法中写耗时任务代码进行数据加载工作
	 */
	protected Boolean loadChannels( String... param ) {
		// At least one parameter is required, since only index 0 is read.
		String requestUrl = param[0];
		List<RssChannelInfo> items = new ArrayList<RssChannelInfo>();

        // 获取从接口返回的完整数据
		ArrayList<VideoChannelInfo> chatChannelLists = new ArrayList<VideoChannelInfo>();
		// The loader fills chatChannelLists and returns the paging result; null means failure, so
		// false is returned and nothing is published.
		rssFeed = RssDataLoader.loadVideoChannels(requestUrl, chatChannelLists);
		if( rssFeed == null ){
			return false;
		}
		
		// The page size is fixed at 20 on the returned result.
		rssFeed.setPageSize(20);
		this.convertItems(chatChannelLists, items);

		if (items.size() > 0) {
			for (RssChannelInfo item : items) {
				// Without a DAO the add state is left as the converter set it. With one, the
				// lookup uses the item uuid and the current account's fid and uid: found gives 2,
				// missing gives 0.
				if (subscriptionDao != null) {
					if (subscriptionDao.getSubscription( item.getUuid(), AccountManager.getInstance().getAccount().getFid(), AccountManager.getInstance().getAccount().getUid()) != null) {
						item.setAddState(2);
					} else {
						item.setAddState(0);
					}
				}
				this.publishProgress(item);
			}
		}
		// An empty channel list still counts as success.
		return true;
	}

	/**
	 * 将VideoChannelInfo转换成RssChannelInfo
	 */
	private void convertItems( List<VideoChannelInfo> cataInfos, List<RssChannelInfo> items ){
		for( VideoChannelInfo cataInfo : cataInfos ){
			RssChannelInfo item = RssChannelConverter.fromVideoChannel(cataInfo);
			items.add(item);
		}
	}

	@Override
	protected void notifyProgress( RssChannelInfo... values ) {
		if (isCancelled()) {
			return;
		}
		// Only the first progress value is forwarded.
		if (listener != null) {
			listener.onUpdateProgress(values[0]);
		}
	}

	@Override
	protected void notifyPostExecute( Boolean result ) {
		super.notifyPostExecute(result);

		if (listener != null) {
			listener.onPostExecute(rssFeed);
		}
		listener = null;
		// Releasing the context avoids holding it after the task completes.
		context = null;
	}

	/**
	 * 设置监听器
	 */
	@Override
	public void setListener( TaskCallback listener ) {
		this.listener = listener;
	}

	/**
	 * 设置订阅数据访问对象
	 */
	public void setSubscriptionDao( SubscriptionDao dao ) {
		subscriptionDao = dao;
	}

}
