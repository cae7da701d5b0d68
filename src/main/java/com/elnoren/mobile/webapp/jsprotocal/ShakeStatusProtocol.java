/*
 * Lets the page turn shake detection on and off: an enable value of 1 registers an accelerometer
 * listener, and any other value unregisters it. The sensor manager and accelerometer are looked up
 * once, in the constructor. When a reading crosses the threshold, the listener sends
 * {"shakeState":1} through trigger under this protocol's name and unregisters itself. The page
 * must therefore enable detection again to hear the next shake, and onDestroy also unregisters.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SHAKE_STATUS")
public class ShakeStatusProtocol extends BaseJsProtocol {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Holds the last enable value, which is 0 when the key is missing.
     */
    private int shakeEnabled;

    public ShakeStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        initSensor();
    }

    private void initSensor() {
        sensorManager = (SensorManager) activity.getSystemService(Service.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    public void handleProtocol(String action) {
        toggleShake(action);
    }

    private void toggleShake(String data) {
        try {
            JSONObject jObject = new JSONObject(data);
            shakeEnabled = jObject.optInt("enable");
            if (shakeEnabled == 1) {//开启摇一摇功能 0或不存在 不开启，1是开启，需要发送事件给web
                registerShake();
            } else {//关闭摇一摇功能
                unregisterShake();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterShake() {
        if (shakeListener != null) {
            sensorManager.unregisterListener(shakeListener);
        }
    }

    private void registerShake() {
        sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
    }

    private SensorEventListener shakeListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                // Accelerometer values are in m/s² and include gravity (about 9.8 at rest), so
                // only a sharp movement crosses 17 on any one axis. For example, x = 18.2 fires,
                // while 12 on every axis does not.
                if (Math.abs(x) > 17 || Math.abs(y) > 17 || Math.abs(z) > 17) {
                    trigger(protocolName, buildShakeState(1));
                    // Unregistering right away stops one shake from sending a burst of events.
                    unregisterShake();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * 构造发给web的事件
     *
     * @param state 摇一摇的结果
     */
    private String buildShakeState(int state) {
        JSONObject object = new JSONObject();
        try {
            object.put("shakeState", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onDestroy() {
        // Stops sensor callbacks once the page is gone.
        unregisterShake();
        super.onDestroy();
    }
}
