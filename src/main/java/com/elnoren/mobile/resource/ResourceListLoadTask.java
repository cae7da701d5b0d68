package com.elnoren.mobile.resource;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsgList;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ResourceListLoadTask extends MyAsyncTask {

	private TaskCallback callback;
    private Account account;

    public ResourceListLoadTask(Account account) {
        this.account = account;
    }

    @Override
	protected Object doInBackground(Object[] params) {
		return parseResources((String[]) params);
	}

    /**
     * 获取资源
     */
	protected TMsgList<Resource> parseResources(String... params) {
		// At least one parameter, the URL, is required.
		if (params == null) {
			throw new NullPointerException("params is null ... ");
		}
		String url = params[0];

		List<Resource> resources = new ArrayList<Resource>();
		TMsgList<Resource> tMsgList = new TMsgList<Resource>();
		String response = NetworkUtils.getContent(url, true);
		
		int result = ResourceParser.parse(response, resources, null);
		Iterator<Resource> iterator = resources.iterator();
        while (iterator.hasNext()) {
            Resource res = iterator.next();
            // 账号权限等级低于应用等级时不展示该应用
            if (StringUtils.isEqual(res.getCataid(), "100000001")) {
                AppInfo appInfo = (AppInfo) res.getContents();
                if (account.getCopyRight() < appInfo.getLevel()) {
                    iterator.remove();
                    continue;
                }
                // Kept apps lose their contents, so callers receive only the resource entry.
                res.setContents(null);
            }
        }
		// On failure the filtered list is not sent; only the error message goes out.
		if (result == 1) {
			tMsgList.setResult(1);
			tMsgList.setMsg(resources);
		} else {
			tMsgList.setResult(0);
			tMsgList.setErrorMsg(errorMessageOf(response));
		}
		return tMsgList;
	}

	@Override
	protected void onPostExecute(Object result) {
		deliverResult((TMsgList<Resource>) result);
	}

	/**
	 * The callback receives at most one result, since it is cleared after delivery.
	 */
	protected void deliverResult(TMsgList<Resource> result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.onPostExecute(result);
		}
		callback = null;
	}

	@Override
	public TaskCallback getCallback() {
		return callback;
	}

	private String errorMessageOf(String response) {
		// A blank response gets a fixed message. A JSON body gives its errorMsg field, which is
		// empty if that field is absent, and a body that is not JSON also gets the fixed message.
		if (StringUtils.isBlank(response)) {
			return "数据加载失败了噢";
		}

		try {
			JSONObject obj = NBSJSONObjectInstrumentation.init(response);
			return obj.optString("errorMsg");
		} catch (JSONException e) {
			return "数据加载失败了噢";
		}
	}
}
