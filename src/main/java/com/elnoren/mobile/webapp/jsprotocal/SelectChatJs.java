/*
 * Opens the native chat-group list in choice mode for the web page and returns the picked
 * conversations to it as JSON. handleProtocol starts that picker for a result, onActivityResult
 * checks how many chats came back, and sendChatResult serializes the list and fires it through
 * triggerEvent.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.ui.MyChatGroupsActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.gartetor.util.ToastUtils2;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@JsProtocol(aliases = "CLIENT_SELECT_CHAT")
public class SelectChatJs extends BaseJsProtocol {

    /**
     * 选择群聊请求码
     */
    private final static int requestSelectChat = 0x8990;

    public SelectChatJs(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String result) {
        // Empty input opens no picker.
        if (StringUtils.isEmpty(result)) {
            return;
        }
        openChatPicker(result);
    }

    private void openChatPicker(String result) {
        try {
            JSONObject object = new JSONObject(result);
            int maxSelectLimitCount = object.optInt("maxSelectLimitCount");
            Intent intent = new Intent(activity, MyChatGroupsActivity.class);
            intent.putExtra(CommonCodes.EXTRA_FROM, CommonCodes.CODE_15);
            intent.putExtra("choiceModel", true);
            startForResult(intent, requestSelectChat);
        } catch (JSONException e) {
            // Input that is not valid JSON is logged and the picker is not opened.
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestSelectChat && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<ConversationInfo> resultInfo = data.getParcelableArrayListExtra("selectedItems");
            // A missing list counts as 0 and is passed on as null, so sendChatResult returns
            // without sending.
            int length = resultInfo == null ? 0 : resultInfo.size();
            // More than ten chats shows a toast and sends nothing; exactly ten is still sent.
            if (length > 10) {
                ToastUtils2.show(activity, "选择群聊数最多为10");
            } else {
                sendChatResult(resultInfo);
            }
        }
    }

    public void sendChatResult(ArrayList<ConversationInfo> conversations) {
        if (conversations == null) {
            return;
        }

        try {
            Gson gson = GsonProvider.getGson();
            // selectInfo holds the list as a JSON string, not a nested array: two picks arrive as
            // {"selectInfo":"[{...},{...}]"} and the page must parse the value again; an empty
            // list arrives as "[]".
            String selectData = gson.toJson(conversations);
            JSONObject obj = new JSONObject();
            obj.put("selectInfo", selectData);
            triggerEvent(obj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
