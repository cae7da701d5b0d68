/*
 * Opens the URL a page sends in a new viewer page through WebAppLauncher, with its title. Nothing
 * is opened without a live activity or a non-empty url.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_CLASSICAL_COURSE {"url", "title"}: opens a classical (recorded) course, a page of the server, in a new viewer page.
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CLASSICAL_COURSE")
public class ClassicalCourseProtocol extends BaseJsProtocol {

    public ClassicalCourseProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optString returns "" for an absent url, which stops here; an absent title is passed
            // on as "".
            String url = object.optString("url");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            WebAppLauncher.open(activity, object.optString("title"), url);
        } catch (Exception e) {
            // A payload that is not a JSON object is caught here, and nothing is opened.
            e.printStackTrace();
        }
    }
}
