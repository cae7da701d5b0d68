/*
 * Passes the page's parameter string unchanged to PageRouter.openNumbered, with
 * REQUEST_CODE_CHAPTER as the request code; an empty string opens nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(protocolName = "CLIENT_OPEN_COURSE_CHAPTER")
public class OpenCourseChapter extends BaseJsProtocol {
    public static final int REQUEST_CODE_CHAPTER = 0x4507;

    public OpenCourseChapter(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        openChapter(paramJson);
    }

    private void openChapter(String paramJson) {
        if (StringUtils.isEmpty(paramJson)) return;
        PageRouter.getInstance().openNumbered(activity, paramJson, REQUEST_CODE_CHAPTER);
    }
}
