/*
 * Opens CreateCourseActivity when this protocol arrives; handleProtocol passes through
 * onCreateRequest to openCreateCourse, and none of these steps read the payload, so every request
 * gives the same launch.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;

import com.elnoren.mobile.resource.ui.CreateCourseActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

@JsProtocol(protocolName = "CLIENT_CREATE_COURSE")
public class CreateCourseLauncher extends BaseJsProtocol {
    private int mode;
    private SensorManager sensorManager;
    private Sensor sensor;
    private Vibrator vibrator;

    public CreateCourseLauncher(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String info) {
        onCreateRequest(info);
    }

    private void onCreateRequest(String data) {
        openCreateCourse();
    }

    private void openCreateCourse() {
        Intent intent = new Intent(getActivity(), CreateCourseActivity.class);
        // mode 30721 and folderId "0" are fixed; folderId is a String extra, so the receiver must
        // read it with getStringExtra.
        intent.putExtra("mode", 30721);
        intent.putExtra("folderId", "0");
        // This is a plain startActivity, so no result returns to this handler.
        activity.startActivity(intent);
    }

}
