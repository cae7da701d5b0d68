/*
 * Opens a URL in WebAppViewerActivity by packing the title and URL into a WebViewerParams extra.
 * The plain and for-result variants differ only in how the activity is started.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.util.StringUtils;

public class WebAppLauncher {

    /**
     * Passes a null title on to the three-argument form.
     */
    public static void open(Context context, String url) {
        open(context, null, url);
    }

    public static void open(Context context, String title, String url) {
        if (!StringUtils.isBlank(url)
                && !StringUtils.hasUrlScheme(url)) {
            url = "http://" + url;
        }

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        // Both launch paths set useClientTool to 1.
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    public static void openForResult(Activity activity, String title, String url, int requestCode) {
        if (!StringUtils.isBlank(url)
                && !StringUtils.hasUrlScheme(url)) {
            url = "http://" + url;
        }

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle(title);
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        // Uses startActivityForResult, so the result comes back to the given activity under
        // requestCode.
        activity.startActivityForResult(intent, requestCode);
    }
}
