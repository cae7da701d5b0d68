/*
 * Receives callbacks from the Tencent XG push SDK and routes them into the app. A shown
 * notification becomes a PushRecord saved through PushRecordStore, and a tapped notification goes
 * to XgNotificationHelper. Registration results pass the token or the error code to PushManager,
 * and non-empty pass-through text goes to PushManager as raw content. The tag and unregister
 * callbacks only log their outcome.
 */
package com.elnoren.mobile.push.receiver;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.elnoren.mobile.push.XgNotificationHelper;
import com.elnoren.mobile.push.PushManager;
import com.elnoren.mobile.push.store.PushRecordStore;
import com.elnoren.mobile.push.po.PushRecord;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息到达接受器
 */

@NBSInstrumented
public class MessageReceiver extends XGPushBaseReceiver {

    public static final String TAG = "TPushReceiver";

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult result) {
        if (context == null || result == null) {
            return;
        }
        //记录推送通知
        PushRecord record = new PushRecord();
        // recordId is left unset; the record carries only what the SDK reports plus the local
        // arrival time.
        record.setMsgId(result.getMsgId());
        record.setTitle(result.getTitle());
        record.setContent(result.getContent());
        record.setActionType(result.getNotificationActionType());
        record.setActivity(result.getActivity());
        // The time is taken when this callback runs, using the default locale and time zone with a
        // 24-hour clock. A new formatter is built on each call, so no SimpleDateFormat instance is
        // shared between threads.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        record.setTime(time);
        PushRecordStore.getInstance(context).saveRecord(record);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        // errorCode 0 means success. Any other value is appended to the failure text, so code 2
        // yields the failure message followed by 2.
        String text = (errorCode == 0) ?
                "反注册成功" :
                "反注册失败" + errorCode;

        Log.d(TAG, text);
    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = (errorCode == 0) ?
                "\"" + tagName + "\"设置成功" :
                "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        Log.d(TAG, text);
    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = (errorCode == 0) ?
                "\"" + tagName + "\"删除成功" :
                "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        Log.d(TAG, text);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = null;
        // Any action type other than 0 or 2 leaves text null, so the final log is skipped, but the
        // custom content below is still parsed.
        if (message.getActionType() == 0L) {
            // 通知在通知栏被点击
            // APP自己处理点击的相关动作
            text = "通知被打开 :" + message;
            // Only a tap forwards the title, content and raw custom content to
            // XgNotificationHelper; a dismissal does not.
            XgNotificationHelper.getInstance().onNotification(context, message.getTitle(), message.getContent(), message.getCustomContent());
        } else if (message.getActionType() == 2L) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }

        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content is optional. When present it must be a JSON object, and only its key
        // field is read, purely for logging. Malformed JSON is printed and ignored, so it never
        // stops the click handling.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = NBSJSONObjectInstrumentation.init(customContent);
                // isNull is true both when key is missing and when it holds JSON null, so
                // getString runs only for a real value.
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(TAG, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (text != null) {
            Log.d(TAG, text);
        }
    }

    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }

        String text;
        // On success only the token reaches PushManager, and on failure only the error code does.
        // Both branches log the result object's string form together with the outcome.
        if (errorCode == 0) {
            text = message + "注册成功";
            // 在这里拿token
            String token = message.getToken();
            PushManager.getInstance().onRegisterSuccess(context, token);
        } else {
            text = message + "注册失败，错误码：" + errorCode;
            PushManager.getInstance().onRegisterFailed(context, errorCode);
        }
        Log.d(TAG, text);
    }

    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        // 直接回调透传
        String text = "收到消息:" + message.toString();
        // Null or empty content is logged but not passed on to PushManager.
        String content = message.getContent();
        if (!TextUtils.isEmpty(content)) {
            PushManager.getInstance().onPassThroughMessage(context, content);
        }
        Log.d(TAG, text);
    }

}
