/*
 * Handles CLIENT_POST_DATAINFO by returning a person record from the page to whoever started the
 * hosting activity. Only type 1 with a "data" object acts. That object is mapped by Gson to
 * ContactPersonInfo, put in a bundle under "personal", and wrapped in the "data" extra. It is then
 * set as RESULT_OK and the activity finishes. Other types, missing data or any parse failure leave
 * the activity open and unchanged.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.mobile.webapp.JsProtocol;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_POST_DATAINFO")
public class PostDataInfoProtocol extends BaseJsProtocol {

    public PostDataInfoProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String param) {
        if (StringUtils.isEmpty(param)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(param);
            // optInt returns 0 for a missing type, so such calls are ignored.
            int type = json.optInt("type");
            if (type == 1) {//返回数据
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    return;
                }
                String dataJson = !(data instanceof JSONObject) ? data.toString() : NBSJSONObjectInstrumentation.toString(data);
                ContactPersonInfo personalInfo = GsonProvider.getGson().fromJson(dataJson, ContactPersonInfo.class);
                if (personalInfo != null) {
                    Intent data1 = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("personal", personalInfo);
                    data1.putExtra("data", bundle);
                    // The result is set before finish() so the caller receives it when the
                    // activity closes.
                    activity.setResult(Activity.RESULT_OK, data1);
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
