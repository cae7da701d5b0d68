/*
 * Notification listener that forwards posted notifications from a fixed set of packages as in-app
 * broadcasts. Each posted notification first starts LDDeviceOperatorServices. If the package then
 * matches one of the fifteen constants, ignoring case, the package, title and text are copied into
 * a NotificationMessage and sent with action LD_NOTIFICATION_BROADCAST, limited to this app's
 * package. Notifications with no text, or whose text contains a fixed phrase, are not sent. The
 * removal callbacks return without sending anything.
 */
package com.landicorp.android.band.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.landicorp.android.band.services.bean.NotificationMessage;

import java.util.List;

public final class LDNotificationCenterMonitorService extends NotificationListenerService{


	/**
	 * Action of the forwarding broadcast. LDNotificationListenerService sends the same action, so
	 * receivers handle both sources the same way.
	 */
	public static final String LD_NOTIFICATION_BROADCAST = "com.landicorp.ios.LD_NOTIFICATION_BROADCAST";
	/**
	 * Extra key under which the NotificationMessage travels. putExtra only accepts it if
	 * NotificationMessage is Parcelable or Serializable.
	 */
	public static final String LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION = "LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION";
	/**
	 * LDNotificationMessageReceiver routes intents with this action to its removal callback and
	 * every other action to the incoming one.
	 */
	public static final String LD_NOTIFICATION_REMOVE_BROADCAST = "com.landicorp.ios.LD_REMOVE_NOTIFICATION_BROADCAST";
	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Package names checked against the source of each notification. Every comparison ignores
	 * case.
	 */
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

		Log.e(TAG, "onCreate");

		// Started as soon as the listener is created. Calling startService on a service that is
		// already running only delivers another onStartCommand.
		this.startService(new Intent(this,LDDeviceOperatorServices.class));

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Asks ActivityManager for at most 40 running services and compares each component's fully
	 * qualified class name with serviceName by exact equality. A simple name such as
	 * LDDeviceOperatorServices therefore never matches. An empty list returns false.
	 */
	public boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM
				.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		// Runs before the null check, so every callback, even one that is then ignored, starts
		// LDDeviceOperatorServices again if it has stopped.
		this.startService(new Intent(this,
				LDDeviceOperatorServices.class));
		if (sbn == null) {
			return;
		}


		if (sbn.getPackageName().equalsIgnoreCase(QQ) ||
				sbn.getPackageName().equalsIgnoreCase(WX) ||
				sbn.getPackageName().equalsIgnoreCase(WB)
				||sbn.getPackageName().equalsIgnoreCase(MMS)
				||sbn.getPackageName().equalsIgnoreCase(CALL)
				||sbn.getPackageName().equalsIgnoreCase(PHONE)
				||sbn.getPackageName().equalsIgnoreCase(LSPHONE)
				||sbn.getPackageName().equalsIgnoreCase(QQLITE)
				||sbn.getPackageName().equalsIgnoreCase(QQINT)
				||sbn.getPackageName().equalsIgnoreCase(TIM)
				||sbn.getPackageName().equalsIgnoreCase(QQEIM)
				||sbn.getPackageName().equalsIgnoreCase(QQHD)
				||sbn.getPackageName().equalsIgnoreCase(WB4G)
				||sbn.getPackageName().equalsIgnoreCase(WBI)
				||sbn.getPackageName().equalsIgnoreCase(WBLITE)
				) {
			Intent intent = new Intent();
			intent.setAction(LD_NOTIFICATION_BROADCAST);
			// Setting the package limits delivery to receivers inside this app.
			intent.setPackage(getPackageName());
			NotificationMessage m = new NotificationMessage();
			m.setPkgName(sbn.getPackageName());
			// Title and text are read as Strings from the notification extras, and either may be
			// null.
			String title = sbn.getNotification().extras.getString("android.title");
			String text = sbn.getNotification().extras.getString("android.text");

			// Null text, or text containing the fixed phrase, drops the notification. The title
			// may still be null when the message is sent.
			if (text!=null&&!text.contains("触摸即可了解详情或停止应用"))
			{
				m.setContent(text);
                m.setTitle(title);
				intent.putExtra(LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION, m);
				sendBroadcast(intent);
			}
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {

		if (sbn == null) {
			return;
		}
		if (!sbn.getPackageName().equalsIgnoreCase(QQ) &&
				!sbn.getPackageName().equalsIgnoreCase(WX) &&
				!sbn.getPackageName().equalsIgnoreCase(WB)
				&&!sbn.getPackageName().equalsIgnoreCase(MMS)
				&&!sbn.getPackageName().equalsIgnoreCase(CALL)
				&&!sbn.getPackageName().equalsIgnoreCase(PHONE)) {
			sbn.getPackageName().equalsIgnoreCase(LSPHONE);
		}

	}

	/**
	 * This overload checks the same package list as the one-argument overload, including the
	 * lite, international, HD and alternate variants.
	 */
	@Override
	public void onNotificationPosted(StatusBarNotification sbn,
									 RankingMap rankingMap) {
		this.startService(new Intent(this,
				LDDeviceOperatorServices.class));

		if (sbn == null) {
			return;
		}


		if (sbn.getPackageName().equalsIgnoreCase(QQ) ||
				sbn.getPackageName().equalsIgnoreCase(WX) ||
				sbn.getPackageName().equalsIgnoreCase(WB)
				||sbn.getPackageName().equalsIgnoreCase(MMS)
				||sbn.getPackageName().equalsIgnoreCase(CALL)
				||sbn.getPackageName().equalsIgnoreCase(PHONE)
				||sbn.getPackageName().equalsIgnoreCase(LSPHONE)
				||sbn.getPackageName().equalsIgnoreCase(QQLITE)
				||sbn.getPackageName().equalsIgnoreCase(QQINT)
				||sbn.getPackageName().equalsIgnoreCase(TIM)
				||sbn.getPackageName().equalsIgnoreCase(QQEIM)
				||sbn.getPackageName().equalsIgnoreCase(QQHD)
				||sbn.getPackageName().equalsIgnoreCase(WB4G)
				||sbn.getPackageName().equalsIgnoreCase(WBI)
				||sbn.getPackageName().equalsIgnoreCase(WBLITE)) {
			Intent intent = new Intent();
			intent.setAction(LD_NOTIFICATION_BROADCAST);
			intent.setPackage(getPackageName());
			NotificationMessage m = new NotificationMessage();
			m.setPkgName(sbn.getPackageName());
			String title = sbn.getNotification().extras.getString("android.title");
			String text = sbn.getNotification().extras.getString("android.text");

			// Unlike the one-argument overload, content and title are set before the filter. The
			// message is still broadcast only if the text passes the same check.
			m.setContent(text);
			m.setTitle(title);
			if (text!=null&&!text.contains("触摸即可了解详情或停止应用"))
			{
				Log.e("notification","title:" + title + "text:"+text);
			intent.putExtra(LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION, m);
			sendBroadcast(intent);
		}
		}

	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn,
									  RankingMap rankingMap) {
		if (sbn == null) {
			return;
		}
		if (!sbn.getPackageName().equalsIgnoreCase(QQ) &&
				!sbn.getPackageName().equalsIgnoreCase(WX) &&
				!sbn.getPackageName().equalsIgnoreCase(WB)
				&&!sbn.getPackageName().equalsIgnoreCase(MMS)
				&&!sbn.getPackageName().equalsIgnoreCase(CALL)
				&&!sbn.getPackageName().equalsIgnoreCase(PHONE)) {
			sbn.getPackageName().equalsIgnoreCase(LSPHONE);
		}

	}
}
