/*
 * Wraps a CommandMachine so callers have one entry point for searching, connecting and running
 * commands on the band. Connection calls pass straight through to the machine. Each device
 * operation builds a command object and copies its arguments into public fields. It then points
 * both the command's error listener and its result listener at the caller's single listener,
 * because every result listener extends OnErrorListener, and hands the command to execCommand. The
 * callback-style openDevice overloads run the blocking open on a new thread and post the result to
 * the main looper. Connection management is synchronized on this instance; command submission,
 * isConnected and breakOpenProcess are not.
 */
package com.landicorp.bandBase;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.command.BindBand;
import com.landicorp.command.CycleDataTest;
import com.landicorp.command.DelFileOrRecords;
import com.landicorp.command.FlushBalance;
import com.landicorp.command.GetDataTime;
import com.landicorp.command.GetDeviceInfo;
import com.landicorp.command.GetTLVtagsData;
import com.landicorp.command.PowerDownCard;
import com.landicorp.command.PowerUpCard;
import com.landicorp.command.ReadFilesRecords;
import com.landicorp.command.SEL78ReadPage;
import com.landicorp.command.SEL78WritePage;
import com.landicorp.command.SendApdu2Card;
import com.landicorp.command.SendRawCommand;
import com.landicorp.command.SetDataTime;
import com.landicorp.command.SetPersonalParam;
import com.landicorp.command.SetTLVtagsData;
import com.landicorp.command.SystemPowerManage;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.util.Map;
import java.util.Set;

public class BasicBand{
	/**
	 * Library version string; getLibVersion returns this constant without touching the machine.
	 */
	public static final String DEF_LIB_VERSION = "Kernel_V1.0.5_20170227";
	
	/**
	 * Set once in the constructor; every method below delegates to it, so calling any of them
	 * before construction finishes is not possible.
	 */
	private CommandMachine mCommandMachine = null;
	/**
	 * 手环产品，初始化。
	 * @param context
	 */
	public BasicBand(Context context) {
		// The machine comes from CommandMachine.shareInstance rather than a constructor; the
		// Context is handed to it unchanged.
		mCommandMachine = CommandMachine.shareInstance(context);
	}

	/**
	 * 查找蓝牙设备
	 * 
	 * @param searchListener
	 * 搜索的回调
	 * @param beginSearch
	 * @param pairedFilter
	 * @param prolongInquiry
	 * @see com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceSearchListener
	 */
	public synchronized void searchDevice(CommunicationManagerBase.DeviceSearchListener searchListener, boolean beginSearch, boolean pairedFilter, long prolongInquiry) {
		// All four arguments are forwarded unchanged; results reach the caller through
		// searchListener rather than a return value.
		mCommandMachine.startSearchDev(searchListener, beginSearch, pairedFilter, prolongInquiry);
	}
	
	/**
	 * 停止搜索蓝牙设备
	 */
	public synchronized void stopSearchDev() {
		mCommandMachine.stopSearchDev();
	}
	
	/**
	 * 设置log等级，以方便调试
	 * @param logLevel
	 */
	public synchronized void setLogLevel(int logLevel) {
		mCommandMachine.setLogLevel(logLevel);
	}
	
	/**
	 * 取消指令
	 */
	public synchronized void cancelExchange() {
		// Cancels through the machine without taking any command object, so it acts on whatever
		// the machine is running.
		mCommandMachine.cancelCommand();
	}
	
	/**
	 * 关闭设备(通信层)
	 */
	public synchronized void closeDevice() {
		mCommandMachine.closeDevice();
	}
	
	/**
	 * 断开Link层连接
	 */
	public synchronized void disconnectLink() {
		mCommandMachine.disconnectLink();
	}
	
	/**
	 * 校验通道是否可用
	 * 
	 * @return
	 */
	public boolean isConnected() {
		// Not synchronized, so it can be polled while a synchronized openDeviceSync on another
		// thread still holds this object's lock.
		return mCommandMachine.isConnected();
	}

	/**
	 * 主动打断连接流程
	 * 
	 */
	public void breakOpenProcess() {
		// Deliberately left unsynchronized: openDeviceSync holds the instance lock for the whole
		// open, so a synchronized version could not run until the open it is meant to interrupt
		// had ended.
		mCommandMachine.breakOpenProcess();
	}
	
	/******************************* 连接* ******************************************/
	/**
	 * 打开通信层，结果在主线程回调
	 * 
	 * @param devInfo
	 * @param listener
	 */
	public synchronized void openDevice(final DeviceInfo devInfo, final BasicReaderListeners.OpenDeviceListener listener) {
		// The lock on this method is held only while the thread is started; the blocking open runs
		// afterwards without it, so other synchronized calls are not held up by this overload.
		new Thread() {
			public void run() {

				if (mCommandMachine.openDeviceSync(devInfo)) {
					// A new Handler bound to the main looper is created for each result, so
					// openSucc or openFail always runs on the UI thread. Exactly one of the two is
					// posted per call.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.openSucc();
						}
					});
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.openFail();

						}
					});

				}

			}
		}.start();
	}
	/**
	 * 打开通信层<br>
	 * 可传入交易的超时时长， 以及失败时的重试次数
	 * @param devInfo
	 * @param commandTimeout
	 * @param retryTimes
	 * @param listener
	 */
	public synchronized void openDevice(final DeviceInfo devInfo, final int commandTimeout, final int retryTimes, final BasicReaderListeners.OpenDeviceListener listener) {
		// Same threading as the two-argument overload; commandTimeout and retryTimes are forwarded
		// to the machine's three-argument open.
		new Thread() {
			public void run() {

				// Blocks the worker thread until the machine reports success or failure; the
				// boolean alone decides which callback is posted.
				if (mCommandMachine.openDeviceSync(devInfo, commandTimeout, retryTimes)) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.openSucc();
						}
					});
				} else {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.openFail();

						}
					});

				}

			}
		}.start();
	}
	
	/**
	 * 打开并初始化设备
	 * 
	 * @param info
	 */
	public synchronized boolean openDeviceSync(final DeviceInfo info) {
		// Runs on the caller's thread and keeps this instance's lock for the whole open, so calls
		// such as closeDevice from other threads wait until it returns.
		return mCommandMachine.openDeviceSync(info);
	}
	
	/**
	 * 打开并初始化设备<br>
	 * @param info
	 * @param transTimeout
	 *            超时时间
	 *            
	 * @param retryTimes
	 *            重试次数
	 * @return
	 */
	public synchronized boolean openDeviceSync(final DeviceInfo info, final int transTimeout, final int retryTimes) {
		// Same locking as the one-argument form; transTimeout and retryTimes go to the machine
		// unchanged.
		return mCommandMachine.openDeviceSync(info, transTimeout, retryTimes);
	}

	/**
	 * Lets a caller submit a command cell it built itself; unlike the helpers below, no listener
	 * fields are filled in here.
	 */
	public void execCommand(BaseCommandCell baseCommandCell) {
		mCommandMachine.execCommand(baseCommandCell);
	}

	/******************************* 交易* ******************************************/

	/**
	 * 获取设备信息
	 *
	 * @param onGetDeviceInfoListener
	 *            开始获取设备信息的回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.GetDeviceInfoListener
	 */
	public void getDeviceInfo(BasicReaderListeners.GetDeviceInfoListener onGetDeviceInfoListener) {
		GetDeviceInfo getDeviceInfo = new GetDeviceInfo();

		// The same object is stored in both listener fields: errors are delivered through
		// onErrorListener and success through onGetDeviceInfoListener.
		getDeviceInfo.onErrorListener = onGetDeviceInfoListener;
		getDeviceInfo.onGetDeviceInfoListener = onGetDeviceInfoListener;
		mCommandMachine.execCommand(getDeviceInfo);
	}
	
	/**
	 * 获取终端时间
	 *
	 * @param onGetDateTimeListener
	 *            开始获取终端时间的回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.GetDateTimeListener
	 */
	public void getDateTime(BasicReaderListeners.GetDateTimeListener onGetDateTimeListener) {
		GetDataTime getDataTime = new GetDataTime();

		getDataTime.onErrorListener = onGetDateTimeListener;
		getDataTime.onGetDateTimeListener = onGetDateTimeListener;
		mCommandMachine.execCommand(getDataTime);
	}
	
	/**
	 * 设置终端时间
	 *
	 * @param dateTime
	 *            终端时间
	 * @param onSetDateTimeListener
	 *            开始设置终端时间的回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.SetDateTimeListener
	 */
	public void setDateTime(String dateTime, BasicReaderListeners.SetDateTimeListener onSetDateTimeListener) {
		SetDataTime setDateTime = new SetDataTime();

		// The string is stored on the command as given; this method performs no format check.
		setDateTime.dateTime = dateTime;
		setDateTime.onErrorListener = onSetDateTimeListener;
		setDateTime.onSetDateTimeListener = onSetDateTimeListener;
		mCommandMachine.execCommand(setDateTime);
	}
	
	/****************************
	 * 
	 * 接触式卡
	 *
	 *****************************/

	/**
	 * 接触式IC卡上电.
	 *
	 * @param cardSlot
	 *            卡槽号
	 * @param powerUpICCardListener
	 *            接触式IC卡上电回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.PowerUpICCardListener
	 */
	public void powerUpICCard(byte cardSlot, BasicReaderListeners.PowerUpICCardListener powerUpICCardListener) {
		PowerUpCard powerUpCard = new PowerUpCard();

		// The slot byte is copied onto the command; its range is not checked here.
		powerUpCard.cardSlot = cardSlot;
		powerUpCard.onErrorListener = powerUpICCardListener;
		powerUpCard.powerUpICCardListener = powerUpICCardListener;

		mCommandMachine.execCommand(powerUpCard);
	}
	
	/**
	 * 接触式IC卡下电.
	 * 
	 * @param CardSlot
	 * 卡槽号
	 * @param errorListener
	 */
	public void powerDownICCard(byte CardSlot, BasicReaderListeners.PowerDownICCardListener errorListener) {
		PowerDownCard powerDownCard = new PowerDownCard();
		powerDownCard.cardSlot = CardSlot;
		powerDownCard.onErrorListener = errorListener;
		powerDownCard.powerDownICCardListener = errorListener;

		mCommandMachine.execCommand(powerDownCard);
	}

	/**
	 * Sends one APDU to the card in CardSlot; the response bytes arrive through onSendAPDUSucc,
	 * errors through the same listener's OnErrorListener side.
	 */
	public void sendAPDU(byte CardSlot, byte[] apdu, BasicReaderListeners.SendAPDUListener sendAPDUListener) {
		SendApdu2Card card = new SendApdu2Card();

		card.cardSlot = CardSlot;
		card.apdu = apdu;
		card.onErrorListener = sendAPDUListener;
		card.sendAPDUListener = sendAPDUListener;

		mCommandMachine.execCommand(card);
	}
	
	/****************************
	 * 
	 * SEL78芯片
	 *
	 *****************************/
	/**
	 * 写SEL78芯片的指定页
	 * 
	 * @param page
	 *            页号
	 * @param pageData
	 *            要写的数据
	 * @param writeSEL78PageListener
	 *            写SEL78芯片指定页回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.WriteSEL78PageListener
	 */

	public void sel78WritePage(byte page, byte[] pageData, BasicReaderListeners.WriteSEL78PageListener writeSEL78PageListener) {
		SEL78WritePage sel78WritePage = new SEL78WritePage();

		// Page number and data are copied as given; their lengths and range are not checked here.
		sel78WritePage.page = page;
		sel78WritePage.pageData = pageData;
		sel78WritePage.onErrorListener = writeSEL78PageListener;
		sel78WritePage.writeSEL78PageListener = writeSEL78PageListener;

		mCommandMachine.execCommand(sel78WritePage);
	}
	
	/**
	 * 读SEL78芯片的指定页
	 * 
	 * @param page
	 *            页号
	 * @param readSEL78PageListener
	 *            读SEL78芯片指定页回调
	 * @see com.landicorp.bandBase.BasicReaderListeners.ReadSEL78PageListener
	 */

	public void sel78ReadPage(byte page, BasicReaderListeners.ReadSEL78PageListener readSEL78PageListener) {
		SEL78ReadPage sel78ReadPage = new SEL78ReadPage();

		// Only the page number is sent; the page contents come back through onReadSel78PageSucc.
		sel78ReadPage.page = page;
		sel78ReadPage.onErrorListener = readSEL78PageListener;
		sel78ReadPage.readSEL78PageListener = readSEL78PageListener;

		mCommandMachine.execCommand(sel78ReadPage);
	}

	/**
	 * 
	 * @param personalParams 个人参数
	 * @param setPersonalParamListener
	 */
	public void setPersonalParams(PersonalParams personalParams,BasicReaderListeners.SetPersonalParamListener setPersonalParamListener) {
		SetPersonalParam setPersonalParams = new SetPersonalParam();
		// The PersonalParams object is stored by reference, so changing it before the command runs
		// may change what is sent.
		setPersonalParams.personalParams=personalParams;
		setPersonalParams.onErrorListener=setPersonalParamListener;
		setPersonalParams.setPersonalParamListener=setPersonalParamListener;
		
		mCommandMachine.execCommand(setPersonalParams);
	}
	/**
	 * 设置 tlv数据对象
	 * @param tagsAndDatas
	 * 需要设置的 tlv 集合
	 * @param SetTlvTagDataListener
	 * @see com.landicorp.bandBase.BasicReaderListeners.SetTlvTagDataListener
	 */
	public void setTLVtagsData(Map<Integer, byte[]> tagsAndDatas, BasicReaderListeners.SetTlvTagDataListener SetTlvTagDataListener) {
		SetTLVtagsData setTLVtagsData = new SetTLVtagsData();

		// Keys are tag numbers and values are the raw bytes for each tag; the map is stored by
		// reference.
		setTLVtagsData.tagAndValue = tagsAndDatas;
		setTLVtagsData.onErrorListener = SetTlvTagDataListener;
		setTLVtagsData.listener = SetTlvTagDataListener;

		mCommandMachine.execCommand(setTLVtagsData);
	}

	/**
	 * 获取tag指定的tlv数据对象
	 * @param tags
	 * @param getTlvTagDataListener
	 * @see com.landicorp.bandBase.BasicReaderListeners.GetTlvTagDataListener
	 */
	public void getTLVtagsData(Set<Integer> tags, BasicReaderListeners.GetTlvTagDataListener getTlvTagDataListener) {
		GetTLVtagsData tlVtagsData = new GetTLVtagsData();

		// Only the tag numbers are sent; results come back as a tag-to-bytes map through
		// onGetTlvTagDataSucc.
		tlVtagsData.tags = tags;
		tlVtagsData.onErrorListener = getTlvTagDataListener;
		tlVtagsData.listener = getTlvTagDataListener;

		mCommandMachine.execCommand(tlVtagsData);
	}

	/**
	 * 向设备注册手环信息
	 * @param data
	 * @param bindBandListener
	 */
	public void bindBand(byte[] data, BasicReaderListeners.BindBandListener bindBandListener) {
		BindBand bindData = new BindBand();
		// The byte array is stored on the command by reference; any change made before the command
		// runs may be seen.
		bindData.data = data;
		bindData.onErrorListener = bindBandListener;
		bindData.onBindBandListener = bindBandListener;
		mCommandMachine.execCommand(bindData);
	}

	/**
	 * 激活小钱包 
	 * @param data
	 * @param flushBalanceListener
	 */
	public void flushBalance(byte[] data, BasicReaderListeners.FlushBalanceListener flushBalanceListener) {
		FlushBalance balance = new FlushBalance();
		// The byte array is stored on the command as given; its contents are not inspected here.
		balance.data = data;
		balance.onErrorListener = flushBalanceListener;
		balance.onFlushBalanceListener = flushBalanceListener;
		mCommandMachine.execCommand(balance);
	}

	/**
	 * 读交易参数文件
	 * @param readFileType
	 * @param isRestartRead
	 * @param fileName
	 * @param readFilesOrRecordsListener
	 */
	public void readFileOrRecords(byte readFileType, boolean isRestartRead, byte[] fileName,BasicReaderListeners.ReadFilesOrRecordsListener readFilesOrRecordsListener) {
		ReadFilesRecords readFilesOrRecords = new ReadFilesRecords();
		readFilesOrRecords.fileName = fileName;
		// readFileType and isRestartRead are stored for the command to use. The listener has two
		// success callbacks, onReadSucc and onReadSuccNeedGoOn, and ReadFilesRecords decides which
		// one fires.
		readFilesOrRecords.readFileType = readFileType;
		readFilesOrRecords.isRestartRead = isRestartRead;
		readFilesOrRecords.onErrorListener = readFilesOrRecordsListener;
		readFilesOrRecords.readFilesOrRecordsListener = readFilesOrRecordsListener;

		mCommandMachine.execCommand(readFilesOrRecords);
	}

	/**
	 * 清交易参数
	 * @param readFileType
	 * @param readFilesOrRecordsListener
	 */
	public void delFileOrRecords(byte readFileType, BasicReaderListeners.DelFilesOrRecordsListener readFilesOrRecordsListener) {
		DelFileOrRecords delFilesOrRecords = new DelFileOrRecords();
		// The delete command reuses the field name readFileType, taking the same kind of type byte
		// as readFileOrRecords.
		delFilesOrRecords.readFileType = readFileType;
		delFilesOrRecords.onErrorListener = readFilesOrRecordsListener;
		delFilesOrRecords.delFilesOrRecordsListener = readFilesOrRecordsListener;

		mCommandMachine.execCommand(delFilesOrRecords);
	}

	/**
	 * 透传指令
	 * @param rawCommand
	 * @param sendRawData
	 */
	public void sendRawCommand(byte[] rawCommand, BasicReaderListeners.SendRawDataListener sendRawData) {
		SendRawCommand sendRawCommand = new SendRawCommand();
		// The bytes are passed through without building a command payload; the reply comes back
		// raw through onSendRawDataSucc.
		sendRawCommand.rawCommand = rawCommand;
		sendRawCommand.onErrorListener = sendRawData;
		sendRawCommand.sendRawDataListener = sendRawData;
		mCommandMachine.execCommand(sendRawCommand);
	}

	/**
	 * 系统电源控制
	 * @param ucType
	 * @param systemPowerManagerListener
	 */
	public void setSystempPower(byte ucType, BasicReaderListeners.SystemPowerManagerListener systemPowerManagerListener) {
		SystemPowerManage systemPowerManage = new SystemPowerManage();
		// ucType is stored on the command unchanged; its values are not checked here.
		systemPowerManage.ucType = ucType;
		systemPowerManage.onErrorListener = systemPowerManagerListener;
		systemPowerManage.onSystemPowerManagerListener = systemPowerManagerListener;
		mCommandMachine.execCommand(systemPowerManage);
	}
	
	/**
	 * 获取手环库版本号
	 * @return
	 */
	public static String getLibVersion() {
		// Static, so the version can be read before any BasicBand or CommandMachine exists.
		return DEF_LIB_VERSION;
	}
	/**
	 * 循环数据测试
	 * @param data
	 * @param cycleDataTest
	 */
	public void cycleDataTest(byte[] data , BasicReaderListeners.CycleDataTestListener cycleDataTest) {
		CycleDataTest cycle = new CycleDataTest();
		// The data reaches the command by reference; whatever is received comes back through
		// onRevDataSucc.
		cycle.data = data ;
		cycle.onErrorListener = cycleDataTest;
		cycle.onCycleDataTestListener = cycleDataTest;
		mCommandMachine.execCommand(cycle);
	}
}
