/*
 * Closes the web container by a number of levels for CLIENT_EXIT_LEVEL. closeByLevel finishes the
 * current activity on every path past its guards. When the payload asks for more than one level,
 * it also sets RESULT_OK with level reduced by one, so the caller can keep closing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ActivityUtils;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_EXIT_LEVEL")
@NBSInstrumented
public class ExitLevelHandler extends BaseJsProtocol {

    public ExitLevelHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        closeByLevel(protocol);
    }

    /**
     * 按指定的层次退出webapp
     * 仅层次大于1时传回参数，其余情况不传
     */
    public void closeByLevel(String param) {
        // Nothing happens if the activity is already finishing or is MainTabActivity, so this
        // message cannot close the main screen.
        if (ActivityUtils.isActivityFinishing(activity)) {
            return;
        }
        if (activity instanceof MainTabActivity) return;
        int level = 0;
        try {
            if (!StringUtils.isEmpty(param)) {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(param);
                // A blank payload or a missing level leaves 0, which finishes only this activity
                // and sets no result.
                level = jsonObject.optInt("level", 0);
            }
            // Example: level 3 sends back level 2. The return still runs the finally block, so the
            // result is set first and the activity then finishes.
            if (level > 1) {
                Intent intent = new Intent();
                intent.putExtra("level", level - 1);
                activity.setResult(Activity.RESULT_OK, intent);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after both a normal return and a parse error, so the activity closes in either
            // case.
            activity.finish();
        }
    }
}
