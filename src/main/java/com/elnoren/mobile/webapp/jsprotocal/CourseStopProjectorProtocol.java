/*
 * Handles a web request to stop projection. With no manager or no active projector, it shows a
 * toast asking the user to project first. Otherwise the raw action is passed to the manager's
 * stopProjection.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjectorManager;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ToastUtils2;

@JsProtocol(protocolName = "COURSE_STOP_PROJECTOR")
public class CourseStopProjectorProtocol extends BaseJsProtocol {

    public CourseStopProjectorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        ClassScreenProjectorManager manager = ClassScreenProjectorManager.getInstance();
        if (manager == null || manager.getProjector() == null) {
            String msg = "亲，请先投屏之后再点击关闭投屏按钮，谢谢！！";
            ToastUtils2.showText(activity, msg);
        } else {
            manager.stopProjection(action);
        }
    }
}
