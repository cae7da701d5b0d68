/*
 * Receives payment SDK callbacks. Each intent, whether delivered at creation or on reuse, is
 * passed to IWXAPI.handleIntent with this activity as the handler. onResp turns a response of type
 * 5 into a PayResultEvent on the default EventBus and then closes the activity.
 */
package com.elnoren.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elnoren.mobile.pay.event.PayResultEvent;
import com.gartetor.AppConfig;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements
        IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created in onCreate before any intent is handled; onNewIntent relies on api already
        // existing.
        api = WXAPIFactory.createWXAPI(this, AppConfig.WECHAT_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent after the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode + ";" + "resp.getType()="
                + resp.getType());
        // A response of any other type posts no event but still reaches finish.
        if (resp.getType() == 5) {
            // errCode 0 posts PayResultEvent(true); any other code posts false.
            if (resp.errCode == 0) {
                EventBus.getDefault().post(new PayResultEvent(true));
            } else {
                EventBus.getDefault().post(new PayResultEvent(false));
            }
        }
        // Runs for every response, so the activity never stays open after a callback.
        finish();
    }
}
