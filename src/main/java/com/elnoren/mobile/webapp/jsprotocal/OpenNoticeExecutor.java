/*
 * Opens NoticeBodyActivity for a notice id in the JSON payload and passes the class id along with
 * it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(value = "CLIENT_OPEN_NOTICE_BYID")
@NBSInstrumented
public class OpenNoticeExecutor extends BaseJsProtocol {

    public OpenNoticeExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        openNoticeById(jsonStr);
    }

    private void openNoticeById(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(jsonStr);
            // optInt yields 0 for a missing key, so 0 acts as "no notice" and stops the call. A
            // missing ClazzId is not checked and is passed on as 0.
            int noticeId = jsonObject.optInt("NoticeID");
            int clazzId = jsonObject.optInt("ClazzId");
            if (noticeId == 0) {
                return;
            }
            Intent intent = new Intent(activity, NoticeBodyActivity.class);
            intent.putExtra("noticeId", noticeId);
            intent.putExtra("clazzId", clazzId);
            activity.startActivity(intent);
        } catch (JSONException e) {
            // Malformed JSON is only printed, and the page gets no reply in either case.
            e.printStackTrace();
        }
    }
}
