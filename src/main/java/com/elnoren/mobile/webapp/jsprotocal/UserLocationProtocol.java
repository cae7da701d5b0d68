/*
 * Obtains the user's location for CLIENT_USER_LOCATION and returns it to the page. requestLocation
 * calls checkGpsAndLocate, which starts locating, asks for the fine-location permission, or shows
 * a dialog leading to the system location settings. It then registers a single-shot listener that
 * sends {"result":1, "latitude", "longitude"} or {"result":0, "errMsg"} to the page on the main
 * thread. onActivityResult resumes the flow when the user comes back from the settings screen or a
 * permission request. Declining GPS or the permission finishes the hosting activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.baidu.location.BDLocation;
import com.elnoren.mobile.R;
import com.elnoren.mobile.sign.location.LocationManager2;
import com.elnoren.mobile.study.launcher.LocationSettingsHelper;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.library.widget.Toaster;
import com.gartetor.ui.WebClient;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_USER_LOCATION")
public class UserLocationProtocol extends BaseJsProtocol {
    private static final int LOCATION_REQUEST = 0x4090;
    /**
     * Replies to the page are posted through this main-looper handler, so trigger runs on the UI
     * thread whatever thread the location callbacks use.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public UserLocationProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        // A finishing activity triggers no location request, and the page gets no reply.
        if (activity.isFinishing())
            return;
        requestLocation();
    }

    private void requestLocation() {
        final LocationManager2 locationManager = LocationManager2.getInstance(activity);
        // This may only start the permission or settings flow; in that case locating starts later,
        // from handleLocationPermission or onActivityResult.
        checkGpsAndLocate();

        locationManager.setLocationListener(new LocationManager2.LocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                try {
                    JSONObject object = new JSONObject();
                    // A null location is answered as a failure with result 0, the same reply
                    // onLocationFailed sends.
                    if (bdLocation != null) {// 百度定位
                        double latitude = bdLocation.getLatitude();
                        double longitude = bdLocation.getLongitude();
                        object.put("result", 1);
                        object.put("latitude", latitude);
                        object.put("longitude", longitude);
                    } else {
                        object.put("result", 0);
                        object.put("errMsg", "无法获取到位置信息");
                    }
                    // The JSON is built in the callback; only the call to trigger is deferred to
                    // the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            trigger(protocolName, object.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isSingleShot() {
                // Asks LocationManager2 for a single reading; the failure path below also stops
                // locating itself.
                return true;
            }

            @Override
            public void onLocationFailed(BDLocation bdLocation) {
                try {
                    final JSONObject object = new JSONObject();
                    object.put("result", 0);
                    object.put("errMsg", "无法获取到位置信息");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            trigger(protocolName, object.toString());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so locating stops even if building or posting the error reply
                // failed.
                locationManager.stopLocation();
            }
        });
    }


    private void checkGpsAndLocate() {
        // GPS on with the permission granted starts locating now. GPS on without the permission
        // requests ACCESS_FINE_LOCATION, but only when the activity is an AppCompatActivity;
        // otherwise nothing happens. GPS off shows a dialog that cannot be dismissed by tapping
        // outside.
        if (LocationSettingsHelper.isGpsEnabled(activity)) {
            if (LocationSettingsHelper.hasLocationPermission(activity)) {
                LocationManager2.getInstance(activity.getApplicationContext()).startLocation();// 定位
            } else {
                if (activity instanceof AppCompatActivity) {
                    new RxPermissions((AppCompatActivity) activity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                        @Override
                        public void accept(Permission permission) throws Exception {
                            handleLocationPermission(permission);
                        }
                    });
                }
            }
        } else {
            // 如果设备没有开启定位功能或gps
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.public_open_gps_tip)
                    .setNegativeButton(activity.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // Cancelling closes the whole hosting activity, not just the
                                    // dialog.
                                    activity.finish();
                                }
                            })
                    .setPositiveButton(activity.getResources().getString(R.string.positive),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the system settings through the fragment with
                                    // LOCATION_REQUEST_CODE, so the return is handled in
                                    // onActivityResult.
                                    LocationSettingsHelper.openLocationSettings(getFragment(), LocationSettingsHelper.LOCATION_REQUEST_CODE);
                                }
                            })
                    .setCancelable(false)
                    .show();
        }

    }

    /**
     * A granted permission starts locating. Both denial cases, with or without "don't ask again",
     * show the same toast and finish the activity.
     */
    private void handleLocationPermission(Permission permission) throws Exception {
        if (permission.granted) {// 请求权限被允许，定位
            LocationManager2.getInstance(activity.getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {// 被拒绝，但用户没有勾选不再询问
            Toaster.showText(activity, R.string.public_permission_get_location_failed);
            activity.finish();
        } else {//被拒绝且勾选了不再询问
            Toaster.showText(activity, R.string.public_permission_get_location_failed);
            activity.finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, if GPS is still off the activity finishes. If GPS is
        // on, the permission is checked again as in checkGpsAndLocate.
        if (requestCode == LocationSettingsHelper.LOCATION_REQUEST_CODE) {
            // 从系统返回或处理有关定位权限的操作
            if (LocationSettingsHelper.isGpsEnabled(activity)) {
                if (LocationSettingsHelper.hasLocationPermission(activity)) {// 允许定位
                    LocationManager2.getInstance(activity.getApplicationContext()).startLocation();
                } else {
                    if (activity instanceof AppCompatActivity) {
                        new RxPermissions((AppCompatActivity) activity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe(new Consumer<Permission>() {
                            @Override
                            public void accept(Permission permission) throws Exception {
                                handleLocationPermissionResult(permission);
                            }
                        });
                    }
                }
            } else {
                Toaster.showText(activity, R.string.public_permission_get_location_failed);
                activity.finish();
            }
        } else if (requestCode == LocationSettingsHelper.PERMISSION_REQUEST_CODE) {
            if (LocationSettingsHelper.hasLocationPermission(activity)) {// 允许定位
                LocationManager2.getInstance(activity.getApplicationContext()).startLocation();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Same outcomes as handleLocationPermission, used for the permission request made after
     * returning from the settings screen.
     */
    private void handleLocationPermissionResult(Permission permission) throws Exception {
        if (permission.granted) {// 请求权限被允许，定位
            LocationManager2.getInstance(activity.getApplicationContext()).startLocation();
        } else if (permission.shouldShowRequestPermissionRationale) {// 被拒绝，但用户没有勾选不再询问
            Toaster.showText(activity, R.string.public_permission_get_location_failed);
            activity.finish();
        } else {//被拒绝且勾选了不再询问
            Toaster.showText(activity, R.string.public_permission_get_location_failed);
            activity.finish();
        }
    }
}
