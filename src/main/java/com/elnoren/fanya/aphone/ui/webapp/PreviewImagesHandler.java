/*
 * Passes the CLIENT_PREVIEW_IMAGES payload unchanged to PageRouter.openSection with the bridge's
 * activity; the payload is neither checked nor parsed here.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;

public class PreviewImagesHandler extends BaseJsBridge {

    public PreviewImagesHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_PREVIEW_IMAGES";
    }

    @Override
    public void onMessage(String data) {
        PageRouter.getInstance().openSection(activity, data);
    }
}
