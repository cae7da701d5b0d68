/*
 * Opens a web page in WebAppCommonViewer from whatever host the caller has: an Activity, a support
 * Fragment or a plain Context. The public overloads funnel into one private method. That method
 * resolves a Context and builds WebViewerParams with the title and url. It then starts the viewer
 * from the host object itself, falling back to a new task only for a bare Context.
 */
package com.elnoren.mobile.study.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;

public class WebPageLauncher {
    private WebPageLauncher() {
    }

    public static void openWebPage(final Activity activity, final String title, final String url) {
        // The cast to Object picks the private overload; without it the call would resolve to this
        // same method and recurse forever.
        openWebPage((Object) activity, title, url);
    }

    public static void openWebPage(final Fragment fragment, final String title, final String url) {
        openWebPage((Object) fragment, title, url);
    }

    /**
     * A caller holding an Activity typed as Context lands here, and the instanceof checks below
     * still route it to the Activity branch.
     */
    public static void openWebPage(final Context context, final String title, final String url) {
        openWebPage((Object) context, title, url);
    }

    /**
     * Activity/Fragment/android.app.Fragment/Context
     *
     * @param host  用于启动页面的对象
     * @param title 页面标题
     * @param url   页面地址
     */
    private static void openWebPage(final Object host, final String title, final String url) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                Fragment supportedFragement = null;
                android.app.Fragment platformFragment = null;
                Activity activity = null;
                Context context = null;
                // Activity is tested before Context because every Activity is a Context; with the
                // checks in the other order, an Activity would take the new-task path.
                if (host instanceof Activity) {
                    activity = (Activity) host;
                    context = activity;
                } else if (host instanceof Fragment) {
                    supportedFragement = (Fragment) host;
                    // getContext returns null when the fragment is not attached, which skips the
                    // launch entirely.
                    context = supportedFragement.getContext();
                } else if (host instanceof android.app.Fragment) {
                    platformFragment = (android.app.Fragment) host;
                    context = platformFragment.getActivity();
                } else if (host instanceof Context) {
                    context = (Context) host;
                }
                // Unrecognised hosts and detached fragments leave context null, so nothing is
                // started.
                if (context != null) {
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setUseClientTool(1);
                    params.setToolbarType(2);
                    params.setTitle(title);
                    params.setUrl(url);
                    intent.putExtra("webViewerParams", params);
                    if (activity != null) {
                        activity.startActivity(intent);
                    } else if (supportedFragement != null) {
                        supportedFragement.startActivity(intent);
                    } else if (platformFragment != null) {
                        platformFragment.startActivity(intent);
                    } else {
                        // Android throws when an activity is started from a non-Activity context
                        // without FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }

            }
        });
    }

}
