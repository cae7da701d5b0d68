/*
 * Forwards the CLIENT_OPEN_URL payload to PageRouter.openScreen with the bridge's activity, doing
 * nothing when it is null or empty.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.text.TextUtils;
import android.webkit.WebView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;

public class OpenUrlHandler extends BaseJsBridge {

    public OpenUrlHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_OPEN_URL";
    }

    @Override
    public void onMessage(String data) {
        openUrl(data);
    }

    /**
     * Public, so it can be called directly and applies the same empty check as a bridge message.
     */
    public void openUrl(String data) {
        if (TextUtils.isEmpty(data)) return;
        PageRouter.getInstance().openScreen(activity, data);
    }
}
