/*
 * Lets the page scan a code: scan() remembers the callback name and starts ScanActivity for a
 * result, and the result handed on through onActivityResult goes to that callback as text.
 */
package net.drarara.pay.webview.jsapi;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.elnoren.scan.ScanActivity;

/**
 * wanxiao_scan.scan(callback): opens the code scanner and hands the scanned text to the page.
 */
public class ScanJsApi extends JsApi {

    /**
     * Singles out this API's scan among all results the host activity receives; other request
     * codes are ignored.
     */
    static final int SCAN_REQUEST_CODE = 6101;

    private String callbackName;

    public ScanJsApi(WebView webView) {
        super(webView);
    }

    @Override
    public String getInterfaceName() {
        return "wanxiao_scan";
    }

    @JavascriptInterface
    public void scan(String callback) {
        // Stored before the activity check and shared with onActivityResult, so a second scan
        // before the first returns replaces the callback.
        this.callbackName = callback;
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.startActivityForResult(new Intent(activity, ScanActivity.class), SCAN_REQUEST_CODE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != SCAN_REQUEST_CODE) {
            return;
        }
        // Canceled scans and missing data give the empty string, so each result with this request
        // code calls the page once.
        String code = resultCode == Activity.RESULT_OK && data != null
                ? data.getStringExtra(ScanActivity.EXTRA_RESULT) : "";
        logMessage("scan result: " + code);
        callJs(callbackName, code == null ? "" : code);
    }
}
