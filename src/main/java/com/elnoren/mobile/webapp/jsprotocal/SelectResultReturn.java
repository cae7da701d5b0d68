/*
 * Routes a JSON payload by its typeflag. For CXWEB_DATA_CLASS_PERSON it wraps the "info" string in
 * a StringHolder and posts it on the default EventBus, while any other flag returns the whole
 * payload as the activity result and finishes the activity.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.fanya.model.StringHolder;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_WEB_EXTRAINFO")
public class SelectResultReturn extends BaseJsProtocol {
    private static final String PERSON_DATA_TYPE = "CXWEB_DATA_CLASS_PERSON";

    public static final String SELECT_CLOUDRES_KEY = "CX_SELECT_CLOUDRES";

    public static final String CLIENT_CLAZZ_KEY="CX_CLIENT_CLAZZ";

    private static final String SELECT_RESLIB_KEY = "CX_SELECT_RESLIB";

    public SelectResultReturn(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String typeFlag = jsonObject.optString("typeflag");
            String info = jsonObject.optString("info");
            // A missing typeflag reads as "" and so takes the result branch.
            if (StringUtils.isEqual(PERSON_DATA_TYPE, typeFlag)) {
                StringHolder stringHolder = new StringHolder(info);
                EventBus.getDefault().post(stringHolder);
            } else {
                Intent intent = new Intent();
                // The full original string goes back, typeflag included, not just info.
                intent.putExtra("value", data);
                activity.setResult(Activity.RESULT_OK, intent);
                // Finishing right after setResult delivers RESULT_OK and the "value" extra to the
                // activity that started this one for a result.
                activity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
