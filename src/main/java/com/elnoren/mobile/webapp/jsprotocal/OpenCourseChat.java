/*
 * Opens the course chat screen for the chat described by the page's courseChatInfo object. Gson
 * maps that object to ChatCourseInfo, which is passed whole along with its chat id as the group
 * name, an optional first-message time and a source code under EXTRA_FROM.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

@JsProtocol(protocolName = "CLIENT_OPEN_COURSE_CHAT")
public class OpenCourseChat extends BaseJsProtocol {
    public OpenCourseChat(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String paramJson) {
        // Blank input, a missing courseChatInfo object or any parse error opens nothing, and the
        // exception is only logged.
        if (StringUtils.isBlank(paramJson)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(paramJson);
            JSONObject jsonChatCourseInfo = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (jsonChatCourseInfo != null) {
                Gson gson = GsonProvider.getGson();
                chatCourseInfo = gson.fromJson(jsonChatCourseInfo.toString(), ChatCourseInfo.class);
            }
            if (chatCourseInfo == null) return;
            Activity activity = getActivity();
            Intent intent = new Intent(activity, CourseChatActivity.class);
            intent.putExtra("chatCourseInfo", chatCourseInfo);
            intent.putExtra("imGroupName", chatCourseInfo.getChatid());
            // A missing or non-positive loadTimestamp defaults to 0 and leaves firstMsgTime out of
            // the intent.
            long loadTimestamp = jsonObject.optLong("loadTimestamp", 0);
            if (loadTimestamp > 0) {
                intent.putExtra("firstMsgTime", loadTimestamp);
            }
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_32);
            this.activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
