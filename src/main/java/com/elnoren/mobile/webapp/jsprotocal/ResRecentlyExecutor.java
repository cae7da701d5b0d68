/*
 * Adds a resource from the page to the recent list and echoes the request back with the status
 * that ResourceOpener.addToRecent returned, added under status. Blank requests, unparsable
 * resources and any exception end with nothing sent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceParser;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_RES_RECENTLY")
public class ResRecentlyExecutor extends BaseJsProtocol {

    /**
     * Application context taken from the activity at construction and passed to ResourceOpener.
     */
    private Context appContext;

    public ResRecentlyExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.appContext = activity.getApplicationContext();
    }

    @Override
    public void handleProtocol(String request) {

        if (StringUtils.isEmpty(request)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(request);
            Resource resource = ResourceParser.parse(json);
            if (resource != null) {
                int status = ResourceOpener.addToRecent(appContext, resource);
                // The request is parsed again so the reply holds every field the page sent, plus
                // status.
                JSONObject json2 = new JSONObject(request);
                json2.put("status", status);
                triggerEvent(json2.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
