/*
 * Runs one HTTP request on an AsyncTask and turns the JSON reply into a TData of the configured
 * response class. The shorter constructors fill in defaults (no params, no cache, not secure, no
 * listener) and chain to the full one. In the background step, fetchData sends a GET when no
 * params were given and a POST otherwise, then parses the reply with Gson. An empty url, an empty
 * reply or any exception yields an error TData instead of throwing. The optional listener receives
 * the pre-execute, progress and result events on the main thread.
 */
package com.elnoren.mobile.note.player;

import android.content.Context;
import android.os.AsyncTask;

import com.elnoren.core.util.CoreStringUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.helper.CookieHttpClient;
import com.gartetor.common.GsonProvider;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.NetworkUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;

@NBSInstrumented
public class DataFetchTask<T> extends AsyncTask<String, Void, TData<T>> {
	private Context context;
	/**
	 * The class used as the type argument of TData when the reply is parsed.
	 */
	private Class responseType;
	private String url;
	private List<NameValuePair> params;
	private boolean cacheEnabled;
	private boolean secure;
	private TaskCallback listener;

	public DataFetchTask(Context context, String url, Class responseType) {
		this(context, url, responseType, null);
	}

	public DataFetchTask(Context context, String url, Class responseType, TaskCallback listener) {
		this(context, url, null, responseType, listener);
	}

	public DataFetchTask(Context context, String url, List<NameValuePair> params, Class responseType,
						 TaskCallback listener) {
		this(context, url, params, responseType, false, listener);
	}

	public DataFetchTask(Context context, String url, List<NameValuePair> params, Class responseType,
						 boolean cacheEnabled, TaskCallback listener) {
		this(context, url, params, responseType, cacheEnabled, false, listener);
	}

	public DataFetchTask(Context context, String url, List<NameValuePair> params, Class responseType,
						 boolean cacheEnabled, boolean secure, TaskCallback listener) {
		this.context = context;
		this.url = url;
		this.params = params;
		this.responseType = responseType;
		this.cacheEnabled = cacheEnabled;
		this.secure = secure;
		this.listener = listener;
	}

	/**
	 * Result 0 marks failure. The message comes from the exception when one is given, otherwise
	 * from the message argument.
	 */
	private TData<T> buildErrorData(Context context, Exception e, String message) {
		TData<T> data = new TData<T>();
		data.setResult(0);
		if (e != null) {
			data.setErrorMsg(ActivityUtils.getErrorMessage(context, e));
		} else {
			data.setErrorMsg(message);
		}
		return data;
	}

	/**
	 * Builds a TData<responseType> type at run time so Gson knows the generic argument. For
	 * example, raw TData.class with String.class describes TData<String>. No owner type is
	 * reported.
	 */
	static ParameterizedType parameterizedType(final Class raw, final Type... args) {
		return new ParameterizedType() {
			@Override
			public Type getRawType() {
				return raw;
			}

			@Override
			public Type getOwnerType() {
				return null;
			}

			@Override
			public Type[] getActualTypeArguments() {
				return args;
			}
		};
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		deliverProgress(values);
	}

	protected void deliverProgress(Void... values) {
		if (listener != null) {
			listener.onUpdateProgress(values);
		}
	}

	@Override
	protected void onPostExecute(TData<T> result) {
		deliverResult(result);
	}

	/**
	 * Subclasses can call this directly; nothing happens when no listener was given.
	 */
	protected void deliverResult(TData<T> result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
	}

	@Override
	protected TData<T> doInBackground(String... params) {
		return fetchData(params);
	}

	protected TData<T> fetchData(String... params) {
		try {
			if (CoreStringUtils.isEmpty(url)) {
				return buildErrorData(context, null, context.getString(R.string.exception_url_is_empty));
			}
			String responseString;
			if (this.params == null) {
				responseString = NetworkUtils.httpGet(url, cacheEnabled);
			} else {
				// Only the first pair's value is sent, as the whole UTF-8 request body; the pair's
				// name is not used.
				String param = this.params.get(0).getValue();
				StringEntity entity = new StringEntity(param, "UTF-8");
				responseString = CookieHttpClient.post(url, entity, cacheEnabled, secure);
			}

			if (CoreStringUtils.isEmpty(responseString)) {
				return buildErrorData(context, null, context.getString(R.string.exception_data_is_empty));
			}

			Type type = parameterizedType(TData.class, responseType);
			Gson gson = GsonProvider.getGson();
			return NBSGsonInstrumentation.fromJson(gson, responseString, type);
		} catch (Exception e) {
			// Any failure from the request or from parsing becomes error data, so the failure
			// reaches the listener as a TData with result 0.
			e.printStackTrace();
			return buildErrorData(context, e, null);
		}
	}
}
