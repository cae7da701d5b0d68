/*
 * Sets the toolbar background color and title color from the web page's JSON. Both colors must be
 * non-blank. Each one is decoded as an integer and applied to the fragment. All of the work runs
 * inside RunUtil.runSafely.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.library.util.EmptyUtil;
import com.elnoren.library.util.RunUtil;
import com.elnoren.library.util.ThrowingRunnable;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_TOOLBAR_COLOR")
public class ToolbarColorProtocol extends BaseJsProtocol {
    public ToolbarColorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(final String data) {
        RunUtil.runSafely(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                JSONObject json = NBSJSONObjectInstrumentation.init(data);
                String barBgColor = json.optString("barBgColor");
                String titleTextColor = json.optString("titleColor");

                // Both values are required; if only one is sent, neither color changes.
                if (EmptyUtil.isNotBlank(titleTextColor) && EmptyUtil.isNotBlank(barBgColor)) {
                    // Both strings are decoded before either setter runs, so a bad value in either
                    // one throws NumberFormatException and changes neither color. Integer.decode
                    // accepts forms such as "#FFFFFF", which gives 16777215, or "0x00FF00".
                    int bgColor = Integer.decode(barBgColor);
                    int bgTitleTextColor = Integer.decode(titleTextColor);

                    getFragment().setToolbarBgColor(bgColor);
                    getFragment().setToolbarTitleColor(bgTitleTextColor);
                }
            }
        });

    }

}
