/*
 * Fetches a chapter list as a string from the given path in the background, parses it with Gson
 * into a ChapterItem and reports the outcome to an optional callback. The callback must be set
 * before execution for onLoadStart to reach it.
 */
package com.elnoren.mobile.downloadspecial;

import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class ChapterLoadTask extends MyAsyncTask<Void, Integer, ChapterItem> {

	public static final int TASK_ID = 1;

	public interface LoadCallback {
		public void onLoadStart();

		public void onLoadSuccess(ArrayList<ChildrenBean> items, String msg);

		public void onLoadError(String errorMsg);
	}

	private LoadCallback callback;

	private String filePath;

	public ChapterLoadTask(String filePath) {
		this.filePath = filePath;
	}

    @Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onLoadStart();
		}
	}

	@Override
	protected ChapterItem doInBackground(Void... params) {
		// An empty path or an empty response returns null, which onPostExecute reports as an error
		// with an empty message.
		if (StringUtils.isEmpty(filePath)) {
			return null;
		}
		String resp = NetworkUtils.fetchString(filePath);
		if (StringUtils.isEmpty(resp)) {
			return null;
		}
		Gson gson = GsonProvider.get();
		// Both branches parse the response into ChapterItem, and parse exceptions are not caught
		// here.
		return (!(gson instanceof Gson) ? gson.fromJson(resp, ChapterItem.class)
				: NBSGsonInstrumentation.fromJson(gson, resp, ChapterItem.class));
	}

	@Override
	protected void onPostExecute(ChapterItem result) {
		super.onPostExecute(result);
		if (result != null) {
			// A result code of 1 means success; any other code passes getErrorMsg to onLoadError.
			if (result.getResult() == 1) {
				if (callback != null) {
					callback.onLoadSuccess(result.getData().getList(), result.getMsg());
				}
			} else {
				if (callback != null) {
					callback.onLoadError(result.getErrorMsg());
				}
			}
		} else {
			if (callback != null) {
				callback.onLoadError("");
			}
		}
	}

	public void setCallback(LoadCallback callback) {
		this.callback = callback;
	}
}
