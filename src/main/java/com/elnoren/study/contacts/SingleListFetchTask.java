/*
 * Runs one list request in the background through RemoteListFetcher and passes the TMsgList to an
 * optional TaskCallback. The callback gets it first as progress from the worker thread and then as
 * the post-execute result. Parameters are a URL followed by the element class's fully qualified
 * name.
 */
package com.elnoren.study.contacts;

import android.content.Context;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgList;

public class SingleListFetchTask<T> extends MyAsyncTask {

	private Context context;
	private TaskCallback callback;

	public SingleListFetchTask(Context context) {
		super();
		this.context = context;
	}

	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchOne((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((TMsgList<T>) result);
	}

	protected TMsgList<T> fetchOne(String... params) {

		// Only the first two params are read. A single param fails at params[1] with an array
		// index exception.
		if (params == null || params.length <= 0) {
			throw new NullPointerException("Task's url should not be null");
		}

		RemoteListFetcher remoteListFetcher = new RemoteListFetcher<>(context);

		TMsgList<T> tMsgList = null;
		try {
			String url = params[0];
			Class clazz = Class.forName(params[1]);
			tMsgList = remoteListFetcher.fetchList(url, clazz);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		if (callback != null) {
			callback.onUpdateProgress(tMsgList);
		}

		return tMsgList;
	}

	protected void deliverResult(TMsgList<T> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostExecute(result);
		}
	}

}
