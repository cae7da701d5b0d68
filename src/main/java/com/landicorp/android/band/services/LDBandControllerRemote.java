/*
 * Adapts a LakalaBand instance to LDBandControllerInterface. It converts app-side beans such as
 * sport, sleep, alarm, reminder and personal records to and from the byte arrays, TLV tags and
 * library structures that LakalaBand reads and writes. Most methods make one library call and then
 * copy or decode the result. A few split one bean across two device settings, or merge two
 * settings into one bean. The LakalaBand handle obtained in the constructor is shared by every
 * method. The only other shared state is the lock-guarded card power counter and the callback held
 * during a firmware update, which runs through UpdataControl instead of LakalaBand.
 */
package com.landicorp.android.band.services;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.landicorp.android.band.bean.LDAIDEntry;
import com.landicorp.android.band.bean.LDAlarmClockRecord;
import com.landicorp.android.band.bean.LDCalCalorieParameter;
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
import com.landicorp.android.band.utils.ArraysUtils;
import com.landicorp.android.band.utils.ByteUtils;
import com.landicorp.bandBase.PersonalParams;
import com.landicorp.lklB3.BluetoothConnectListener;
import com.landicorp.lklB3.FileType;
import com.landicorp.lklB3.GetDeviceInfo;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;
import com.landicorp.lklB3.StepLenght;
import com.landicorp.mpos.updata.IUpdataCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.smartband.updata.UpdataControl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙手环实现类
 */
@SuppressLint("UseSparseArrays")
public class LDBandControllerRemote implements LDBandControllerInterface {
	//日志TAG
	private final String TAG = getClass().getSimpleName();
	//Context
	private Context mContext;
	//蓝牙实现类
	private LakalaBand mLandiBand;
	//同步锁
	private Object mLock = new Object();
	/**
	 * Net count of powerOn minus powerOff calls, changed only while holding mLock.
	 */
	private int mSEPowerCount = 0;
	//升级控制器回调
	private IUpdataCallback mUpdateCallback;
	
	/**
	 * Takes the band handle from LakalaBand.getInstance with the given context, so every
	 * controller method works on the instance returned here.
	 */
	public LDBandControllerRemote(Context context) {
		this.mContext = context;
		mLandiBand = LakalaBand.getInstance(mContext);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#connectBand(java.lang.String, com.landicorp.android.band.interfaces.BandBtStateListener)
	 */
	@Override
	public void connectBand(final String mac, final BandBtStateListener listener) {
		// The MAC is appended without a separator, so the log line reads like "connectAA:BB:..."
		// for example.
		Log.e(TAG, "connect"+ mac);
		// The connection result comes back asynchronously through the library callback. The error
		// code is not forwarded, so the listener only learns success or failure. The listener is
		// called without a null check, so callers must pass one.
		mLandiBand.connectDevice(mac, new BluetoothConnectListener() {
			
			@Override
			public void isConnected(boolean isbind, int mErrCode) {
				if (isbind) {
					listener.onConnectBandSucc();
				}else {
					listener.onConnectBandFail();
				}
			}
		});
	}
	
	/**
	 * Blocking variant: the Timeout and connecttimes values are handed to the library unchanged,
	 * and its boolean result is returned as is.
	 */
	public  boolean connectDeviceSync(String mac, int Timeout,
			 int connecttimes) {
		return mLandiBand.connectDeviceSync(mac, Timeout, connecttimes);
	}
	
	/**
	 * Same callback mapping as the two-argument connectBand, but with an explicit timeout and
	 * retry count passed through to connectDevice.
	 */
	public void connectBand(final String mac,int Timeout,int connectTimes,
			final BandBtStateListener listener) {
		Log.e(TAG, "connect"+ mac +"timeout:"+Timeout+"retryTimes+"+connectTimes);
		mLandiBand.connectDevice(mac,Timeout,connectTimes, new BluetoothConnectListener() {
			
			@Override
			public void isConnected(boolean isbind, int mErrCode) {
				if (isbind) {
					listener.onConnectBandSucc();
				}else {
					listener.onConnectBandFail();
				}
			}
		});
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#disconnectBand()
	 */
	@Override
	public void disconnectBand() {
		mLandiBand.disconnectLink();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#connectBandSync(java.lang.String)
	 */
	@Override
	public boolean connectBandSync(String mac) {
		return mLandiBand.connectDeviceSync(mac);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#isDeviceConnect()
	 */
	@Override
	public boolean isDeviceConnect() {
		return mLandiBand.isConnected();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getBattery()
	 */
	@Override
	public int getBattery() {
		return mLandiBand.getBattery();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getDeviceInfo()
	 */
	@Override
	public LDDeviceInfo getDeviceInfo() {
		// Reads the device description once. Everything below is a field-by-field copy into the
		// app-side bean.
		GetDeviceInfo ldi = mLandiBand
				.getDeviceInfo();
		
		// If the library has no info, the method returns null and builds no partial bean.
		if(ldi == null){
			return null;
		}
		
		LDDeviceInfo info = new LDDeviceInfo();
		info.setSn(ldi.sn);
		info.setAppVersion(ldi.appVersion);
		info.setProdAllocation(ldi.prodAllocation);
		info.setFirmwareVersion(ldi.firmwareVersion);
		info.setKsn(ldi.ksn);
		// The library's lakalasn field is stored as the CSN of the bean.
		info.setCsn(ldi.lakalasn);
		info.setBandAllocation(ldi.bandAllocation);
		info.setBandType(ldi.bandType);
		info.setCardScriptVersion(ldi.cardScirptVer);
		
		// The capability object is built only when the library reports one. Otherwise this method
		// never sets a capability on the bean.
		if(ldi.bandCap!=null){
			LDDeviceInfo.LDDeviceCapability cap = new LDDeviceInfo.LDDeviceCapability();
			cap.setSupportBlueTooth(ldi.bandCap.isSupportBlueTooth);
			cap.setSupportUSB(ldi.bandCap.isSupportUSB);
			cap.setSupportSE(ldi.bandCap.isSupportSE);
			cap.setSupportLCD(ldi.bandCap.isSupportLCD);
			cap.setSupportGsensor(ldi.bandCap.isSupportGsensor);
			cap.setSupportHeart(ldi.bandCap.isSupportHeart);
			cap.setSupportLongSitRemind(ldi.bandCap.isSupportLongSitRemind);
			cap.setSupportCallInRemind(ldi.bandCap.isSupportCallInRemind);
			cap.setSupportMsgInRemind(ldi.bandCap.isSupportMsgInRemind);
			cap.setSupportHandUpRemind(ldi.bandCap.isSupportHandUpRemind);
			cap.setSupportLostRemind(ldi.bandCap.isSupportLostRemind);
			cap.setSupportWeChatSport(ldi.bandCap.isSupportWeChatSport);
			cap.setSupportDoubleNums(ldi.bandCap.isSupportDoubleNums);
			cap.setSupportRunningMode(ldi.bandCap.isSupportRunningMode);
			info.setDeviceCapability(cap);
		}
		
		return info;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getCalorie(com.landicorp.android.band.bean.LDCalCalorieParameter)
	 */
	@Override
	public int getCalorie(LDCalCalorieParameter para) {
		// LakalaBand.getCalorie is static, so this works without a connection. The cast to int
		// drops any fractional part, so for example 152.9 becomes 152.
		int calorie = (int) LakalaBand.getCalorie(para.isFemale(), para.getHeight(), para.getWeight(), para.getAge(), 
					para.getRunsteps(), para.getWalksteps());
		return calorie;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#findBand()
	 */
	@Override
	public void findBand() {
		mLandiBand.findBracelet(new byte[1]);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSysTime(java.util.Date)
	 */
	@Override
	public void setSysTime(Date time) {
		mLandiBand.setSysTime(time);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#bindBand()
	 */
	@Override
	public boolean bindBand() {
		// Returns the library's bind result directly. A fresh one-byte array is passed as the
		// command's argument.
		return mLandiBand.deviceBinding(new byte[1]);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSportGoals(int)
	 */
	@Override
	public void setSportGoals(int sportgoals) {
		// The goal is cast to short before encoding, keeping only its low 16 bits. For example,
		// 70000 loses its high bits and arrives as 4464.
		byte[] tmpByte = ByteUtils.shortToByteArray((short)sportgoals);
		mLandiBand.setCurrentSportTarget(tmpByte);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getSportGoals()
	 */
	@Override
	public int getSportGoals() {
		byte[] tmpByte = mLandiBand.getCurrentSportTarget();
		if (tmpByte == null) {
			// When the band returns no data, 10000 is reported instead of an error, so callers
			// cannot tell a real goal of 10000 from a failed read.
			return 10000;
		}
		return ByteUtils.bytesToInt(tmpByte);
		
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSittingRemind(com.landicorp.android.band.bean.LDLongSitReminder)
	 */
	@Override
	public void setSittingRemind(LDLongSitReminder longSitRemind) {
		
		// The long-sit bean is written as two separate device settings: first the sitting
		// reminder, then the noon break. If the second write fails, the first is not undone.
		mLandiBand.setSittingRemind(longSitRemind.longSitStu2Bytes());
		mLandiBand.setNoonBreak(longSitRemind.noonbreak2Bytes());
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getSittingRemind()
	 */
	@Override
	public LDLongSitReminder getSittingRemind() {
		// Reads the same two settings that setSittingRemind writes and merges them back into one
		// bean.
		byte[] tmpbyte1 = mLandiBand.getSittingRemind();
		byte[] byte2 = mLandiBand.getNoonBreak();
		return LDLongSitReminder.fromBytes(tmpbyte1,byte2);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getEffectiveSportTagIndexs()
	 */
	@Override
	public List<LDSportDayEnum> getEffectiveSportTagIndexs() {
		// TLV tag holding the indexes of the recent sport days
		byte[] sportRecentIndex = mLandiBand.getTLVData(57151);
		
		// Entries are 2 bytes each, so null, empty or odd-length data returns null instead of an
		// empty list.
		if(sportRecentIndex==null||sportRecentIndex.length==0||sportRecentIndex.length%2!=0){
			return null;
		}
		
		List<LDSportDayEnum> ret = new ArrayList<LDSportDayEnum>();
		byte[] indexTmp = new byte[2];

		for(int i=0;i<sportRecentIndex.length;i+=2){
			System.arraycopy(sportRecentIndex, i, indexTmp, 0, 2);
			// Big-endian decode of one entry: bytes 0x01 0x02 give (1 << 8) | 2 = 258. The 0xff
			// masks stop negative bytes from sign-extending.
			int day = (((int)indexTmp[0]&0xff)<<8 ) | ((int)indexTmp[1]&0xff);
			// Entries keep the order the band sent them in. Duplicates are not removed.
			ret.add(LDSportDayEnum.fromValue(day));
		}
		
		return ret;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getStepLength()
	 */
	@Override
	public LDStepSize getStepLength() {
		StepLenght lenght = mLandiBand.getStepLenght();
		// No step-length data from the band gives null, not a bean with zero lengths.
		if(lenght==null){
			return null;
		}
		
		LDStepSize stepSize = new LDStepSize();
		stepSize.setWalkStep(lenght.walk);
		stepSize.setRunStep(lenght.run);
		return stepSize;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getSimpleSportData()
	 */
	@Override
	public LDSimpleSportData getSimpleSportData() {
		// TLV tags of today's steps, calorie and distance
		Set<Integer> tagsSet = new HashSet<Integer>();
		tagsSet.add(57099);
		tagsSet.add(48904);
		tagsSet.add(48903);
		
		// All three tags are fetched in one request. The map is keyed by the same tag numbers
		// added to the set above.
		Map<Integer, byte[]> tlvs = mLandiBand.getTLVtagsData(tagsSet);
		// Only a null map is treated as failure. A returned map is assumed to contain all three
		// tags with enough bytes for the decodes below.
		if(tlvs!=null){
			LDSimpleSportData ret = new LDSimpleSportData();
			
			byte [] todayStpesValueBytes=tlvs.get(57099);
            byte [] todayCalorieValueBytes=tlvs.get(48904);
            byte [] todayDisValueBytes=tlvs.get(48903);
            
            // Steps use 2 big-endian bytes: 0x27 0x10 gives 0x2710 = 10000.
            int todayStepsValue=((int)todayStpesValueBytes[0]&0xff)<<8|(int)todayStpesValueBytes[1]&0xff;
            // Distance uses 4 big-endian bytes: 0x00 0x00 0x01 0x2C gives 300. A first byte of
            // 0x80 or more gives a negative int.
            int todayDisValue=((int)todayDisValueBytes[0]&0xff)<<24|(todayDisValueBytes[1]&0xff)<<16|((int)todayDisValueBytes[2]&0xff)<<8|(int)todayDisValueBytes[3]&0xff;
            // Calorie is decoded the same way as distance, 4 bytes with the most significant byte
            // first.
            int todayCalorieValue=((int)todayCalorieValueBytes[0]&0xff)<<24|((int)todayCalorieValueBytes[1]&0xff)<<16|((int)todayCalorieValueBytes[2]&0xff)<<8|(int)todayCalorieValueBytes[3]&0xff;
		
            ret.setSteps(todayStepsValue);
            ret.setDistance(todayDisValue);
            ret.setCalorie(todayCalorieValue);
            return ret;
		}else{
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#startRealTimeHeartRate()
	 */
	@Override
	public boolean startRealTimeHeartRate() {
		return mLandiBand.startRealTimeHeartRate();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#stopRealTimeHeartRate()
	 */
	@Override
	public boolean stopRealTimeHeartRate() {
		return mLandiBand.stopRealTimeHeartRate();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setAppData(java.lang.String)
	 */
	@Override
	public void setAppData(String appData) {
		mLandiBand.setAppData(appData);
		
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getAppData()
	 */
	@Override
	public String getAppData() {
		// Unlike most methods here, this one checks the handle for null and returns null instead
		// of calling through.
		if(mLandiBand == null){
			return null;
		}
		return mLandiBand.getAppData();
	}

	@Override
	public void setHeathDataChangeListener(HeathDataChangeListener listener) {
		// With no handle, the listener is silently dropped instead of raising an error.
		if(mLandiBand == null){
			return;
		}
		mLandiBand.setHeathDataChangeListener(listener);
	}

	@Override
	public int getHeartRateWarningValue() {
		// Without a handle, 0 is returned, the same value a band could report. Callers cannot tell
		// the two cases apart.
		if(mLandiBand!=null){
			return mLandiBand.getHeartRateWarningValue();
		}
		return 0;
	}

	@Override
	public boolean setHeartRateWarningValue(byte value) {
		// Returns false both when there is no handle and when the library rejects the value.
		if(mLandiBand!=null){
			return mLandiBand.setHeartRateWarningValue(value);
		}
		return false;
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getSportRecord(com.landicorp.android.band.bean.LDSportDayEnum)
	 */
	@Override
	public LDSportRecord getSportRecord(LDSportDayEnum sportDay) {
		// The day enum's value is used directly as the TLV tag to read.
		byte[] sportData = mLandiBand.getTLVData(sportDay.value());
		// Any exception while parsing the returned bytes, for example from data too short for the
		// record layout, makes this return null instead of propagating.
		try{
			LDSportRecord ret = new LDSportRecord();
			ret.generateFromLandiBytes(sportData);
			return ret;
		}catch(Exception ex){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#delSportRecord(java.util.List)
	 */
	@Override
	public void delSportRecord(List<LDSportDayEnum> indexs) {
		// A null or empty list is a no-op, so no library call is made.
		if(indexs==null||indexs.size()<=0){
			return;
		}
		
		// Each day's tag is mapped to a null value. Because the keys are map keys, a day listed
		// twice is sent only once.
		Map<Integer, byte[]> delTags = new HashMap<Integer, byte[]>();
		for(LDSportDayEnum day : indexs){
			delTags.put(day.value(), null);
		}
		
		// All selected tags go to the band in a single setTLVtagsData call, not one call per day.
		mLandiBand.setTLVtagsData(delTags);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getEffectiveSleepTagIndexs()
	 */
	@Override
	public List<LDSleepDayEnum> getEffectiveSleepTagIndexs() {
		// TLV tag holding the indexes of the recent sleep days
		byte[] sleepRecentIndex = mLandiBand.getTLVData(57183);
		
		// Same 2-bytes-per-entry check as the sport index: null, empty or odd-length data gives
		// null.
		if(sleepRecentIndex==null||sleepRecentIndex.length==0||sleepRecentIndex.length%2!=0){
			return null;
		}
		
		List<LDSleepDayEnum> ret = new ArrayList<LDSleepDayEnum>();
		byte[] indexTmp = new byte[2];

		for(int i=0;i<sleepRecentIndex.length;i+=2){
			System.arraycopy(sleepRecentIndex, i, indexTmp, 0, 2);
			// Big-endian decode of one entry. For example, 0x00 0x05 gives 5, which is then mapped
			// through LDSleepDayEnum.fromValue.
			int day = (((int)indexTmp[0]&0xff)<<8 ) | ((int)indexTmp[1]&0xff);
			ret.add(LDSleepDayEnum.fromValue(day));
		}
		
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getSleepRecord(com.landicorp.android.band.bean.LDSleepDayEnum)
	 */
	@Override
	public LDSleepRecord getSleepRecord(LDSleepDayEnum sleepDay) {
		// The sleep-day enum's value is the TLV tag read here, mirroring getSportRecord.
		byte[] sleepData = mLandiBand.getTLVData(sleepDay.value());
		// A parse failure returns null, so callers cannot tell a missing day from malformed data.
		try{
			LDSleepRecord ret = new LDSleepRecord();
			ret.generateFromLandiBytes(sleepData);
			return ret;
		}catch(Exception ex){
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#delSleepRecord(java.util.List)
	 */
	@Override
	public void delSleepRecord(List<LDSleepDayEnum> indexs) {
		// Mirrors delSportRecord: an empty or null list sends nothing to the band.
		if(indexs==null||indexs.size()<=0){
			return;
		}
		
		Map<Integer, byte[]> delTags = new HashMap<Integer, byte[]>();
		for(LDSleepDayEnum day : indexs){
			delTags.put(day.value(), null);
		}
		
		mLandiBand.setTLVtagsData(delTags);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getRemind()
	 */
	@Override
	public LDReminderSwitch getRemind() {
		// The raw reminder bytes go straight to LDReminderSwitch.fromBytes. Whatever that parser
		// does with null data decides the result.
		return LDReminderSwitch.fromBytes(mLandiBand.getRemind());
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setRemind(com.landicorp.android.band.bean.LDReminderSwitch)
	 */
	@Override
	public void setRemind(LDReminderSwitch val) {
		mLandiBand.setRemind(val.toBytes());
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getBalanceRemind()
	 */
	@Override
	public byte[] getBalanceRemind() {
		return mLandiBand.getBalanceRemind();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setBalanceRemind(byte[])
	 */
	@Override
	public void setBalanceRemind(byte[] val) {
		mLandiBand.setBalanceRemind(val);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setAlarmClock(com.landicorp.android.band.bean.LDAlarmClockRecord.LDAlarmIdEnum, com.landicorp.android.band.bean.LDAlarmClockRecord)
	 */
	@Override
	public void setAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum alarmId, LDAlarmClockRecord rd) {
		// The record is encoded first, then written to the slot chosen by the enum's value.
		byte[] alarmValRet = rd.toLandiBytes();
		mLandiBand.setAlarmClock(alarmId.value(), alarmValRet);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getAllAlarmClocks()
	 */
	@Override
	public List<LDAlarmClockRecord> getAllAlarmClocks() {
		// Returns null regardless of the band's state, without any library call.
		return null;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getAlarmClock(com.landicorp.android.band.bean.LDAlarmClockRecord.LDAlarmIdEnum)
	 */
	@Override
	public LDAlarmClockRecord getAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum alarmId) {
		// Reads a single alarm slot by the enum's value. A parse exception gives null.
		byte[] val = mLandiBand.getAlarmClock(alarmId.value());
		try{
			LDAlarmClockRecord ret = new LDAlarmClockRecord();
			ret.generateFromLandiBytes(val);
			return ret;
		}catch(Exception ex){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setPersonalInfo(com.landicorp.android.band.bean.LDPersonalInfo)
	 */
	@Override
	public void setPersonalInfo(LDPersonalInfo p) {
		
		// Builds the library's parameter object field by field from the bean.
		PersonalParams pp = new PersonalParams();
		pp.height = p.getHeight();
		pp.weight = p.getWeight();
		// MALE is encoded as 0. Any other sex value, including null, is encoded as 1.
		if(p.getSex()==LDPersonalInfo.SEX.MALE){
			pp.sex=(byte)0;
		}else{
			pp.sex=(byte)1;
		}
		
		// A null birthday is sent as an empty string, so the library never receives null for this
		// field.
		if(p.getBirthday()!=null){
			pp.birthDay=p.getBirthday();
		}else{
			pp.birthDay="";
		}
		mLandiBand.setPersonalParams(pp);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getPersonalInfo()
	 */
	@Override
	public LDPersonalInfo getPersonalInfo() {
		LDPersonalInfo p = new LDPersonalInfo();
		// The returned parameters are dereferenced without a null check, so a null from the
		// library surfaces as a NullPointerException here.
		PersonalParams pp = mLandiBand.getPersonalParams();
		p.setHeight(pp.height);
		p.setWeight(pp.weight);
		
		// A sex byte of 0 is read back as MALE and any other byte as FEMALE, matching setPersonalInfo.
		if(pp.sex==(byte)0){
			p.setSex(LDPersonalInfo.SEX.MALE);
		}else{
			p.setSex(LDPersonalInfo.SEX.FEMALE);
		}
		
		p.setBirthday(pp.birthDay);
		return p;
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setCallRemind(byte[])
	 */
	@Override
	public void setCallRemind(byte[] callRemind) {
		mLandiBand.setCallRemind(callRemind);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSMSRemind(byte[])
	 */
	@Override
	public void setSMSRemind(byte[] val) {
		mLandiBand.setShortMsgRemind(val);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSocialRemind(byte[])
	 */
	@Override
	public void setSocialRemind(byte[] val) {
		mLandiBand.setSocialRemind(val);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getLocalConsumeRecords()
	 */
	@Override
	public List<LDConsumeRecord> getLocalConsumeRecords(){
		// Reads the trade-record file. The second argument is passed as null.
		byte[] uploadBytes = mLandiBand.readFilesOrRecords(
				FileType.TRADE_RECORD, null);
		// If parsing throws, null is returned instead of a partial list.
		try {
			List<LDConsumeRecord> ret = LDConsumeRecord
					.generateRecordsFromLandiBytes(uploadBytes);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#deleteLocalConsumeRecords()
	 */
	@Override
	public void deleteLocalConsumeRecords(){
		// Unlike clearRunningRecord and clearHeartRateRecord, the library's result is discarded
		// here.
		mLandiBand.delFilesOrRecords(FileType.TRADE_RECORD);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getLocalHeartRateRecord()
	 */
	@Override
	public ArrayList<LDHeartRateRecord> getLocalHeartRateRecord() {
		// Reads the heart-rate file. Parse exceptions are turned into a null result, as in
		// getLocalConsumeRecords.
		byte[] heartRecord = mLandiBand.readFilesOrRecords(
				FileType.HEART_RECORD, null);
		try {
			ArrayList<LDHeartRateRecord> ret = LDHeartRateRecord
					.generateRecordsFromLandiBytes(heartRecord);
			return ret;
		} catch (Exception ex) {
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getLocalRunningRecord()
	 */
	@Override
	public ArrayList<LDRunningRecord> getLocalRunningRecord() {
		byte[] runningRecord = mLandiBand.readFilesOrRecords(
				FileType.RUNNING_RECORD, null);
		// There is no catch here, unlike the heart-rate and consume readers, so any exception from
		// parseRecordList reaches the caller.
		return LDRunningRecord.parseRecordList(runningRecord);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#clearRunningRecord()
	 */
	@Override
	public boolean clearRunningRecord() {
		// Returns the library's result for deleting the running-record file.
		return mLandiBand.delFilesOrRecords(FileType.RUNNING_RECORD);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#clearHeartRateRecord()
	 */
	@Override
	public boolean clearHeartRateRecord() {
		return mLandiBand.delFilesOrRecords(FileType.HEART_RECORD);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#updateFirmware(java.lang.String, java.lang.String, com.landicorp.android.band.interfaces.LDUpdateFirmwareListener)
	 */
	@Override
	public void updateFirmware(String mac, String filePath, final LDUpdateFirmwareListener listener) {
		// The update goes through UpdataControl and a new DeviceInfo, not through the connected
		// LakalaBand handle. The target is named only by MAC over the BLE vendor raw channel.
		UpdataControl control = UpdataControl.getInstance_2();
		DeviceInfo di = new DeviceInfo();
		di.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW);
		di.setIdentifier(mac);

		// The callback is kept in a field and cleared when the update ends. Starting a second
		// update before the first finishes replaces the field's reference.
		mUpdateCallback = new IUpdataCallback() {

			@Override
			public void updateProgress(float progress) {
				Log.e(TAG, "Update Progress:" + progress);

				// The library's fraction becomes a percentage and is truncated. For example, 0.456
				// is reported as 45.
				listener.updateProgress((int)(progress*100));
			}

			@Override
			public void updataError(int errorCode) {
				Log.e(TAG, "Update Error:" + errorCode);

				// The field is cleared before notifying the listener, so listener code sees no
				// callback stored.
				mUpdateCallback = null;
				listener.updateError(errorCode);
			}

			@Override
			public void updataComplete() {
				Log.e(TAG, "Update Success:");

				mUpdateCallback = null;
				listener.updateComplete();
			}
		};

		// The call passes the callback just stored. The boolean and null arguments go to the
		// library unchanged.
		control.LaunchUpdataFirmware(mContext, filePath, di, mUpdateCallback,
				true, true, null,CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#writeBootLogoFile(java.lang.String)
	 */
	@Override
	public void writeBootLogoFile(String logoFilePath) {
		// The path and data variants of the boot logo and card script writes share a FileType, and
		// all four discard any result from writeFile.
		mLandiBand.writeFile(FileType.POWERUP_LOGO, logoFilePath);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#writeCardScriptFile(java.lang.String)
	 */
	@Override
	public void writeCardScriptFile(String cardScriptFilePath) {
		mLandiBand.writeFile(FileType.CARD_SCIRPT, cardScriptFilePath);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#writeBootLogoData(byte[])
	 */
	@Override
	public void writeBootLogoData(byte[] logoData) {
		mLandiBand.writeFile(FileType.POWERUP_LOGO, logoData);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#writeCardScriptData(byte[])
	 */
	@Override
	public void writeCardScriptData(byte[] cardScriptScriptData) {
		mLandiBand.writeFile(FileType.CARD_SCIRPT, cardScriptScriptData);
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#readCardScriptConfigFile()
	 */
	@Override
	public LDCardScriptFile readCardScriptConfigFile() {
		// Reads back the card-script file that the two write methods above store.
		byte[] cardScriptConfigData = mLandiBand.readFilesOrRecords(
				FileType.CARD_SCIRPT, null);
		// The bean is created before parsing, but on any parse exception null is returned instead
		// of the half-filled bean.
		LDCardScriptFile ret = new LDCardScriptFile();
		try {
			ret.generateFromLandiBytes(cardScriptConfigData);
		} catch (Exception ex) {
			return null;
		}
		return ret;
	}
	
	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#flushBalance()
	 */
	@Override
	public void flushBalance() {
		// Passing null asks the library to refresh without an AID list.
		mLandiBand.flushBalance(null);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#flushBalance(java.util.List)
	 */
	@Override
	public void flushBalance(List<LDAIDEntry> aids) {
		// Starts as null so the first AID's bytes are used as they are, without a merge. An empty
		// list leaves it null, which matches flushBalance().
		byte[] aidsBytes = null;
		for(LDAIDEntry aid : aids){
			byte[] tmp = aid.toLandiBytes();
			if(aidsBytes!=null){
				// Each later AID is appended in list order. For example, two 7-byte entries give a
				// 14-byte array with the first AID leading.
				aidsBytes=ArraysUtils.mergeByteArray(aidsBytes,tmp);
			}else{
				aidsBytes=tmp;
			}
		}
		
		mLandiBand.flushBalance(aidsBytes);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#execApdu(com.landicorp.lklB3.ICCardSlot, byte[])
	 */
	@Override
	public byte[] execApdu(ICCardSlot slot, byte[] apdu) {
		// A null response is logged but still returned as null, so callers must check it.
		byte[] response = mLandiBand.communication(slot, apdu);
		if (response == null) {
			Log.e(TAG, "response apdu is null");
		}
		return response;
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#powerOn(com.landicorp.lklB3.ICCardSlot)
	 */
	@Override
	public byte[] powerOn(ICCardSlot slot) {
		// The lock makes the count update and the power-on call one step across threads. The count
		// rises even if powerOn returns null.
		synchronized (mLock) {
			mSEPowerCount++;
			return mLandiBand.powerOn(slot);
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#powerOff(com.landicorp.lklB3.ICCardSlot)
	 */
	@Override
	public void powerOff(ICCardSlot slot) {
		// Decremented without a lower bound, so an extra powerOff drives the count below zero.
		synchronized (mLock) {
			mSEPowerCount--;
			mLandiBand.poweroff(slot);
		}
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#writeSEL7816(byte, byte[])
	 */
	@Override
	public boolean writeSEL7816(byte tag, byte[] data) {
		// Tag and data are forwarded unchanged to the library's sel78Write. Its boolean result is
		// returned directly.
		return mLandiBand.sel78Write(tag, data);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#readSEL7816(byte)
	 */
	@Override
	public byte[] readSEL7816(byte tag) {
		return mLandiBand.sel78Read(tag);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setBTSpeed(byte)
	 */
	@Override
	public void setBTSpeed(byte speedLevel) {
		mLandiBand.setBlueToothSpeed(speedLevel);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setMerchantName(java.lang.String)
	 */
	@Override
	public void setMerchantName(String merName) {
		mLandiBand.setMerchantName(merName);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setBatchNum(java.lang.String)
	 */
	@Override
	public void setBatchNum(String batchNum) {
		mLandiBand.setBatchNum(batchNum);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getBatchNum()
	 */
	@Override
	public String getBatchNum() {
		return mLandiBand.getBatchNum();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getNoonBreak()
	 */
	@Override
	public byte[] getNoonBreak() {
		return mLandiBand.getNoonBreak();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setNoonBreak(byte[])
	 */
	@Override
	public void setNoonBreak(byte[] noonbreak) {
		mLandiBand.setNoonBreak(noonbreak);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getHandUpCtrl()
	 */
	@Override
	public byte[] getHandUpCtrl() {
		return mLandiBand.getHandUpCtrl();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setHandUpCtrl(byte[])
	 */
	@Override
	public void setHandUpCtrl(byte[] handUpCtrl) {
		mLandiBand.setHandUpCtrl(handUpCtrl);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setHandUpCtrlLightTime(int)
	 */
	@Override
	public void setHandUpCtrlLightTime(int backlightTime) {
		mLandiBand.setHandUpBackLightTime(backlightTime);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getHandUpCtrlLightTime()
	 */
	@Override
	public int getHandUpCtrlLightTime() {
		return mLandiBand.getHandUpBackLightTime();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setTouchBackLightTime(int)
	 */
	@Override
	public void setTouchBackLightTime(int backlightTime) {
		mLandiBand.setTouchBackLightTime(backlightTime);
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getTouchBackLightTime()
	 */
	@Override
	public int getTouchBackLightTime() {
		return mLandiBand.getTouchBackLightTime();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setSysDormantTime(int, int, int)
	 */
	@Override
	public void setSysDormantTime(int sleepModeTime, int sysSleepTime, int sysPowerOffTime) {
		mLandiBand.setSysDormantTime(sleepModeTime, sysSleepTime, sysPowerOffTime);
		
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#setDisplayOptionSwitch(com.landicorp.android.band.bean.LDDisplayOptionSwitch)
	 */
	@Override
	public void setDisplayOptionSwitch(LDDisplayOptionSwitch op) {
		// Display options are split into two writes: the normal-screen flag first, then the
		// running-screen flag.
		mLandiBand.setDisplayFlag(op.normalScreen2Byte());
		mLandiBand.setRunningDisplayFlag(op.runScreen2Byte());
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getDisplayOptionSwitch()
	 */
	@Override
	public LDDisplayOptionSwitch getDisplayOptionSwitch() {
		// Both flags are read and combined by LDDisplayOptionSwitch.fromByte, the reverse of the
		// two writes above.
		return LDDisplayOptionSwitch.fromByte(mLandiBand.getDisplayFlag(), mLandiBand.getRunningDisplayFlag());
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#getHeartRate()
	 */
	@Override
	public int getHeartRate() {
		return mLandiBand.getHearRate();
	}

	/* (non-Javadoc)
	 * @see com.landicorp.android.band.services.LDBandControllerInterface#restoreFactorySettings()
	 */
	@Override
	public void restoreFactorySettings() {
		// A fixed four-byte argument is passed with the factory-reset command.
		mLandiBand.restoreFactory(new byte[]{(byte)0xFF,(byte)0xFF,(byte)0xFF,(byte)0xFF});
	}
	
	@Override
	public void cancelCommand() {
		// Guarded like the other null-checking methods, so calling it without a handle does
		// nothing.
		if(mLandiBand!=null){
			mLandiBand.cancelCommand();
		}
	}
	
	/**
	 * Public pass-through exposing the raw multi-tag TLV read used by getSimpleSportData,
	 * returning the library's map unchanged.
	 */
	public Map<Integer, byte[]> getTLVtagsData(Set<Integer> set){
		return mLandiBand.getTLVtagsData(set);
	}
	
}
