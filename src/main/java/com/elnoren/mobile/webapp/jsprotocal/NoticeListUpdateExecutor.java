/*
 * Forwards a notice id from the page to the app: the request JSON's noticeId is wrapped in an
 * IntHolder and posted on the default EventBus. Nothing is posted for an empty request, bad JSON
 * or an id of 0.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.notify.model.IntHolder;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群组首页刷新群组通知数
 */
@JsProtocol(protocolName = "CLIENT_UPDATE_NOTICE_LIST")
public class NoticeListUpdateExecutor extends BaseJsProtocol {
    public NoticeListUpdateExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String request) {
        postNoticeEvent(request);
    }

    private void postNoticeEvent(String request) {
        if (TextUtils.isEmpty(request)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(request);
            int noticeId = json.optInt("noticeId");
            int isProcess = json.optInt("isProcess");
            // A missing noticeId reads as 0 through optInt, so it is dropped here too.
            if (noticeId == 0) {
                return;
            }
            IntHolder holder = new IntHolder(noticeId);
            EventBus.getDefault().post(holder);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
