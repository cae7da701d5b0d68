/*
 * Sends one network request in the background and turns the response text into a TMsg with a
 * String type argument for an optional TaskCallback. onPreExecute tells the callback first, then
 * doInBackground calls runRequest, and onPostExecute passes the raw string to deliverResult, which
 * parses it with Gson, hands it to the callback and logs it. Progress values reach the callback
 * through onProgressUpdate and onUpdate. setCallback has to be called before execute, or the
 * pre-execute notice is missed.
 */
package com.elnoren.mobile.notify;

import android.os.AsyncTask;

import com.elnoren.video.util.AppLog;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;
import com.gartetor.to.TMsg;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

@NBSInstrumented
public class NoticeDeleteTask extends AsyncTask {

	/** 接收信息的回调 */
	private TaskCallback callback = null;

	@Override
	protected Object doInBackground(Object[] params) {
		return runRequest(params);
	}

	@Override
	protected void onPostExecute(Object object) {
		// 分发接收到的内容
		deliverResult((String) object);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		onUpdate((Integer[]) values);
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreExecute();
		}
	}

	/**
	 * 执行网络操作
	 */
	protected String runRequest(Object... params) {
		// params[0] is the URL. If there is a second parameter it is cast to a List and passed to
		// NetworkUtils with the URL, and any parameters after index 1 are ignored.
		String url = params[0].toString();
		String result="";
		if (params.length == 1) {
			result = NetworkUtils.requestString(url);
		} else {
			List pairs = (List) params[1];
			result = NetworkUtils.requestString(url, pairs);
		}
		return result;
	}

	/**
	 * 通知回调器，当前进度
	 */
	protected void onUpdate(Integer... params) {
		if (callback != null) {
			// Only the first progress value is passed on.
			callback.onUpdateProgress(params[0]);
		}
	}

	/**
	 * 结果送回
	 */
	protected void deliverResult(String result) {
		// Builds the generic type TMsg<String> at runtime so that Gson fills TMsg's type-argument
		// fields as String instead of falling back to raw types.
		ParameterizedType pt = parameterize(TMsg.class, new Type[] {String.class});
		Gson gson =GsonProvider.getGson();
		TMsg tMsg = gson.fromJson(result, pt);
		if (callback != null) {
			callback.onPostExecute(tMsg);
		}
		// 向log中记录访问返回结果
		if (StringUtils.isEmpty(result)) {
			AppLog.log("");
		} else {
			AppLog.log(result);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	/**
	 * 设置回调
	 */
	public void setCallback(TaskCallback callback) {
		this.callback = callback;
	}
	
    /**
     * Minimal ParameterizedType with the given raw class and arguments. The owner is null, so the
     * raw class is treated as a top-level type.
     */
    static ParameterizedType parameterize(final Class<?> raw, final Type... args) {
        return new ParameterizedType() {
            public Type getRawType() {
                return raw;
            }
            public Type[] getActualTypeArguments() {
                return args;
            }
            public Type getOwnerType() {
                return null;
            }
        };
    }
    
    
}
