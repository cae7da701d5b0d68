/*
 * Handles the page's CLIENT_ADD_MEMBER call by parsing the JSON parameter string. When showType is
 * 1 and a data object holds a non-empty courseId, it opens AddStudentActivity through the hosting
 * fragment with REQUEST_CODE_ADD_STUDENT. When that screen comes back with RESULT_OK in
 * onActivityResult, the stored web client is told to refresh, so the page reloads with the new
 * members. The constructor keeps its own references to the activity and web client for these two
 * steps.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.ui.AddStudentActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_ADD_MEMBER")
public class AddMember extends BaseJsProtocol {
    /**
     * onActivityResult matches this code to tell the add-student result apart from other results
     * delivered to the same host.
     */
    private final static int REQUEST_CODE_ADD_STUDENT = 0xffe8; // 添加成员

    private WebClient hostWebClient;
    private Activity hostActivity;

    public AddMember(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
        hostWebClient = webClient;
    }

    @Override
    public void handleProtocol(String params) {
        showAddStudent(params);
    }

    private void showAddStudent(String params) {
        try {
            JSONObject object = new JSONObject(params);
            // A missing showType reads as 0. That value, like any value other than 1, does
            // nothing.
            int showType = object.optInt("showType", 0);
            switch (showType) {
                case 0:
                    break;
                case 1:// 显示添加成员页
                    JSONObject data = object.optJSONObject("data");
                    // Without a data object the call returns silently and the page gets no reply.
                    if (data == null) {
                        return;
                    }
                    // optString gives an empty string for a missing classId, so classId may be
                    // empty while courseId is not.
                    String classId = data.optString("classId");
                    String courseId = data.optString("courseId");
                    boolean needVerification = data.optBoolean("needVerification");
                    int memberType = data.optInt("memberType");
                    // courseId is the only required field. If it is empty, nothing is opened.
                    if (StringUtils.isEmpty(courseId)) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("classId", classId);
                    bundle.putString("courseId", courseId);
                    bundle.putInt("memberType", memberType);
                    bundle.putBoolean("needVerification", needVerification);
                    // chooseGroup is set only when verification is needed; otherwise the key is
                    // absent from the bundle.
                    if (needVerification) {
                        bundle.putBoolean("chooseGroup", true);
                    }
                    bundle.putString("title", hostActivity.getString(R.string.pcenter_notes_group_new_member));
                    Intent intent = new Intent(hostActivity, AddStudentActivity.class);
                    intent.putExtra("args", bundle);
                    // The activity is started from getFragment(), and its result comes back
                    // through onActivityResult below, keyed by REQUEST_CODE_ADD_STUDENT.
                    getFragment().startActivityForResult(intent, REQUEST_CODE_ADD_STUDENT);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ADD_STUDENT:
                // A cancelled screen leaves the page as it is, with no refresh.
                if (resultCode == Activity.RESULT_OK) {
                    hostWebClient.refresh();
                }
                break;
            default:
                break;
        }
    }
}
