/*
 * Reads bindUrl and ignoreUrl from the page's JSON and opens StudentIdBindDialog on the fragment,
 * with bindUrl passed as the success URL.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.study.account.StudentIdBindDialog;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_BIND_XUEHAO")
public class BindXuehaoProtocol extends BaseJsProtocol {

    public BindXuehaoProtocol(Activity activity2, WebClient webClient) {
        super(activity2, webClient);
    }

    @Override
    public void handleProtocol(String args) {
        if (StringUtils.isEmpty(args)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(args);
            // optString gives an empty string for a missing key, so the dialog still opens when
            // either URL is absent; malformed JSON is caught and opens nothing.
            String bindUrl = jsonObject.optString("bindUrl");
            String ignoreUrl = jsonObject.optString("ignoreUrl");
            bindAccount(ignoreUrl, bindUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindAccount(String ignoreUrl, String successUrl) {
        StudentIdBindDialog.show(getFragment(), successUrl, ignoreUrl);
    }

}
