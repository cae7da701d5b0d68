package com.elnoren.mobile.webapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ResourceUtils2;

/**
 * Opens the app given as the "appInfo" parcelable of the "args" bundle the way the resource
 * opener opens an app resource (its login check included), then closes itself.
 */
public class SubjectRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getIntent().getBundleExtra("args");
        AppInfo appInfo = args == null ? null : (AppInfo) args.getParcelable("appInfo");
        if (appInfo != null) {
            new ResourceOpener().openResource(this, null, ResourceUtils2.fromAppInfo(appInfo));
        }
        finish();
    }
}
