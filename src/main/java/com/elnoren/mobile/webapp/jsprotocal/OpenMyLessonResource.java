/*
 * Ignores the page's parameters and opens the course list through CourseNavigator with the fixed
 * argument 1.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.resource.CourseNavigator;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

/**
 * 开启我的课堂资料
 */
@JsProtocol(protocolName = "CLIENT_OPEN_MYLESSONRES")
public class OpenMyLessonResource extends BaseJsProtocol {
    public OpenMyLessonResource(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        // paramJson is never read, so any payload, including null, opens the same list.
        CourseNavigator.openCourseList(getActivity(), 1);
    }
}
