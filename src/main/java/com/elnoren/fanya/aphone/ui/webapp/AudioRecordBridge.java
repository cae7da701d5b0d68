/*
 * Answers the web page's CLIENT_AUDIO_RECORD message by opening the audio recorder screen, then
 * sends the result back to the page through the same handler. onMessage stores the message's
 * "from" value in a field that startRecord passes to the recorder. onActivityResult later reads
 * that field to choose the reply: cloud-disk data when it is 1, and a serialized attachment
 * otherwise. A message must therefore be handled before its result arrives.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.clouddisk.ThirdCloudData;
import com.elnoren.mobile.note.ui.AudioRecordActivity;
import com.gartetor.common.GsonProvider;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音插入
 *
 */
@NBSInstrumented
public class AudioRecordBridge extends BaseJsBridge {
	
	/**
	 * Request code for the recorder screen; onActivityResult matches it by the literal 101.
	 */
	private int REQUEST_AUDIO_RECORD=101;
	
	/**
	 * Kept with its concrete type so startRecord can launch from the fragment itself.
	 */
	private CardContentFragment fragment2;
	
	public AudioRecordBridge(CardContentFragment fragment, WebView webView) {
		super(fragment, webView);
		this.fragment2=fragment;
		this.handlerName="CLIENT_AUDIO_RECORD";
	}

	/**
	 * Kept between messages, so an empty or unparsable message reuses the previous value, which
	 * starts at 0.
	 */
	int source=0;
	@Override
	public void onMessage(String data) {
		if(!StringUtils.isEmpty(data)){
			JSONObject obj;
			try {
				obj = NBSJSONObjectInstrumentation.init(data);
				// A missing "from" key yields 0, which takes the attachment path.
				source=obj.optInt("from", 0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		startRecord(source);
	}

	private void startRecord(int from) {
		Intent intent2=new Intent(activity, AudioRecordActivity.class);
		Bundle bundle = new Bundle();		
		//来源模块，1云盘
		bundle.putInt("from",from);
		intent2.putExtras(bundle);
		// Launching through the fragment routes the result to the fragment's onActivityResult
		// rather than the activity's.
		fragment2.startActivityForResult(intent2, REQUEST_AUDIO_RECORD);
		// Zero for both animations turns off the opening transition.
		fragment2.getActivity().overridePendingTransition(0, 0);
	}

	/**
	 * 添加录音回调
	 */
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		switch (requestCode) {
		case 101:
			if(responseCode==Activity.RESULT_OK){
				// A result with no intent carries nothing to send, so the page gets no reply.
				if(data==null){
					return;
				}
				if(source==1){//云盘
					Bundle bundle = data.getExtras();
					if (bundle == null ) {
						return;
					}
					ThirdCloudData mThirdCloudData = (ThirdCloudData) bundle.getParcelable("resultData");
					
					if(mThirdCloudData!=null){
						sendCloudData(mThirdCloudData);
					}
				}else{
					// Any source other than 1 expects an Attachment parcelable under "attachment",
					// which is sent to the page as its Gson JSON.
					Attachment attachment = (Attachment) data.getParcelableExtra("attachment");
					if(attachment!=null){
						Gson gson = GsonProvider.getGson();
						sendToHandler(!(gson instanceof Gson) ? gson.toJson(attachment)
								: NBSGsonInstrumentation.toJson(gson, attachment));
					} 
				}				
			}		
			break;
		}
	}
	
	/**
	 * 发送云盘返回数据到H5
	 * @param mThirdCloudData
	 */
	private void sendCloudData(ThirdCloudData mThirdCloudData){
		try{
			// Builds an object with html, size and duration keys, which triggerJs inserts into the
			// script as a JavaScript object literal.
			JSONObject obj = new JSONObject();
			obj.put("html", mThirdCloudData.getHtml());
			obj.put("size", mThirdCloudData.getSize());
			obj.put("duration", mThirdCloudData.getDuration());
			sendToHandler(!(obj instanceof JSONObject) ? obj.toString()
					: NBSJSONObjectInstrumentation.toString(obj));
		}catch(Exception e){
			
		}
	}

}
