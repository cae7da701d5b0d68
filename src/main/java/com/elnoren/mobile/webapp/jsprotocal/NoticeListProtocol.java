package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_NOTICE_LIST: opens the notice list, optionally of one course ("courseId", "courseName") or one tag
 * ("tag"), with the arguments the list fragment reads.
 */
@JsProtocol(protocolName = "CLIENT_OPEN_NOTICE_LIST")
public class NoticeListProtocol extends BaseJsProtocol {

    /** The notify part's list, named so this handler does not depend on that part to build. */
    public static final String NOTICE_LIST_FRAGMENT = "com.elnoren.mobile.notify.ui.NoticeListFragment";

    public NoticeListProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            Intent intent = new Intent();
            intent.setClassName(activity, NOTICE_LIST_FRAGMENT);
            intent.putExtra("courseId", object.optString("courseId", ""));
            intent.putExtra("courseName", object.optString("courseName"));
            intent.putExtra("tag", object.optString("tag"));
            launchFragment(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
