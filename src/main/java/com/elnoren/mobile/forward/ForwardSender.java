/*
 * Posts forward data to the server on a new background thread for each call. The parsed Result
 * comes back through a callback posted on the Handler created with the sender. Both send methods
 * parse the same way: an empty response becomes an error result via DataParser. Otherwise the JSON
 * result field becomes the status, and when it is 0, errorMsg becomes the message.
 */
package com.elnoren.mobile.forward;

import android.content.Context;
import android.os.Handler;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.NetworkUtils;
import com.gartetor.util.StringUtils;

import java.nio.charset.Charset;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class ForwardSender {
	/**
	 * new Handler() binds to the looper of the thread that constructs the sender, so callbacks run
	 * there; constructing it on the main thread delivers results on the main thread.
	 */
	Handler handler = new Handler();
	private ForwardCallback callback;
	
	interface ForwardCallback {
		void onResult(Result result);
	}
	
	/**
	 * Posts the resource info as a multipart form and reports the parsed result on the main thread.
	 */
	public void sendResInfo(final Context context, final String resInfo) {
		new Thread() {
			public void run() {
				final Result result = new Result();
				try {
				String url = ApiUrls.buildAddRecommendUrl();
				MultipartEntity urlentity = new MultipartEntity();

				urlentity.addPart("resinfo", new StringBody(resInfo, Charset.forName("UTF-8")));

				String resultStr = NetworkUtils.postEntity(url, urlentity);
				
				if (StringUtils.isEmpty(resultStr)) {
					DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
					
				} else {
					result.setRawData(resultStr);

					JSONObject object = new JSONObject(resultStr);
					int status = object.optInt("result");
					result.setStatus(status);
					if (status == 0) {
						result.setMessage(object.optString("errorMsg"));
					}
					
				}
				
			} catch (Exception e) {
				// Any failure, including a network error or unparsable JSON, is reported as status
				// 0 rather than thrown.
				result.setStatus(0);
				e.printStackTrace();
				
			}
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The callback is read when the result is delivered, so one set after the call
					// started still receives it; with none set the result is dropped.
					if (callback != null) {
						callback.onResult(result);
					}
				}
			});
			}
		}.start();
	}
	
	public void sendEntity(final Context context, final MultipartEntity entity) {
		// A null entity returns without starting a thread or calling the callback.
		if (entity == null) {
			return;
		}
		
		new Thread() {
			public void run() {
				final Result result = new Result();
				
				try {
					String url = ApiUrls.buildAddCommendUrl();
					
					String resultStr = NetworkUtils.postEntity(url, entity);
					
					if (StringUtils.isEmpty(resultStr)) {
						DataParser.processError(context, result, null, context.getString(R.string.exception_data_get_error));
						
					} else {
						result.setRawData(resultStr);
						
						JSONObject object = new JSONObject(resultStr);
						int status = object.optInt("result");
						result.setStatus(status);
						if (status == 0) {
							result.setMessage(object.optString("errorMsg"));
						}
						
					}
					
				} catch (Exception e) {
					result.setStatus(0);
					e.printStackTrace();
					
				}
				
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (callback != null) {
							callback.onResult(result);
						}					
					}
				});
				
			}
		}.start();
	}

	public ForwardCallback getCallback() {
		return callback;
	}

	public void setCallback(ForwardCallback callback) {
		this.callback = callback;
	}

}
