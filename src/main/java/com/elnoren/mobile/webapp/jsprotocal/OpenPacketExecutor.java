/*
 * Handles a red packet event. It reads the chat id and the numeric chat type from the JSON
 * payload, marks the packet unread, and then either stores a red-packet message locally or sends a
 * CMD message through the EMClient chat SDK. Which one happens depends on whether the packet's
 * creator and receiver ids match. A payload with an empty chat id, or with a chat type other than
 * 1, 2 or 10, is ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;

import com.elnoren.mobile.chat.PacketReceiveInfo;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.UnreadCountManager;
import com.elnoren.mobile.chat.util.PacketMessageFactory;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送红包成功通知客户端
 */
@JsProtocol(value = "CLIENT_OPEN_PACKET")
@NBSInstrumented
public class OpenPacketExecutor extends BaseJsProtocol {

    public OpenPacketExecutor(Activity activity, WebClient client) {
        super(activity, client);
    }

    @Override
    public void handleProtocol(String json) {
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            String chatId = jsonObject.optString("chatid");
            if (chatId == null || chatId.equals("")) { //聊天id为空，直接退出
                return;
            }

            int chatType = jsonObject.optInt("isSingleChat");
            if (chatType == 1 || chatType == 2|| chatType == 10 ) { //1：群组，2：单聊，10：聊天室
                Gson gson = GsonProvider.getGson();
                // For a non-null gson the instanceof test is true, so the instrumented fromJson
                // branch runs; both branches map the whole payload onto PacketReceiveInfo.
                PacketReceiveInfo info = !(gson instanceof Gson)
                        ? gson.fromJson(json, PacketReceiveInfo.class)
                        : NBSGsonInstrumentation.fromJson(gson, json, PacketReceiveInfo.class);
                if (info != null) {
                    // The unread count of 1 is set before the branch, so both paths leave the
                    // packet marked unread.
                    UnreadCountManager.getInstance(activity).setUnreadCount(info.getPacketId(), 1);
                    if (info.getCreateId().equals(info.getReceiveId())) { //是自己从后台领取的红包需要生成一个红包消息
                        ChatManager.saveMessage(PacketMessageFactory.createRedPacketMessage(info, chatId));
                    } else {
                        // Otherwise the chat is told through a CMD message. Its chat type follows
                        // the number checked above, its body names the action redPacketReceive,
                        // and it is addressed to the chat id.
                        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.CMD);
                        if (chatType == 1) {
                            message.setChatType(EMMessage.ChatType.GroupChat);
                        } else if (chatType == 2) {
                            message.setChatType(EMMessage.ChatType.Chat);
                        }else if (chatType == 10) {
                            message.setChatType(EMMessage.ChatType.ChatRoom);
                        }
                        EMCmdMessageBody cmdMessageBody = new EMCmdMessageBody("redPacketReceive");
                        message.addBody(cmdMessageBody);
                        message.setTo(chatId);
                        try {
                            // setAttribute needs a JSONObject, so the payload is parsed a second
                            // time here. This inner catch lets the message still be sent if
                            // attaching the data fails.
                            message.setAttribute("data", NBSJSONObjectInstrumentation.init(json));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        EMClient.getInstance().chatManager().sendMessage(message);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
