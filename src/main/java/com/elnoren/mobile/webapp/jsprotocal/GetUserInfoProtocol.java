/*
 * Answers the page, through this protocol's event, with the signed-in account's fields, or with
 * status 0 when nobody is signed in.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * CLIENT_GET_USERINFO: answers the page with the signed-in user, {"status":1,"uid","puid","name","pic","fid",
 * "schoolname"}; {"status":0} when nobody is signed in.
 */
@JsProtocol(protocolName = "CLIENT_GET_USERINFO")
public class GetUserInfoProtocol extends BaseJsProtocol {

    public GetUserInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        // The incoming json is not read; every call gets the same kind of answer.
        try {
            JSONObject result = new JSONObject();
            AccountManager manager = AccountManager.getInstance();
            if (!manager.isLoggedIn()) {
                // When nobody is signed in, the answer is {"status":0} with no other keys.
                result.put("status", 0);
            } else {
                Account account = manager.getCurrentAccount();
                result.put("status", 1);
                // JSONObject.put with a null value removes the key, so a null account field is
                // left out of the answer instead of being sent as null.
                result.put("uid", account.getUid());
                result.put("puid", account.getPuid());
                result.put("name", account.getName());
                result.put("pic", account.getPic());
                result.put("fid", account.getFid());
                result.put("schoolname", account.getSchoolname());
            }
            // The answer goes back through this protocol's event.
            triggerEvent(result.toString());
        } catch (Exception e) {
            // If building the answer fails, the page gets no answer at all.
            e.printStackTrace();
        }
    }
}
