/*
 * Opens ScheduleListActivity when the payload is non-empty. The content is never read and only its
 * emptiness is checked, so a payload of {} opens the screen just as a full one does.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.mobileoa.schedule.ScheduleListActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(value = "CLIENT_OPEN_SCHEDULE")
public class OpenScheduleExecutor extends BaseJsProtocol {

    public OpenScheduleExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String json) {
        if (!StringUtils.isEmpty(json)) {
            Intent intent = new Intent(activity, ScheduleListActivity.class);
            activity.startActivity(intent);
        }
    }

}
