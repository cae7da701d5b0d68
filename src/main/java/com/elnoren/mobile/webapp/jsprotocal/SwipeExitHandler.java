/*
 * Lets the page turn swipe-back on or off for its container through CLIENT_SWIPE_EXIT.
 * updateSwipeForbidden reads forbiddenFlag and passes the resulting state to the dialogFragment
 * inherited from the base class.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SWIPE_EXIT")
@NBSInstrumented
public class SwipeExitHandler extends BaseJsProtocol {

    public SwipeExitHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        updateSwipeForbidden(protocol);
    }

    /**
     * 根据forbiddenFlag设置是否禁止滑动返回
     */
    public void updateSwipeForbidden(String param) {
        // A blank payload leaves the current swipe setting unchanged.
        if (StringUtils.isBlank(param)) {
            return;
        }
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(param);
            // Only 1 disables swipe-back. A value of 0, a missing flag or any other number, such
            // as 2, enables it.
            int flag = jsonObject.optInt("forbiddenFlag", 0);
            if (flag == 1) {// 禁止滑动返回
                // Without a dialog fragment the flag is parsed but has no effect, in either
                // branch.
                if (dialogFragment != null) {
                    dialogFragment.setSwipeBackDisabled(true);
                }
            } else {// 允许滑动返回
                if (dialogFragment != null) {
                    dialogFragment.setSwipeBackDisabled(false);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
