package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

/**
 * A teacher's management of one class (its students, groups and settings) on the server's class
 * detail page, under the class name.
 */
public class TeacherClassManagerActivity extends WebAppViewerActivity {

    public static void start(Activity activity, String clazzId, String courseId, String clazzName) {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(FanyaUrls.fetchClsDetailUrl(clazzId, courseId));
        params.setTitle(clazzName);
        params.setUseClientTool(WebViewerParams.STATE_USE_CLIENT_TOOL);
        Intent intent = new Intent(activity, TeacherClassManagerActivity.class);
        intent.putExtra(EXTRA_WEB_VIEWER_PARAMS, params);
        activity.startActivity(intent);
    }
}
