/*
 * Turns a non-empty payload string into a SourceData, stores the raw text unparsed as the course
 * JSON, and starts the forward flow from the host activity; an empty payload does nothing.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.forward.ForwardHelper2;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;

@JsProtocol(protocolName = "CLIENT_CHAPTER_TRANSFOR")
public class ChapterTransfer extends BaseJsProtocol {
    public ChapterTransfer(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        SourceData shareData = new SourceData();
        // Source type 17 is a fixed value passed as-is alongside the course JSON.
        shareData.setSourceType(17);
        shareData.setCourseJson(data);
        ForwardHelper2.startForward(activity, shareData);
    }
}
