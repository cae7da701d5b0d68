/*
 * Opens SubjectActivity for CLIENT_SPECIAL_EDIT, passing the payload's specialTitle and specialId
 * as the title and id extras.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.resource.SubjectActivity;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(
        protocolName = "CLIENT_SPECIAL_EDIT"
)
@NBSInstrumented
public class SpecialEditHandler extends BaseJsProtocol {
    public SpecialEditHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String protocol) {
        // A null or empty payload opens nothing.
        if (StringUtils.isEmpty(protocol)) {
            return;
        }
        try {
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(protocol);
            // Missing fields arrive as empty strings, so the activity can still start without a
            // title or an id.
            String specialTitle = jsonObj.optString("specialTitle");
            String specialId = jsonObj.optString("specialId");
            Intent intent = new Intent(activity, SubjectActivity.class);
            intent.putExtra("title", specialTitle);
            intent.putExtra("id", specialId);
            activity.startActivity(intent);
        } catch (Exception e) {
            // Parse or launch errors are only printed; the page is not told.
            e.printStackTrace();
        }
    }
}
