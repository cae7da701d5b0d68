/*
 * Declares the callback interfaces and enums that BasicBand and its command objects use to report
 * results. Result listeners extend OnErrorListener, so a single caller object can receive both
 * success and error callbacks. That is why BasicBand assigns one listener to both fields of each
 * command. OpenDeviceListener, SendListener, CloseDeviceListener and DestroyDeviceListener do not
 * extend it and report only their own callbacks. The enums describe card kinds, key kinds, battery
 * and printer states, and trade outcomes returned through some of these callbacks.
 */
package com.landicorp.bandBase;

import com.landicorp.command.BandDeviceInfo;

import java.util.Map;

/**
 * 基础操作接口
 * 
 */

public interface BasicReaderListeners {
	/**打开设备监听*/
	public interface OpenDeviceListener {
		/**
		 * BasicBand.openDevice posts exactly one of these two methods to the main looper after
		 * each open attempt.
		 */
		void openSucc();
		void openFail();

	}

	/** Send, 内部发送数据使用*/
	public interface SendListener {
		void sendSucc();
		/**
		 * The failure carries only an int, so the listener gets no exception or message text.
		 */
		void sendFail(int msgResId);
	}
	
	/**
	 * 关闭设备监听器
	 */
	public interface CloseDeviceListener {

		/**
		 * 关闭设备成功
		 */
		void closeSucc();

	}

	/** 销毁监听
	 */
	public interface DestroyDeviceListener {

		/**
		 * 销毁成功
		 */
		void destroySucc();
	}

	
	/** 获取设备信息
	 * @see com.landicorp.bandBase.BasicBand#getDeviceInfo(GetDeviceInfoListener) 
	 */
    public interface GetDeviceInfoListener extends OnErrorListener {

        /**
         * Delivers the BandDeviceInfo produced by the GetDeviceInfo command that
         * BasicBand.getDeviceInfo submits.
         */
        public void onGetDeviceInfoSucc(BandDeviceInfo deviceInfo);

    }
    
	/** 获取设备时间
	 * @see com.landicorp.bandBase.BasicBand#getDateTime(GetDateTimeListener) 
	 */
	public interface GetDateTimeListener extends OnErrorListener{
		/**
		 * The time is delivered as a String, the same type that setDateTime takes.
		 */
		public void onGetDateTimeSucc(String time);
	}
	
	/** 设置时间的回调 
	 * @see com.landicorp.bandBase.BasicBand#setDateTime(String, SetDateTimeListener)
	 */
	public interface SetDateTimeListener extends OnErrorListener{
		public void onSetDateTimeSucc();
	}
	
	/** 卡类型*/
	public static enum CardType {
		/** 磁条卡*/	MAGNETIC_CARD,
		/** IC卡  */	IC_CARD,
		/** 射频卡*/	RF_CARD,
	}
	
	/** 检测IC卡是否在位
	 */ 
	public interface CheckICCardOnListener extends OnErrorListener{
		public void onCheckICCardOnSucc(boolean isCardOn);
	}

	public interface PowerUpICCardListener extends OnErrorListener{
		/**
		 * Receives the string from a successful powerUpICCard on the requested slot.
		 */
		public void onPowerUpICCardSucc(String atr);
	}
	
	public interface PowerDownICCardListener extends OnErrorListener{
		public void onPowerDownICCardSucc();
	}
	
	public interface SetPersonalParamListener extends OnErrorListener{
		public void onSetPersonalParam();
	}
	
	public interface GetPersonalParamListener extends OnErrorListener{
		public void onGetPersonalParam(PersonalParams personalParams);
	}
	
	public interface SendAPDUListener extends OnErrorListener{
		/**
		 * Gets the card's reply bytes for the APDU that sendAPDU submitted.
		 */
		public void onSendAPDUSucc(byte[] apduResponse);
	}
	
	public interface SetStepLengthListener extends OnErrorListener{
		public void onSetStepLength();
	}
	
	public interface SetBackLightLevelListener extends OnErrorListener{
		public void onSetBackLightLevelSucc();
	}
	
	public interface PrintListener extends OnErrorListener{
		public void  onPrintSucc();
	}
	
	public interface FlushBalanceListener extends OnErrorListener {
		public void  onFlushBalanceSucc();
	}
	
	public interface GetTlvTagDataListener extends OnErrorListener{
		/**
		 * Keys are the requested tag numbers and values are their raw bytes, the same shape that
		 * setTLVtagsData takes.
		 */
		public void onGetTlvTagDataSucc(Map<Integer, byte[]> tagAndValues);
	}

	public interface SetTlvTagDataListener extends OnErrorListener{
		public void onSetTlvTagDataSucc();
	}
	
	public interface BindBandListener extends OnErrorListener{
		public void onBindBandSucc();
	}
	
	public interface ReadFilesOrRecordsListener extends OnErrorListener{
		/**
		 * readFileOrRecords registers one object for both success callbacks, so implementers must
		 * handle both.
		 */
		public void onReadSucc(byte[] readData);
		public void onReadSuccNeedGoOn(byte[] readData);
	}
	
	public interface DelFilesOrRecordsListener extends OnErrorListener{
		public void onDelSucc();
	}
	
	public interface SendRawDataListener extends OnErrorListener{
		/**
		 * Receives the device's reply to sendRawCommand as raw bytes, with no parsing applied.
		 */
		public void onSendRawDataSucc(byte []data);
	}
	
	public interface WriteSEL78PageListener extends OnErrorListener{
		public void onWriteSel78PageSucc();
	}
	
	public interface ReadSEL78PageListener extends OnErrorListener{
		/**
		 * Gets the bytes of the page that sel78ReadPage requested.
		 */
		public void onReadSel78PageSucc(byte[] pageData);
	}
	public interface CycleDataTestListener extends OnErrorListener{
		/**
		 * Receives data for the cycleDataTest command; errors come through the OnErrorListener
		 * side.
		 */
		public void onRevDataSucc(byte[] bytes);
	}
	public interface SystemPowerManagerListener extends OnErrorListener{
		public void onSystemPowerManagerSucc();
	}
	
	public interface AddAidListener extends OnErrorListener{
		public void onAddAidSucc();
	}
	
	public interface AddPubKeyCipherListener extends OnErrorListener{
		public void onAddPubKeyCipherSucc(byte[] cipherData);
	}
	
	public interface AddPubKeyListener extends OnErrorListener{
		public void onAddPubKeySucc();
	}
	
	public interface BackLightOffListener extends OnErrorListener{
		public void onBackLightOffSucc();
	}
	
	public interface BackLightOnListener extends OnErrorListener{
		public void onBackLightOnSucc();
	}
	
	public interface CancelTradeListener extends OnErrorListener{
		public void onCancelTradeSucc();
	}
	
	public interface ClearAidsListener extends OnErrorListener{
		public void onClearAidsSucc();
	}
	
	public interface ClearReversalListener extends OnErrorListener{
		public void onClearReversalSucc();
	}
	
	public interface ClearScreenAndBackLightOffListener extends OnErrorListener{
		public void onClearScreenAndBackLightOffSucc();
	}
	
	public interface ClearScreenListener extends OnErrorListener{
		public void onClearScreenSucc();
	}
	
	/**
	 * Each enum constant's ordinal() follows its position, so inserting or reordering constants
	 * changes ordinal-based comparisons or stored ordinals.
	 */
	public static enum CryptType {
		CRYPT_A,
		CRYPT_B
	}
	
	public interface DeleteAidListener extends OnErrorListener{
		public void onDeleteAidSucc();
	}
	
	/**
	 * Listed from BAD_BATTERY to FULL_BATTERY, so ordinal() rises in that order and any code that
	 * compares levels by ordinal depends on it.
	 */
	public static enum DeviceElectricity {
		BAD_BATTERY,
		NEED_CHARGE,
		LOW_BATTERY,
		NORMAL_BATTERY,
		HIGH_BATTERY,
		FULL_BATTERY
	}
	
	public interface DisplayLinesListener extends OnErrorListener{
		public void onDisplayLinesSucc();
	}
	
	public interface EnterFirmwareUpdateModeListener extends OnErrorListener{
		public void onEnterFirmwareUpdateModeSucc();
	}
	
	public interface GetDeviceElectricityListener extends OnErrorListener{
		/**
		 * Reports the battery state as one DeviceElectricity constant.
		 */
		public void onGetDeviceElectricitySucc(DeviceElectricity electricity);
	}
	
	public interface GetPrintStateListener extends OnErrorListener{
		public void onGetPrintStateSucc(PrintState printState);
	}
	
	public static enum KeyType {
		MASTER_KEY,
		PIN_KEY,
		MAC_KEY,
		TDK_KEY,
		Session_KEY
	}
	
	public interface LightOffListener extends OnErrorListener{
		public void onLightOffSucc();
	}
	
	public interface LightOnListener extends OnErrorListener{
		public void onLightOnSucc();
	}
	
	public interface LoadMasterKeyListener extends OnErrorListener{
		public void onLoadMasterKeySucc();
	}
	
	public interface LoadX509CrtListener extends OnErrorListener{
		public void onLoadX509CrtSucc();
	}
	
	/**
	 * PrintState has its own LOW_BATTERY constant, which is a different type from
	 * DeviceElectricity.LOW_BATTERY and cannot be compared with it.
	 */
	public static enum PrintState {
		PRINT_NORMAL,
		OUT_OF_PAPER,
		PRINT_BUSY,
		NOT_RESPONSE,
		PRINT_ERROR,
		LOW_BATTERY,
		NO_BATTERY
	}
	
	public static enum QpbocStartTrade {
		OFFLINE_APPROVE,
		OFFLINE_REFUSE,
		TURN_ONLINE,
		TURN_PAYOFF,
		FAILURE
	}
	
	public static enum QuerryMasterKeyResult {
		HAS_MATERKEY,
		NO_MASTERKEY
	}
	
	public interface ReadReversalListener extends OnErrorListener{
		public void onReadReversalSucc(byte[] reversalData);
	}
	
	public interface ReadX509CrtListener extends OnErrorListener{
		public void onReadX509CrtSucc(byte[] crtData);
	}
	
	public interface RequestRSAPinListener extends OnErrorListener{
		public void onRequestRSAPinSucc(byte[] pinData, int pinLength);
	}
	
	public interface SetAidVersionListener extends OnErrorListener{
		public void onSetAidVersionSucc();
	}
	
	public interface SetPubKeyVersionListener extends OnErrorListener{
		public void onSetPubKeyVersionSucc();
	}
	
	public interface SetTerminalInfoListener extends OnErrorListener{
		public void onSetTerminalInfoSucc();
	}
	
	public interface TestCommunicationLinkListener extends OnErrorListener{
		public void onTestCommunicationLinkSucc();
	}
	
	/**
	 * Lists single card kinds and combinations of them, while WaitingCardListener reports back a
	 * single CardType.
	 */
	public static enum WaitCardType {
		MAGNETIC_CARD,
		IC_CARD,
		MAGNETIC_IC_CARD,
		RF_CARD,
		MAGNETIC_IC_CARD_RFCARD
	}
	
	public interface WaitingCardListener extends OnErrorListener{
		/**
		 * A waiting-card listener has two non-error callbacks: onProgressMsg with a text message,
		 * and onWaitingCardSucc with the CardType found.
		 */
		public void onProgressMsg(String message);
		public void onWaitingCardSucc(CardType cardType);
	}
	
	public interface WaitingCardUnplugListener extends OnErrorListener{
		public void onWaitingCardUnplugSucc();
	}
	
	public interface WriteReversalListener extends OnErrorListener{
		public void onWriteReversalSucc();
	}
	
	
}
