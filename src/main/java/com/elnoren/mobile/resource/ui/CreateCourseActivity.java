package com.elnoren.mobile.resource.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.fanya.common.api.FanyaUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

import org.json.JSONObject;

/**
 * Creates a course: opens the course server's creation page in the web viewer, handing it the
 * library folder the new course goes into (extra "folderId", as callers pass it: a number or its
 * text), then steps aside.
 */
public class CreateCourseActivity extends Activity {

    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_FOLDER_ID = "folderId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(2);
        params.setUrl(FanyaUrls.coursecontrollerFactorsUrl());
        params.setTitle(getString(R.string.create_course));
        Object folderId = getIntent().getExtras() != null ? getIntent().getExtras().get(EXTRA_FOLDER_ID) : null;
        if (folderId != null) {
            try {
                JSONObject extras = new JSONObject();
                extras.put("cfid", folderId);
                params.setExtras(extras.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
        finish();
    }
}
