/*
 * Lets a web page set the toolbar title of its hosting dialog from the "webTitle" field. Empty
 * input, a parse failure, a blank title or a missing dialog fragment each leave the title
 * unchanged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_TOOLBAR_TITLE")
public class ToolbarTitleProtocol extends BaseJsProtocol {

    public ToolbarTitleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String webTitle = jsonObject.optString("webTitle");
            setTitle(webTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When dialogFragment is null the title is dropped, so only a dialog-hosted page can change
     * its toolbar this way.
     */
    private void setTitle(String title) {
        if (com.gartetor.util.StringUtils.isBlank(title)) return;
        if (dialogFragment != null) {
            dialogFragment.setToolbarTitle(title);
        }
    }
}
