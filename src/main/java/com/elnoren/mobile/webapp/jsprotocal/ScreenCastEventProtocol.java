/*
 * Routes web screen-cast events to ScreenCastController2. An opt of 0 sends an exit request, and
 * any other opt except -1 loads the given url, either paged or in one go, through the activity's
 * loader manager. Requests are dropped while params reports screen-cast enable as 1. The last
 * resType seen is kept so that onDestroy can send a final opt request for it.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.elnoren.mobile.fanya.ScreenCastController2;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_SCREEN_CAST_EVENT")
public class ScreenCastEventProtocol extends BaseJsProtocol {
    public ScreenCastEventProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String action) {
        dispatchCast(action);
    }

    private void dispatchCast(String data) {
        if (StringUtils.isEmpty(data)) return;
        handleCastRequest(data);
    }

    /**
     * 处理投屏请求
     */
    private void handleCastRequest(String data) {
        try {
            int enabled = params.getScreenCastEnable();
            // A value of 1 drops the request before the JSON is parsed.
            if (enabled == 1) return;

            JSONObject jObject = new JSONObject(data);
            // Defaults to -1 when resType is absent.
            int resType = jObject.optInt("resType", -1);
            if (resType != 3 || resType != 4) {
                lastResType = resType;
            }

            int opt = jObject.optInt("opt", -1);//-1表示无操作，0表示退出投屏，其他表示加载数据
            int openModel = jObject.optInt("openModel", 0);//1使用分页加载，否则使用原有加载
            String url = jObject.optString("url");

            ScreenCastController2 controller = ScreenCastController2.getInstance();
            if (opt != -1) {
                if (opt == 0) {//退出投屏
                    controller.sendOptRequest(activity, resType);
                } else {
                    if (1 == openModel) {
                        // Both loader calls cast the activity to FragmentActivity; any other
                        // activity type throws, and the catch below absorbs it.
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

    /**
     * Starts at -1 and is read by onDestroy, so -1 is sent if no event ever arrived.
     */
    private int lastResType = -1;

    @Override
    public void onDestroy() {
        try {
            ScreenCastController2 controller = ScreenCastController2.getInstance();
            controller.sendOptRequest(activity.getApplicationContext(), lastResType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
