/*
 * Connects the web page with FaceRecognitionActivity. handleProtocol reads the recInterface URL
 * from the CLIENT_FACE_REC payload and starts that activity for a result from the hosting
 * fragment. onActivityResult takes the returned id and url and sends them back to the page under
 * the same protocol name. FACE_REQUEST_CODE ties the two halves together.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.mobile.webapp.ui.FaceRecognitionActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(
        protocolName = "CLIENT_FACE_REC"
)
@NBSInstrumented
public class FaceRecognitionHandler extends BaseJsProtocol {
    /**
     * Matched in onActivityResult; results carrying other request codes are ignored.
     */
    private static final int FACE_REQUEST_CODE = 0XFF00;
    private final WebClient client;

    public FaceRecognitionHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
        client = webClient;
    }

    @Override
    public void handleProtocol(String protocol) {
        if (StringUtils.isBlank(protocol)) {
            return;
        }
        try {
            JSONObject jsonObj = NBSJSONObjectInstrumentation.init(protocol);
            String url = jsonObj.optString("recInterface");
            // Without a recognition interface URL there is nothing to start, so the message is
            // dropped.
            if (StringUtils.isBlank(url)) {
                return;
            }
            // Started from the fragment, so the result is delivered to that fragment.
            FaceRecognitionActivity.startForResult(getFragment(), url, FACE_REQUEST_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored. A blank id sends nothing, while a null url
        // is left out of the reply, because put with a null value stores no key.
        if (requestCode == FACE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String recId = data.getStringExtra("id");
            String url = data.getStringExtra("url");
            if (StringUtils.isBlank(recId)) {
                return;
            }

            JSONObject param = new JSONObject();
            try {
                param.put("objectId", recId);
                param.put("url", url);
                // The page receives {objectId, url} under CLIENT_FACE_REC, the same name that
                // started the flow.
                trigger("CLIENT_FACE_REC", param.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
