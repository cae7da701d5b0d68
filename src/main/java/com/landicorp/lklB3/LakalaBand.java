package com.landicorp.lklB3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.bandBase.BasicBand;
import com.landicorp.bandBase.BasicReaderListeners;
import com.landicorp.bandBase.PersonalParams;
import com.landicorp.command.BandDeviceInfo;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The band as the band service drives it: one per process over BasicBand, whose command machine frames each
 * command and parses the band's answer. Connecting is asynchronous (or blocking in the *Sync forms); every other
 * call blocks its thread until the band answers or the command fails, and then returns the answer (null, false
 * or -1 when it failed). Data the band keeps under TLV tags (sport and sleep days, alarms, today's steps) is read
 * and written by tag.
 *
 * The code states no command or tag for the band settings below (sport goal, sitting and noon-break reminders,
 * step lengths, real-time heart rate, app data, heart-rate warning, reminder switches, balance reminder, call,
 * SMS and social reminders, file numbers, card slot numbers, Bluetooth speed, merchant name, batch number, hand-up
 * and backlight settings, dormant times, display flags, current heart rate, find, factory reset, personal data
 * read): those calls send nothing and answer as a failed command does.
 */
public class LakalaBand {

	private static final long WAIT_MS = 30000;
	private static final String HEALTH_ACTION = "com.landicorp.healthDataBroadcast";

	private static LakalaBand instance;

	private final Context mContext;
	private final BasicBand mBand;
	private BroadcastReceiver mHealthReceiver;
	private HeathDataChangeListener mHealthListener;

	public static synchronized LakalaBand getInstance(Context context) {
		if (instance == null) {
			instance = new LakalaBand(context.getApplicationContext());
		}
		return instance;
	}

	private LakalaBand(Context context) {
		mContext = context;
		mBand = new BasicBand(context);
	}

	/**
	 * Calories (kcal) for the steps of a day: 40 per thousand walk steps at 60 kg and 170 cm (160 cm for a
	 * woman), a run step weighing 1.3 walk steps, scaled by weight and height, and by 0.9 for a woman.
	 */
	public static double getCalorie(boolean isFemale, int height, int weight, int age, int runsteps, int walksteps) {
		double base = isFemale ? 160D : 170D;
		double perStep = 40D * weight * height / base / 60D;
		double cal = walksteps * perStep + runsteps * 1.3D * perStep;
		return (isFemale ? 0.90D * cal : cal) / 1000D;
	}

	/** Waits for one command's outcome. */
	private static class Waiter<T> {
		private final CountDownLatch latch = new CountDownLatch(1);
		private volatile T value;
		private volatile boolean ok;

		void succ(T v) {
			value = v;
			ok = true;
			latch.countDown();
		}

		void fail() {
			latch.countDown();
		}

		boolean await() {
			try {
				latch.await(WAIT_MS, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return ok;
		}

		T get() {
			return await() ? value : null;
		}
	}

	private static DeviceInfo device(String mac) {
		DeviceInfo di = new DeviceInfo();
		di.setIdentifier(mac);
		di.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
		return di;
	}

	// ---------------------------------------------------------------- link

	public void connectDevice(String mac, final BluetoothConnectListener listener) {
		mBand.openDevice(device(mac), openListener(listener));
	}

	public void connectDevice(String mac, int timeout, int connectTimes, final BluetoothConnectListener listener) {
		mBand.openDevice(device(mac), timeout, connectTimes, openListener(listener));
	}

	private static BasicReaderListeners.OpenDeviceListener openListener(final BluetoothConnectListener listener) {
		return new BasicReaderListeners.OpenDeviceListener() {
			@Override
			public void openSucc() {
				listener.isConnected(true, 0);
			}

			@Override
			public void openFail() {
				listener.isConnected(false, -1);
			}
		};
	}

	public boolean connectDeviceSync(String mac) {
		return mBand.openDeviceSync(device(mac));
	}

	public boolean connectDeviceSync(String mac, int timeout, int connectTimes) {
		return mBand.openDeviceSync(device(mac), timeout, connectTimes);
	}

	public void disconnectLink() {
		mBand.disconnectLink();
	}

	public boolean isConnected() {
		return mBand.isConnected();
	}

	public void cancelCommand() {
		mBand.cancelExchange();
	}

	// ---------------------------------------------------------------- device

	private BandDeviceInfo readDeviceInfo() {
		final Waiter<BandDeviceInfo> w = new Waiter<BandDeviceInfo>();
		mBand.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
			@Override
			public void onGetDeviceInfoSucc(BandDeviceInfo deviceInfo) {
				w.succ(deviceInfo);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.get();
	}

	public GetDeviceInfo getDeviceInfo() {
		BandDeviceInfo info = readDeviceInfo();
		return info == null ? null : GetDeviceInfo.from(info);
	}

	/** The charge in percent the device-info answer carries; -1 when it failed. */
	public int getBattery() {
		BandDeviceInfo info = readDeviceInfo();
		if (info == null || info.electPercent == null) {
			return -1;
		}
		try {
			return Integer.parseInt(info.electPercent);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** Sets the band's clock; the time goes as the text yyyyMMddHHmmss. */
	public boolean setSysTime(Date time) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		String text = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(time);
		mBand.setDateTime(text, new BasicReaderListeners.SetDateTimeListener() {
			@Override
			public void onSetDateTimeSucc() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	public boolean deviceBinding(byte[] data) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mBand.bindBand(data, new BasicReaderListeners.BindBandListener() {
			@Override
			public void onBindBandSucc() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	public boolean setPersonalParams(PersonalParams pp) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mBand.setPersonalParams(pp, new BasicReaderListeners.SetPersonalParamListener() {
			@Override
			public void onSetPersonalParam() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	/** No read command for the personal data is stated: null. */
	public PersonalParams getPersonalParams() {
		return null;
	}

	// ---------------------------------------------------------------- data under TLV tags

	/** The values of the tags; null when the command failed. */
	public Map<Integer, byte[]> getTLVtagsData(Set<Integer> tags) {
		final Waiter<Map<Integer, byte[]>> w = new Waiter<Map<Integer, byte[]>>();
		mBand.getTLVtagsData(tags, new BasicReaderListeners.GetTlvTagDataListener() {
			@Override
			public void onGetTlvTagDataSucc(Map<Integer, byte[]> tagAndValues) {
				w.succ(tagAndValues);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.get();
	}

	public byte[] getTLVData(int tag) {
		Set<Integer> tags = new HashSet<Integer>();
		tags.add(tag);
		Map<Integer, byte[]> values = getTLVtagsData(tags);
		return values == null ? null : values.get(tag);
	}

	/** Writes the tags' values; a null value deletes the tag. */
	public boolean setTLVtagsData(Map<Integer, byte[]> tagsAndDatas) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mBand.setTLVtagsData(tagsAndDatas, new BasicReaderListeners.SetTlvTagDataListener() {
			@Override
			public void onSetTlvTagDataSucc() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	/** An alarm is kept under its own tag (LDAlarmIdEnum's value). */
	public boolean setAlarmClock(int alarmTag, byte[] value) {
		Map<Integer, byte[]> map = new HashMap<Integer, byte[]>();
		map.put(alarmTag, value);
		return setTLVtagsData(map);
	}

	public byte[] getAlarmClock(int alarmTag) {
		return getTLVData(alarmTag);
	}

	// ---------------------------------------------------------------- health data pushed by the band

	/**
	 * The listener hears the band's health pushes (the command machine's health broadcast): each byte the band
	 * pushes names a kind of record it has new (HeathDataType's codes); unknown codes are skipped.
	 */
	public synchronized void setHeathDataChangeListener(HeathDataChangeListener listener) {
		mHealthListener = listener;
		if (mHealthReceiver == null) {
			mHealthReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					byte[] data = intent.getByteArrayExtra("heathData");
					HeathDataChangeListener l = mHealthListener;
					if (data == null || l == null) {
						return;
					}
					List<HeathDataType> types = new ArrayList<HeathDataType>();
					for (byte b : data) {
						try {
							types.add(HeathDataType.fromValue(b & 0xFF));
						} catch (IllegalArgumentException ignored) {
						}
					}
					l.onHeathDataChange(types);
				}
			};
			mContext.registerReceiver(mHealthReceiver, new IntentFilter(HEALTH_ACTION));
		}
	}

	// ---------------------------------------------------------------- card side

	public boolean flushBalance(byte[] aids) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mBand.flushBalance(aids, new BasicReaderListeners.FlushBalanceListener() {
			@Override
			public void onFlushBalanceSucc() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	/** No slot number is stated for the card commands: null, nothing sent. */
	public byte[] powerOn(ICCardSlot slot) {
		return null;
	}

	public void poweroff(ICCardSlot slot) {
	}

	public byte[] communication(ICCardSlot slot, byte[] apdu) {
		return null;
	}

	public boolean sel78Write(byte page, byte[] data) {
		final Waiter<Boolean> w = new Waiter<Boolean>();
		mBand.sel78WritePage(page, data, new BasicReaderListeners.WriteSEL78PageListener() {
			@Override
			public void onWriteSel78PageSucc() {
				w.succ(true);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.await();
	}

	public byte[] sel78Read(byte page) {
		final Waiter<byte[]> w = new Waiter<byte[]>();
		mBand.sel78ReadPage(page, new BasicReaderListeners.ReadSEL78PageListener() {
			@Override
			public void onReadSel78PageSucc(byte[] pageData) {
				w.succ(pageData);
			}

			@Override
			public void onError(int errCode, String errDesc) {
				w.fail();
			}
		});
		return w.get();
	}

	// ---------------------------------------------------------------- files: no file numbers stated

	public byte[] readFilesOrRecords(FileType type, byte[] fileName) {
		return null;
	}

	public boolean delFilesOrRecords(FileType type) {
		return false;
	}

	public boolean writeFile(FileType type, String filePath) {
		return false;
	}

	public boolean writeFile(FileType type, byte[] data) {
		return false;
	}

	// ---------------------------------------------------------------- settings with no stated command or tag

	public boolean findBracelet(byte[] data) {
		return false;
	}

	public boolean restoreFactory(byte[] data) {
		return false;
	}

	public boolean setCurrentSportTarget(byte[] target) {
		return false;
	}

	public byte[] getCurrentSportTarget() {
		return null;
	}

	public boolean setSittingRemind(byte[] val) {
		return false;
	}

	public byte[] getSittingRemind() {
		return null;
	}

	public boolean setNoonBreak(byte[] val) {
		return false;
	}

	public byte[] getNoonBreak() {
		return null;
	}

	public StepLenght getStepLenght() {
		return null;
	}

	public boolean startRealTimeHeartRate() {
		return false;
	}

	public boolean stopRealTimeHeartRate() {
		return false;
	}

	public boolean setAppData(String appData) {
		return false;
	}

	public String getAppData() {
		return null;
	}

	public int getHeartRateWarningValue() {
		return -1;
	}

	public boolean setHeartRateWarningValue(byte value) {
		return false;
	}

	public byte[] getRemind() {
		return null;
	}

	public boolean setRemind(byte[] val) {
		return false;
	}

	public byte[] getBalanceRemind() {
		return null;
	}

	public boolean setBalanceRemind(byte[] val) {
		return false;
	}

	public boolean setCallRemind(byte[] val) {
		return false;
	}

	public boolean setShortMsgRemind(byte[] val) {
		return false;
	}

	public boolean setSocialRemind(byte[] val) {
		return false;
	}

	public boolean setBlueToothSpeed(byte speedLevel) {
		return false;
	}

	public boolean setMerchantName(String name) {
		return false;
	}

	public boolean setBatchNum(String batchNum) {
		return false;
	}

	public String getBatchNum() {
		return null;
	}

	public byte[] getHandUpCtrl() {
		return null;
	}

	public boolean setHandUpCtrl(byte[] val) {
		return false;
	}

	public boolean setHandUpBackLightTime(int time) {
		return false;
	}

	public int getHandUpBackLightTime() {
		return -1;
	}

	public boolean setTouchBackLightTime(int time) {
		return false;
	}

	public int getTouchBackLightTime() {
		return -1;
	}

	public boolean setSysDormantTime(int sleepModeTime, int sysSleepTime, int sysPowerOffTime) {
		return false;
	}

	public boolean setDisplayFlag(byte flag) {
		return false;
	}

	public byte getDisplayFlag() {
		return 0;
	}

	public boolean setRunningDisplayFlag(byte flag) {
		return false;
	}

	public byte getRunningDisplayFlag() {
		return 0;
	}

	public int getHearRate() {
		return -1;
	}
}
