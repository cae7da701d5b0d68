/*
 * Opens CreateTopicActivity to edit a resource comment and tells the page to refresh when editing
 * succeeds. The request JSON supplies topic id, group id, group bbs id and uuid; the group fields
 * go into a Group parcelable. The activity is started from getFragment() with request code 1 so
 * that onActivityResult sees the result.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.ui.CreateTopicActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源评论编辑
 */
@JsProtocol(protocolName = "CLIENT_RESCOMMENT_EDIT")
public class ResCommentEditExecutor extends BaseJsProtocol {

	private static final int REQUEST_EDIT_TOPIC = 1;

	public ResCommentEditExecutor(Activity activity, WebClient webClient) {
		super(activity, webClient);
	}

	@Override
	public void handleProtocol(String request) {
		// Only null is stopped here; an empty or malformed string fails in the JSONObject
		// constructor and is caught below.
		if (request == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(request);
			// Keys are matched as spelled, with their mixed case; optString gives an empty string
			// for any missing key.
			String TopicId = json.optString("TopicId");
			String groupId = json.optString("groupid");
			String groupBbsId = json.optString("Groupbbsid");
			String uuid = json.optString("uuid");

			Group groupInfo = new Group();
			groupInfo.setBbsid(groupBbsId);
			groupInfo.setId(groupId);

			Intent intent = new Intent(activity, CreateTopicActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("topicId", TopicId);
			bundle.putString("uuid", uuid);
			bundle.putParcelable("groupInfo", groupInfo);
			bundle.putInt("from", 2);
			intent.putExtra("args", bundle);
			getFragment().startActivityForResult(intent, REQUEST_EDIT_TOPIC);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_EDIT_TOPIC) {
			webClient.sendEvent("CLIENT_REFRESH_EVENT");
		}
	}

}
