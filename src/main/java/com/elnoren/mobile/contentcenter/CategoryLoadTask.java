/*
 * Loads RSS categories from a URL in the background and passes each category to the callback
 * separately through progress updates, then reports completion with a null result. setCallback
 * must be called before the task runs for the callback to see onPreExecute, and the callback is
 * dropped after onPostExecute.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssDataLoader;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class CategoryLoadTask extends MyAsyncTask<String, RssCataInfo, Void> {
	
	private TaskCallback listener;
	
	public CategoryLoadTask(Context context) {
	}
	
	public CategoryLoadTask() {
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(String... cataUrls) {
		// Only the first argument is used; a null URL ends the task with no progress updates.
		String url = cataUrls[0];
		if (url == null) {
			return null;
		}
		List<RssCataInfo> categories = new ArrayList<RssCataInfo>();
		RssDataLoader.loadCategories(url, categories);
		for (RssCataInfo category : categories) {
			publishProgress(category);
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(RssCataInfo... categories) {
		// Categories that arrive after cancellation are dropped instead of passed on.
		if (isCancelled()) {
			return;
		}
		
		if (listener != null) {
			listener.onUpdateProgress(categories[0]);
		}
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		listener = null;
	}

	@Override
	public void setCallback(TaskCallback taskCallback) {
		listener = taskCallback;
	}
}
