/*
 * Handles a web request to start projecting, acting only on the openurl command. With no manager
 * or no active projector, it opens the projector settings screen and passes the raw action JSON as
 * the data extra. With an active projector, it hands the action to the manager's openUrl. A
 * missing cmd or url key throws JSONException, which is only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.projector.classscreenprojector.ClassScreenProjectorManager;
import com.elnoren.mobile.projector.classscreenprojector.ProjectorSettingActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "COURSE_START_PROJECTOR")
public class CourseStartProjectorProtocol extends BaseJsProtocol {

    private final static String CMD_OPEN_URL = "openurl";

    public CourseStartProjectorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        ClassScreenProjectorManager manager = ClassScreenProjectorManager.getInstance();
        try {
            JSONObject jOjbect = new JSONObject(action);
            String cmd = jOjbect.getString("cmd");
            if (CMD_OPEN_URL.equals(cmd)) {
                if (manager == null || manager.getProjector() == null) {
                    String url = jOjbect.getString("url");
                    // getString throws when url is missing, so this check only filters out an
                    // empty url.
                    if (url != null && url.length() > 0) {
                        Intent intent = new Intent(activity, ProjectorSettingActivity.class);
                        intent.putExtra("data", action);
                        activity.startActivity(intent);
                    }
                } else {
                    manager.openUrl(action);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
