/*
 * Turns broadcasts that describe a posted notification into callback calls. onReceive reads the
 * sender package name and notification ID from the extras and, for the two known packages, calls
 * the matching method of the listener given at construction. Any other package, or a known package
 * with a different ID, is dropped without a call.
 */
package com.selnevio.recordereditor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class NotificationReceiver extends BroadcastReceiver {
    private NotificationCallback listener;

    public static final String WECHAT_PACKAGE = "com.tencent.mm";// 微信的包名
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";


    public NotificationReceiver(NotificationCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String packageName = bundle.getString("packageName"); // 接收该通知的推送包名
        int notificationID = bundle.getInt("id"); // 接收推送的ID

        // Each package is forwarded for one fixed ID only: 40 for WECHAT_PACKAGE and 235 for
        // QQ_PACKAGE. For example, ID 41 from WECHAT_PACKAGE triggers nothing.
        switch (packageName) {
            case WECHAT_PACKAGE:
                // 根据ID或PackageName对获取的消息做具体分类
                if (notificationID == 40) {// 微信接收消息
                    listener.onWechatNotice();
                }
                break;
            case QQ_PACKAGE:
                if (notificationID == 235) {
                    listener.onQqNotice();
                }
                break;
        }
    }


    public interface NotificationCallback {
        void onWechatNotice(); //微信通知

        void onQqNotice();//QQ 通知
    }
}
