/* Stand-in for RxPermissions (not served): answers each permission with the state the system holds for the app (no request dialog is shown). */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    private final Fragment fragment;
    private final Activity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public RxPermissions(Fragment fragment) {
        this.fragment = fragment;
        this.activity = null;
    }

    /** Emits true once when every permission is granted, else false. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEach(permissions).all(p -> p.granted).toObservable();
    }

    /** Emits one Permission per name. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> {
            Activity host = activity != null ? activity : fragment.getActivity();
            List<Permission> list = new ArrayList<>();
            for (String name : permissions) {
                boolean granted = host != null
                        && ContextCompat.checkSelfPermission(host, name) == PackageManager.PERMISSION_GRANTED;
                boolean rationale = !granted && host != null
                        && ActivityCompat.shouldShowRequestPermissionRationale(host, name);
                list.add(new Permission(name, granted, rationale));
            }
            return Observable.fromIterable(list);
        });
    }
}
