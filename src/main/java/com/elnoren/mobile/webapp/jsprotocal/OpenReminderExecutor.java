/*
 * Passes the raw, non-empty payload string to RemindUtils.showReminder along with the host
 * activity; an empty or null payload is dropped before that call.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.reminder.data.RemindUtils;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(value = "CLIENT_OPEN_REMIND")
public class OpenReminderExecutor extends BaseJsProtocol {

    public OpenReminderExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        RemindUtils.showReminder(getActivity(), data);
    }

}
