/*
 * Handles CLIENT_REFRESH_STATUS by parsing the message's status number and passing it to the
 * shared CardFragmentRegistry. The registry marks every live card fragment pending only when
 * status is 1.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.elnoren.mobile.webapp.JsProtocol;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 主动刷新卡片的观看状态
 */
@JsProtocol(protocolName="CLIENT_REFRESH_STATUS")
@NBSInstrumented
public class RefreshStatusProtocol extends BaseJsBridge {
    public RefreshStatusProtocol(CardContentFragment fragment, WebView workView) {
        super(fragment, workView);
    }

    @Override
    public void onMessage(String message) {
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(message);
            // A missing status gives 0, which leads the registry only to prune stale fragments. A
            // parse error is logged and nothing is updated.
            int status = json.optInt("status");
            CardFragmentRegistry.getInstance().updateStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
