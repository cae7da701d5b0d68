/*
 * Stores PPT float settings sent from the page and acts on them only when the page is destroyed.
 * handleProtocol records enabled, saveController and url, and a saveController of 1 dismisses the
 * float at once. onDestroy shows the float when enabled is 1 and overlay permission is granted,
 * using the stored URL or, if blank, the viewer's URL. Without permission it opens the overlay
 * settings screen. Each call overwrites all three fields, so the last call wins.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.provider.Settings;

import com.elnoren.fanya.PptFloatManager;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.study.launcher.PermissionUtils;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WEB_PPTLIFECYCLE")
public class PptLifecycleProtocol extends BaseJsProtocol {

    /**
     * Stays 0 until a call arrives, so onDestroy does nothing for a page that never sent one.
     */
    private int enabled;
    private int saveController;
    private String pptUrl;

    public PptLifecycleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        parseConfig(param);
    }

    private void parseConfig(String param) {
        try {
            JSONObject json = new JSONObject(param);
            enabled = json.optInt("enabled");
            saveController = json.optInt("saveController");
            // optString yields "" for a missing url, which onDestroy treats as blank and replaces.
            pptUrl = json.optString("url");
            if (saveController == 1) {
                //退出pptcontroller
                PptFloatManager.getInstance().dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The destroy-time work runs through RunUtil.runSafely.
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                if (enabled == 1) {
                    //判断是否有悬浮窗权限
                    if (PermissionUtils.hasOverlayPermission(activity)) {
                        if (StringUtils.isBlank(pptUrl)) {
                            pptUrl = params.getUrl();
                        }
                        // enabled is always 1 at this point.
                        PptFloatManager.getInstance().show(activity, pptUrl, enabled);
                    } else {
                        PermissionUtils.openSettings(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    }
                }
            }
        });
    }
}
