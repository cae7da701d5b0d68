/*
 * Responds to a request from the web page by opening the create-subject screen. A blank payload is
 * ignored, and the content of a non-blank payload is never read; it only triggers the action.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.ui.CreateSubjectActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(protocolName = "CLIENT_CREATE_SPECIAL")
public class CreateSpecialProtocol extends BaseJsProtocol {

    public CreateSpecialProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String jsonStr) {
        if (StringUtils.isBlank(jsonStr)) {
            return;
        }
        openCreateSubject();
    }
    
    /**
     * 打开创建专题页面
     */
    private void openCreateSubject() {
        // When the activity is finishing, the request is dropped so that no screen is started from
        // a closing page.
        if (activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, CreateSubjectActivity.class);
        // "type" always carries this fixed value, and nothing from the payload is passed to the
        // new screen.
        intent.putExtra("type", 30720);
        activity.startActivity(intent);
    }

}
