package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_OPEN_CONTACTSDEPARTMENT: opens the unit's department contacts; the page's arguments go to the page as its
 * arguments (string values as they are).
 */
@JsProtocol(protocolName = "CLIENT_OPEN_CONTACTSDEPARTMENT")
public class ContactsDepartmentProtocol extends BaseJsProtocol {

    /** The contacts part's department page, named so this handler does not depend on that part to build. */
    public static final String DEPARTMENT_FRAGMENT = "com.elnoren.study.contacts.ui.TeamDeptFragment";

    public ContactsDepartmentProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, DEPARTMENT_FRAGMENT);
        try {
            JSONObject object = new JSONObject(json == null || json.isEmpty() ? "{}" : json);
            java.util.Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                intent.putExtra(key, object.optString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        launchFragment(intent);
    }
}
