/*
 * Handles Xiaomi push callbacks that arrive through the XG bridge receiver. Pass-through messages
 * go to PushMessageHandler. A tapped notification whose content is chat JSON opens
 * ChattingActivity for a group or a user, and any other content goes to PushMessageHandler as a
 * generic notification. Registration results pass the Xiaomi registration id, or null on failure,
 * to EmPushHelper.
 */
package com.elnoren.mobile.push.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.push.PushMessageHandler;
import com.gartetor.util.ActivityUtils;
import com.hyphenate.chat.EmPushHelper;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.android.mipush.XMPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class MiMessageReceiver extends XMPushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        Log.i("XG_MIPUSH", "onReceivePassThroughMessage-> Title: " + message.getTitle() + " Content: " + message.getContent() +                 "description :" + message.getDescription());
        // Null or empty content is logged above but not forwarded.
        if (!TextUtils.isEmpty(content)) {
            PushMessageHandler.getInstance().onMessage(context, content);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            try {
                // getString throws JSONException when any of t, m or f is absent, so a payload
                // missing one falls through to the generic handler below; a missing g reads as empty.
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(content);
                String type = jsonObject.getString("t");
                String msgContent = jsonObject.getString("m");
                String fromUser = jsonObject.getString("f");
                String to = jsonObject.optString("g");

                // A chat jump needs t, m and f all non-empty. If any of them is empty, control
                // falls through to the generic handler, as it does on a JSON error.
                if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(msgContent) && !TextUtils.isEmpty(fromUser)) {
                    Intent intent = new Intent(context, ChattingActivity.class);
                    // A non-empty g means a group chat, so the group name is passed; otherwise the
                    // chat is with the sender f. For example {"t":"txt","m":"hi","f":"u1","g":""}
                    // opens a chat with u1.
                    if (!TextUtils.isEmpty(to)) {
                        intent.putExtra("imGroupName", to);
                    } else {
                        intent.putExtra("imUsername", fromUser);
                    }
                    startTargetActivity(context, intent);
                    // Returning here keeps a handled chat tap from also reaching the generic
                    // notification handler below.
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Title and description are passed as null, so only the raw content string reaches the
            // handler.
            PushMessageHandler.getInstance().onNotification(context, null, null, content);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {

    }

    private void startTargetActivity(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the one a receiver gets, needs
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // When the hard-coded app package is not running, only its launcher activity is started
        // and the chat intent is not used. The chat opens directly only if the app is already
        // running.
        if (!ActivityUtils.isAppRunning(context, "com.example.campus.mobile")) {
            // 应用未运行时先启动应用
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.example.campus.mobile");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // The superclass handles the result first; after that, only the register command is
        // processed here.
        super.onReceiveRegisterResult(context, message);
        String command = message.getCommand();
        if ("register".equals(command)) {
            String regId = null;
            List<String> arguments = message.getCommandArguments();
            // The registration id is the first command argument; a null or empty list leaves it
            // null.
            if (arguments != null && arguments.size() > 0) {
                regId = arguments.get(0);
            }
            // Result code 0 means success. Any other code gives EmPushHelper null even if an id
            // was read, and the cast picks the String overload for that null.
            if (message.getResultCode() == 0L) {
                EmPushHelper.onReceiveToken(regId);
            } else {
                EmPushHelper.onReceiveToken((String) null);
            }
        }
    }
}
