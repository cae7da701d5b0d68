/*
 * Client-side facade for a wrist band. Almost every public operation becomes a message sent to
 * LDDeviceOperatorServices through an LDSyncMessenger, and the answer is read back from the same
 * operator object. Most methods follow one pattern: build a specific operator, or a generic
 * LDCommonGetDataOperator/LDCommonSetDataOperator keyed by a numeric code and a key string, set
 * its inputs, pass it to syncExecuteOperator, then return a getter from that operator. The
 * constructor must run first: it creates the messenger, registers the BLE state receiver and
 * starts the service, and connectBand later binds the messenger before opening the device.
 * Connection and health listeners live in static fields shared by all instances, firmware update
 * progress arrives as broadcasts handled by an inner receiver, and calorie figures are computed
 * locally with no message at all.
 */
package com.landicorp.android.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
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
import com.landicorp.android.band.services.LDBandControllerInterface;
import com.landicorp.android.band.services.LDCommonGetDataOperator;
import com.landicorp.android.band.services.LDCommonSetDataOperator;
import com.landicorp.android.band.services.LDDeviceOperatorServices;
import com.landicorp.android.band.services.LDSyncMessenger;
import com.landicorp.android.band.services.bean.LDAbstractOperator;
import com.landicorp.android.band.services.bean.LDBindingDeviceOperator;
import com.landicorp.android.band.services.bean.LDCancelCommandOperator;
import com.landicorp.android.band.services.bean.LDClearHeartRateOperator;
import com.landicorp.android.band.services.bean.LDClearRunningRecordsOperator;
import com.landicorp.android.band.services.bean.LDClearSleepRecordOperator;
import com.landicorp.android.band.services.bean.LDClearSportRecordOperator;
import com.landicorp.android.band.services.bean.LDCloseDeviceOperator;
import com.landicorp.android.band.services.bean.LDDeleteConsumeReocrdOperator;
import com.landicorp.android.band.services.bean.LDExecApduOperator;
import com.landicorp.android.band.services.bean.LDFindDeviceOperator;
import com.landicorp.android.band.services.bean.LDFlushAssignAIDBalanceOperator;
import com.landicorp.android.band.services.bean.LDFlushBalanceOperator;
import com.landicorp.android.band.services.bean.LDGetAlarmClockOperator;
import com.landicorp.android.band.services.bean.LDGetAllAlarmClocksOperator;
import com.landicorp.android.band.services.bean.LDGetAppDataOperator;
import com.landicorp.android.band.services.bean.LDGetBalanceRemindOperator;
import com.landicorp.android.band.services.bean.LDGetBatchNOOperator;
import com.landicorp.android.band.services.bean.LDGetBatteryOperator;
import com.landicorp.android.band.services.bean.LDGetConsumeReocrdOperator;
import com.landicorp.android.band.services.bean.LDGetDeviceConnectOperator;
import com.landicorp.android.band.services.bean.LDGetDeviceInfoOperator;
import com.landicorp.android.band.services.bean.LDGetDisplayOptionSwitchOperator;
import com.landicorp.android.band.services.bean.LDGetEffectiveSleepTagIndexsOperator;
import com.landicorp.android.band.services.bean.LDGetEffectiveSportTagIndexsOperator;
import com.landicorp.android.band.services.bean.LDGetHeartRateOperator;
import com.landicorp.android.band.services.bean.LDGetHeartRateRecordOperator;
import com.landicorp.android.band.services.bean.LDGetHistorySleepRecordOperator;
import com.landicorp.android.band.services.bean.LDGetHistorySportRecordOperator;
import com.landicorp.android.band.services.bean.LDGetLDSimpleSportDataOperator;
import com.landicorp.android.band.services.bean.LDGetPersonalInfoOperator;
import com.landicorp.android.band.services.bean.LDGetRemindOperator;
import com.landicorp.android.band.services.bean.LDGetRunningRecordsOperator;
import com.landicorp.android.band.services.bean.LDGetSittingRemindOperator;
import com.landicorp.android.band.services.bean.LDGetSportGoalsOperator;
import com.landicorp.android.band.services.bean.LDGetStepLengthOperator;
import com.landicorp.android.band.services.bean.LDOpenDeviceOperator;
import com.landicorp.android.band.services.bean.LDOpenDeviceSyncOperator;
import com.landicorp.android.band.services.bean.LDPowerOffSEOperator;
import com.landicorp.android.band.services.bean.LDPowerOnSEOperator;
import com.landicorp.android.band.services.bean.LDRead7816Operator;
import com.landicorp.android.band.services.bean.LDReadCardScriptFileOperator;
import com.landicorp.android.band.services.bean.LDRestoreFactoryOperator;
import com.landicorp.android.band.services.bean.LDSetAlarmClockOperator;
import com.landicorp.android.band.services.bean.LDSetBTSpeedOperator;
import com.landicorp.android.band.services.bean.LDSetBalanceRemindOperator;
import com.landicorp.android.band.services.bean.LDSetBatchNOOperator;
import com.landicorp.android.band.services.bean.LDSetCallRemindOperator;
import com.landicorp.android.band.services.bean.LDSetMerchantNameOperator;
import com.landicorp.android.band.services.bean.LDSetPersonalInfoOperator;
import com.landicorp.android.band.services.bean.LDSetRemindOperator;
import com.landicorp.android.band.services.bean.LDSetSMSRemindOperator;
import com.landicorp.android.band.services.bean.LDSetSittingRemindOperator;
import com.landicorp.android.band.services.bean.LDSetSocialRemindOperator;
import com.landicorp.android.band.services.bean.LDSetSportGoalsOperator;
import com.landicorp.android.band.services.bean.LDSetSysTimeOperator;
import com.landicorp.android.band.services.bean.LDStartRealTimeHeartRate;
import com.landicorp.android.band.services.bean.LDStopRealTimeHeartRateOperator;
import com.landicorp.android.band.services.bean.LDUpdateFirmwareOperator;
import com.landicorp.android.band.services.bean.LDWrite7816Operator;
import com.landicorp.android.band.services.bean.LDWriteBootLogoDataOperator;
import com.landicorp.android.band.services.bean.LDWriteBootLogoFileOperator;
import com.landicorp.android.band.services.bean.LDWriteCardScriptDataOperator;
import com.landicorp.android.band.services.bean.LDWriteCardScriptFileOperator;
import com.landicorp.android.band.services.bean.SetHeartRateWarningValueOperator;
import com.landicorp.lklB3.HeathDataChangeListener;
import com.landicorp.lklB3.ICCardSlot;
import com.landicorp.lklB3.LakalaBand;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements LDBandControllerInterface purely by delegation to the service. Apart from the
 * messenger, the receivers, the update listener and a few static flags and listeners, it keeps no
 * band data of its own.
 */
public class LDBandControllerProxy implements LDBandControllerInterface {

	/**
	 * Returned unchanged by getLibVersion; no other code in this class reads it.
	 */
	private static final String LIB_VER = "BAND_VER_1.0.1_20170913_01";
	private static final String TAG = "LDBandControllerProxy";
	/**
	 * Public and static, so any code in the process can read or overwrite it. setBTEvenCBFlag
	 * changes this copy and also sends the value to the service, so the local and service copies
	 * only stay equal when the flag is changed through that method.
	 */
	public static boolean BTEventCBFlag=true;
	/**
	 * Sends the flag under code 888 and key bteventcbflag with a generic set operator. The reply
	 * is not inspected, so nothing is returned to the caller.
	 */
	public void setBTEvenCBFlag(boolean enable){
		BTEventCBFlag=enable;
		LDCommonSetDataOperator<Boolean> setOperator=new LDCommonSetDataOperator<>(888,"bteventcbflag");
		setOperator.setData(enable);
		syncExecuteOperator(setOperator);
	}
	/**
	 * Works like setBTEvenCBFlag with code 999, but keeps no local copy, so the value exists only
	 * on the service side.
	 */
	public void setReconnectFlag(boolean reconFlag){
		LDCommonSetDataOperator<Boolean> setOperator=new LDCommonSetDataOperator<>(999,"reconnectFlag");
		setOperator.setData(reconFlag);
		syncExecuteOperator(setOperator);
	}
	/**
	 * Non-null only while a firmware update's receiver is registered. updateFirmware replaces it,
	 * and the receiver sets it back to null after success, after failure, or when the request
	 * could not be sent.
	 */
	private LDRemoteUpdateFirmwareReceiver mLDRemoteUpdateFirmwareReceiver;
	/**
	 * Steps run in order because each later one uses mContext. The messenger is only created here;
	 * connectBand is what binds it to the service.
	 */
	public LDBandControllerProxy(Context context){
		mContext = context;
		mLDSyncMessenger = new LDSyncMessenger(mContext, LDDeviceOperatorServices.class);
		// The receiver field is static, so only the first proxy built in the process registers it,
		// against that proxy's context; later proxies skip registration.
		if(mLDRemoteBLEStateReceiver == null){
			mLDRemoteBLEStateReceiver = new LDRemoteBLEStateReceiver();
			mContext.registerReceiver(mLDRemoteBLEStateReceiver, new IntentFilter("com.landicorp.andoroid.ldbandcontroller.RemoteDeviceBLEStateBroadCast"));
		}
		// startService starts the service on its own, independent of the bind that connectBand
		// performs later.
		Intent mService = new Intent(mContext,LDDeviceOperatorServices.class);
		context.startService(mService);
	}
	/**
	 * Static, so the most recently registered listener replaces any earlier one across every proxy
	 * instance; connectBand also overwrites it.
	 */
	public static BandBtStateListener mBluetoothConnectListener;
	public void registerConnectListener(BandBtStateListener mBluetoothConnectListener) {
		LDBandControllerProxy.mBluetoothConnectListener = mBluetoothConnectListener;
	}
	/**
	 * Public static holder for the health data listener, shared by all instances. The service is
	 * only notified through message 146 sent below.
	 */
	public static HeathDataChangeListener HealthDataChangelistener;
	@Override
	public void setHeathDataChangeListener(HeathDataChangeListener listener) {
		HealthDataChangelistener = listener;
		// Message 146 carries no data and only signals the service after the listener has been
		// stored. isLegal always returns true, so the message is always sent, and processMessage
		// ignores the reply.
		syncExecuteOperator(new LDAbstractOperator() {

			@Override
			public boolean isLegal() {

				return true;
			}

			@Override
			public Message createMessage() {
				 Message mObtainMessage = Message.obtain();
				 mObtainMessage.what   = 146;
				 return mObtainMessage;
			}

			@Override
			public void processMessage(Message message) {

			}

		});
	}

	@Override
	public int getHeartRateWarningValue() {
		// As in the light-time getters, a missing value is reported as -1 instead of throwing on
		// unboxing.
		LDCommonGetDataOperator<Integer> getOperator = new LDCommonGetDataOperator<>(117, "KEY_HEART_RATE_WARN_VALUE");
		syncExecuteOperator(getOperator);
		Integer result = getOperator.getData();
		if (result == null) {
			return -1;
		}
		return result;
	}

	/**
	 * Returns the operator's own result flag. It is read even when syncExecuteOperator returned
	 * false because isLegal rejected the value.
	 */
	@Override
	public boolean setHeartRateWarningValue(byte value) {
		SetHeartRateWarningValueOperator setOperator = new SetHeartRateWarningValueOperator();
		setOperator.setData(value);
		syncExecuteOperator(setOperator);
		return setOperator.getResult();
	}

	@Override
	public void setDisplayOptionSwitch(LDDisplayOptionSwitch displayOptionSwitch) {
		// Code 89. The key string is passed exactly as written, trailing spaces included.
		LDCommonSetDataOperator<LDDisplayOptionSwitch> mLDCommonSetData=new LDCommonSetDataOperator<LDDisplayOptionSwitch>(89, "KEY_SET_DISPLAYFLAG   ");
		mLDCommonSetData.setData(displayOptionSwitch);
		syncExecuteOperator(mLDCommonSetData);
	}

	@Override
	public LDDisplayOptionSwitch getDisplayOptionSwitch() {
		LDGetDisplayOptionSwitchOperator mLDGetDisplayOptionSwitchOperator = new LDGetDisplayOptionSwitchOperator();
		syncExecuteOperator(mLDGetDisplayOptionSwitchOperator);
		return mLDGetDisplayOptionSwitchOperator.getDisplayOptionSwitch();
	}
	/**
	 * Asynchronous: the method returns at once, and the open request is sent only from the bind
	 * callback. The outcome of opening is not returned here; connectBandSync is the variant that
	 * reports success.
	 */
	@Override
	public void connectBand(final String address,BandBtStateListener mBluetoothConnectListener) {

		// Stored before binding so that the failure callback below, and later connection events,
		// can reach the listener.
		LDBandControllerProxy.mBluetoothConnectListener = mBluetoothConnectListener;
		mLDSyncMessenger.bindService(new LDSyncMessenger.BindServiceListener() {
			@Override
			public void onBindServiceSuccess() {
				Log.e(TAG, "onBindServiceSuccess");
				LDOpenDeviceOperator mLDOpenDeviceOperator = new LDOpenDeviceOperator();
				mLDOpenDeviceOperator.setDeviceAddress(address);
				syncExecuteOperator(mLDOpenDeviceOperator);
			}

			@Override
			public void onBindServiceFailed() {
				Log.e(TAG, "onBindServiceFailed");
				// Reads the static field again rather than the parameter. A listener registered
				// after this call, but before the callback fires, is therefore the one notified.
				if(LDBandControllerProxy.mBluetoothConnectListener!=null){
					LDBandControllerProxy.mBluetoothConnectListener.onConnectBandFail();
				}
			}
		});
	}


	@Override
	public void disconnectBand() {
		LDCloseDeviceOperator mLDCloseDeviceOperator = new LDCloseDeviceOperator();
		syncExecuteOperator(mLDCloseDeviceOperator);
	}
	/**
	 * Unlike connectBand, this sends the open request on the current messenger without binding it
	 * first. It returns the operator's success flag.
	 */
	@Override
	public boolean connectBandSync(String address) {
		LDOpenDeviceSyncOperator mLDOpenDeviceSyncOperator = new LDOpenDeviceSyncOperator();
		mLDOpenDeviceSyncOperator.setDeviceAddress(address);
		syncExecuteOperator(mLDOpenDeviceSyncOperator);
		return mLDOpenDeviceSyncOperator.isSuccessResult();
	}
	@Override
	public boolean isDeviceConnect() {
		// Asks the service each time; there is no locally cached connection state.
		LDGetDeviceConnectOperator mLDGetDeviceConnectOperator = new LDGetDeviceConnectOperator();
		syncExecuteOperator(mLDGetDeviceConnectOperator);
		return mLDGetDeviceConnectOperator.isConnected();
	}


	/**
	 * Created once in the constructor and used by every call that goes through
	 * syncExecuteOperator.
	 */
	private LDSyncMessenger mLDSyncMessenger;
	@Override
	public int getBattery() {
		LDGetBatteryOperator mLDGetBatteryOperator = new LDGetBatteryOperator();
		syncExecuteOperator(mLDGetBatteryOperator);
		return mLDGetBatteryOperator.getBattery();
	}
	@Override
	public LDDeviceInfo getDeviceInfo() {
		LDGetDeviceInfoOperator mLDGetDeviceInfoOperator = new LDGetDeviceInfoOperator();
		syncExecuteOperator(mLDGetDeviceInfoOperator);
		return mLDGetDeviceInfoOperator.getDeviceInfo();
	}
	

	/**
	 * Divides the raw figure from the private getCalorie by 1000 and rounds half up, using the
	 * hundreds digit of the remainder to decide. Examples: raw 45200 gives 200/100 = 2, which is
	 * at most 4, so the result is 45; raw 29999 gives 999/100 = 9, so 29 + 1 = 30. isFemale is
	 * negated to form isMale. The private method runs twice per call, once for the test and once
	 * for the chosen branch.
	 */
	@Override
	public int getCalorie(LDCalCalorieParameter mLDCalCalorieParameter) {
		return (int)(getCalorie(!mLDCalCalorieParameter.isFemale(),mLDCalCalorieParameter.getHeight()
				,mLDCalCalorieParameter.getWeight(), mLDCalCalorieParameter.getAge(),
				 mLDCalCalorieParameter.getRunsteps(),mLDCalCalorieParameter.getWalksteps()
				 ) % 1000 )/100 <=4 ? (int)getCalorie(!mLDCalCalorieParameter.isFemale(),mLDCalCalorieParameter.getHeight()
							,mLDCalCalorieParameter.getWeight(), mLDCalCalorieParameter.getAge(),
							 mLDCalCalorieParameter.getRunsteps(),mLDCalCalorieParameter.getWalksteps()
							 ) / 1000 : (int)getCalorie(!mLDCalCalorieParameter.isFemale(),mLDCalCalorieParameter.getHeight()
										,mLDCalCalorieParameter.getWeight(), mLDCalCalorieParameter.getAge(),
										 mLDCalCalorieParameter.getRunsteps(),mLDCalCalorieParameter.getWalksteps()
										 ) / 1000 +1;
	}
	@Override
	public void findBand() {
		LDFindDeviceOperator mLDFindDeviceOperator = new LDFindDeviceOperator();
		syncExecuteOperator(mLDFindDeviceOperator);
	}
	@Override
	public void setSysTime(Date mDate) {

		LDSetSysTimeOperator mLDSetSysTimeOperator = new LDSetSysTimeOperator();
		mLDSetSysTimeOperator.setDate(mDate);
		syncExecuteOperator(mLDSetSysTimeOperator);
	}
	/**
	 * Returns the operator's bind flag taken from the reply; the flag from syncExecuteOperator is
	 * not consulted.
	 */
	@Override
	public boolean bindBand() {
		LDBindingDeviceOperator mLDBindingDeviceOperator = new LDBindingDeviceOperator();
		syncExecuteOperator(mLDBindingDeviceOperator);
		return mLDBindingDeviceOperator.isBindSuccess();
	}
	/**
	 * The step goal is stored on the operator and sent as one request; getSportGoals reads it back
	 * through a separate operator.
	 */
	@Override
	public void setSportGoals(int steps) {
		LDSetSportGoalsOperator mLDSetSportGoalsOperator = new LDSetSportGoalsOperator();
		mLDSetSportGoalsOperator.setSportGoals(steps);
		syncExecuteOperator(mLDSetSportGoalsOperator);
	}
	@Override
	public int getSportGoals() {
		LDGetSportGoalsOperator mLDGetSportGoalsOperator = new LDGetSportGoalsOperator();
		syncExecuteOperator(mLDGetSportGoalsOperator);
		return mLDGetSportGoalsOperator.getSportGoals();
	}
	@Override
	public void setSittingRemind(LDLongSitReminder mLDLongSitReminder) {

		LDSetSittingRemindOperator mLDSetSittingRemindOperator = new LDSetSittingRemindOperator();
		mLDSetSittingRemindOperator.setData(mLDLongSitReminder);
		syncExecuteOperator(mLDSetSittingRemindOperator);
	}
	@Override
	public LDLongSitReminder getSittingRemind() {
		LDGetSittingRemindOperator mLDGetSittingRemindOperator = new LDGetSittingRemindOperator();
		syncExecuteOperator(mLDGetSittingRemindOperator);
		return mLDGetSittingRemindOperator.getData();
	}
	@Override
	public List<LDSportDayEnum> getEffectiveSportTagIndexs() {
		LDGetEffectiveSportTagIndexsOperator mLDGetEffectiveSportTagIndexsOperator = new LDGetEffectiveSportTagIndexsOperator();
		syncExecuteOperator(mLDGetEffectiveSportTagIndexsOperator);
		return mLDGetEffectiveSportTagIndexsOperator.getTags();
	}
	@Override
	public LDStepSize getStepLength() {
		LDGetStepLengthOperator mLDGetStepLengthOperator = new LDGetStepLengthOperator();
		syncExecuteOperator(mLDGetStepLengthOperator);
		return mLDGetStepLengthOperator.getStepSize();
	}
	/**
	 * Start and stop each report success only through their operator's getResult.
	 */
	@Override
	public boolean startRealTimeHeartRate() {
		LDStartRealTimeHeartRate mLDStartRealTimeHeartRate  = new LDStartRealTimeHeartRate();
		syncExecuteOperator(mLDStartRealTimeHeartRate);
		return mLDStartRealTimeHeartRate.getResult();
	}

	@Override
	public boolean stopRealTimeHeartRate() {
		LDStopRealTimeHeartRateOperator mLDStopRealTimeHeartRateOperator = new LDStopRealTimeHeartRateOperator();
		syncExecuteOperator(mLDStopRealTimeHeartRateOperator);
		return mLDStopRealTimeHeartRateOperator.getResult();
	}
	/**
	 * Message 145 carries the string in a Bundle under the key KEY_GET_APPDATA, even though this
	 * is the setter. isLegal is always true and the reply is ignored; getAppData reads the value
	 * back through its own operator.
	 */
	@Override
	public void setAppData(final String appData) {
		syncExecuteOperator(new LDAbstractOperator() {

			@Override
			public Message createMessage() {
				Message mObtainMessage = Message.obtain();
				mObtainMessage.what = 145;
				Bundle bundle = new Bundle();
				bundle.putString("KEY_GET_APPDATA", appData);
				mObtainMessage.setData(bundle);
				return mObtainMessage;
			}

			@Override
			public boolean isLegal() {
				return true;
			}

			@Override
			public void processMessage(Message message) {

			}
		});
	}
	@Override
	public String getAppData() {
		LDGetAppDataOperator mLDGetAppDataOperator = new LDGetAppDataOperator();
		syncExecuteOperator(mLDGetAppDataOperator);
		return mLDGetAppDataOperator.getAppdata();
	}
	@Override
	public LDSimpleSportData getSimpleSportData() {
		LDGetLDSimpleSportDataOperator mLDGetLDSimpleSportDataOperator = new LDGetLDSimpleSportDataOperator();
		syncExecuteOperator(mLDGetLDSimpleSportDataOperator);
		return mLDGetLDSimpleSportDataOperator.getSimpleSportData();
	}
	@Override
	public LDSportRecord getSportRecord(LDSportDayEnum tday) {
		LDGetHistorySportRecordOperator mLDGetHistorySportRecordOperator = new LDGetHistorySportRecordOperator();
		mLDGetHistorySportRecordOperator.setIndex(tday);
		syncExecuteOperator(mLDGetHistorySportRecordOperator);
		return mLDGetHistorySportRecordOperator.getSportRecord();
	}
	@Override
	public void delSportRecord(List<LDSportDayEnum> tags) {
		LDClearSportRecordOperator mLDClearSportRecordOperator = new LDClearSportRecordOperator();
		mLDClearSportRecordOperator.setIndex(tags);
		syncExecuteOperator(mLDClearSportRecordOperator);
	}

	@Override
	public List<LDSleepDayEnum> getEffectiveSleepTagIndexs() {

		LDGetEffectiveSleepTagIndexsOperator mLDGetEffectiveSleepTagIndexsOperator = new LDGetEffectiveSleepTagIndexsOperator();
		syncExecuteOperator(mLDGetEffectiveSleepTagIndexsOperator);
		return mLDGetEffectiveSleepTagIndexsOperator.getTags();
	}

	@Override
	public LDSleepRecord getSleepRecord(LDSleepDayEnum tday) {
		// The local names say Sport, but the objects here and in delSleepRecord are the sleep
		// operators.
		LDGetHistorySleepRecordOperator mLDGetHistorySportRecordOperator = new LDGetHistorySleepRecordOperator();
		mLDGetHistorySportRecordOperator.setIndex(tday);
		syncExecuteOperator(mLDGetHistorySportRecordOperator);
		return mLDGetHistorySportRecordOperator.getSleepRecord();
	}

	@Override
	public void delSleepRecord(List<LDSleepDayEnum> tags) {
		LDClearSleepRecordOperator mLDClearSportRecordOperator = new LDClearSleepRecordOperator();
		mLDClearSportRecordOperator.setIndex(tags);
		syncExecuteOperator(mLDClearSportRecordOperator);
	}

	@Override
	public LDReminderSwitch getRemind() {
		LDGetRemindOperator mLDGetRemindOperator = new LDGetRemindOperator();
		syncExecuteOperator(mLDGetRemindOperator);
		return mLDGetRemindOperator.getData();
	}

	@Override
	public void setRemind(LDReminderSwitch mSwitch) {
		LDSetRemindOperator mLDSetRemindOperator = new LDSetRemindOperator();
		mLDSetRemindOperator.setData(mSwitch);
		syncExecuteOperator(mLDSetRemindOperator);
	}

	@Override
	public byte[] getBalanceRemind() {
		LDGetBalanceRemindOperator mLDGetBalanceRemindOperator = new LDGetBalanceRemindOperator();
		syncExecuteOperator(mLDGetBalanceRemindOperator);
		return mLDGetBalanceRemindOperator.getBalance();
	}

	/**
	 * The byte array is passed through without any length or content check in this class;
	 * getBalanceRemind returns the operator's array.
	 */
	@Override
	public void setBalanceRemind(byte[] balance) {
		LDSetBalanceRemindOperator mLDSetBalanceRemindOperator = new LDSetBalanceRemindOperator();
		mLDSetBalanceRemindOperator.setBalance(balance);
		syncExecuteOperator(mLDSetBalanceRemindOperator);

	}

	/**
	 * Writes index into the caller's record as well as into the operator, so the record passed in
	 * is modified and both carry the same index. A null record throws here before any message is
	 * sent.
	 */
	@Override
	public void setAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum index, LDAlarmClockRecord mLDAlarmClockRecord) {
		mLDAlarmClockRecord.setIndex(index);
		LDSetAlarmClockOperator mLDSetAlarmClockOperator = new LDSetAlarmClockOperator();
		mLDSetAlarmClockOperator.setIndex(index);
		mLDSetAlarmClockOperator.setAlarmClockRecord(mLDAlarmClockRecord);
		syncExecuteOperator(mLDSetAlarmClockOperator);
	}

	@Override
	public LDAlarmClockRecord getAlarmClock(LDAlarmClockRecord.LDAlarmIdEnum index) {
		LDGetAlarmClockOperator mLDGetAlarmClockOperator = new LDGetAlarmClockOperator();
		mLDGetAlarmClockOperator.setIndex(index);
		syncExecuteOperator(mLDGetAlarmClockOperator);
		return mLDGetAlarmClockOperator.getAlarmClockRecord();
	}
	@Override
	public void setPersonalInfo(LDPersonalInfo info) {
		LDSetPersonalInfoOperator mLDSetPersonalInfoOperator = new LDSetPersonalInfoOperator();
		mLDSetPersonalInfoOperator.setPersonalInfo(info);
		syncExecuteOperator(mLDSetPersonalInfoOperator);
	}
	@Override
	public LDPersonalInfo getPersonalInfo() {
		LDGetPersonalInfoOperator mLDGetPersonalInfoOperator = new LDGetPersonalInfoOperator();
		syncExecuteOperator(mLDGetPersonalInfoOperator);
		return mLDGetPersonalInfoOperator.getPersonalInfo();
	}
	@Override
	public void setCallRemind(byte[] data){
		LDSetCallRemindOperator mLDSetCallRemindOperator = new LDSetCallRemindOperator();
		mLDSetCallRemindOperator.setData(data);
		syncExecuteOperator(mLDSetCallRemindOperator);
	}
	@Override
	public void setSMSRemind(byte[] data){
		LDSetSMSRemindOperator mLDSetSMSRemindOperator = new LDSetSMSRemindOperator();
		mLDSetSMSRemindOperator.setData(data);
		syncExecuteOperator(mLDSetSMSRemindOperator);
	}
	@Override
	public void setSocialRemind(byte[] data){
		LDSetSocialRemindOperator mLDSetSocialRemindOperator = new LDSetSocialRemindOperator();
		mLDSetSocialRemindOperator.setData(data);
		syncExecuteOperator(mLDSetSocialRemindOperator);
	}
	@Override
	public List<LDConsumeRecord> getLocalConsumeRecords() {
		LDGetConsumeReocrdOperator mLDGetConsumeReocrdOperator = new LDGetConsumeReocrdOperator();
		syncExecuteOperator(mLDGetConsumeReocrdOperator);
		return mLDGetConsumeReocrdOperator.getConsumeRecords();
	}
	@Override
	public void deleteLocalConsumeRecords() {
		LDDeleteConsumeReocrdOperator mLDDeleteConsumeReocrdOperator = new LDDeleteConsumeReocrdOperator();
		syncExecuteOperator(mLDDeleteConsumeReocrdOperator);
	}
	@Override
	public List<LDHeartRateRecord> getLocalHeartRateRecord() {
		LDGetHeartRateRecordOperator mLDGetHeartRateRecordOperator = new LDGetHeartRateRecordOperator();
		syncExecuteOperator(mLDGetHeartRateRecordOperator);
		return mLDGetHeartRateRecordOperator.getRecords();
	}
	@Override
	public ArrayList<LDRunningRecord> getLocalRunningRecord() {
		LDGetRunningRecordsOperator mLDGetRunningRecordsOperator = new LDGetRunningRecordsOperator();
		syncExecuteOperator(mLDGetRunningRecordsOperator);
		return mLDGetRunningRecordsOperator.getRecords();
	}
	@Override
	public boolean clearRunningRecord() {
		LDClearRunningRecordsOperator mLDClearRunningRecordsOperator = new LDClearRunningRecordsOperator();
		syncExecuteOperator(mLDClearRunningRecordsOperator);
		return mLDClearRunningRecordsOperator.getResult();
	}
	@Override
	public boolean clearHeartRateRecord() {
		LDClearHeartRateOperator mLDClearHeartRateOperator = new LDClearHeartRateOperator();
		syncExecuteOperator(mLDClearHeartRateOperator);
		return mLDClearHeartRateOperator.getResult();
	}
	/**
	 * A single instance receives all four firmware update actions. After success or failure it
	 * clears the listener and unregisters itself, so a finished update leaves no receiver
	 * registered and no listener stored.
	 */
	private class LDRemoteUpdateFirmwareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equalsIgnoreCase("com.landicorp.android.ldbandcontroller.UpdateFirmwareStartBroadCast")) {
				// nothing to do when the update starts
			} else if (intent.getAction()
					.equalsIgnoreCase("com.landicorp.android.ldbandcontroller.UpdateFirmwareProgress")) {
				int progress = 0;
				if (mLDUpdateFirmwareListener != null) {

					// The extra defaults to 0 when it is missing, and it is read only when a
					// listener is set.
					progress = intent.getIntExtra("UPDATE_FIRMWARE_PROGRESS_KEY", progress);
					mLDUpdateFirmwareListener.updateProgress(progress);
				}
			} else if (intent.getAction()
					.equalsIgnoreCase("com.landicorp.android.ldbandcontroller.UpdateFirmwareSuccess")) {
				if (mLDUpdateFirmwareListener != null) {
					mLDUpdateFirmwareListener.updateComplete();
				}
				// Cleared after notifying, so a later broadcast finds no listener.
				// unregisterReceiver(this) removes all four filter registrations at once, and
				// nulling the field keeps updateFirmware from unregistering it a second time.
				mLDUpdateFirmwareListener = null;
				mContext.unregisterReceiver(this);
				mLDRemoteUpdateFirmwareReceiver = null;
			} else if (intent.getAction()
					.equalsIgnoreCase("com.landicorp.android.ldbandcontroller.UpdateFirmwareFailed")) {
				if (mLDUpdateFirmwareListener != null) {
					// 255 is reported when the failure broadcast carries no error extra.
					int errorResult = 255;
					errorResult = intent.getIntExtra("UPDATE_FIRMWARE_ERROR_RESULT_KEY", errorResult);
					Log.e(TAG, "Update Failed:" + errorResult);
					mLDUpdateFirmwareListener.updateError(errorResult);
				}
				mLDUpdateFirmwareListener = null;
				mContext.unregisterReceiver(this);
				mLDRemoteUpdateFirmwareReceiver = null;
			}
		}

	}
	/**
	 * Set by updateFirmware and read by the receiver. Broadcasts registered without a handler are
	 * delivered on the main thread.
	 */
	private LDUpdateFirmwareListener mLDUpdateFirmwareListener;
	private Context mContext;
	/**
	 * The receiver is registered before the request is sent, so the service's broadcasts can
	 * arrive as soon as the update begins.
	 */
	@Override
	public void updateFirmware(String address, String filePath, LDUpdateFirmwareListener listener) {
		mLDUpdateFirmwareListener = listener;
		// Any receiver still registered from an earlier update is removed first, so only one
		// receiver at a time forwards events to the shared listener field.
		if (mLDRemoteUpdateFirmwareReceiver != null) {
			mContext.unregisterReceiver(mLDRemoteUpdateFirmwareReceiver);
		}
		mLDRemoteUpdateFirmwareReceiver = new LDRemoteUpdateFirmwareReceiver();
		// The same receiver object is registered four times, one action per filter. All four
		// registrations stay active, and a single unregisterReceiver call drops them all.
		mContext.registerReceiver(mLDRemoteUpdateFirmwareReceiver,
				new IntentFilter("com.landicorp.android.ldbandcontroller.UpdateFirmwareStartBroadCast"));
		mContext.registerReceiver(mLDRemoteUpdateFirmwareReceiver,
				new IntentFilter("com.landicorp.android.ldbandcontroller.UpdateFirmwareProgress"));
		mContext.registerReceiver(mLDRemoteUpdateFirmwareReceiver,
				new IntentFilter("com.landicorp.android.ldbandcontroller.UpdateFirmwareSuccess"));
		mContext.registerReceiver(mLDRemoteUpdateFirmwareReceiver,
				new IntentFilter("com.landicorp.android.ldbandcontroller.UpdateFirmwareFailed"));
		LDUpdateFirmwareOperator mLDUpdateFirmwareOperator = new LDUpdateFirmwareOperator();
		mLDUpdateFirmwareOperator.setFilePath(filePath);
		mLDUpdateFirmwareOperator.setAddress(address);
		// syncExecuteOperator returns false only when the operator's isLegal check fails. In that
		// case no message was sent and no broadcast will follow, so the receiver is removed at
		// once. The listener stays assigned in that case and receives no callback.
		if (!syncExecuteOperator(mLDUpdateFirmwareOperator)) {
			mContext.unregisterReceiver(mLDRemoteUpdateFirmwareReceiver);
			mLDRemoteUpdateFirmwareReceiver = null;
		}
	}
	@Override
	public void writeBootLogoFile(String filePath) {
		LDWriteBootLogoFileOperator mLDWriteBootLogoFileOperator = new LDWriteBootLogoFileOperator();
		mLDWriteBootLogoFileOperator.setFilePath(filePath);
		syncExecuteOperator(mLDWriteBootLogoFileOperator);
	}
	@Override
	public void writeCardScriptFile(String filePath) {
		LDWriteCardScriptFileOperator mLDWriteCardScriptFileOperator = new LDWriteCardScriptFileOperator();
		mLDWriteCardScriptFileOperator.setFilePath(filePath);
		syncExecuteOperator(mLDWriteCardScriptFileOperator);
	}
	@Override
	public void writeBootLogoData(byte[] data) {
		LDWriteBootLogoDataOperator mLDWriteBootLogoDataOperator = new LDWriteBootLogoDataOperator();
		mLDWriteBootLogoDataOperator.setData(data);
		syncExecuteOperator(mLDWriteBootLogoDataOperator);
	}
	@Override
	public void writeCardScriptData(byte[] data) {
		LDWriteCardScriptDataOperator mLDWriteCardScriptDataOperator = new LDWriteCardScriptDataOperator();
		mLDWriteCardScriptDataOperator.setData(data);
		syncExecuteOperator(mLDWriteCardScriptDataOperator);
	}
	@Override
	public LDCardScriptFile readCardScriptConfigFile() {
		LDReadCardScriptFileOperator mLDReadCardScriptFileOperator = new LDReadCardScriptFileOperator();
		syncExecuteOperator(mLDReadCardScriptFileOperator);
		return mLDReadCardScriptFileOperator.getCardScriptFile();
	}
	@Override
	public void flushBalance() {
		LDFlushBalanceOperator mLDFlushBalanceOperator = new LDFlushBalanceOperator();
		syncExecuteOperator(mLDFlushBalanceOperator);
	}
	@Override
	public void flushBalance(List<LDAIDEntry> entries) {
		LDFlushAssignAIDBalanceOperator mLDFlushBalanceOperator = new LDFlushAssignAIDBalanceOperator();
		mLDFlushBalanceOperator.setEntries(entries);
		syncExecuteOperator(mLDFlushBalanceOperator);
	}
	@Override
	public byte[] execApdu(ICCardSlot slot, byte[] apdu) {
		LDExecApduOperator mLDExecApduOperator = new LDExecApduOperator();
		mLDExecApduOperator.setSendApdu(apdu);
		syncExecuteOperator(mLDExecApduOperator);
		return mLDExecApduOperator.getRecvApdu();
	}
	@Override
	public byte[] powerOn(ICCardSlot slot) {
		LDPowerOnSEOperator mLDPowerOnSEOperator = new LDPowerOnSEOperator();
		syncExecuteOperator(mLDPowerOnSEOperator);
		return mLDPowerOnSEOperator.getATR();
	}
	@Override
	public void powerOff(ICCardSlot slot) {
		LDPowerOffSEOperator mLDPowerOffSEOperator = new LDPowerOffSEOperator();
		syncExecuteOperator(mLDPowerOffSEOperator);
	}
	@Override
	public boolean writeSEL7816(byte pageIndex, byte[] data) {
		LDWrite7816Operator mLDWrite7816Operator = new LDWrite7816Operator();
		mLDWrite7816Operator.setPage(pageIndex);
		mLDWrite7816Operator.setWriteData(data);
		syncExecuteOperator(mLDWrite7816Operator);
		return mLDWrite7816Operator.isResultSuccess();
	}
	@Override
	public byte[] readSEL7816(byte pageIndex) {
		LDRead7816Operator mLDRead7816Operator = new LDRead7816Operator();
		mLDRead7816Operator.setPage(pageIndex);
		syncExecuteOperator(mLDRead7816Operator);
		return mLDRead7816Operator.getReadData();
	}
	
	@Override
	public void setBTSpeed(byte speed) {
		LDSetBTSpeedOperator setBTSpeedOperator = new LDSetBTSpeedOperator();
		setBTSpeedOperator.setBTSpeed(speed);
		syncExecuteOperator(setBTSpeedOperator);

	}
	
	/**
	 * Unlike the other setters, no message is sent: the value is written straight into the static
	 * field of LDDeviceOperatorServices as loaded in this process.
	 */
	public void setAutoBTspeed(boolean isAutoEnable){
		LDDeviceOperatorServices.isAutoEnable = isAutoEnable;
	}
	@Override
	public void setMerchantName(String merchantName) {
		LDSetMerchantNameOperator mLDSetMerchantNameOperator = new LDSetMerchantNameOperator();
		mLDSetMerchantNameOperator.setMerchantName(merchantName);
		syncExecuteOperator(mLDSetMerchantNameOperator);
	}
	@Override
	public void setBatchNum(String batchNum) {
		LDSetBatchNOOperator mLDSetBatchNOOperator = new LDSetBatchNOOperator();
		mLDSetBatchNOOperator.setBatchNO(batchNum);
		syncExecuteOperator(mLDSetBatchNOOperator);
	}
	@Override
	public String getBatchNum() {
		LDGetBatchNOOperator mLDGetBatchNOOperator = new LDGetBatchNOOperator();
		syncExecuteOperator(mLDGetBatchNOOperator);
		return mLDGetBatchNOOperator.getBatchNO();
	}
	
	/**
	 * Codes 83 and 84 form the get and set pair for this setting, and 85 and 86 the pair for
	 * hand-up control. The padded key strings are passed exactly as written.
	 */
	@Override
	public byte[] getNoonBreak() {
		LDCommonGetDataOperator<byte[]> mLDCommonGetDataOperator = new LDCommonGetDataOperator<>(83, "KEY_GET_NOONBREAK     ");
		syncExecuteOperator(mLDCommonGetDataOperator);
		return mLDCommonGetDataOperator.getData();
	}

	@Override
	public void setNoonBreak(byte[] noonBreak) {
		LDCommonSetDataOperator<byte[]> mLDCommonSetDataOperator = new LDCommonSetDataOperator<>(84, "KEY_SET_NOONBREAK     ");
		mLDCommonSetDataOperator.setData(noonBreak);
		syncExecuteOperator(mLDCommonSetDataOperator);
	}

	@Override
	public byte[] getHandUpCtrl() {
		LDCommonGetDataOperator<byte[]> mLDCommonGetDataOperator = new LDCommonGetDataOperator<>(85, "KEY_GET_HANDUPCTRL    ");
		syncExecuteOperator(mLDCommonGetDataOperator);
		return mLDCommonGetDataOperator.getData();
	}

	@Override
	public void setHandUpCtrl(byte[] handupCtrl) {
		LDCommonSetDataOperator<byte[]> mLDCommonSetDataOperator = new LDCommonSetDataOperator<>(86, "KEY_SET_HANDUPCTRL    ");
		mLDCommonSetDataOperator.setData(handupCtrl);
		syncExecuteOperator(mLDCommonSetDataOperator);
	}

	@Override
	public void setHandUpCtrlLightTime(int timeout) {
		// Codes 90 and 91 form the set and get pair. The int is boxed to Integer for the generic
		// operator.
		LDCommonSetDataOperator<Integer> mLDCommonSetDataOperator = new LDCommonSetDataOperator<>(90, "KEY_SET_HANDUPCTRL_LIGHTTIME");
		mLDCommonSetDataOperator.setData(timeout);
		syncExecuteOperator(mLDCommonSetDataOperator);
	}

	@Override
	public int getHandUpCtrlLightTime() {
		LDCommonGetDataOperator<Integer> mLDCommonGetDataOperator = new LDCommonGetDataOperator<>(91, "KEY_GET_HANDUPCTRL_LIGHTTIME");
		syncExecuteOperator(mLDCommonGetDataOperator);
		Integer result = mLDCommonGetDataOperator.getData();
		if (result == null) {
			return -1;
		}
		
		return result;
	}

	@Override
	public void setTouchBackLightTime(int value) {
		// Set and get share the key string KEY_TOUCHBACK_LIGHTTIME but use different codes, 92 and
		// 93.
		LDCommonSetDataOperator<Integer> mLDCommonSetDataOperator = new LDCommonSetDataOperator<>(92, "KEY_TOUCHBACK_LIGHTTIME");
		mLDCommonSetDataOperator.setData(value);
		syncExecuteOperator(mLDCommonSetDataOperator);
	}

	@Override
	public int getTouchBackLightTime() {
		LDCommonGetDataOperator<Integer> mLDCommonGetDataOperator = new LDCommonGetDataOperator<>(93, "KEY_TOUCHBACK_LIGHTTIME");
		syncExecuteOperator(mLDCommonGetDataOperator);
		Integer result = mLDCommonGetDataOperator.getData();
		if (result == null) {
			return -1;
		}
		return result;
	}

	/**
	 * Packs the three values into an int array in a fixed order: handup at 0, light at 1, no-band
	 * warning at 2. The array carries no names, so position alone tells the values apart, and
	 * swapping arguments swaps their meaning.
	 */
	@Override
	public void setSysDormantTime(int handupCtrlValue, int lightCtrlValue, int noBandWarnValue) {
		int[] value = new int[3];
		value[0] = handupCtrlValue;
		value[1] = lightCtrlValue;
		value[2] = noBandWarnValue;
		LDCommonSetDataOperator<int[]> mLDCommonSetDataOperator = new LDCommonSetDataOperator<>(87, "KEY_SET_SYSDORMANTTIME");
		mLDCommonSetDataOperator.setData(value);
		syncExecuteOperator(mLDCommonSetDataOperator);
	}


	@Override
	public int getHeartRate() {
		LDGetHeartRateOperator mLDGetHeartRateOperator = new LDGetHeartRateOperator();
		syncExecuteOperator(mLDGetHeartRateOperator);
		return mLDGetHeartRateOperator.getHeartRate();
	}

	@Override
	public void restoreFactorySettings() {
		LDRestoreFactoryOperator mLDRestoreFactoryOperator = new LDRestoreFactoryOperator();
		syncExecuteOperator(mLDRestoreFactoryOperator);
	}

	/**
	 * First cancels directly on the LakalaBand instance obtained for this context, then also sends
	 * the cancel operator through the service, so both the direct band object and the service are
	 * told.
	 */
	@Override
	public void cancelCommand() {
		LakalaBand mLakalaBand = LakalaBand.getInstance(mContext);
		mLakalaBand.cancelCommand();
		LDCancelCommandOperator mLDCancelCommandOperator = new LDCancelCommandOperator();
		syncExecuteOperator(mLDCancelCommandOperator);
	}

	/**
	 * Central path for every request. isLegal guards the call, createMessage builds the request,
	 * and the messenger's reply goes to processMessage, which stores results in the operator for
	 * the caller's getter. Returns false only when isLegal fails; then nothing is sent and
	 * processMessage is not called. Otherwise it returns true whatever the reply says. Only
	 * updateFirmware looks at this return value.
	 */
	private boolean syncExecuteOperator(LDAbstractOperator operator) {
		if (!operator.isLegal()) {
			return false;
		}
		Message msg = operator.createMessage();
		// msg is replaced by the reply, so processMessage receives the reply rather than the
		// request it built.
		msg = mLDSyncMessenger.sendMessageSynchronously(msg);
		operator.processMessage(msg);
		return true;
	}

	/**
	 * Male formula: 40 × walksteps × weight × height / 170 / 60, computed in long integer steps,
	 * plus the same expression for runsteps scaled by 1.3 in double arithmetic. Starting with 40L
	 * makes the walk product long, so it does not overflow int. Example: height 170, weight 60,
	 * 1000 walk steps and 0 run steps gives 408000000 / 170 = 2400000, then / 60 = 40000, which
	 * the public getCalorie turns into 40.
	 */
	private long getCalorie(boolean isMale, int height, int weight, int age, int runsteps, int walksteps) {
		if (isMale == true) {
			return (long) (40L * walksteps * weight * height / 170 / 60
					+ (double) runsteps * 1.3D * 40D * weight * height / 170D / 60D);
		} else {
			// Female formula: the divisor is 160 instead of 170 and the sum is scaled by 0.90.
			// Example: height 160, weight 50, 1000 walk steps and 0 run steps gives 320000000 /
			// 160 = 2000000, then / 60 = 33333 by integer division; × 0.90 = 29999.7, which the
			// cast truncates to 29999.
			return (long) (0.90D * (40L * walksteps * weight * height / 160 / 60
					+ (double) runsteps * 1.3D * 40D * weight * height / 160D / 60D));
		}

	}

	/**
	 * Static and assigned once, so this class registers at most one BLE state receiver per
	 * process.
	 */
	private static LDRemoteBLEStateReceiver mLDRemoteBLEStateReceiver;

	@Override
	public List<LDAlarmClockRecord> getAllAlarmClocks() {
		LDGetAllAlarmClocksOperator mLDGetAllAlarmClocksOperator = new LDGetAllAlarmClocksOperator();
		syncExecuteOperator(mLDGetAllAlarmClocksOperator);
		return mLDGetAllAlarmClocksOperator.getmAlarmClockRecords();
	}

	/**
	 * Sends no message, so it works before the service is started or bound.
	 */
	public String getLibVersion() {
		return LIB_VER;
	}
}
