/*
 * Downloads one URL in the background and parses the JSON reply into a paged ResDataList of
 * Resource objects. The result is handed to the registered listener on the UI thread. A reply
 * whose "result" is 0, or any exception, becomes an error wrapper carrying a message. The call
 * returns null when no URL is given, or when the parser does not report success with at least one
 * item.
 */
package com.elnoren.mobile.resource;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.ResDataList;
import com.gartetor.to.ResList;
import com.gartetor.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ResourceListTask extends MyAsyncTask<String, Void, Object> {

	private TaskCallback listener;
	
	@Override
	protected Object doInBackground(String... params) {
		return loadResources(params);
	}
	
	@Override
	public void setListener(TaskCallback listener) {
		this.listener = listener;
	}

	/**
	 * Only params[0] is used. Page fields are read before the result check. For example, result=1
	 * with a parser return of 1 and three items gives data with page cpage, pageCount totalPage,
	 * pid cpid and those three resources. A parser return other than 1, or an empty list, falls
	 * through to null.
	 */
	protected Object loadResources(String... params) {
		if (params != null && params.length > 0) {
			String url = params[0];
			String result = NetworkUtils.requestString(url, true);
			ResDataList<ResList<Resource>> resultData = new ResDataList<ResList<Resource>>();
			ResList<Resource> data = new ResList<Resource>();
			List<Resource> list = new ArrayList<Resource>();
			try {
				JSONObject json = new JSONObject(result);
				int cpage = json.optInt("cpage");
				int totalPage = json.optInt("totalPage");
				int dataresult = json.optInt("result");
				long lastRequestTime = json.optLong("lastRequestTime");
				int cpid = json.optInt("cpid");
				// A "result" of 0 is the server's error case, so errorMsg is copied and the body
				// is not parsed.
				if (dataresult == 0) {
					resultData.setResult(dataresult);
					String errorMsg = json.optString("errorMsg");
					resultData.setErrorMsg(errorMsg);
					return resultData;
				} else {
					int dataTag = ResourceParser.parse(result, list);
					if (dataTag == 1 && !list.isEmpty()) {
						data.setPage(cpage);
						data.setList(list);
						data.setPageCount(totalPage);
						data.setPid(cpid);
						data.setLastRequestTime(lastRequestTime);
						resultData.setData(data);
						resultData.setResult(dataTag);
						return resultData;
					}
				}
			} catch (Exception e) {
				// JSON failures from a null or malformed reply, and parser failures, all end up
				// here as result 0 with the exception text as the message.
				e.printStackTrace();
				resultData.setResult(0);
				resultData.setErrorMsg(e.toString());
				return resultData;
			}
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// The listener is dropped after the first delivery, so each task reports once and holds no
		// callback after it finishes.
		listener = null;
	}

}
