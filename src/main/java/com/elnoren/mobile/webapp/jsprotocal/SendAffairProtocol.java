/*
 * Hands attachments from the web page to chat in one of three ways: as a result for a calling chat
 * screen, by sending them directly, or by opening a course chat or a user or group chat with them
 * attached. The request may carry extraInfo counters, which are posted on EventBus and can end the
 * call before any chat is touched. If the caller is a ChattingActivity, it receives the
 * attachments through setResult and this activity finishes. Otherwise the chat target comes from
 * courseChatInfo or chatid; if neither is present, the call does nothing more.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.AttChatCourse;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.event.CountHolder;
import com.elnoren.mobile.chat.manager.ChatCmdManager;
import com.elnoren.mobile.chat.manager.ChatMessageSender;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.common.CommonCodes;
import com.elnoren.mobile.group.topic2.TopicFolderArgs;
import com.elnoren.mobile.webapp.JsProtocol;
import com.gartetor.common.GsonProvider;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JS协议 -- 发送消息到聊天
 */
@JsProtocol(protocolName = "CLIENT_SEND_AFFAIR")
public class SendAffairProtocol extends BaseJsProtocol {

    public SendAffairProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleProtocol(String data) {
        if (StringUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            Gson gson = GsonProvider.getGson();

            Type tChatType = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            JSONObject jsonExtraInfo = jsonObject.optJSONObject("extraInfo");
            if (jsonExtraInfo != null) {
                // A missing status reads as 0, so an extraInfo object without a status still posts
                // a CountHolder and then returns before any chat is opened.
                int status = jsonExtraInfo.optInt("status");
                int sendMessage = jsonExtraInfo.optInt("sendMessage");
                CountHolder holder = new CountHolder(status);
                EventBus.getDefault().post(holder);
                // Status 2 both refreshes topic folders and stops below. Status 1 refreshes and
                // continues, unless sendMessage is 1.
                if (status == 1 || status == 2) {
                    EventBus.getDefault().post(new TopicFolderArgs());
                }
                if (status == 0 || status == 2 || sendMessage == 1) {
                    //不唤起IM界面

                    return;
                }
            }
            JSONArray jsonArray = jsonObject.optJSONArray("message");
            // The message array is turned back into text and parsed by Gson into Attachment
            // objects. Without a message array, mAttachments stays null, and each later use checks
            // for that.
            ArrayList<Attachment> mAttachments = jsonArray == null ? null : gson.fromJson(!(jsonArray instanceof JSONArray) ? jsonArray.toString() : NBSJSONArrayInstrumentation.toString(jsonArray), tChatType);
            boolean openChatView = jsonObject.optBoolean("openChatView", true);
            // The calling-activity check runs only when openChatView is true, which is also the
            // default. getCallingActivity returns non-null only when this activity was started for
            // a result.
            if (openChatView) {
                ComponentName callingActivity = activity.getCallingActivity();
                if (callingActivity != null) {
                    // An unknown class name throws ClassNotFoundException; the outer catch absorbs
                    // it and no chat is opened.
                    Class<?> mCallingActivity = Class.forName(callingActivity.getClassName());
                    if (!ChattingActivity.class.isAssignableFrom(mCallingActivity)) {
                    } else {
                        Intent data1 = new Intent();
                        if (mAttachments != null) {
                            data1.putParcelableArrayListExtra("attachmentList", mAttachments);
                        }
                        activity.setResult(Activity.RESULT_OK, data1);
                        activity.finish();
                        return;
                    }
                }
            }
            int mFrom = activity.getIntent().getIntExtra(CommonCodes.EXTRA_FROM, 0);
            String chatId = jsonObject.optString("chatid");
            JSONObject courseChatObj = jsonObject.optJSONObject("courseChatInfo");
            ChatCourseInfo chatCourseInfo = null;
            if (courseChatObj != null) {
                chatCourseInfo = gson.fromJson(!(courseChatObj instanceof JSONObject) ? courseChatObj.toString() : NBSJSONObjectInstrumentation.toString(courseChatObj), ChatCourseInfo.class);
            }
            Intent chatIntent = null;
            // Course chat info takes priority over chatid. When chatid is empty, it falls back to
            // the course's own chat id, and that value is also used for the attachment commands
            // below.
            if (chatCourseInfo != null && !StringUtils.isEmpty(chatCourseInfo.getChatid())) {
                Activity a = getActivity();
                chatIntent = new Intent(a, CourseChatActivity.class);
                chatIntent.putExtra("chatCourseInfo", chatCourseInfo);
                if (StringUtils.isEmpty(chatId)) {
                    chatId = chatCourseInfo.getChatid();
                }
                chatIntent.putExtra("imGroupName", chatId);
            } else if (!StringUtils.isEmpty(chatId)) {
                Activity a = getActivity();
                chatIntent = new Intent(a, ChattingActivity.class);
                // The id's length decides the extra. For example, a 5-character id goes in as
                // imUsername, while an id of 13 or more characters goes in as imGroupName.
                if (chatId.length() < 13) {
                    chatIntent.putExtra("imUsername", chatId);
                } else {
                    chatIntent.putExtra("imGroupName", chatId);
                }
            } else {
                return;
            }
            if (mAttachments != null) {
                for (Attachment attachment : mAttachments) {
                    AttChatCourse att_chat_course = attachment.getAtt_chat_course();
                    if (att_chat_course != null) {
                        // An open-chat command is sent once for each attachment whose
                        // att_chat_course type is 5. This happens before the attachments are sent
                        // or the chat screen is opened.
                        if (att_chat_course.getType() == 5) {
                            ChatCmdManager.getInstance(getActivity()).sendOpenChatCmd(chatId, true, chatCourseInfo);
                        }
                    }
                }
            }
            // Direct sending happens only when the page asked not to open the chat and there are
            // attachments. With openChatView false and no attachments, the chat screen still
            // opens.
            if (!openChatView && mAttachments != null) {
                ChatMessageSender sender = new ChatMessageSender(activity);
                sender.sendAttachments(chatId, true, mAttachments);
            } else {
                // The caller's own EXTRA_FROM is passed on, and EXTRA_FROM2 is fixed to CODE_16.
                chatIntent.putExtra(CommonCodes.EXTRA_FROM, mFrom);
                chatIntent.putExtra(CommonCodes.EXTRA_FROM2, CommonCodes.CODE_16);
                if (mAttachments != null) {
                    chatIntent.putParcelableArrayListExtra("attachmentList", mAttachments);
                }
                activity.startActivity(chatIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
