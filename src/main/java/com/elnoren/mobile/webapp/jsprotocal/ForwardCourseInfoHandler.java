/*
 * Shares a course from the page. The FORWORD_COURSE_INFO payload is parsed with Gson directly into
 * a CourseInfoBean, wrapped in SourceData with source type 21, and passed to ForwardHelper2 to
 * start forwarding.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@JsProtocol(
        protocolName = "FORWORD_COURSE_INFO"
)
@NBSInstrumented
public class ForwardCourseInfoHandler extends BaseJsProtocol {

    public ForwardCourseInfoHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        Gson gson = GsonProvider.getGson();
        // There is no try block, so malformed JSON throws out of handleProtocol. An empty payload
        // makes Gson return null, and that null bean is still forwarded.
        CourseInfoBean courseInfoBean = gson.fromJson(protocol, CourseInfoBean.class);
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(21);
        sourceData.setCourseInfoBean(courseInfoBean);
        ForwardHelper2.startForward(activity, sourceData);
    }
}
