/*
 * Receiver that, on each broadcast, looks up the active network from ConnectivityManager. It also
 * offers fetchUrl, which runs an HTTP GET in the background through a lazily created UrlFetchTask
 * whose post-execute step does nothing with the result.
 */
package com.elnoren.fanya.aphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.android.common.content.AsyncLoader;
import com.android.common.utils.HttpUtils;

public class ConnectivityChangeReceiver extends BroadcastReceiver{
	private UrlFetchTask fetchTask;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		manager.getActiveNetworkInfo();
	}

	public void fetchUrl(String url){
		if (fetchTask == null)
			fetchTask = new UrlFetchTask();
		// The task object is created once, and each later call runs execute on that same instance.
		fetchTask.execute(url);
	}

	private class UrlFetchTask extends AsyncLoader<String,Void,String> {
		private String url;

		@Override
		protected String doInBackground(String... args) {
			url = args[0];
			return HttpUtils.httpGet(url, null);
		}


		@Override
		protected void onPostExecute(String result) {
		}

		@Override
		protected boolean onPreExecute() {
			return true;
		}

	}
}
