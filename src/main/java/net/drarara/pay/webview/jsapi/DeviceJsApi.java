/*
 * Answers the page's device query: getDeviceInfo builds a JSON object from android.os.Build fields
 * and passes its text to the named page callback.
 */
package net.drarara.pay.webview.jsapi;

import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

/**
 * wanxiao_device.getDeviceInfo(callback): the device's system and model for the pay page.
 */
public class DeviceJsApi extends JsApi {

    public DeviceJsApi(WebView webView) {
        super(webView);
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_device";
    }

    @JavascriptInterface
    public void getDeviceInfo(String callback) {
        JSONObject info = new JSONObject();
        info.put("os", "android");
        info.put("os_version", Build.VERSION.RELEASE);
        info.put("model", Build.MODEL);
        info.put("brand", Build.BRAND);
        // callJs escapes quotes and backslashes before loading the call; an empty or null callback
        // name sends nothing.
        callJs(callback, info.toJSONString());
    }
}
