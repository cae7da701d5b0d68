/*
 * Answers CLIENT_DEVICE_ID by sending the device id from StudyAccountProvider back to the page as
 * {"uuid": id}; the request payload is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.study.device.StudyAccountProvider;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_DEVICE_ID")
public class DeviceIdProtocol extends BaseJsProtocol {
    public DeviceIdProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        sendDeviceId();
    }

    @Override
    public boolean canHandle(String protocolName) {
        // Matches only when the requested name equals this protocol's own name exactly, as judged
        // by StringUtils.isEqual.
        boolean isProtocolRequest = StringUtils.isEqual(this.protocolName, protocolName);
        if (isProtocolRequest) {
            return true;
        }
        return false;
    }

    private void sendDeviceId() {
        try {
            JSONObject object = new JSONObject();
            String deviceId = StudyAccountProvider.getInstance().getDeviceId();
            object.put("uuid", deviceId);
            // The reply goes out under this protocol's own name; any failure while reading the id
            // or building the JSON is only logged, and the page then gets no reply.
            trigger(getProtocolName(), object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
