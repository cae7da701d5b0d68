/*
 * Opens the course list and reads a resource's role. When the current account has mirror domains,
 * the course list opens as a web page; otherwise it opens as a native fragment. The role is read
 * from the resource's JSON content.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class CourseNavigator {

    public static final int VIEW_MODE_WEB = 0;
    public static final int VIEW_MODE_NATIVE = 1;

    /**
     * With mirror domains, the mobile courses URL is wrapped in WebViewerParams and passed to
     * WebAppViewerActivity under the webViewerParams extra. Otherwise ResCourseFragment is started
     * through FragmentLauncher with a bundle holding toolBar 1 and normal mode.
     */
    public static void openCourseList(Context context, int viewMode) {
        if (AccountManager.getInstance().hasMirrorDomains()) {
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.newMobileCoursesUrl());
            params.setTitle("课程");
            params.setUseClientTool(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", params);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, ResCourseFragment.class);
            Bundle bundle = new Bundle();
            bundle.putInt("toolBar", 1);
            bundle.putInt("mode", ResCourseFragment.MODE_NORMAL);
            intent.putExtras(bundle);
            FragmentLauncher.startFragment(context, ResCourseFragment.class, bundle);
        }
    }

    /** 获取角色类型，根据content */
    public static int getRole(Resource resource) {
        try {
            // Reads the role field from the content JSON. A missing field gives 0 through optInt.
            // Content that fails to parse is caught and also returns 0, so callers cannot tell the
            // two cases apart.
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(resource.getContent());
            return jsonObject.optInt("role");
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
