/*
 * Reports app and page lifecycle changes to a web page once the page turns reporting on.
 * handleProtocol stores the page's "enabled" flag. While that flag equals 1, each of these
 * triggers this protocol with a numeric "status": app foreground/background events from
 * AppManager, the host's onPause and onStop, and the viewer's close. The listener is registered
 * with AppManager in the constructor and removed on close or in onDestroy.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.library.app.AppLifecycleListener;
import com.elnoren.library.app.AppManager;
import com.elnoren.library.app.EmptyLifecycleListener;
import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.OnWebAppCloseListener;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WEB_LIFECYCLE")
public class LifecycleProtocol extends BaseJsProtocol {

    /**
     * App-wide codes sent by the listener: 10 when the app goes to background, 11 when it comes to
     * foreground. The host's own pause, stop and close use 1, 0 and 2 instead.
     */
    private static final int STATUS_PAUSED = 10;
    private static final int STATUS_RESUMED = 11;

    /**
     * Only the exact value 1 enables reports. Any other value, including a missing key (optInt
     * gives 0), disables them.
     */
    private int enabled = 0; //0禁用，1启用
    /**
     * Registered with AppManager by the constructor, so it receives foreground/background changes
     * for the whole app, not only for this page's activity.
     */
    private AppLifecycleListener lifecycleListener = new EmptyLifecycleListener() {
        @Override
        public void onAppForeground(Activity activity) {
            if (enabled != 1) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", STATUS_RESUMED);
                trigger(protocolName, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAppBackground(Activity activity) {
            if (enabled != 1) return;
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", STATUS_PAUSED);
                trigger(protocolName, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public LifecycleProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        // Only WebAppViewerActivity exposes a close dispatcher; in any other host the lifecycle
        // listener is removed when the page's viewer is destroyed (onDestroy).
        if (activity instanceof WebAppViewerActivity) {
            ((WebAppViewerActivity) activity).getCloseDispatcher().addCloseListener(new FinishCallback());
        }
        // Runs for every new instance; the listener is removed again in FinishCallback.onClose and
        // in onDestroy.
        AppManager.getInstance().addLifecycleListener(lifecycleListener);
    }

    @Override
    public void handleProtocol(String json) {
        if (com.gartetor.util.StringUtils.isEmpty(json)) return;
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Each call overwrites the flag, so the page can switch reporting off again by sending
            // {"enabled":0}.
            enabled = jsonObject.optInt("enabled");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On close it sends status 2 when enabled, before unregistering, so the close is the last
     * event the page hears. The removal runs whether or not reporting was enabled.
     */
    private class FinishCallback implements OnWebAppCloseListener {

        @Override
        public void onClose() {
            try {
                if (enabled == 1) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 2);
                        trigger(protocolName, jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AppManager.getInstance().removeLifecycleListener(lifecycleListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        AppManager.getInstance().removeLifecycleListener(lifecycleListener);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The host's pause reports status 1 and its stop status 0, separate from the 10/11 codes
        // the app-wide listener sends.
        if (enabled == 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 1);
                trigger(protocolName, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStop() {
        if (enabled == 1) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("status", 0);
                trigger(protocolName, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
