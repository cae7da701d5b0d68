/*
 * Builds the JavaScript bridge for one WebView by creating the JsApi objects and the ResultHandler
 * objects. Each object is exposed to page scripts under the name from its getInterfaceName. The
 * owning activity then forwards its lifecycle, intent, permission and activity-result callbacks
 * through the methods here. Each callback reaches the JsApis first and then the handlers, in
 * registration order.
 */
package net.drarara.pay.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.drarara.pay.view.NumberKeyboardView;
import net.drarara.pay.webview.handler.CampusCardHandler;
import net.drarara.pay.webview.handler.PayHandler;
import net.drarara.pay.webview.handler.ResultHandler;
import net.drarara.pay.webview.jsapi.CloseJsApi;
import net.drarara.pay.webview.jsapi.DeviceJsApi;
import net.drarara.pay.webview.jsapi.JsApi;
import net.drarara.pay.webview.jsapi.KeyboardJsApi;
import net.drarara.pay.webview.jsapi.NavigationJsApi;
import net.drarara.pay.webview.jsapi.PaymentJsApi;
import net.drarara.pay.webview.jsapi.ScanJsApi;
import net.drarara.pay.webview.jsapi.SdkInfoJsApi;
import net.drarara.pay.webview.jsapi.TitleJsApi;

public class JsBridge {
    /**
     * Held so lifecycle callbacks can be fanned out to the same instances that were exposed to
     * JavaScript.
     */
    private List<JsApi> jsApis = new ArrayList<>();
    /**
     * Handlers that start payment activities and report their results back to the page.
     */
    private List<ResultHandler> handlers = new ArrayList<>();
    private WebViewHost host;

    @SuppressLint("JavascriptInterface")
    public JsBridge(Activity activity,
                    WebView webView,
                    TextView titleTextView,
                    NumberKeyboardView nkv_keyboard, WebViewHost host) {

        this.host = host;
        // 设置标题，弹出扫码，隐藏键盘
        jsApis.add(new TitleJsApi(webView, titleTextView));
        jsApis.add(new ScanJsApi(webView));
        jsApis.add(new KeyboardJsApi(webView, nkv_keyboard));
        jsApis.add(new CloseJsApi(webView));
        jsApis.add(new NavigationJsApi(webView));
        jsApis.add(new DeviceJsApi(webView));
        // The payment and SDK-info APIs draw into the host's icon, title and content views. With a
        // null host they are never created or exposed.
        if (host != null) {
            jsApis.add(new PaymentJsApi(webView, host.getIconView(), host.getTitleView(), host.getContentContainer(), host));
            jsApis.add(new SdkInfoJsApi(webView, host.getIconView(), host.getTitleView(), host.getContentContainer(), host));
        }

        for (JsApi jsApi : jsApis) {
            // attach runs before the object is exposed, so the API has its activity before page
            // scripts can call it.
            jsApi.attach(activity);
            webView.addJavascriptInterface(jsApi, jsApi.getInterfaceName());
        }

        // 一卡通回调, 其他支付方式回调
        handlers.add(new CampusCardHandler(activity, webView));
        handlers.add(new PayHandler(activity, webView));

        for (ResultHandler resultHandler : handlers) {
            webView.addJavascriptInterface(resultHandler, resultHandler.getInterfaceName());
        }
    }

    public void onPause() {
        for (JsApi jsApi : jsApis) {
            jsApi.onPause();
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onPause();
        }
    }

    public void onNewIntent(Intent intent) {
        for (JsApi jsApi : jsApis) {
            jsApi.onNewIntent(intent);
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onNewIntent(intent);
        }
    }

    /**
     * Only JsApis get permission results. ResultHandler declares no such callback.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (JsApi jsApi : jsApis) {
            jsApi.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (JsApi jsApi : jsApis) {
            jsApi.onActivityResult(requestCode, resultCode, data);
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onResume() {
        for (JsApi jsApi : jsApis) {
            jsApi.onResume();
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onResume();
        }
    }

    public void onStop() {
        for (JsApi jsApi : jsApis) {
            jsApi.onStop();
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onStop();
        }
    }

    public void onDestroy() {
        for (JsApi jsApi : jsApis) {
            jsApi.onDestroy();
        }
        for (ResultHandler resultHandler : handlers) {
            resultHandler.onDestroy();
        }

    }

}
