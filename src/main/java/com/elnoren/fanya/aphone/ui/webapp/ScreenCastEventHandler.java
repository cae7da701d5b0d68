/*
 * Relays screen-cast commands from the page to the ScreenCastController2 singleton, and sends one
 * last opt request on dismissal. castResource reads resType, opt, openModel and url. opt 0 sends
 * an opt request; any other value except -1 loads url through the activity's LoaderManager, paged
 * when openModel is 1. castResType keeps the last resType seen other than 3 or 4, for use in
 * onDismiss.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.mobile.fanya.ScreenCastController2;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@NBSInstrumented
public class ScreenCastEventHandler extends BaseJsBridge {

    /**
     * Stays -1 until a message arrives with a resType other than 3 or 4.
     */
    private int castResType = -1;

    public ScreenCastEventHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_SCREEN_CAST_EVENT";
    }

    @Override
    public void onMessage(String data) {
        handleCastEvent(data);
    }

    private void handleCastEvent(String data) {
        if (StringUtils.isEmpty(data)) return;
        castResource(data);
    }

    private void castResource(String data) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            int resType = json.optInt("resType", -1);
            // Example: resType 3 with opt 0 sends a request for type 3 but leaves castResType
            // unchanged.
            if (resType != 3 && resType != 4) {
                castResType = resType;
            }
            int opt = json.optInt("opt", -1);
            int openModel = json.optInt("openModel", 0);
            String url = json.optString("url");
            ScreenCastController2 controller = ScreenCastController2.getInstance();
            // A missing opt does nothing beyond the castResType update.
            if (opt != -1) {
                if (opt == 0) {
                    controller.sendOptRequest(activity, resType);
                } else {
                    if (openModel == 1) {
                        // The cast assumes a FragmentActivity host; any other activity throws
                        // ClassCastException, which the catch logs.
                        controller.loadPagedDataWithLoader(activity, url, ((FragmentActivity) activity).getSupportLoaderManager(), resType, true);
                    } else {
                        controller.loadDataWithLoader(activity, url, ((FragmentActivity) activity).getSupportLoaderManager(), resType);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss() {
        try {
            // Uses the application context and its own try block, so super.onDismiss still runs if
            // the request throws.
            ScreenCastController2.getInstance().sendOptRequest(activity.getApplicationContext(), castResType);
        } catch (Exception e) {
            e.printStackTrace();

        }
        super.onDismiss();
    }
}
