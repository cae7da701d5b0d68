/*
 * Fetches one URL as a string with NetworkUtils in the background and passes the text to an
 * optional TaskCallback. Only the first parameter is used, converted with toString, whether or not
 * more are given.
 */
package com.elnoren.study.contacts;

import android.os.AsyncTask;

import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;

public class StringFetchTask extends AsyncTask {

	/**
	 * No constructor sets this, so setCallback must be called before execute for onPreExecute to
	 * reach the callback.
	 */
	private TaskCallback callback = null;
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetch(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliver((String)result);
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}
	
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	protected String fetch(Object... params) {
		String url = params[0].toString();
		
		if (params.length == 1) {
			return NetworkUtils.getString(url);
		} else {
			return NetworkUtils.getString(url);
		}
	}
	
	protected void deliver(String result) {
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}
}
