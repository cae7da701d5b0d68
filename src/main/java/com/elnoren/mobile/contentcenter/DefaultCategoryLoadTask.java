/*
 * Loads the category list from the fixed ApiUrls2.resourceCataListUrl in the background, with no
 * arguments, and passes each category to the callback separately through progress updates.
 * Completion is reported with a null result, and the callback is then dropped.
 */
package com.elnoren.mobile.contentcenter;

import android.content.Context;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.rss.RssCataInfo;
import com.elnoren.mobile.rss.RssDataLoader;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;

import java.util.ArrayList;
import java.util.List;

public class DefaultCategoryLoadTask extends MyAsyncTask<Void, RssCataInfo, Void> {
	/**
	 * These public id constants are not referenced anywhere in this class.
	 */
	public static final String SPECIAL_ID_1 = "-1";
	public static final String SPECIAL_ID_2 = "-2";
	public static final String SPECIAL_ID_3 = "-3";
	public static final String SPECIAL_ID_4 = "-4";
	
	private TaskCallback listener;
	
	public DefaultCategoryLoadTask(Context context) {
	}
	
	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		List<RssCataInfo> categories = new ArrayList<RssCataInfo>();
		String allCataUrl = ApiUrls2.resourceCataListUrl;
		RssDataLoader.loadCategories(allCataUrl, categories);
		// Categories are published one at a time in loader order, so the callback gets one
		// onUpdateProgress call per category.
		for (int i = 0; i < categories.size(); i++) {
			publishProgress(categories.get(i));
		}
		return null;
	}
	
	@Override
	protected void onProgressUpdate(RssCataInfo... categories) {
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
		// Dropping the callback after completion means it receives at most one completion call
		// from this task.
		listener = null;
	}

	@Override
	public void setCallback(TaskCallback taskCallback) {
		listener = taskCallback;
	}
}
