/*
 * Hands a non-blank string from the page to WebViewActivity.a with the host activity and an empty
 * string.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

import net.drarara.pay.webview.WebViewActivity;

@JsProtocol(value = "CLIENT_OPEN_PAYURL")
public class OpenPayUrlExecutor extends BaseJsProtocol {

    public OpenPayUrlExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String data) {
        /*打开支付地址*/
        if (StringUtils.isBlank(data)) {
            return;
        }
        // Any double quote in the value causes its first and last characters to be dropped, e.g. a
        // quoted "abc" becomes abc.
        if(data.contains("\"")){
            data = data.substring(1, data.length() - 1);
        }

        WebViewActivity.a(activity, "", data);


    }
}
