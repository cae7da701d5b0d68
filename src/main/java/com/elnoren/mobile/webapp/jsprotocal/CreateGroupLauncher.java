/*
 * Opens CreateNewGroupActivity whenever this protocol arrives; the call passes from handleProtocol
 * through onCreateRequest to openCreateGroup without reading the payload.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.group.ui.CreateNewGroupActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_CREATE_GROUP")
public class CreateGroupLauncher extends BaseJsProtocol {
    private int mode;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Vibrator vibrator;

    public CreateGroupLauncher(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String info) {
        onCreateRequest(info);
    }

    private void onCreateRequest(String data) {
        openCreateGroup();
    }

    private void openCreateGroup() {
        Intent intent = new Intent(getActivity(), CreateNewGroupActivity.class);
        // The key here is lowercase "folderid", unlike the course launcher's "folderId", and the
        // value "0" is sent as a String.
        intent.putExtra("folderid", "0");
        // The activity is started without a request code, so nothing comes back to this handler.
        activity.startActivity(intent);
    }

}
