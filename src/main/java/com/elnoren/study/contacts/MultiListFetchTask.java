/*
 * Runs several list requests in one background task and hands the collected results to an optional
 * TaskCallback. Parameters come as (url, class name) pairs. A CataPersons target goes through
 * ResponseParser and yields a Response; any other class goes through RemoteListFetcher and yields
 * a TMsgList. The results list keeps the pair order.
 */
package com.elnoren.study.contacts;

import android.content.Context;

import com.elnoren.mobile.group.Response;
import com.elnoren.study.contacts.bean.CataPersons;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.List;

public class MultiListFetchTask extends MyAsyncTask {

	private Context context;
	private TaskCallback callback;

	public MultiListFetchTask(Context context) {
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
		return fetchAll((String[]) params);
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResults((List<Object>) result);
	}

	// params hold pairs of (url, result class name)
	protected List<Object> fetchAll(String... params) {

		// A trailing unpaired parameter is ignored because listCount rounds down: five params give
		// two pairs.
		if (params == null || params.length <= 0) {
			throw new NullPointerException("Task's url should not be null");
		}

		RemoteListFetcher remoteListFetcher = new RemoteListFetcher<>(context);

		int listCount = params.length / 2;
		List<Object> results = new ArrayList<>();
		try {
			for (int i = 0; i < listCount; i++) {
				String url = params[2 * i];
				// An unknown class name ends the loop. The results gathered so far are returned,
				// and onUpdateProgress is skipped.
				Class clazz = Class.forName(params[2 * i + 1]);
				if (clazz == CataPersons.class) {
					ResponseParser<CataPersons> responseParser = new ResponseParser();
					Response response = responseParser.parse(url, clazz);
					results.add(response);
				} else {
					TMsgList tMsgList = remoteListFetcher.fetchList(url, clazz);
					results.add(tMsgList);
				}
			}
			if (callback != null) {
				// Called once on the background thread with the whole list, not once per item.
				callback.onUpdateProgress(results);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return results;
	}

	protected void deliverResults(List<Object> results) {
		// The base class's onPostExecute runs before the callback sees the results.
		super.onPostExecute(results);
		if (callback != null) {
			callback.onPostExecute(results);
		}
	}

}
