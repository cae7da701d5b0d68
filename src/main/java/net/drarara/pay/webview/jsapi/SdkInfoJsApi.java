/*
 * Answers the page's SDK query with a JSON object of the version and domain from PaySdk, sent as
 * text to the named callback.
 */
package net.drarara.pay.webview.jsapi;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import net.drarara.pay.PaySdk;
import net.drarara.pay.webview.WebViewHost;

/**
 * wanxiao_sdk.getSdkInfo(callback): the SDK's version and pay server address.
 */
public class SdkInfoJsApi extends JsApi {

    public SdkInfoJsApi(WebView webView, ImageView iconView, TextView titleView, ViewGroup contentContainer,
                        WebViewHost host) {
        super(webView);
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_sdk";
    }

    @JavascriptInterface
    public void getSdkInfo(String callback) {
        // Read from PaySdk on each call, not cached, so a domain changed after startup is the one
        // reported.
        JSONObject info = new JSONObject();
        info.put("version", PaySdk.getVersion());
        info.put("service_url", PaySdk.getDomain());
        callJs(callback, info.toJSONString());
    }
}
