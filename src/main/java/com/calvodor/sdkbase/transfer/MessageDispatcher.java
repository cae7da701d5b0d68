/*
 * Routes two kinds of input to registered callbacks. HTTP results go straight to the
 * ResultCallback. Messages pushed through RKCloud's message callback are parsed into packets,
 * filtered to one packet type and delivered to the user-defined message callback. A single
 * matching message is delivered field by field, while several are packed into one JSON array
 * string of sender, content and time objects. The instance is created lazily by getInstance, and
 * it registers itself through RKCloud.setMessageCallBack(0, this) only when
 * setUserDefinedMsgCallBack is called.
 */
package com.calvodor.sdkbase.transfer;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.interfaces.RKCloudReceivedUserDefinedMsgCallBack;
import com.calvodor.sdkbase.message.MessagePacket;
import com.calvodor.sdkbase.message.UserDefinedMessage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报文收发类
 */
@NBSInstrumented
public class MessageDispatcher implements HttpCallback, RKCloud.MessageCallBack {

	private static final String TAG = "";  
	
	/** singleton */
	private static MessageDispatcher instance = null;

	/**
	 * Must be set before any HTTP result arrives, because onThreadResponse calls it without a null
	 * check.
	 */
	private ResultCallback resultCallback = null;
	private RKCloudReceivedUserDefinedMsgCallBack userMsgCallback = null;

	/*
	 * singleton实现，避免私自实例化
	 */
	private MessageDispatcher() {

	}

	/**
	 * 获取MessageDispatcher实例
	 */
	public static MessageDispatcher getInstance() {

		if (instance == null) {
			instance = new MessageDispatcher();
		}

		return instance;
	}

	/**
	 * Set interface implement for receiving data
	 */
	public final void setResultCallback(ResultCallback resultCallback) {
		this.resultCallback = resultCallback;
	}

	/**
	 * Set interface implement for receiving user-defined msg
	 */
	public final void setUserDefinedMsgCallBack(RKCloudReceivedUserDefinedMsgCallBack callback) {
		// Registration with RKCloud repeats on every call, even when callback is null; delivery
		// checks this field before each callback.
		userMsgCallback = callback;

		// 注册自定义报文接收接口
		RKCloud.setMessageCallBack(0, this);
	}

	@Override
	public void onThreadResponse(Result result) {
		// 调用回调接口
		resultCallback.onResult(result);
	}

	@Override
	public void onThreadProgress(Progress progress) {

	}

	/**
	 * 报文接收
	 * 
	 * Implements the {@link RKCloud.MessageCallBack} callback interface
	 */
	@Override
	public void onMessageReceive(ArrayList<String> messages) {

		// A null or empty batch is ignored; the copy keeps later changes to the caller's list from
		// affecting processing.
		if (messages != null && messages.size() > 0) {

			final List<String> copyMsgs = new ArrayList<String>();
			copyMsgs.addAll(messages);

			// process message
			processReceivedMsgs(copyMsgs);
		}
	}

	/**
	 * process message
	 */
	private void processReceivedMsgs(List<String> userMsgs) {

		// Locking on this serializes concurrent batches, so the callbacks for one batch finish
		// before the next batch is parsed.
		synchronized (this) {
			if (userMsgs.size() == 0) {
				return;
			}

			RKCloudLog.d(TAG, "processReceivedMsgs()--start");

			List<UserDefinedMessage> list = new ArrayList<UserDefinedMessage>(userMsgs.size());

			// 临时变量
			MessagePacket alertPackage = null;

			for (String message : userMsgs) {
				// Packets that fail to parse come back null and are skipped, and so are packets of
				// any other type; the cast relies on that type always being a UserDefinedMessage.
				alertPackage = MessagePacket.parse(message);
				if (alertPackage != null && "".equals(alertPackage.getType())) {
					list.add((UserDefinedMessage) alertPackage);
				}
			}

			if (list.size() > 0) {

				// 当只有一条的时候，直接回调
				if (1 == list.size()) {

					// With exactly one match, its three fields go to onReceivedUserDefinedMsg;
					// e.g. three matches instead produce one JSON array of three objects, passed
					// as a single string.
					if (userMsgCallback != null) {
						UserDefinedMessage newMessageBean0 = list.get(0);
						userMsgCallback.onReceivedUserDefinedMsg(newMessageBean0.sender, newMessageBean0.content, newMessageBean0.time);
					}
				} else {
					// 包含多条数据时，以JSONArray一次回调
					JSONArray jsonArray = new JSONArray();
					for (UserDefinedMessage userMsgBean : list) {
						try {
							JSONObject msgObject = new JSONObject();
							msgObject.put("sender", userMsgBean.sender);
							msgObject.put("content", userMsgBean.content);
							msgObject.put("time", userMsgBean.time);
							jsonArray.put(msgObject);
						} catch (JSONException e) {
							// A message that fails to serialize is logged and left out of the
							// array; the others are still delivered.
							RKCloudLog.e(TAG, "processReceivedMsgs()--create json array error, info=" + e.getMessage(), e);
						}
					}

					if (userMsgCallback != null) {
						userMsgCallback.onReceivedUserDefinedMsgs(jsonArray instanceof JSONArray ? NBSJSONArrayInstrumentation.toString(jsonArray) : jsonArray.toString());
					}
				}

			}
		}
	}

	/**
	 * 返回结果给接收者
	 */
	public static interface ResultCallback {
		/**
		 * Receives each HTTP Result passed to onThreadResponse, on whichever thread calls it.
		 */
		void onResult(Result result);
	}
}
