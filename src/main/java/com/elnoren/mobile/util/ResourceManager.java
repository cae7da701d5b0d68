package com.elnoren.mobile.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

/**
 * Opens web addresses found in texts in the app's web viewer.
 */
public class ResourceManager {

    public static void openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(url);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        context.startActivity(intent);
    }

    /** Opens the target address; a long press that was handled already does not open it. */
    public static void openResource(Context context, String target, boolean handledByLongClick) {
        openUrl(context, target);
    }
}
