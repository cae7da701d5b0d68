/*
 * Parses the CLIENT_OPEN_TOPIC JSON payload and passes its group bbs id, group id and topic id to
 * PageRouter.openDownload. Empty payloads return early; malformed JSON is logged and nothing
 * opens.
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
 * Function: 针对对应话题进行打开
 * <p>
 * 参数说明：
 * {"GroupId":"","Groupbbsid":"","TopicId":""}
 */
@NBSInstrumented
public class OpenTopicHandler extends BaseJsBridge {

    public OpenTopicHandler(CardContentFragment fragment, WebView v) {
        super(fragment, v);
        handlerName = "CLIENT_OPEN_TOPIC";
    }

    @Override
    public void onMessage(String data) {

        if (StringUtils.isEmpty(data)) return;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(data);
            String groupId = jsonObject.optString("GroupId");
            String groupbbsid = jsonObject.optString("Groupbbsid");
            // TopicId is read as a long; a missing or non-numeric value becomes 0.
            long topicId= jsonObject.optLong("TopicId");
            // The argument order differs from the JSON order: Groupbbsid comes before GroupId.
            PageRouter.getInstance().openDownload(activity, groupbbsid, groupId, topicId);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
