/*
 * Handles the course-download request by first asking for both external-storage permissions and,
 * once both answers arrive, reading the JSON to open either the course's download-selection screen
 * or the offline-download list. A refused permission shows a toast instead; an empty request does
 * nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkOffLineDownloadActivity;
import com.elnoren.mobile.rklive.RkSelectDownloadActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载资源
 * 
 */
@JsProtocol(protocolName = "CLIENT_DOWNLOAD_CLASSICAL_COURSE")
public class ClassicalCourseDownloadProtocol extends BaseJsProtocol {
	private Activity hostActivity;
	private RxPermissions rxPermissions;

	public ClassicalCourseDownloadProtocol(Activity activity, WebClient webClient) {
		super(activity, webClient);
		hostActivity = activity;
		// The host activity must be a FragmentActivity; any other type fails this cast in the
		// constructor.
		rxPermissions = new RxPermissions((FragmentActivity) hostActivity);
	}

	@Override
	public void handleProtocol(final String json) {
		if (!TextUtils.isEmpty(json)) {
			// Fresh per request, so each request gathers its own two permission answers without
			// mixing with other requests.
			final List<Boolean> mList = new ArrayList<>(2);
			rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(permission -> onPermissionResult(mList, json, permission));
		}
	}

	private void onPermissionResult(List mList, String json, Permission permission) throws Exception {
		// requestEach emits once per requested permission, so the list reaches two entries only
		// after both storage answers, and the screen opens only if both were granted.
		mList.add(permission.granted);
		if (mList.size() == 2) {
			if ((Boolean) mList.get(0) && (Boolean) mList.get(1)) {
				startActivityForType(json);
			} else {
				ToastUtils2.showToastRes(hostActivity, R.string.public_permission_external_storage_failed);
			}
			// Cleared after deciding so later emissions on the same list start a new pair.
			mList.clear();
		}
	}

	/**
	 * 根据类型跳转页面 0 在线选择下载  1 下载记录
	 */
	private void startActivityForType(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			int courseId= jsonObj.optInt("courseId");
			// A missing type or courseId reads as 0, so a request without type opens the selection
			// screen with courseId 0; types other than 0 and 1 open nothing.
			int type= jsonObj.optInt("type");
			String share="";
			if(jsonObj.has("share")){
				share = jsonObj.getString("share");
			}
			if (type == 0) {
				Intent intent = new Intent(hostActivity, RkSelectDownloadActivity.class);
				intent.putExtra("courseId", courseId);
				intent.putExtra("share", share);
				hostActivity.startActivity(intent);
			} else if (type == 1) {
				Intent intent = new Intent(hostActivity, RkOffLineDownloadActivity.class);
				hostActivity.startActivity(intent);
			}
		} catch (JSONException e) {
			// Bad JSON is only logged; nothing is sent back to the page.
			Log.e("rk", Log.getStackTraceString(e));
		}
	}
}
