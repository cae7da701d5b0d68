/*
 * Handles the CLIENT_OPEN_LIVE message by passing its non-empty payload unchanged to
 * PageRouter.showDialog with the bridge's activity.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.gartetor.util.StringUtils;

/**打开直播页面*/
public class OpenLiveHandler extends BaseJsBridge {

    public OpenLiveHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_OPEN_LIVE";
    }

    @Override
    public void onMessage(String data) {
        // Empty payloads return without any routing.
        if (StringUtils.isEmpty(data)) return;
        PageRouter.getInstance().showDialog(activity, data);
    }
}
