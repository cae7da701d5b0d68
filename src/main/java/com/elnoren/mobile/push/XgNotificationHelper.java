/*
 * Acts as a singleton that connects the XG push SDK to the app. init configures the SDK and
 * registers this object as the PushManager listener. When push is accepted, it also registers for
 * push and reports any stored token to the server. onToken saves a changed token and uploads it.
 * onNotification uses customPushMsgType to hand the payload to the PushMessageListener, ignore it,
 * or open an activity through showNotification. registerClient and unregisterClient call server
 * URLs through CloudActionTask and save the integer results to PushPreferences, and isClientAdded
 * and isClientCancelled read those results back.
 */
package com.elnoren.mobile.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.rss.CloudActionTask;
import com.elnoren.study.account.AccountManager;
import com.elnoren.util.AppConfig;
import com.gartetor.task.TaskListener;
import com.gartetor.task.TaskListenerAdapter;
import com.gartetor.util.AppVersion;
import com.gartetor.util.TaskUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class XgNotificationHelper implements PushEventListener {

    /**
     * 自定义推送：带数据
     */
    private static final String CUSTOM_MSG_KEY = "customPushMsg";

    /**
     * 自定义推送类型
     */
    private static final String CUSTOM_MSG_TYPE_KEY = "customPushMsgType";

    /**
     * 自定义推送：自定义数据模式
     */
    private static final int TYPE_CUSTOM = 1;

    /**
     * 自定义推送：透传模式
     */
    private static final int TYPE_SILENT = 2;

    /**
     * Created eagerly, so the constructor fetches the PushMessageHandler instance once, when the
     * class loads.
     */
    private static XgNotificationHelper INSTANCE = new XgNotificationHelper();

    /**
     * Set only at the end of a full init. If PushSettings.enabled is false, init returns early and
     * leaves this false, so a later call can still initialize.
     */
    private boolean initialized = false;

    private PushMessageListener handler;

    private XgNotificationHelper() {
        handler = PushMessageHandler.getInstance();
    }

    public static XgNotificationHelper getInstance() {
        return INSTANCE;
    }

    public void init(final Context context) {
        if (!PushSettings.enabled || initialized) {
            return;
        }

        XGPushManager.setTag(context, "XINGE");

        //小米通道申请
        XGPushConfig.setMiPushAppId(context,"YOUR_MIPUSH_APP_ID");
        XGPushConfig.setMiPushAppKey(context,"YOUR_MIPUSH_APP_KEY");

        // 华为/小米/魅族等其他推送通道启用
        XGPushConfig.enableOtherPush(context, true);

        // Binds the current account's puid to the push SDK, so the account must be available
        // before init runs.
        XGPushManager.bindAccount(context, AccountManager.getInstance().getCurrentAccount().getPuid()); //绑定账号
        XGPushManager.enableService(context, true); // 启用推送服务

        //设置PushListener
        PushManager.getInstance().setListener(this);

        boolean acceptPush = PushPreferences.getBoolean(context, PushPreferences.ACCEPT_PUSH_MSG_KEY);
        if (acceptPush) {
            // The token is read before registerPush, so the server is told about the token that
            // was already stored.
            final String pushToken = PushPreferences.getString(context, PushPreferences.TOKEN_KEY);

            registerPush(context);

            if (!TextUtils.isEmpty(pushToken)) {
                // 在主线程向服务端注册客户端
                Handler handler =new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        registerClient(context, pushToken);
                    }
                });
            }

        }
        initialized = true;
    }

    public void showLocalNotification(Context context, String title, String alert, String extras) {
        XGLocalMessage msg = new XGLocalMessage();
        msg.setTitle(title);
        msg.setContent(alert);
        // Uses the same keys and the same TYPE_CUSTOM value that onNotification checks, so this
        // payload takes its custom-dispatch branch.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put(CUSTOM_MSG_TYPE_KEY, TYPE_CUSTOM);
        paramsMap.put(CUSTOM_MSG_KEY, extras);
        msg.setCustomContent(paramsMap);
        // PushSettings.token is passed as the activity for the local message, and showNotification
        // compares the task's base activity class name against the same value.
        msg.setActivity(PushSettings.token);
        XGPushManager.addLocalNotification(context, msg);
    }

    public void registerPush(Context context) {
        PushManager.getInstance().registerPush(context);
    }

    public void unregisterPush(Context context) {
        PushManager.getInstance().unregisterPush(context);
    }

    @Override
    public void onToken(Context context, String token) {
        String prevToken = PushPreferences.getString(context, PushPreferences.TOKEN_KEY);
        // With no stored token the previous value is "", so the first real token always differs;
        // an unchanged token skips the server call.
        if (!prevToken.equals(token)) {
            PushPreferences.saveToken(context, token);
            uploadToken(context);
        }
    }

    @Override
    public void onNotification(Context context, String title, String alert, String extras) {
        if (!TextUtils.isEmpty(extras)) {
            try {
                JSONObject jsonObject = NBSJSONObjectInstrumentation.init(extras);
                // optInt returns 0 when the key is missing; for example, extras {"a":1} gives type
                // 0 and falls through to showNotification.
                int type = jsonObject.optInt(CUSTOM_MSG_TYPE_KEY);
                if (type == TYPE_CUSTOM) {
                    dispatchCustomMessage(context, title, alert, jsonObject.optString(CUSTOM_MSG_KEY));
                } else if (type == TYPE_SILENT) {
                    // 透传
                } else {
                    showNotification(context, title, alert);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Extras that are not valid JSON still produce a visible notification through the
                // fallback.
                showNotification(context, title, alert);
            }
        } else {
            showNotification(context, title, alert);
        }
    }

    @Override
    public void onBadgeCount(Context context, int count) {

    }

    @Override
    public void onMessage(Context context, String message) {
        if (handler != null) {
            // Raw messages are not parsed here; the listener receives the string as delivered.
            handler.onMessage(context, message);
        }
    }

    private void showNotification(Context context, String title, String message) {

        // Looks up the running task for the app's own package to decide whether to resume it or
        // launch fresh.
        ActivityManager.RunningTaskInfo taskInfo = TaskUtil.getRunningTaskInfo(context, AppConfig.packageName);
        Intent extraIntent = new Intent();

        // This branch brings the existing task forward when its base activity matches
        // PushSettings.token, targeting its current top activity so the user returns to where they
        // were.
        if (taskInfo != null && taskInfo.topActivity != null &&
                taskInfo.baseActivity.getClassName().equals(PushSettings.token)) {
            extraIntent.setAction("android.intent.action.MAIN");
            extraIntent.addCategory("android.intent.category.LAUNCHER");
            extraIntent.setPackage(AppConfig.packageName);
            extraIntent.setComponent(taskInfo.topActivity);
            // The flag bits stay as they are; changing them alters how the existing task is
            // brought to front.
            extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // With neither title nor message, it only resumes the task; otherwise it resumes the
            // task first and then opens PushNotificationActivity above it with the text.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
                context.startActivity(extraIntent);
            } else {
                Intent pushIntent = new Intent(context, PushNotificationActivity.class);
                pushIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                pushIntent.putExtra("title", title);
                pushIntent.putExtra("message", message);
                startActivities(context, new Intent[]{extraIntent, pushIntent});
            }
        } else {
            // No component is set here, so the launcher entry of the package is resolved. NEW_TASK
            // is required because the context may not be an Activity. The isFromPush, title and
            // message extras carry the push text to that entry.
            extraIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            extraIntent.setAction("android.intent.action.MAIN");
            extraIntent.addCategory("android.intent.category.LAUNCHER");
            extraIntent.setPackage(AppConfig.packageName);
            extraIntent.putExtra("isFromPush", true);
            extraIntent.putExtra("title", title);
            extraIntent.putExtra("message", message);
            context.startActivity(extraIntent);
        }

    }

    private void dispatchCustomMessage(Context context, String title, String alert, String extras) {
        if (handler != null) {
            handler.onNotification(context, title, alert, extras);
        }
    }

    /**
     * Each intent is started in array order with its own startActivity call, so later ones land
     * above earlier ones; a null array starts nothing.
     */
    public void startActivities(Context context, Intent[] intents) {
        if (intents != null) {
            for (Intent intent : intents) {
                context.startActivity(intent);
            }
        }
    }

    public void uploadToken(Context context) {
        String token = PushPreferences.getString(context, PushPreferences.TOKEN_KEY);
        registerClient(context, token);
    }

    public void registerClient(final Context context, String token) {
        // An empty token makes no server call and leaves the saved add state unchanged.
        if (!TextUtils.isEmpty(token)) {
            CloudActionTask task = new CloudActionTask();
            task.setTaskListener(new TaskListenerAdapter() {
                @Override
                public void onPostExecute(Object result) {
                    int state = (int) result;
                    // The raw result is saved as is; isClientAdded treats only 1 as added.
                    PushPreferences.saveInt(context, PushPreferences.ADD_CLIENT_STATE_KEY, state);
                }
            });
            String fid = AccountManager.getInstance().getCurrentAccount().getFid();
            // The URL combines the account's uid, puid and fid, the app version code as a string,
            // and the token, and is executed as a one-element array.
            task.execute(new String[]{ApiUrls.getAddClientUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                    AccountManager.getInstance().getCurrentAccount().getPuid(), fid, AppVersion.versionCode + "", token)});
        }
    }

    public void unregisterClient(final Context context, final TaskListener callback) {
        CloudActionTask task = new CloudActionTask();
        task.setTaskListener(new TaskListenerAdapter() {
            @Override
            public void onPostExecute(Object result) {
                int state = (int) result;
                // The cancel state is saved before the callback runs, so the callback already sees
                // the updated isClientCancelled.
                PushPreferences.saveInt(context, PushPreferences.CANCEL_CLIENT_STATE_KEY, state);
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        });
        // Unlike registerClient, there is no empty-token check here, so the stored value, even "",
        // is sent.
        String token = PushPreferences.getString(context, PushPreferences.TOKEN_KEY);
        String fid = AccountManager.getInstance().getCurrentAccount().getFid();
        task.execute(new String[]{ApiUrls.getCancelClientUrl(AccountManager.getInstance().getCurrentAccount().getUid(),
                AccountManager.getInstance().getCurrentAccount().getPuid(), fid, AppVersion.versionCode + "", token)});
    }

    public boolean isClientAdded(Context context) {
        // Only an exact 1 counts, so the default 0 and any other stored result read as not added.
        return PushPreferences.getInt(context, PushPreferences.ADD_CLIENT_STATE_KEY) == 1;
    }

    public boolean isClientCancelled(Context context) {
        return PushPreferences.getInt(context, PushPreferences.CANCEL_CLIENT_STATE_KEY) == 1;
    }

}
