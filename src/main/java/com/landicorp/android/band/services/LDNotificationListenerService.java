/*
 * Accessibility service that forwards notification-state events from a fixed package list, using
 * the same broadcast as LDNotificationCenterMonitorService. onServiceConnected subscribes to every
 * event type and narrows delivery to eleven packages. onAccessibilityEvent then walks each text
 * item of a notification event. For a matching package it sends a NotificationMessage whose title
 * and content are both that text. onInterrupt shows a toast.
 */
package com.landicorp.android.band.services;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.landicorp.android.band.services.bean.NotificationMessage;

/**
 * Description:通知信息提醒
 *
 */
@SuppressLint("NewApi")
public class LDNotificationListenerService extends AccessibilityService {
	private static final String QQ = "com.tencent.mobileqq";
	private static final String WX = "com.tencent.mm";
	private static final String WB = "com.sina.weibo";
	private static final String MMS = "com.android.mms";
	private static final String CALL = "com.android.incallui";
	private static final String PHONE = "com.android.phone";
	private static final String LSPHONE = "com.android.dialer";
	private static final String QQLITE = "com.tencent.qqlite";
	private static final String QQINT = "com.tencent.mobileqqi";
	private static final String TIM = "com.tencent.tim";
	private static final String QQEIM = "com.tencent.eim";
	private static final String QQHD = "com.tencent.minihd.qq";
	private static final String WB4G = "com.sina.weibog3";
	private static final String WBI = "com.weico.international";
	private static final String WBLITE = "com.sina.weibolite";

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("LDNotificationervice","CREATE");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("LDNotificationervice", "START");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onServiceConnected() {
		// The info is applied once with all event types, then again after packageNames is set. The
		// final configuration limits events to the eleven listed packages.
		AccessibilityServiceInfo info = getServiceInfo();
		info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
		info.notificationTimeout = 100;
		setServiceInfo(info);
		// MMS, CALL, PHONE and LSPHONE are not in this list, so events from those packages do not
		// reach onAccessibilityEvent even though it checks for them.
		info.packageNames = new String[] {
				QQ,WX,WB,QQLITE,QQHD,QQINT,QQEIM,TIM,WB4G,WBI,WBLITE
		};

		setServiceInfo(info);
		super.onServiceConnected();
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event == null) {
			return;
		}
		if (event.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED) {
			// One event can carry several text items, and each non-empty one is sent as its own
			// broadcast.
			for (CharSequence str : event.getText()){
				String notificationText = str.toString();
				if (!TextUtils.isEmpty(notificationText)){
					if (
							event.getPackageName().toString().equalsIgnoreCase(QQ)
								||event.getPackageName().toString().equalsIgnoreCase(WX)
								||event.getPackageName().toString().equalsIgnoreCase(WB)
								||event.getPackageName().toString().equalsIgnoreCase(MMS)
								||event.getPackageName().toString().equalsIgnoreCase(CALL)
								||event.getPackageName().toString().equalsIgnoreCase(PHONE)
								||event.getPackageName().toString().equalsIgnoreCase(LSPHONE)
								||event.getPackageName().toString().equalsIgnoreCase(QQLITE)
								||event.getPackageName().toString().equalsIgnoreCase(QQINT)
								||event.getPackageName().toString().equalsIgnoreCase(TIM)
								||event.getPackageName().toString().equalsIgnoreCase(QQEIM)
								||event.getPackageName().toString().equalsIgnoreCase(QQHD)
								||event.getPackageName().toString().equalsIgnoreCase(WB4G)
								||event.getPackageName().toString().equalsIgnoreCase(WBI)
								||event.getPackageName().toString().equalsIgnoreCase(WBLITE)
									)
					{
						Log.e("LDNotificationervice",notificationText);
						// Both checks return from the whole method, so a matching item also stops
						// the remaining text items of the same event. The placeholder check needs
						// an exact string and an exact, case-sensitive match on the WB package
						// name.
						if(notificationText.equals("加载中....")&&event.getPackageName().toString().equals(WB))
							return;
						if (notificationText.contains("触摸即可了解详情或停止应用")){
							return;
						}
						Intent intent = new Intent();
						intent.setAction(LDNotificationCenterMonitorService.LD_NOTIFICATION_BROADCAST);
						intent.setPackage(getPackageName());
						NotificationMessage m = new NotificationMessage();
						// Appending an empty string turns the CharSequence package name into a
						// String.
						m.setPkgName(event.getPackageName() + "");
						m.setContent(notificationText);
						// Accessibility text has no separate title, so the same text fills both
						// fields.
						m.setTitle(notificationText);
						intent.putExtra(LDNotificationCenterMonitorService.LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION, m);
						sendBroadcast(intent);
					}
				}

			}
		}
	}

	@Override
	public void onInterrupt() {
		Toast.makeText(this, "消息提醒功能已关闭", Toast.LENGTH_SHORT).show();
	}
}
