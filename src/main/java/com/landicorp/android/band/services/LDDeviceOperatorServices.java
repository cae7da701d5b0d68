/*
 * Runs as a bound Android service that lets client apps drive a Bluetooth band through a
 * Messenger: LDDeviceOperatorHandler dispatches each request Message by its what code to a method
 * that calls LDBandControllerRemote and replies to msg.replyTo with a result code. A band address
 * stored by LDReconnectConfig, disconnect broadcasts and adapter state changes schedule delayed
 * reconnect messages (what 112), and each link state change is rebroadcast. Incoming calls, SMS
 * and app notifications become short GBK payloads posted to the same handler as messages 113 to
 * 115, so all band traffic runs in order on one thread. Flags such as isConnecting, reConnectFlag
 * and isDownloading gate these paths.
 */
package com.landicorp.android.band.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.landicorp.android.band.LDBLEStateReceiver;
import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDCardScriptFile;
import com.landicorp.android.band.bean.LDConsumeRecord;
import com.landicorp.android.band.bean.LDDeviceInfo;
import com.landicorp.android.band.bean.LDDisplayOptionSwitch;
import com.landicorp.android.band.bean.LDHeartRateRecord;
import com.landicorp.android.band.bean.LDLongSitReminder;
import com.landicorp.android.band.bean.LDPersonalInfo;
import com.landicorp.android.band.bean.LDReminderSwitch;
import com.landicorp.android.band.bean.LDRunningRecord;
import com.landicorp.android.band.bean.LDSimpleSportData;
import com.landicorp.android.band.bean.LDSleepDayEnum;
import com.landicorp.android.band.bean.LDSleepRecord;
import com.landicorp.android.band.bean.LDSportDayEnum;
import com.landicorp.android.band.bean.LDSportRecord;
import com.landicorp.android.band.bean.LDStepSize;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.android.band.interfaces.LDUpdateFirmwareListener;
import com.landicorp.android.band.openmobileapi.service.SmartcardService;
import com.landicorp.android.band.services.bean.LDDeviceBLEResultState;
import com.landicorp.android.band.services.bean.NotificationMessage;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.HeathDataType;
import com.landicorp.lklB3.ICCardSlot;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙手环服务
 */
public class LDDeviceOperatorServices extends Service {

	/**
	 * Receives the custom link broadcast registered in registBleListeners; its listener turns a
	 * band disconnect into a state broadcast and a reconnect request 2000 ms later.
	 */
	private LDBLEStateReceiver mLDBLEStateReceiver;
	private LDBLEStateReceiver.LDBLEStateListener mLDBLEStateListener;

	/**
	 * Wraps mLDDeviceOperatorHandler; its binder is what onBind hands to clients, so every client
	 * request ends up in handleMessage.
	 */
	private Messenger mLDDeviceOperatorMessenger;
	/**
	 * Single queue for client requests, internal reminder messages and the pending reconnect (what
	 * 112); requestMessage and requestReconnect both post here, so these operations run one after
	 * another and never overlap.
	 */
	private LDDeviceOperatorHandler mLDDeviceOperatorHandler;
	private LDBandControllerRemote mLKLBandControllerRemote;
	/**
	 * Persists the last successfully connected band address: onCreate reads it to reconnect after
	 * a restart, each successful connect writes it, and doDisconnectDevice removes it.
	 */
	private LDReconnectConfig mLDReconnectConfig;
	private LDBlueToothStateReceiver blueToothStateReceiver;
	LDPhoneReminder reminder;
	private PhoneStateReceiver mPhoneStateReceiver;
	private LDSMSReceiver mSmsReceiver;
	private BroadcastReceiver mPackageChangedReceiver;

	/**
	 * Last known band link state. doNoticeBLEState broadcasts it, onTurnOn reconnects only from
	 * its failed or disconnected values, and doConnectDevice drops an existing link first when it
	 * holds a success value and the target address changes.
	 */
	private LDDeviceBLEResultState mLDDevcieBLEResultSatate;

	/**
	 * Address used for reconnects; while it is null requestReconnect schedules nothing.
	 */
	private String mBluetoothAddress;

	/**
	 * When false, doReconnect returns early, which ends the retry loop; message 999 sets it, and
	 * both callbacks of a client-started connect set it back to true.
	 */
	private boolean reConnectFlag = true;
	/**
	 * Cached phone adapter state, kept current by MyBlueToothStateChanagedListener; doReconnect
	 * reads this cache, while doConnectDevice refreshes it from the adapter first.
	 */
	private boolean isBleStateOn = false;

	private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
	private final static String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
	private static final String TAG = "LDDeviceOperatorService";

	/**
	 * Time in milliseconds of the last notification forwarded to the band, shared by all
	 * notification types for isMsgThrottled.
	 */
	private long lastMsgTime = 0;

	/**
	 * True while a firmware update runs; sendCallRemind, sendCallRemoved, sendSmsReceived and
	 * sendSocialRemind drop their reminders during that time.
	 */
	private boolean isDownloading = false;

	/**
	 * Set through message 888. When false, doExecApdu retries an empty APDU result after a
	 * synchronous reconnect, and a disconnect broadcast that arrives while an APDU runs is ignored
	 * so that only one reconnect path acts.
	 */
	private boolean btEventCBflag = true;
	/**
	 * Prevents a second asynchronous connect while one is in flight; it is set before connectBand
	 * and cleared by the connect callbacks, by onDisconnect and by a failed APDU reconnect.
	 */
	private boolean isConnecting = false;
	private LDNotificationMessageReceiver mLDNotificationCenterReceiver;
	private LDNotificationMessageReceiver.LDNotificationMessageListener mLDNotificationMessageListener;

	public static boolean isAutoEnable = true; // 修改蓝牙波特率开关
	/**
	 * True from the start of doExecApdu until its reply is sent; read by the disconnect listener.
	 */
	private boolean isApduExecing=false;

	/**
	 * 用来启动SmartcardService的Intent
	 */
	private Intent mLDSmartCarServiceIntent;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null if the messenger has not been built yet, since there is then nothing to
		// bind to.
		return null == mLDDeviceOperatorMessenger ? null : mLDDeviceOperatorMessenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e(TAG, "onCreate dev ver is 1.0.1");

		// init must run first, because requestReconnect below posts to the handler created there.
		init();

		// Example: if a band was connected before the service was killed, its address is read back
		// here and a reconnect message fires 1000 ms later; with no stored address nothing is
		// scheduled.
		mLDReconnectConfig = LDReconnectConfig.createInstance(getApplicationContext());
		String deviceAddress = mLDReconnectConfig.readBLEDeviceAddress();
		if (null != deviceAddress) {
			this.mBluetoothAddress = deviceAddress;
			requestReconnect(1000);
		}
	}

	private void init() {
		// The handler holds the service only through a WeakReference, so queued messages do not
		// keep a destroyed service reachable.
		mLDDeviceOperatorHandler = new LDDeviceOperatorHandler(new WeakReference<LDDeviceOperatorServices>(this));
		mLDDeviceOperatorMessenger = new Messenger(mLDDeviceOperatorHandler);
		initBlueTooth();
		initController();
		initRemind();
		initSmartCard();
	}

	private void initSmartCard() {
		// Started rather than bound, so it runs on its own; onDestroy stops it with this same
		// Intent.
		mLDSmartCarServiceIntent = new Intent(LDDeviceOperatorServices.this, SmartcardService.class);
		startService(mLDSmartCarServiceIntent);
	}

	private void initBlueTooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth returns a null adapter, which counts as off.
		isBleStateOn = ((null != mBluetoothAdapter) && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON));
		// The link always starts as disconnected; only connect callbacks, the disconnect listener,
		// doDisconnectDevice and doExecApdu change it afterwards.
		mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_DISCONNECT;
		registBleListeners();
	}

	private void registBleListeners() {
		mLDBLEStateListener = new LDBLEStateReceiver.LDBLEStateListener() {

			@Override
			public void onDisconnect() {
				// During an APDU with btEventCBflag false, doExecApdu performs its own synchronous
				// reconnect, so this asynchronous path is skipped and the state is left untouched.
				if (!btEventCBflag && isApduExecing) {
					Log.e(TAG, "disconnect not autoReconnect when isApduExecing:" + isApduExecing);
					return;
				}

				// Marks the drop as a reconnect-phase disconnect and clears isConnecting, so the
				// scheduled doReconnect is not blocked by a stale in-flight flag.
				mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_DISCONNECT;
				isConnecting = false;
				doNoticeBLEState();
				requestReconnect(2000);
			}
		};

		mLDBLEStateReceiver = new LDBLEStateReceiver();
		mLDBLEStateReceiver.setLDBLEStateListener(mLDBLEStateListener);
		// Registered on the application context, so onDestroy must unregister it from that same
		// context.
		getApplicationContext().registerReceiver(mLDBLEStateReceiver, new IntentFilter("com.landicorp.bleBroadcast"));

		// 监听手机蓝牙开关
		blueToothStateReceiver = new LDBlueToothStateReceiver();
		// Tracks the phone's own Bluetooth switch, which is separate from the band link above.
		blueToothStateReceiver
				.setOnBlueToothStateChangeListener(new MyBlueToothStateChanagedListener());
		getApplicationContext().registerReceiver(blueToothStateReceiver,
				new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED"));

	}

	/**
	 * Keeps isBleStateOn in step with the phone adapter and restarts reconnection when the adapter
	 * comes back on.
	 */
	private class MyBlueToothStateChanagedListener implements
			LDBlueToothStateReceiver.OnBlueToothStateChangeListener {

		@Override
		public void onTurnOn() {
			// 手机蓝牙开
			isBleStateOn = true;

			// Reconnects only from the six failed or disconnected states; a success state leaves
			// the link alone, so turning Bluetooth on while connected does nothing. Example: after
			// a timeout the state is CONNECT_TIME_OUT, so a reconnect is posted 500 ms later and
			// replaces any pending one.
			if (mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_FAILED
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_DISCONNECT
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_TIME_OUT
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_DISCONNECT
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_TIME_OUT) {
				requestReconnect(500);
			}

		}

		/**
		 * Turning Bluetooth off schedules nothing; a reconnect already pending still runs, and
		 * doReconnect then reports a failed reconnect without rescheduling, so retries resume only
		 * through onTurnOn.
		 */
		@Override
		public void onTurnOff() {
			// 手机蓝牙关
			isBleStateOn = false;

		}

		@Override
		public void onStateOn() {
			isBleStateOn = true;

		}

		@Override
		public void onStateOff() {
			isBleStateOn = false;

		}

	}

	/**
	 * Reads the adapter afresh instead of trusting the cached flag, and stores the result so later
	 * reads of the cache agree.
	 */
	public boolean isBleStateOn() {
		// 返回手机蓝牙状态
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		isBleStateOn = ((null != mBluetoothAdapter) && (mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON));
		return isBleStateOn;
	}

	private void initController() {
		mLKLBandControllerRemote = new LDBandControllerRemote(getApplicationContext());
	}

	private void initRemind() {
		// Call-state listening is registered here once and again on every phone broadcast below.
		reminder = new LDPhoneReminder(LDDeviceOperatorServices.this);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(reminder, PhoneStateListener.LISTEN_CALL_STATE);
		PhoneStateReceiver phoneStateReceiver = new PhoneStateReceiver();
		// Each PHONE_STATE or NEW_OUTGOING_CALL broadcast re-registers the same listener with
		// TelephonyManager.
		phoneStateReceiver.setOnPhoneStateListener(new PhoneStateReceiver.PhoneListener() {

			@Override
			public void onPhoneReceiver() {
				((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(reminder, PhoneStateListener.LISTEN_CALL_STATE);
			}
		});

		IntentFilter phoneFilter = new IntentFilter();
		phoneFilter.addAction("android.intent.action.PHONE_STATE");
		phoneFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
		getApplicationContext().registerReceiver(phoneStateReceiver, phoneFilter);
		mPhoneStateReceiver = phoneStateReceiver;

		LDSMSReceiver smsReceiver = new LDSMSReceiver();
		// Forwards every received SMS to sendSmsReceived, which queues it for the band.
		smsReceiver.setOnSmsReceiveListener(new LDSMSReceiver.OnSmsReceiveListener() {

			@Override
			public void onReceive(String phone, String msg) {
				sendSmsReceived(phone, msg);
			}
		});

		IntentFilter smsFilter = new IntentFilter();
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		getApplicationContext().registerReceiver(smsReceiver, smsFilter);
		mSmsReceiver = smsReceiver;

		/*************** start 发送社交信息接受广播设置 ***************/
		// 通知类
		mLDNotificationMessageListener = new LDNotificationMessageReceiver.LDNotificationMessageListener() {

			// Package names grouped below into three reminder types; the messaging, dialer and
			// in-call packages are matched but produce no reminder.
			private static final String QQ = "com.tencent.mobileqq";
			private static final String QQHD = "com.tencent.minihd.qq";
			private static final String QQLITE = "com.tencent.qqlite";
			private static final String QQINT = "com.tencent.mobileqqi";
			private static final String TIM = "com.tencent.tim";
			private static final String QQEIM = "com.tencent.eim";
			private static final String WX = "com.tencent.mm";
			private static final String WB = "com.sina.weibo";
			private static final String WBI = "com.weico.international";
			private static final String WB4G = "com.sina.weibog3";
			private static final String WBLITE = "com.sina.weibolite";
			private static final String MMS = "com.android.mms";
			private static final String PHONE = "com.android.phone";
			private static final String LSPHONE = "com.android.dialer";
			private static final String CALL = "com.android.incallui";

			@Override
			public void notificationMessageIncoming(Context context, Intent intent) {

				// The notification travels as a Serializable extra; a broadcast without it is
				// ignored.
				NotificationMessage notification = (NotificationMessage) intent
						.getSerializableExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION");

				if (null == notification) {

					return;
				}

				String pkgname = notification.getPkgName();
				String title = notification.getTitle();
				String content = notification.getContent();

				// Maps the source package to a type byte: the first six packages give 0, the next
				// one gives 1 and the four after that give 2, while any other package is ignored.
				// One throttle covers all three types, so a type 1 message arriving 300 ms after a
				// type 0 one is dropped.
				if (pkgname.equalsIgnoreCase(QQ) || pkgname.equalsIgnoreCase(QQHD) || pkgname.equalsIgnoreCase(QQLITE)
						|| pkgname.equalsIgnoreCase(QQINT) || pkgname.equalsIgnoreCase(TIM) || pkgname.equalsIgnoreCase(QQEIM)) {
					if (!isMsgThrottled()) {
						sendSocialRemind(0, title, content);
					}
				} else if (pkgname.equalsIgnoreCase(WX)) {
					if (!isMsgThrottled()) {
						sendSocialRemind(1, title, content);
					}
				} else if (pkgname.equalsIgnoreCase(WB) || pkgname.equalsIgnoreCase(WBI) || pkgname.equalsIgnoreCase(WB4G)
						|| pkgname.equalsIgnoreCase(WBLITE)) {
					if (!isMsgThrottled()) {
						sendSocialRemind(2, title, content);
					}
				} else if (pkgname.equalsIgnoreCase(MMS) || pkgname.equalsIgnoreCase(PHONE) || pkgname.equalsIgnoreCase(LSPHONE)) {
				} else if (pkgname.equalsIgnoreCase(CALL)) {
				}

			}

			// Removal broadcasts are read the same way but send nothing to the band.
			@Override
			public void notificationMessageRemove(Context context, Intent intent) {
				NotificationMessage notification = (NotificationMessage) intent
						.getSerializableExtra("LD_NOTIFICATION_BROADCAST_STATUS_BAR_NOTIFICATION");
				if (null == notification) {
					return;
				}
			}
		};
		// The listener service component is switched off and on once now, and again on each
		// package change broadcast.
		toggleNotificationListenerService();
		mPackageChangedReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				toggleNotificationListenerService();
			}
		};
		IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_CHANGED");
		// PACKAGE_CHANGED broadcasts carry a package: data URI, so the filter matches them only
		// with this scheme added.
		packageFilter.addDataScheme("package");
		getApplicationContext().registerReceiver(mPackageChangedReceiver, packageFilter);
		// One receiver instance is registered for both the post and the remove action; the single
		// unregister in onDestroy removes both filters.
		mLDNotificationCenterReceiver = new LDNotificationMessageReceiver(mLDNotificationMessageListener);
		getApplicationContext().registerReceiver(mLDNotificationCenterReceiver,
				new IntentFilter("com.landicorp.ios.LD_NOTIFICATION_BROADCAST"));
		getApplicationContext().registerReceiver(mLDNotificationCenterReceiver,
				new IntentFilter("com.landicorp.ios.LD_REMOVE_NOTIFICATION_BROADCAST"));
		/*************** end 发送社交信息接受广播设置 ***************/

	}

	/***************************************
	 * 检查通知栏权限
	 ***********************************************************************/

	private void checkNotificationPermission() {
		// Opens the system settings screen only when this package is not already an enabled
		// notification listener.
		boolean flag = isNotificationEnabled();
		if (!flag) {
			openNotificationAccess();
		}
	}

	/**
	 * 判断是否开启通知栏获取的权限
	 */
	private boolean isNotificationEnabled() {
		// The secure setting holds colon-separated flattened component names; any entry whose
		// package equals ours counts as enabled, whatever its class. An empty or missing setting
		// means disabled.
		String pkgName = getPackageName();
		final String flat = Settings.Secure.getString(getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
		if (!TextUtils.isEmpty(flat)) {
			final String[] names = flat.split(":");
			for (int i = 0; i < names.length; i++) {
				// Entries that cannot be parsed give null and are skipped.
				final ComponentName cn = ComponentName.unflattenFromString(names[i]);
				if (cn != null) {
					if (TextUtils.equals(pkgName, cn.getPackageName())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 打开设置界面，让用户设置
	 */
	private void openNotificationAccess() {
		Intent i = new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS);
		// A service has no task of its own, so starting an activity from it needs this flag.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	/********************************** 检查通知栏权限end ***********************************************************************/

	public void sendCallRemind(String name) {
		// Builds the call reminder payload [0x00, name length, GBK name bytes] and queues it as
		// internal message 113 for doInnerCallRemind. Example: a name of two Chinese characters
		// encodes to 4 GBK bytes, so the payload is 6 bytes: 0x00, 0x04, then the 4 name bytes.
		if (isDownloading) {
			return;
		}
		// 呼叫，类型固定为0x00
		byte typecode = (byte) 0x00;

		// If GBK is not available the name stays empty and the payload is just [0x00, 0x00].
		byte[] senderName = new byte[0]; // 姓名
		try {
			senderName = name.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int senderLength = senderName.length; // 姓名长度
		int bodyLength = 2 + senderLength; // 指令体长度

		ByteBuffer buffer = ByteBuffer.allocate(bodyLength);
		buffer.put(typecode);
		// Only the low 8 bits of the length are written; the name itself is not capped here.
		buffer.put((byte) (senderLength & 0xff));
		buffer.put(senderName);
		byte[] cmd = buffer.array();

		// Message 113 carries no replyTo, and doInnerCallRemind sends no reply.
		Message msg = Message.obtain(null, 113);
		Bundle data = msg.getData();
		data.putByteArray("KEY_SET_CALL_REMIND_PARAM", cmd);
		msg.setData(data);
		requestMessage(msg, 0);
	}

	/**
	 * Queues a 2-byte payload [type, 0x00] under the same message and key as sendCallRemind, so
	 * doInnerCallRemind passes it to setCallRemind unchanged. Example: type 0x01 gives {0x01,
	 * 0x00}.
	 */
	public void sendCallRemoved(byte type) {
		if (isDownloading) {
			return;
		}
		// 进入电话状态提醒
		byte[] cmd = null;
		byte infotype = type;
		byte typetemp = (byte) 0x00;
		ByteBuffer buffer = ByteBuffer.allocate(2);
		buffer.put(infotype);
		buffer.put(typetemp);
		cmd = buffer.array();

		Message msg = Message.obtain(null, 113);
		Bundle data = msg.getData();
		data.putByteArray("KEY_SET_CALL_REMIND_PARAM", cmd);
		msg.setData(data);
		requestMessage(msg, 0);
	}

	@SuppressLint("NewApi")
	public void sendSmsReceived(String phone, String msg) {
		// Like the other reminder senders, does nothing during a firmware update.
		if (isDownloading) {
			return;
		}

		byte[] cmd = null;
		try {
			// Phone and text are joined with one space, and either part may be null. Example:
			// phone "123" and text "hello" give "123 hello", 9 GBK bytes, so the payload is 10
			// bytes starting with 0x09.
			String content = "";
			if (null != phone) {
				content = content + phone + " ";
			}
			if (null != msg) {
				content = content + msg;
			}

			byte[] data = content.getBytes("GBK");

			// Caps the text at 12 bytes: a 20-byte text is cut to its first 12 and the length byte
			// becomes 12, so the payload never exceeds 13 bytes.
			if (data.length > 12) {
				data = Arrays.copyOf(data, 12);
			}

			int dataLength = data.length;
			int cmdLength = 1 + dataLength;

			ByteBuffer buffer = ByteBuffer.allocate(cmdLength);
			buffer.put((byte) (dataLength & 0xff));
			buffer.put(data);
			cmd = buffer.array();

			// Queued as internal message 114 for doInnerSMSRemind; if GBK encoding throws, nothing
			// is queued.
			Message dataMsg = Message.obtain(null, 114);
			Bundle reqDataBundle = dataMsg.getData();
			reqDataBundle.putByteArray("KEY_SET_SMS_REMIND_PARAM", cmd);
			dataMsg.setData(reqDataBundle);
			requestMessage(dataMsg, 0);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	public void sendSocialRemind(int type, String msg, String content) {
		// Skipped entirely while a firmware download runs.
		if (isDownloading) {
			return;
		}

		// Only the title argument goes into the payload, followed by one space; with a null title
		// the data stays empty.
		byte[] data = new byte[0];
		try {
			String remindContent = "";
			if (null != msg) {
				remindContent = remindContent + msg + " ";
			}

			data = remindContent.getBytes("GBK");

			// Same 12-byte cap as SMS reminders.
			if (data.length > 12) {
				data = Arrays.copyOf(data, 12);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int dataLength = data.length;
		// Payload is [type, length, data]. Example: type 1 and title "Hi" give "Hi " (3 bytes), so
		// the payload is {0x01, 0x03, 'H', 'i', ' '}; a null title gives {type, 0x00}.
		int cmdLength = 2 + dataLength;

		ByteBuffer buffer = ByteBuffer.allocate(cmdLength);
		buffer.put((byte) (type & 0xff));
		buffer.put((byte) (dataLength & 0xff));
		buffer.put(data);
		byte[] cmd = buffer.array();

		// Queued as internal message 115 for doInnerSocialRemind, which sends no reply.
		Message dataMsg = Message.obtain(null, 115);
		Bundle reqDataBundle = dataMsg.getData();
		reqDataBundle.putByteArray("KEY_SET_SOCIAL_REMIND_PARAM", cmd);
		dataMsg.setData(reqDataBundle);
		requestMessage(dataMsg, 0);
	}

	/**
	 * Lets at most one notification through per 1000 ms window, measured from the last one
	 * allowed; dropped calls do not move the window. Example: calls at 5000, 5600 and 6000 ms
	 * return false, true and false, and lastMsgTime becomes 5000 and then 6000.
	 */
	private boolean isMsgThrottled() {
		long now = System.currentTimeMillis();
		if (now - lastMsgTime < 1000) {
			return true;
		}
		lastMsgTime = now;
		return false;
	}

	/**
	 * Posting rather than calling the band directly keeps reminders in order with client requests
	 * on the handler thread.
	 */
	private void requestMessage(Message msg, int delayMillis) {
		mLDDeviceOperatorHandler.sendMessageDelayed(msg, delayMillis);
	}

	private void doClearRunningRecords(Message msg) {
		// Same reply pattern as most handlers: call the controller, pack the result, and send it
		// to replyTo with a fixed what code (4216 here); a RemoteException is only printed.
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		boolean isSuccess = mLKLBandControllerRemote.clearRunningRecord();
		Bundle data = new Bundle();
		data.putBoolean("KEY_CLEAR_RUNNING_RECORDS", isSuccess);
		responseMsg.setData(data);
		responseMsg.what = 4216;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void doGetRunningRecords(Message msg) {
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		List<LDRunningRecord> ldRunningRecords = mLKLBandControllerRemote.getLocalRunningRecord();
		Bundle data = new Bundle();
		// putParcelableArrayList takes an ArrayList, so the list returned by the controller must
		// be one for this cast to hold.
		data.putParcelableArrayList("KEY_GET_RUNNING_RECORDS", (ArrayList<LDRunningRecord>) ldRunningRecords);
		responseMsg.setData(data);
		responseMsg.what = 4217;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replies with an empty Message (what 0), so the client learns only that the flag was applied.
	 */
	private void setBtEventCBFlag(Message msg) {
		btEventCBflag = msg.getData().getBoolean("bteventcbflag");
		try {
			msg.replyTo.send(Message.obtain());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setTouchbackLightTime(Message msg) {
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		Bundle data = msg.getData();
		// A missing key reads as 0, and that value is passed to the controller as the light time.
		Integer lightTime = data.getInt("KEY_TOUCHBACK_LIGHTTIME");

		mLKLBandControllerRemote.setTouchBackLightTime(lightTime);

		responseMsg.what = 4188;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getTouchbackLightTime(Message msg) {
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;

		int lightTime = mLKLBandControllerRemote.getTouchBackLightTime();

		responseMsg.what = 4189;

		Bundle data = new Bundle();
		data.putInt("KEY_TOUCHBACK_LIGHTTIME", lightTime);
		responseMsg.setData(data);
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setHandCtrlLightTime(Message msg) {
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		Bundle data = msg.getData();
		Integer lightTime = data.getInt("KEY_SET_HANDUPCTRL_LIGHTTIME");

		mLKLBandControllerRemote.setHandUpCtrlLightTime(lightTime);

		responseMsg.what = 4186;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getHandCtrlLightTime(Message msg) {
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;

		int lightTime = mLKLBandControllerRemote.getHandUpCtrlLightTime();

		responseMsg.what = 4187;

		Bundle data = new Bundle();
		data.putInt("KEY_GET_HANDUPCTRL_LIGHTTIME", lightTime);
		responseMsg.setData(data);
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getDisplayFlag(Message msg) {
		LDDisplayOptionSwitch displayOptionSwitch = mLKLBandControllerRemote.getDisplayOptionSwitch();

		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4184;

		Bundle data = new Bundle();
		// Bundle keys are matched exactly, trailing spaces included, so clients must use identical
		// strings.
		data.putParcelable("KEY_GET_DISPLAYFLAG   ", displayOptionSwitch);
		responseMsg.setData(data);
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Setting false halts doReconnect until a client-started connect finishes and restores the
	 * flag; replies with an empty Message.
	 */
	private void setReconnectFlag(Message msg) {
		reConnectFlag = msg.getData().getBoolean("reconnectFlag");
		try {
			msg.replyTo.send(Message.obtain());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setSysDormantTime(Message msg) {
		int[] arg = msg.getData().getIntArray("KEY_SET_SYSDORMANTTIME");
		// Only an array of exactly three ints is applied; anything else is ignored, but the 4183
		// reply is still sent.
		if (arg != null && arg.length == 3) {
			mLKLBandControllerRemote.setSysDormantTime(arg[0], arg[1], arg[2]);
		}

		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4183;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setDisplayFlag(Message msg) {
		Bundle data = msg.getData();
		// The Bundle came from another process, so its class loader must be set before a custom
		// Parcelable can be read back out of it.
		data.setClassLoader(LDDisplayOptionSwitch.class.getClassLoader());

		LDDisplayOptionSwitch displayOptionSwitch = data.getParcelable("KEY_SET_DISPLAYFLAG   ");
		mLKLBandControllerRemote.setDisplayOptionSwitch(displayOptionSwitch);
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4185;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setHandCtrl(Message msg) {
		byte[] arg = msg.getData().getByteArray("KEY_SET_HANDUPCTRL    ");
		mLKLBandControllerRemote.setHandUpCtrl(arg);
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4182;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getHandCtrl(Message msg) {
		byte[] arg = mLKLBandControllerRemote.getHandUpCtrl();
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4181;
		Bundle data = new Bundle();
		data.putByteArray("KEY_GET_HANDUPCTRL    ", arg);
		responseMsg.setData(data);
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void setNoonBreak(Message msg) {
		byte[] arg = msg.getData().getByteArray("KEY_SET_NOONBREAK     ");
		mLKLBandControllerRemote.setNoonBreak(arg);
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4180;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getNoonBreak(Message msg) {
		byte[] arg = mLKLBandControllerRemote.getNoonBreak();
		Message responseMsg = Message.obtain();
		Messenger responseMessenger = msg.replyTo;
		responseMsg.what = 4179;
		Bundle data = new Bundle();
		data.putByteArray("KEY_GET_NOONBREAK     ", arg);
		responseMsg.setData(data);
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void doSetAppData(Message msg) {
		Message responseMsg = Message.obtain();
		// Replies with what 0 after the string has been stored.
		responseMsg.what = 0;
		mLKLBandControllerRemote.setAppData(msg.getData().getString("KEY_GET_APPDATA"));
		Messenger responseMessenger = msg.replyTo;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void doGetAppdata(Message msg) {
		Log.d(TAG, "do getAppdata");
		String res = mLKLBandControllerRemote.getAppData();
		Message responseMsg = Message.obtain();
		responseMsg.what = 4240;
		Bundle b = new Bundle();
		b.putString("KEY_GET_APPDATA", res);
		responseMsg.setData(b);
		Messenger responseMessenger = msg.replyTo;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void getHeartRateRecord(Message msg) {
		List<LDHeartRateRecord> heartRecords = mLKLBandControllerRemote.getLocalHeartRateRecord();
		Messenger responseMessenger = msg.replyTo;
		Message responseMsg = Message.obtain();
		Bundle data = new Bundle();
		data.putParcelableArrayList("KEY_GET_HEART_RATE_RECORDS", (ArrayList<LDHeartRateRecord>) heartRecords);
		responseMsg.setData(data);
		responseMsg.what = 4165;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void clearHeartRateRecord(Message msg) {
		Messenger responseMessenger = msg.replyTo;
		Message responseMsg = Message.obtain();

		boolean isSuccess = mLKLBandControllerRemote.clearHeartRateRecord();

		Bundle data = new Bundle();
		data.putBoolean("KEY_CLEAR_HEART_RATE_RECORDS", isSuccess);
		responseMsg.setData(data);
		responseMsg.what = 4178;
		try {
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports the controller's boolean result rather than mere completion, so clients can tell
	 * whether streaming stopped.
	 */
	private void stopRealtimeHeartrate(Message msg) {
		Messenger messenger = msg.replyTo;
		boolean isSuccess = mLKLBandControllerRemote.stopRealTimeHeartRate();
		try {
			Message resultMsg = Message.obtain();
			resultMsg.what = 4176;
			Bundle data = new Bundle();
			data.putBoolean("KEY_STOP_REALTIME_HEARTRATE", isSuccess);
			resultMsg.setData(data);
			messenger.send(resultMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void startRealtimeHeartrate(Message msg) {
		Messenger messenger = msg.replyTo;
		boolean isSuccess = mLKLBandControllerRemote.startRealTimeHeartRate();
		try {
			Message resultMsg = Message.obtain();
			resultMsg.what = 4169;
			Bundle data = new Bundle();
			data.putBoolean("KEY_START_REALTIME_HEARTRATE", isSuccess);
			resultMsg.setData(data);
			messenger.send(resultMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 连接手环
	 * 
	 * @param msg
	 */
	private void doConnectDevice(Message msg) {
		// Asynchronous connect: the 4097 reply only acknowledges the request, while the outcome
		// arrives later as doNoticeBLEState broadcasts from the callbacks.
		mBluetoothAddress = msg.getData().getString("KEY_ADDRESS");
		Messenger responseMessenger = msg.replyTo;
		String reconnectAddress = mLDReconnectConfig.readBLEDeviceAddress();
		// Switching to a band other than the stored one first drops an existing connection; the
		// comparison ignores case, so the same address in a different case does not count as a
		// switch.
		if (null != reconnectAddress && !mBluetoothAddress.equalsIgnoreCase(reconnectAddress)) {
			Log.d(TAG, "connect another device address：" + mBluetoothAddress);
			if (mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_SUCCESS
					|| mLDDevcieBLEResultSatate == LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS) {
				mLKLBandControllerRemote.disconnectBand();
			}
		}

		// With a connect already in flight this request starts nothing new, though the reply is
		// still sent.
		if (!isConnecting) {
			// Calls the refreshing isBleStateOn() method rather than the cached field; with the
			// adapter off a failed connect is reported at once.
			if (isBleStateOn()) {
				isConnecting = true;
				Log.d(TAG, "doConnectDevice" + mBluetoothAddress);
				mLKLBandControllerRemote.connectBand(mBluetoothAddress, new BandBtStateListener() {

					@Override
					public void onConnectBandSucc() {
						Log.d(TAG, "onConnectBandSucc");
						isConnecting = false;
						// Both outcomes of a client-started connect restore reConnectFlag, which
						// re-enables automatic reconnects that message 999 may have turned off.
						reConnectFlag = true;
						mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_SUCCESS;
						// Saving the address here is what makes onCreate reconnect to this band
						// after a restart.
						mLDReconnectConfig.writeBLEDeviceAddress(mBluetoothAddress);
						doNoticeBLEState();
					}

					@Override
					public void onConnectBandFail() {
						Log.d(TAG, "onConnectBandFail");
						isConnecting = false;
						reConnectFlag = true;
						mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_FAILED;
						doNoticeBLEState();
					}

					@Override
					public void onBTSwitchOff() {

					}

					@Override
					public void onBandDisconnect() {

					}

					@Override
					public void onBandReconnectSucc() {

					}

					@Override
					public void onBandReconnectFail() {

					}

				});

			} else {
				mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_CONNECT_FAILED;
				doNoticeBLEState();
			}
		}

		try {
			Message responseMsg = Message.obtain();
			responseMsg.what = 4097;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Installs a health listener on the controller that turns each callback into a broadcast on
	 * one shared action, then replies 4242.
	 */
	private void dosetHeathDataChangeListener(Message msg) {
		mLKLBandControllerRemote.setHeathDataChangeListener(new HeathDataChangeListener() {

			@Override
			public void onStepChange(int steps) {
				Intent intent = new Intent("com.landicorp.andoroid.ldlklbandcontroller.LDBandDataBroadCast");
				Bundle bundle = new Bundle();
				bundle.putInt("LANDI_BAND_STEP", steps);
				intent.putExtras(bundle);
				sendBroadcast(intent);

			}

			@Override
			public void onHeathDataChange(List<HeathDataType> datas) {
				// A null list sends nothing.
				if (datas == null) {
					return;
				}
				Intent intent = new Intent("com.landicorp.andoroid.ldlklbandcontroller.LDBandDataBroadCast");
				Bundle bundle = new Bundle();
				ArrayList<Integer> arrayList = new ArrayList<Integer>();
				// Types travel as enum ordinals, so receivers must decode them with
				// HeathDataType.values() in the same declaration order.
				for (HeathDataType i : datas) {
					arrayList.add(i.ordinal());
				}
				bundle.putIntegerArrayList("LANDI_BAND_HEALTH_DATA", arrayList);
				intent.putExtras(bundle);
				sendBroadcast(intent);

			}

		});

		try {
			Message responseMsg = Message.obtain();
			responseMsg.what = 4242;
			msg.replyTo.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs for what 112, which requestReconnect posts; the address comes from the message Bundle,
	 * captured when the reconnect was scheduled, and overwrites mBluetoothAddress.
	 */
	private void doReconnect(Message msg) {
		mBluetoothAddress = msg.getData().getString("KEY_ADDRESS");
		if (mBluetoothAddress == null) {
			Log.d(TAG, "Reconnect injected,ble address is null");
			return;
		}
		if (!reConnectFlag) {
			Log.d(TAG, "Reconnect injected,reConnectFlag is false");
			return;
		}

		if (!isConnecting) {
			// Uses the cached flag maintained by the adapter listener. With the adapter off the
			// attempt is reported as failed and not rescheduled; onTurnOn starts it again.
			if (isBleStateOn) {
				isConnecting = true;
				Log.d(TAG, "do reconnect " + mBluetoothAddress);
				// Unlike doConnectDevice, this call passes two extra arguments and a listener that
				// reschedules on failure.
				mLKLBandControllerRemote.connectBand(mBluetoothAddress, 32, 1, new BandBtStateListener() {

					@Override
					public void onConnectBandSucc() {
						Log.e(TAG, "onReConnectBandSucc");
						isConnecting = false;
						reConnectFlag = true;
						mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_SUCCESS;
						// A successful reconnect updates the stored address just as a
						// client-started connect does.
						mLDReconnectConfig.writeBLEDeviceAddress(mBluetoothAddress);
						doNoticeBLEState();
					}

					@Override
					public void onConnectBandFail() {
						Log.e(TAG, "onReConnectBandFail");
						isConnecting = false;
						mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED;
						doNoticeBLEState();
						// Retry loop: each failed reconnect schedules another one 5000 ms later,
						// until a connect succeeds, reConnectFlag turns false, the address is
						// cleared or the adapter turns off.
						requestReconnect(5000);
					}

					@Override
					public void onBandReconnectSucc() {
						// The remaining callbacks only clear isConnecting, so later connect
						// attempts are not blocked.
						isConnecting = false;
					}

					@Override
					public void onBandReconnectFail() {
						isConnecting = false;
					}

					@Override
					public void onBandDisconnect() {
						isConnecting = false;
					}

					@Override
					public void onBTSwitchOff() {
						isConnecting = false;
					}

				});
			} else {
				mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_RECONNECT_CONNECT_FAILED;
				doNoticeBLEState();
			}
		}
	}

	/**
	 * Keeps at most one pending reconnect by removing earlier ones before posting. Example: a
	 * disconnect asks for 2000 ms, then Bluetooth turns on and asks for 500 ms; the first message
	 * is dropped and the reconnect runs 500 ms after the second call.
	 */
	private void requestReconnect(final int delay) {
		Message reconnectMsg = Message.obtain(null, 112);
		Bundle data = new Bundle();
		data.putString("KEY_ADDRESS", mBluetoothAddress);
		reconnectMsg.setData(data);
		// With no address nothing is removed or posted, so a reconnect already pending survives.
		if (null != mBluetoothAddress) {
			Log.e(TAG, "requestReconnect time delay" + delay);
			mLDDeviceOperatorHandler.removeMessages(112);
			mLDDeviceOperatorHandler.sendMessageDelayed(reconnectMsg, delay);
		}
	}

	/**
	 * 断开手环连接
	 * 
	 * @param msg
	 */
	private void doDisconnectDevice(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			// Cancelling the pending reconnect before disconnecting stops it from bringing the
			// link straight back.
			mLDDeviceOperatorHandler.removeMessages(112);
			mLKLBandControllerRemote.disconnectBand();
			// Forgetting both the stored and the current address means neither onCreate nor
			// requestReconnect will reconnect this band.
			mLDReconnectConfig.removeBLEDeviceAddress();
			mBluetoothAddress = null;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4098;
			responseMessenger.send(responseMsg);
			// The state change and its broadcast come after the reply inside the same try, so they
			// run only once the reply has been sent.
			mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_DISCONNECT;
			doNoticeBLEState();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 同步连接，区别与异步连接方法
	 * 
	 * @param msg
	 */
	private void doConnectDeviceSync(Message msg) {
		try {
			boolean synResult = false;

			// Uses the current address; if none is known, no attempt is made and false is
			// reported.
			if (null != mBluetoothAddress) {

				synResult = mLKLBandControllerRemote.connectBandSync(mBluetoothAddress);
			}

			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4157;
			Bundle bundle = responseMsg.getData();
			bundle.putBoolean("KEY_CONNECT_DEVICE_SYNC_RESULT", synResult);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询连接状态
	 * 
	 * @param msg
	 */
	private void doIsConnect(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			// Reply data goes into the message's own Bundle from getData, so no setData is needed.
			boolean result = mLKLBandControllerRemote.isDeviceConnect();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4156;
			Bundle bundle = responseMsg.getData();
			bundle.putBoolean("KEY_IS_CONNNECT", result);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取电池电量
	 * 
	 * @param msg
	 */
	private void doGetBattery(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			int result = mLKLBandControllerRemote.getBattery();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4099;
			Bundle bundle = responseMsg.getData();
			bundle.putInt("KEY_BATTERY", result);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 恢复出厂设置
	 * 
	 * @param msg
	 */
	private void doRestoreFactory(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.restoreFactorySettings();
			// Replies with an empty Message (what 0) once the controller call returns.
			responseMessenger.send(Message.obtain());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备信息
	 * 
	 * @param msg
	 */
	private void doGetDeviceInfo(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			LDDeviceInfo deviceInfo = mLKLBandControllerRemote.getDeviceInfo();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4100;
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_DEVICE_INFO", deviceInfo);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 简单获取当前的运动数据
	 * 
	 * @param msg
	 */
	private void doGetSimpleSportData(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			LDSimpleSportData simpleSportData = mLKLBandControllerRemote.getSimpleSportData();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4168;
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_CURRENT_SPORT_DATA_RESULT", simpleSportData);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 寻找设备
	 * 
	 * @param msg
	 */
	private void doFindDevice(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.findBand();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4102;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 校准同步时间
	 * 
	 * @param msg
	 */
	private void doSetSysTime(Message msg) {
		try {
			// The date arrives as a Serializable; a missing key passes null to setSysTime.
			Date date = (Date) msg.getData().getSerializable("KEY_SET_DATE_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setSysTime(date);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4103;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绑定设备
	 * 
	 * @param msg
	 */
	private void doBindDevice(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			boolean result = mLKLBandControllerRemote.bindBand();
			Message responseMsg = Message.obtain();
			responseMsg.what = 4104;
			Bundle bundle = responseMsg.getData();
			bundle.putBoolean("KEY_BIND_DEVICE_RESULT", result);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置运动目标
	 * 
	 * @param msg
	 */
	private void doSetSportGoals(Message msg) {
		try {
			int sportGoals = msg.getData().getInt("KEY_SET_SPORT_GOALS_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setSportGoals(sportGoals);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4105;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取运动目标
	 * 
	 * @param msg
	 */
	private void doGetSportGoals(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			int sportGoals = mLKLBandControllerRemote.getSportGoals();
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putInt("KEY_GET_SPORT_GOALS_RESULT", sportGoals);
			responseMsg.what = 4106;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置久坐提醒
	 * 
	 * @param msg
	 */
	private void doSetSittingRemind(Message msg) {
		try {
			LDLongSitReminder sittingRemind = msg.getData().getParcelable("KEY_SET_SITTING_REMIND_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setSittingRemind(sittingRemind);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4107;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取久坐提醒
	 * 
	 * @param msg
	 */
	private void doGetSittingRemind(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			LDLongSitReminder sittingRemind = mLKLBandControllerRemote.getSittingRemind();
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_SITTING_REMIND_RESULT", sittingRemind);
			responseMsg.what = 4108;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取运动记录的TAG
	 * 
	 * @param msg
	 */
	private void deGetSportTags(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			List<LDSportDayEnum> sportTags = mLKLBandControllerRemote.getEffectiveSportTagIndexs();
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();

			int index = 0;
			// Converts the enum tags to their int values in list order; an empty list gives an
			// empty array.
			int[] iIndex = new int[sportTags.size()];
			Iterator<LDSportDayEnum> i = sportTags.iterator();
			while (i.hasNext()) {
				LDSportDayEnum e = i.next();
				iIndex[index++] = e.value();
			}
			bundle.putIntArray("KEY_GET_SPORT_TAGS_RESULT", iIndex);
			responseMsg.what = 4109;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取步长记录
	 * 
	 * @param msg
	 */
	private void doGetStepSize(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			LDStepSize stepSize = mLKLBandControllerRemote.getStepLength();
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_STEP_SIZE_RESULT", stepSize);
			responseMsg.what = 4111;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取运动历史
	 * 
	 * @param msg
	 */
	private void doGetHistorySportRecord(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			int tag = msg.getData().getInt("KEY_GET_HISTORY_SPORT_RECORD_PARAM");
			// The int tag is turned back into LDSportDayEnum with fromValue; a missing key reads
			// as 0.
			LDSportRecord result = mLKLBandControllerRemote.getSportRecord(LDSportDayEnum.fromValue(tag));
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_HISTORY_SPORT_RECORD_RESULT", result);
			responseMsg.what = 4112;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除运动记录
	 * 
	 * @param msg
	 */
	private void doClearSportRecord(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			// Each int in the array is converted with fromValue, and the whole list is deleted in
			// one controller call.
			int[] tag = msg.getData().getIntArray("KEY_CLEAR_SPORT_RECORD_PARAM");
			List<LDSportDayEnum> tagList = new ArrayList<LDSportDayEnum>();
			for (int i = 0; i < tag.length; i++) {
				tagList.add(LDSportDayEnum.fromValue(tag[i]));
			}
			mLKLBandControllerRemote.delSportRecord(tagList);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4113;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取睡眠记录的tag
	 * 
	 * @param msg
	 */
	private void deGetSleepTags(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			List<LDSleepDayEnum> sleepTags = mLKLBandControllerRemote.getEffectiveSleepTagIndexs();
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();

			int index = 0;
			int[] iIndex = new int[sleepTags.size()];
			Iterator<LDSleepDayEnum> i = sleepTags.iterator();
			while (i.hasNext()) {
				LDSleepDayEnum e = i.next();
				iIndex[index++] = e.value();
			}

			bundle.putIntArray("KEY_GET_SLEEP_TAGS_RESULT", iIndex);
			responseMsg.what = 4114;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取历史睡眠
	 * 
	 * @param msg
	 */
	private void doGetHistorySleepRecord(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			int tag = msg.getData().getInt("KEY_GET_HISTORY_SLEEP_RECORD_PARAM");
			LDSleepRecord result = mLKLBandControllerRemote.getSleepRecord(LDSleepDayEnum.fromValue(tag));
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_HISTORY_SLEEP_RECORD_RESULT", result);
			responseMsg.what = 4116;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除睡眠记录
	 * 
	 * @param msg
	 */
	private void doClearSleepRecord(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			int[] tag = msg.getData().getIntArray("KEY_CLEAR_SLEEP_RECORD_PARAM");
			List<LDSleepDayEnum> tagList = new ArrayList<LDSleepDayEnum>();
			for (int i = 0; i < tag.length; i++) {
				tagList.add(LDSleepDayEnum.fromValue(tag[i]));
			}
			mLKLBandControllerRemote.delSleepRecord(tagList);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4117;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置各类提醒
	 * 
	 * @param msg
	 */
	private void doSetRemind(Message msg) {
		try {
			Bundle b = msg.getData();
			// Class loader set for the same cross-process Parcelable reason as in setDisplayFlag.
			b.setClassLoader(LDReminderSwitch.class.getClassLoader());
			LDReminderSwitch reminderSwitch = b.getParcelable("KEY_SET_REMIND_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setRemind(reminderSwitch);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4118;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取各类提醒设置
	 * 
	 * @param msg
	 */
	private void doGetRemind(Message msg) {
		try {
			LDReminderSwitch result = mLKLBandControllerRemote.getRemind();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_REMIND_RESULT", result);
			responseMsg.what = 4119;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置余额提醒
	 * 
	 * @param msg
	 */
	private void doSetBalanceRemind(Message msg) {
		try {
			byte[] balanceRemindByte = msg.getData().getByteArray("KEY_SET_BALANCE_REMIND_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setBalanceRemind(balanceRemindByte);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4120;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取余额提醒
	 * 
	 * @param msg
	 */
	private void doGetBalanceRemind(Message msg) {
		try {
			byte[] result = mLKLBandControllerRemote.getBalanceRemind();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putByteArray("KEY_GET_BALANCE_REMIND_RESULT", result);
			responseMsg.what = 4121;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置闹钟
	 * 
	 * @param msg
	 */
	private void doSetAlarmClock(Message msg) {
		try {
			Bundle b = msg.getData();
			b.setClassLoader(LDAlarmClockRecord.class.getClassLoader());
			LDAlarmClockRecord alarmClock1 = null;
			// The record is optional; without the key, null is passed along with the alarm index.
			if (b.containsKey("KEY_SET_ALARM_PARAM_RECORD")) {
				alarmClock1 = b.getParcelable("KEY_SET_ALARM_PARAM_RECORD");
			}
			int alarmIndex = b.getInt("KEY_SET_ALARM_PARAM_INDEX");

			LDAlarmClockRecord.LDAlarmIdEnum alarmIndexEnum = LDAlarmClockRecord.LDAlarmIdEnum.fromValue(alarmIndex);

			mLKLBandControllerRemote.setAlarmClock(alarmIndexEnum, alarmClock1);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4122;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取闹钟
	 * 
	 * @param msg
	 */
	private void doGetAlarmClock(Message msg) {
		try {
			int alarmIndex = msg.getData().getInt("KEY_GET_ALARM_PARAM_INDEX");
			LDAlarmClockRecord.LDAlarmIdEnum alarmIndexEnum = LDAlarmClockRecord.LDAlarmIdEnum.fromValue(alarmIndex);
			LDAlarmClockRecord result = mLKLBandControllerRemote.getAlarmClock(alarmIndexEnum);
			if (null != result) {
				// Stamps the requested index onto the returned record; a null result is sent back
				// as null.
				result.setIndex(alarmIndexEnum);
			}
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_ALARM_RESULT", result);
			responseMsg.what = 4123;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取所有闹钟
	 * 
	 * @param msg
	 */
	private void doGetAllAlarmClocks(Message msg) {
		try {
			// Fetches all five alarms with one TLV request keyed by each alarm's int value, then
			// reads each answer back by that same value.
			Set<Integer> alarmGroup = new HashSet<Integer>();
			alarmGroup.add(LDAlarmClockRecord.LDAlarmIdEnum.ALARM1.value());
			alarmGroup.add(LDAlarmClockRecord.LDAlarmIdEnum.ALARM2.value());
			alarmGroup.add(LDAlarmClockRecord.LDAlarmIdEnum.ALARM3.value());
			alarmGroup.add(LDAlarmClockRecord.LDAlarmIdEnum.ALARM4.value());
			alarmGroup.add(LDAlarmClockRecord.LDAlarmIdEnum.ALARM5.value());
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			Map actions = mLKLBandControllerRemote.getTLVtagsData(alarmGroup);
			if (null != actions) {
				byte[] alarm1 = (byte[]) actions.get(LDAlarmClockRecord.LDAlarmIdEnum.ALARM1.value());
				byte[] alarm2 = (byte[]) actions.get(LDAlarmClockRecord.LDAlarmIdEnum.ALARM2.value());
				byte[] alarm3 = (byte[]) actions.get(LDAlarmClockRecord.LDAlarmIdEnum.ALARM3.value());
				byte[] alarm4 = (byte[]) actions.get(LDAlarmClockRecord.LDAlarmIdEnum.ALARM4.value());
				byte[] alarm5 = (byte[]) actions.get(LDAlarmClockRecord.LDAlarmIdEnum.ALARM5.value());
				// Each alarm returned with data becomes its own Bundle entry; missing or empty
				// alarms get no key, so clients must check every key.
				if (null != alarm1 && alarm1.length > 0) {
					LDAlarmClockRecord alarmRecord = new LDAlarmClockRecord();
					alarmRecord.setIndex(LDAlarmClockRecord.LDAlarmIdEnum.ALARM1);
					// If parsing fails, the partly filled record is still sent.
					try {
						alarmRecord.generateFromLandiBytes(alarm1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putParcelable("KEY_GET_ALARM1_RECORD", alarmRecord);
				}
				if (null != alarm2 && alarm2.length > 0) {
					LDAlarmClockRecord alarmRecord = new LDAlarmClockRecord();
					alarmRecord.setIndex(LDAlarmClockRecord.LDAlarmIdEnum.ALARM2);
					try {
						alarmRecord.generateFromLandiBytes(alarm2);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putParcelable("KEY_GET_ALARM2_RECORD", alarmRecord);
				}
				if (null != alarm3 && alarm3.length > 0) {
					LDAlarmClockRecord alarmRecord = new LDAlarmClockRecord();
					alarmRecord.setIndex(LDAlarmClockRecord.LDAlarmIdEnum.ALARM3);
					try {
						alarmRecord.generateFromLandiBytes(alarm3);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putParcelable("KEY_GET_ALARM3_RECORD", alarmRecord);
				}
				if (null != alarm4 && alarm4.length > 0) {
					LDAlarmClockRecord alarmRecord = new LDAlarmClockRecord();
					alarmRecord.setIndex(LDAlarmClockRecord.LDAlarmIdEnum.ALARM4);
					try {
						alarmRecord.generateFromLandiBytes(alarm4);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putParcelable("KEY_GET_ALARM4_RECORD", alarmRecord);
				}
				if (null != alarm5 && alarm5.length > 0) {
					LDAlarmClockRecord alarmRecord = new LDAlarmClockRecord();
					alarmRecord.setIndex(LDAlarmClockRecord.LDAlarmIdEnum.ALARM5);
					try {
						alarmRecord.generateFromLandiBytes(alarm5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					bundle.putParcelable("KEY_GET_ALARM5_RECORD", alarmRecord);
				}
			}

			// The 4635 reply is sent even when the controller returns no map, carrying an empty
			// Bundle.
			responseMsg.what = 4635;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置用户个人信息
	 * 
	 * @param msg
	 */
	private void doSetPersonalInfo(Message msg) {
		try {
			Bundle b = msg.getData();
			b.setClassLoader(LDPersonalInfo.class.getClassLoader());
			LDPersonalInfo personalInfo = b.getParcelable("KEY_SET_PERSONAL_INFO_PARAM");
			mLKLBandControllerRemote.setPersonalInfo(personalInfo);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4124;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取用户个人信息
	 * 
	 * @param msg
	 */
	private void doGetPersonalInfo(Message msg) {
		try {
			LDPersonalInfo result = mLKLBandControllerRemote.getPersonalInfo();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelable("KEY_GET_PERSONAL_INFO_RESULT", result);
			responseMsg.what = 4125;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置来电提醒
	 * 
	 * @param msg
	 */
	private void doSetCallRemind(Message msg) {
		try {
			byte[] cmd = msg.getData().getByteArray("KEY_SET_CALL_REMIND_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setCallRemind(cmd);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4126;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置短信提醒
	 * 
	 * @param msg
	 */
	private void doSetSMSRemind(Message msg) {
		try {
			byte[] cmd = msg.getData().getByteArray("KEY_SET_SMS_REMIND_PARAM");
			Messenger responseMessenger = msg.replyTo;
			mLKLBandControllerRemote.setSMSRemind(cmd);
			Message responseMsg = Message.obtain();
			responseMsg.what = 4127;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取本地消费记录
	 * 
	 * @param msg
	 */
	private void doGetLocalConsumeRecord(Message msg) {
		try {
			ArrayList<LDConsumeRecord> result = (ArrayList<LDConsumeRecord>) mLKLBandControllerRemote.getLocalConsumeRecords();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			bundle.putParcelableArrayList("KEY_GET_LOCAL_CONSUME_RESULT", result);
			responseMsg.what = 4128;
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除本地消费记录
	 * 
	 * @param msg
	 */
	private void doDeleteLocalConsumeRecord(Message msg) {
		try {
			mLKLBandControllerRemote.deleteLocalConsumeRecords();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4129;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void doUpdateFirmware(Message msg) {
		try {
			// Set before the update starts, so reminders stop being queued for its whole duration.
			isDownloading = true;
			Bundle bundle = msg.getData();
			String filePath = bundle.getString("KEY_UPDATE_FIRMWARE_PARAM_FILE_PATH");
			String address = bundle.getString("KEY_UPDATE_FIRMWARE_PARAM_ADDRESS");
			mLKLBandControllerRemote.updateFirmware(address, filePath, new LDUpdateFirmwareListener() {

				@Override
				public void updateProgress(int value) {
					// Reasserted on every progress callback.
					isDownloading = true;
					Intent updateFirmwareProgressIntent = new Intent("com.landicorp.android.ldbandcontroller.UpdateFirmwareProgress");
					updateFirmwareProgressIntent.putExtra("UPDATE_FIRMWARE_PROGRESS_KEY", value);
					sendBroadcast(updateFirmwareProgressIntent);
				}

				@Override
				public void updateError(int reason) {
					// Error and completion both clear the flag, which lets reminders through
					// again.
					isDownloading = false;
					Intent updateFirmwareFailedIntent = new Intent("com.landicorp.android.ldbandcontroller.UpdateFirmwareFailed");
					updateFirmwareFailedIntent.putExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY", reason);
					sendBroadcast(updateFirmwareFailedIntent);
				}

				@Override
				public void updateComplete() {
					isDownloading = false;
					Intent updateFirmwareSuccess = new Intent("com.landicorp.android.ldbandcontroller.UpdateFirmwareSuccess");
					sendBroadcast(updateFirmwareSuccess);
				}
			});
			// The 4155 reply only confirms that updateFirmware returned; progress, failure and
			// completion reach clients as broadcasts from the listener above.
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4155;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写开机LOGO文件
	 * 
	 * @param msg
	 */
	private void doWriteBootLogoFile(Message msg) {
		try {
			String path = msg.getData().getString("KEY_WRITE_BOOT_LOGO_FILE_PARAM");
			mLKLBandControllerRemote.writeBootLogoFile(path);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4130;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写安全脚本配置文件
	 * 
	 * @param msg
	 */
	private void doWriteCardScriptFile(Message msg) {
		try {
			String path = msg.getData().getString("KEY_WRITE_CARD_SCRIPT_FILE_PARAM");
			mLKLBandControllerRemote.writeCardScriptFile(path);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4131;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写开机LOGO数据
	 * 
	 * @param msg
	 */
	private void doWriteBootLogoData(Message msg) {
		try {
			byte[] data = msg.getData().getByteArray("KEY_WRITE_BOOT_LOGO_DATA_PARAM");
			mLKLBandControllerRemote.writeBootLogoData(data);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4132;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写安全脚本数据
	 * 
	 * @param msg
	 */
	private void doWriteCardScriptData(Message msg) {
		try {
			byte[] data = msg.getData().getByteArray("KEY_WRITE_CARD_SCRIPT_DATA_PARAM");
			mLKLBandControllerRemote.writeCardScriptData(data);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4133;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读安全脚本配置文件Data
	 * 
	 * @param msg
	 */
	private void doReadCardScriptFile(Message msg) {
		try {
			LDCardScriptFile scrirpt = mLKLBandControllerRemote.readCardScriptConfigFile();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			Bundle bundle = responseMsg.getData();
			// The result goes into the reply's own Bundle from getData, so it is sent without
			// setData.
			bundle.putParcelable("KEY_READ_CARD_SCRIPT_RESULT", scrirpt);
			responseMsg.what = 4134;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新余额
	 * 
	 * @param msg
	 */
	private void doFlushBalance(Message msg) {
		try {
			mLKLBandControllerRemote.flushBalance();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4135;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 刷新指定多应用余额
	 * 
	 * @param msg
	 */
	private void doFlushAssignAIDBalance(Message msg) {
		try {
			// Raw ArrayList from the Bundle; its elements are whatever the client sent and are
			// passed unchanged to flushBalance.
			ArrayList arrayList = msg.getData().getParcelableArrayList("KEY_FLUSH_BALANCE_PARAM");
			mLKLBandControllerRemote.flushBalance(arrayList);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4136;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到心率告警值
	 * 
	 * @param msg
	 */
	private void doGetHeartRateWarningValue(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4213;
			Bundle data = new Bundle();
			data.putInt("KEY_HEART_RATE_WARN_VALUE", mLKLBandControllerRemote.getHeartRateWarningValue());
			responseMsg.setData(data);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置心率告警值
	 * 
	 * @param msg
	 */
	private void doSetHeartRateWarningValue(Message msg) {
		try {
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4212;
			Bundle data = new Bundle();
			data.putBoolean("KEY_SET_HEARTRATE_WARNVALUE_RESULT",
					mLKLBandControllerRemote.setHeartRateWarningValue(msg.getData().getByte("KEY_HEART_RATE_WARN_VALUE")));
			responseMsg.setData(data);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * apdu指令执行
	 * 
	 * @param msg
	 */
	private void doExecApdu(Message msg) {
		try {
			// Marks an APDU as running, so the disconnect listener can stand aside when
			// btEventCBflag is false.
			isApduExecing=true;
			byte[] cmd = msg.getData().getByteArray("KEY_EXEC_APDU_PARAM");
			byte[] result = mLKLBandControllerRemote.execApdu(ICCardSlot.IC_SLOT_SLE, cmd);
			// A null or empty response with btEventCBflag false is taken as a lost link: one
			// synchronous reconnect is tried and, if it succeeds, the same command is sent once
			// more. With btEventCBflag true an empty result is returned as it is.
			if ((null == result || result.length < 1) && btEventCBflag == false) {
				boolean re_cnt = false; // 重连结果
				Log.d(TAG, "DURING APDU AUTORECONNECT");
				// Reconnects synchronously to the current address with the arguments as given; its
				// boolean result decides between resending and giving up.
				re_cnt = mLKLBandControllerRemote.connectDeviceSync(mBluetoothAddress, 0x02 | 0x04, 1);
				if (re_cnt) {
					Log.d(TAG, "resendApdu");
					result = mLKLBandControllerRemote.execApdu(ICCardSlot.IC_SLOT_SLE, cmd);
				} else {
					Log.d(TAG, "reconnect error do not resend");
					// After a failed reconnect: clear the APDU flag, mark the link disconnected,
					// broadcast, reply 4137 with the empty result, then schedule an asynchronous
					// reconnect 2000 ms later.
					isApduExecing=false;
					mLDDevcieBLEResultSatate = LDDeviceBLEResultState.BLE_RESULT_STATE_DISCONNECT;
					isConnecting = false;
					doNoticeBLEState();
					Messenger responseMessenger = msg.replyTo;
					Message responseMsg = Message.obtain();
					responseMsg.what = 4137;
					Bundle bundle = responseMsg.getData();
					bundle.putByteArray("KEY_EXEC_APDU_RESULT", result);
					responseMsg.setData(bundle);
					try {
						responseMessenger.send(responseMsg);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
					requestReconnect(2000);
					return;
				}
			}

			// A resent command's result, null or not, is returned exactly like a first-try result.
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4137;
			Bundle bundle = responseMsg.getData();
			bundle.putByteArray("KEY_EXEC_APDU_RESULT", result);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
			// Cleared only after the reply is sent; if sending throws, the catch clears it
			// instead.
			isApduExecing=false;
		} catch (RemoteException e) {
			isApduExecing=false;
			e.printStackTrace();
		}
	}

	/**
	 * 安全扩展上电
	 * 
	 * @param msg
	 */
	private void doPowerOnSE(Message msg) {
		try {
			byte[] result = mLKLBandControllerRemote.powerOn(ICCardSlot.IC_SLOT_SLE);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4138;
			Bundle bundle = responseMsg.getData();
			bundle.putByteArray("KEY_POWER_SE_ATR", result);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 安全扩展下电
	 * 
	 * @param msg
	 */
	private void doPowerOffSE(Message msg) {
		try {
			mLKLBandControllerRemote.powerOff(ICCardSlot.IC_SLOT_SLE);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4139;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 向su_7816安全扩展的一个页写入值
	 * 
	 * @param msg
	 */
	private void doWrite7816(Message msg) {
		try {
			Bundle bundle = msg.getData();
			// A missing page key reads as 0.
			byte page = bundle.getByte("KEY_REQUEST_WRITE_7816_PARAM_PAGE");
			byte[] data = bundle.getByteArray("KEY_REQUEST_WRITE_7816_PARAM_DATA");
			boolean result = mLKLBandControllerRemote.writeSEL7816(page, data);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4159;
			Bundle resultBundle = responseMsg.getData();
			resultBundle.putBoolean("KEY_RESPONSE_WRITE_7816_RESULT", result);
			responseMsg.setData(resultBundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读su_7816安全扩展对应PAGE的内容
	 * 
	 * @param msg
	 */
	private void doRead7816(Message msg) {
		try {
			byte page = msg.getData().getByte("KEY_REQUEST_READ_7816_PARAM_PAGE");
			byte[] data = mLKLBandControllerRemote.readSEL7816(page);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4160;
			Bundle bundle = responseMsg.getData();
			bundle.putByteArray("KEY_RESPONSE_READ_7816_RESULT", data);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置蓝牙速率，自动请求仅在isAutoEnable开启时生效
	 * 
	 * @param msg
	 */
	private void doSetBTSpeed(Message msg) {
		try {
			Bundle b = msg.getData();
			byte speed = b.getByte("KEY_SET_BT_SPEED_PARAM");
			// Example: a manual request (auto flag false) is always applied; an automatic request
			// (auto flag true) is applied only while isAutoEnable is true. The 4158 reply goes out
			// either way.
			if (!b.getBoolean("KEY_SET_BT_SPEED_AUTO_FLAG") || isAutoEnable) {
				mLKLBandControllerRemote.setBTSpeed(speed);

			}
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4158;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置商户名
	 * 
	 * @param msg
	 */
	private void doSetMerchantName(Message msg) {
		try {
			String merchantName = msg.getData().getString("KEY_SET_MERCHANT_NAME_PARAM");
			mLKLBandControllerRemote.setMerchantName(merchantName);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4161;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取心率值
	 * 
	 * @param msg
	 */
	private void doGetHeartRate(Message msg) {
		try {
			int heartRate = mLKLBandControllerRemote.getHeartRate();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4164;
			Bundle bundle = responseMsg.getData();
			bundle.putInt("KEY_GET_HEART_RATE_RESULT", heartRate);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消正在执行的接口
	 */
	private void doCancelCommand(Message msg) {
		mLKLBandControllerRemote.cancelCommand();
		// Replies with code 70, the same value as the request's what.
		replyEmptyMsg(msg, 70);
	}

	/**
	 * 保存商户号批次号
	 * 
	 * @param msg
	 */
	private void doSetBatchNO(Message msg) {
		try {
			String batchNO = msg.getData().getString("KEY_SET_BATCH_NO_PARAM");
			mLKLBandControllerRemote.setBatchNum(batchNO);
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4162;
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取商户号批次号
	 * 
	 * @param msg
	 */
	private void doGetBatchNO(Message msg) {
		try {
			String batchNO = mLKLBandControllerRemote.getBatchNum();
			Messenger responseMessenger = msg.replyTo;
			Message responseMsg = Message.obtain();
			responseMsg.what = 4163;
			Bundle bundle = responseMsg.getData();
			bundle.putString("KEY_GET_BATCH_NO_RESULT", batchNO);
			responseMsg.setData(bundle);
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 广播蓝牙连接状态
	 */
	private void doNoticeBLEState() {
		// Carries the current state enum as a Serializable extra to any receiver; called after
		// every state change.
		Intent remoteDeviceConnectResultIntent = new Intent("com.landicorp.andoroid.ldbandcontroller.RemoteDeviceBLEStateBroadCast");
		remoteDeviceConnectResultIntent.putExtra("REMOTE_DEVICE_BLE_STATE_KEY", mLDDevcieBLEResultSatate);
		sendBroadcast(remoteDeviceConnectResultIntent);
	}

	/**
	 * 内部请求设置短信提醒
	 * 
	 * @param msg
	 */
	private void doInnerSMSRemind(Message msg) {
		// Internal messages carry no replyTo, so this handler and the two below send no reply.
		byte[] cmd = msg.getData().getByteArray("KEY_SET_SMS_REMIND_PARAM");
		mLKLBandControllerRemote.setSMSRemind(cmd);
	}

	/**
	 * 内部请求设置来电提醒
	 * 
	 * @param msg
	 */
	private void doInnerCallRemind(Message msg) {
		byte[] cmd = msg.getData().getByteArray("KEY_SET_CALL_REMIND_PARAM");
		mLKLBandControllerRemote.setCallRemind(cmd);
	}

	/**
	 * 发送社交消息
	 * 
	 * @param msg
	 */
	private void doInnerSocialRemind(Message msg) {
		byte[] cmd = msg.getData().getByteArray("KEY_SET_SOCIAL_REMIND_PARAM");
		mLKLBandControllerRemote.setSocialRemind(cmd);
	}

	private void toggleNotificationListenerService() {
		final PackageManager pm = getPackageManager();
		// Disables and then re-enables the notification listener component; DONT_KILL_APP keeps
		// this process running while its component state changes.
		pm.setComponentEnabledSetting(new ComponentName(this, LDNotificationCenterMonitorService.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		pm.setComponentEnabledSetting(new ComponentName(this, LDNotificationCenterMonitorService.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	/**
	 * @param msg
	 * @param what
	 *            结果通知单播
	 */
	private void replyEmptyMsg(Message msg, int what) {
		// Sends a reply that carries only a what code.
		replyMsg(msg, what, null);
	}

	private void replyMsg(Message msg, int what, Bundle data) {
		Messenger responseMessenger = null;
		Message responseMsg = null;
		try {
			responseMessenger = msg.replyTo;
			responseMsg = Message.obtain();
			responseMsg.what = what;
			// A null Bundle leaves the reply without data.
			if (null != data) {
				responseMsg.setData(data);
			}
			responseMessenger.send(responseMsg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy");
		super.onDestroy();
		// Stops the smart-card service started in initSmartCard, then unregisters each receiver
		// registered in init from the same application context and clears its field.
		stopService(mLDSmartCarServiceIntent);

		if (null != mLDBLEStateReceiver) {
			getApplicationContext().unregisterReceiver(mLDBLEStateReceiver);
			mLDBLEStateReceiver = null;
		}

		if (null != mLDNotificationCenterReceiver) {
			getApplicationContext().unregisterReceiver(mLDNotificationCenterReceiver);
			mLDNotificationCenterReceiver = null;
		}

		if (null != blueToothStateReceiver) {
			getApplicationContext().unregisterReceiver(blueToothStateReceiver);
			blueToothStateReceiver = null;
		}

		// LISTEN_NONE stops the call-state callbacks registered in initRemind.
		if (null != reminder) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(reminder, PhoneStateListener.LISTEN_NONE);
		}

		if (null != mPhoneStateReceiver) {
			getApplicationContext().unregisterReceiver(mPhoneStateReceiver);
			mPhoneStateReceiver = null;
		}

		if (null != mSmsReceiver) {
			getApplicationContext().unregisterReceiver(mSmsReceiver);
			mSmsReceiver = null;
		}

		if (null != mPackageChangedReceiver) {
			getApplicationContext().unregisterReceiver(mPackageChangedReceiver);
			mPackageChangedReceiver = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// reconnects to the stored band.
		return Service.START_STICKY;
	}

	/**
	 * Static, so it holds no implicit reference to the service; the WeakReference is its only
	 * link. It is created during onCreate and uses that thread's looper, the main thread, so every
	 * band call below runs there one at a time.
	 */
	private static class LDDeviceOperatorHandler extends Handler {

		WeakReference<LDDeviceOperatorServices> reference;

		LDDeviceOperatorHandler(WeakReference<LDDeviceOperatorServices> reference) {
			this.reference = reference;
		}

		@Override
		public void handleMessage(Message msg) {
			Log.e(TAG, "handleMessage = " + msg.what);
			// Maps each request code to its handler; codes 112 to 115 are the ones this service
			// posts to itself, the rest come from clients. Unknown codes are dropped without a
			// reply.
			switch (msg.what) {
			case 1: {
				reference.get().doConnectDevice(msg);
				break;
			}
			case 2: {
				reference.get().doDisconnectDevice(msg);
				break;
			}
			case 61: {
				reference.get().doConnectDeviceSync(msg);
				break;
			}
			case 60: {
				reference.get().doIsConnect(msg);
				break;
			}
			case 3: {
				reference.get().doGetBattery(msg);
				break;
			}
			case 128: {
				reference.get().doRestoreFactory(msg);
				break;
			}
			case 4: {
				reference.get().doGetDeviceInfo(msg);
				break;
			}
			case 72: {
				reference.get().doGetSimpleSportData(msg);
				break;
			}
			case 6: {
				reference.get().doFindDevice(msg);
				break;
			}
			case 7: {
				reference.get().doSetSysTime(msg);
				break;
			}
			case 8: {
				reference.get().doBindDevice(msg);
				break;
			}
			case 9: {
				reference.get().doSetSportGoals(msg);
				break;
			}
			case 10: {
				reference.get().doGetSportGoals(msg);
				break;
			}
			case 11: {
				reference.get().doSetSittingRemind(msg);
				break;
			}
			case 12: {
				reference.get().doGetSittingRemind(msg);
				break;
			}
			case 13: {
				reference.get().deGetSportTags(msg);
				break;
			}
			case 15: {
				reference.get().doGetStepSize(msg);
				break;
			}
			case 16: {
				reference.get().doGetHistorySportRecord(msg);
				break;
			}
			case 17: {
				reference.get().doClearSportRecord(msg);
				break;
			}
			case 18: {
				reference.get().deGetSleepTags(msg);
				break;
			}
			case 20: {
				reference.get().doGetHistorySleepRecord(msg);
				break;
			}
			case 21: {
				reference.get().doClearSleepRecord(msg);
				break;
			}
			case 22: {
				reference.get().doSetRemind(msg);
				break;
			}
			case 23: {
				reference.get().doGetRemind(msg);
				break;
			}
			case 24: {
				reference.get().doSetBalanceRemind(msg);
				break;
			}
			case 25: {
				reference.get().doGetBalanceRemind(msg);
				break;
			}
			case 26: {
				reference.get().doSetAlarmClock(msg);
				break;
			}
			case 27: {
				reference.get().doGetAlarmClock(msg);
				break;
			}
			case 28: {
				reference.get().doSetPersonalInfo(msg);
				break;
			}
			case 29: {
				reference.get().doGetPersonalInfo(msg);
				break;
			}
			case 30: {
				reference.get().doSetCallRemind(msg);
				break;
			}
			case 31: {
				reference.get().doSetSMSRemind(msg);
				break;
			}
			case 32: {
				reference.get().doGetLocalConsumeRecord(msg);
				break;
			}
			case 33: {
				reference.get().doDeleteLocalConsumeRecord(msg);
				break;
			}
			case 59: {
				reference.get().doUpdateFirmware(msg);
				break;
			}
			case 34: {
				reference.get().doWriteBootLogoFile(msg);
				break;
			}
			case 35: {
				reference.get().doWriteCardScriptFile(msg);
				break;
			}
			case 36: {
				reference.get().doWriteBootLogoData(msg);
				break;
			}
			case 37: {
				reference.get().doWriteCardScriptData(msg);
				break;
			}
			case 38: {
				reference.get().doReadCardScriptFile(msg);
				break;
			}
			case 39: {
				reference.get().doFlushBalance(msg);
				break;
			}
			case 40: {
				reference.get().doFlushAssignAIDBalance(msg);
				break;
			}
			case 41: {
				reference.get().doExecApdu(msg);
				break;
			}
			case 42: {
				reference.get().doPowerOnSE(msg);
				break;
			}
			case 43: {
				reference.get().doPowerOffSE(msg);
				break;
			}
			case 63: {
				reference.get().doWrite7816(msg);
				break;
			}
			case 64: {
				reference.get().doRead7816(msg);
				break;
			}

			case 62: {
				reference.get().doSetBTSpeed(msg);
				break;
			}
			// Reconnect messages posted by requestReconnect.
			case 112: {
				reference.get().doReconnect(msg);
				break;
			}
			case 65: {
				reference.get().doSetMerchantName(msg);
				break;
			}
			case 68: {
				reference.get().doGetHeartRate(msg);
				break;
			}
			case 70: {
				reference.get().doCancelCommand(msg);
				break;
			}
			case 66: {
				reference.get().doSetBatchNO(msg);
				break;
			}
			case 67: {
				reference.get().doGetBatchNO(msg);
				break;
			}

			case 113: {
				reference.get().doInnerCallRemind(msg);
				break;
			}
			case 114: {
				reference.get().doInnerSMSRemind(msg);
				break;
			}
			case 115: {
				reference.get().doInnerSocialRemind(msg);
				break;
			}
			case 81: {
				reference.get().getHeartRateRecord(msg);
				break;
			}
			case 82: {
				reference.get().clearHeartRateRecord(msg);
				break;
			}
			case 73: {
				reference.get().startRealtimeHeartrate(msg);
				break;
			}
			case 80: {
				reference.get().stopRealtimeHeartrate(msg);
				break;
			}
			case 83: {
				reference.get().getNoonBreak(msg);
				break;
			}
			case 84: {
				reference.get().setNoonBreak(msg);
				break;
			}
			case 85: {
				reference.get().getHandCtrl(msg);
				break;
			}
			case 86: {
				reference.get().setHandCtrl(msg);
				break;
			}
			case 87: {
				reference.get().setSysDormantTime(msg);
				break;
			}
			case 88: {
				reference.get().getDisplayFlag(msg);
				break;
			}
			case 89: {
				reference.get().setDisplayFlag(msg);
				break;
			}
			case 90: {
				reference.get().setHandCtrlLightTime(msg);
				break;
			}
			case 91: {
				reference.get().getHandCtrlLightTime(msg);
				break;
			}
			case 92: {
				reference.get().setTouchbackLightTime(msg);
				break;
			}
			case 93: {
				reference.get().getTouchbackLightTime(msg);
				break;
			}

			// Codes 999 and 888 let a client switch automatic reconnects and the APDU retry
			// behaviour.
			case 999: {
				reference.get().setReconnectFlag(msg);
				break;
			}
			case 888: {
				reference.get().setBtEventCBFlag(msg);
				break;
			}
			case 116: {
				reference.get().doSetHeartRateWarningValue(msg);
				break;
			}
			case 117: {
				reference.get().doGetHeartRateWarningValue(msg);
				break;
			}
			case 144: {
				reference.get().doGetAppdata(msg);
				break;
			}
			case 145: {
				reference.get().doSetAppData(msg);
				break;
			}
			case 146: {
				reference.get().dosetHeathDataChangeListener(msg);
				break;
			}
			case 539: {
				reference.get().doGetAllAlarmClocks(msg);
				break;
			}
			case 121: {
				reference.get().doGetRunningRecords(msg);
				break;
			}
			case 120: {
				reference.get().doClearRunningRecords(msg);
				break;
			}
			default:
				break;
			}
		}
	};
}
