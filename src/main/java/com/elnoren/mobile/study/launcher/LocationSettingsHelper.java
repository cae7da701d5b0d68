/*
 * Static helpers for location. One checks the fine-location runtime permission, and one asks
 * LocationManager whether the GPS provider is on. Two overloads open the system location settings
 * screen for a result, from an Activity or from a support Fragment. The two request codes are
 * there for callers to pass in and then match in onActivityResult or onRequestPermissionsResult.
 */
package com.elnoren.mobile.study.launcher;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

public class LocationSettingsHelper {

    /**
     * The two codes hold distinct values, so the caller can tell the settings result apart from a
     * permission result.
     */
    public static final int LOCATION_REQUEST_CODE = 10500;

    public static final int PERMISSION_REQUEST_CODE = 10501;

    /**
     * [是否授予定位权限]
     * @return [true-授予定位权限，false-未授予定位权限]
     */
    public static boolean hasLocationPermission(Context context){
        //如果是6.0以下，不用申请运行时权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //判断是否有定位权限
            if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED){//有权限
                return true;
            }
            // Only fine location is checked, so a user who granted just coarse location gets
            // false.
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断Gps是否可用
     * @return 是否开启GPS
     */
    @SuppressWarnings("ResourceType")
    public static boolean isGpsEnabled(Context context) {
        // The LocationManager is asked on every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            //判断是否开了定位服务
            if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                return true;
            }else {
                return false;
            }
        } else {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // isProviderEnabled reports only the provider's on/off setting, not whether a location
            // fix is available.
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        }
    }

    public static void openLocationSettings(Activity activity, int code) {
        try {
            Intent intent = new Intent();
            // The action string is the value of Settings.ACTION_LOCATION_SOURCE_SETTINGS. If no
            // screen handles it, startActivityForResult throws ActivityNotFoundException, which is
            // caught and printed, so the caller simply gets no result.
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            activity.startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openLocationSettings(Fragment fragment, int code) {
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
            // The screen is started from the fragment, so the result with code reaches this
            // fragment's onActivityResult.
            fragment.startActivityForResult(intent, code);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
