/*
 * Parses the CLIENT_OPEN_NOTE_DETAIL payload as JSON and calls PageRouter.openFlag with uid,
 * noteCid and a boolean derived from openReply. Empty payloads are skipped, and parse errors are
 * only logged, so nothing opens.
 */
package com.elnoren.fanya.aphone.ui.webapp;

import android.webkit.WebView;

import com.elnoren.fanya.aphone.PageRouter;
import com.elnoren.fanya.aphone.ui.chapter.CardContentFragment;
import com.gartetor.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 指定笔记id打开笔记详情页面
 * {
 *     uid:
 *     noteCid
 *     openReply 为 1 时传 true，否则传 false
 * }
 */
@NBSInstrumented
public class OpenNoteDetailHandler extends BaseJsBridge {

    public OpenNoteDetailHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_OPEN_NOTE_DETAIL";
    }

    @Override
    public void onMessage(String data) {
        openNoteDetail(data);
    }
    
    
    private void openNoteDetail(String data){
        if(StringUtils.isEmpty(data)){
            return;
        }
        try {
            JSONObject json = NBSJSONObjectInstrumentation.init(data);
            // optString gives an empty string for a missing key, so an absent uid or noteCid still
            // reaches the router, as an empty string.
            String puid = json.optString("uid");
            String cid = json.optString("noteCid");
            // Only the integer 1 sets the flag; 0, 2 or a missing key all give false.
            boolean isShow = json.optInt("openReply")==1 ? true : false;
            PageRouter.getInstance().openFlag(getActivity(), puid, cid, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
}
