/*
 * Runs commands one at a time against a Bluetooth LE band and routes its replies back to each
 * command's own handlers. execCommand queues a command in commandPack and hands work to a
 * single-thread pool. The worker sends the head command's bytes and then blocks on a latch. The
 * communication callbacks (onReceive, onTimeout, onError) build up or judge the reply, take the
 * command off the list, notify it, and release the latch. A timer and cancelCommand both end a
 * wait by shutting down the pool, which interrupts the worker. The instance is shared through
 * shareInstance, and closeDevice clears that shared instance.
 */
package com.landicorp.bandBase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.liu.comm.api.BluetoothLog;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the callback for every command exchange, so its reply handlers always work on the head
 * of commandPack.
 */
public class CommandMachine implements CommunicationCallBack
{
	/**
	 * Shared instance handed out by shareInstance; closeDevice sets it to null so the next call
	 * builds a fresh machine.
	 */
	private	static	CommandMachine		mCommandMachine;
	/**
	 * Pending commands in arrival order; index 0 is the one being sent or awaited.
	 */
	private ArrayList<BaseCommandCell>	commandPack = null;
	/**
	 * Maps an upper-case hex progress code to the prompt text passed to the command in
	 * processOnProgress.
	 */
	private Dictionary<String, String>	mapDictionary = null;
	@SuppressWarnings("unused")
	private Timer						timer;
	/**
	 * Collects reply chunks for the current command until a whole frame has arrived; it is
	 * replaced at the start of each exchange.
	 */
	private ByteArrayOutputStream		respData;
	/**
	 * Holds the worker thread until a reply, timeout or error callback counts it down.
	 */
	private CountDownLatch				startSignal;
	private CommunicationManagerBase 	mCommunicationManagerBase = null;
	private Context						mContext;

	/**
	 * One worker thread, so exchanges never overlap. Shutting it down interrupts the waiting
	 * worker, and execCommand builds a new one.
	 */
	private ExecutorService pool;

	public CommandMachine(Context context)
	{
		CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
		mContext = context;
		commandPack	= new ArrayList<BaseCommandCell>();
		mapDictionary = new Hashtable<String, String>();
		
		mapDictionary.put("FFFF", "终端应答数据过短");
		mapDictionary.put("CE01", "请刷卡");
		mapDictionary.put("CE02", "请确认卡号");
		mapDictionary.put("CE03", "请输入密码");
		mapDictionary.put("CE04", "不支持的指令");
		mapDictionary.put("CE05", "非法参数");
		mapDictionary.put("CE06", "Data域内容有误");
		mapDictionary.put("CE07", "Le不为0");
		mapDictionary.put("CE08", "用户操作超时");
		mapDictionary.put("CE09", "用户取消操作");
		mapDictionary.put("CE0A", "请重刷");
		mapDictionary.put("CE10", "请插卡");
		mapDictionary.put("CE11", "请刷卡或插入IC卡");
		mapDictionary.put("CE12", "请插入IC卡");
		mapDictionary.put("CE13", "请刷卡或插入IC卡,设备电量低,请及时充电!");
		pool = Executors.newSingleThreadExecutor();
	}

	/**
	 * 初始化实例化命令机
	 */
	synchronized public static CommandMachine shareInstance(Context context)
	{
		// Later calls ignore their context and return the first machine; a failed construction
		// returns null and leaves the next call to try again.
		if (mCommandMachine!= null)
			return mCommandMachine;
		try {
			mCommandMachine= new CommandMachine(context);
		}
		catch (Exception e) {
			mCommandMachine= null;
		}
		return mCommandMachine;
	}

	/**
	 * 搜索蓝牙心率手环
	 * @param lsner				搜索到设备回调通知
	 * @param timeoutInSeconds	超时停止搜索的时间 单位：秒
	 */
	synchronized public void startSearchDev(CommunicationManagerBase.DeviceSearchListener lsner, boolean retainBounded, boolean continuously, long timeoutInSeconds)
	{
		// Only the listener and the timeout reach the search, with LE mode fixed. The timeout goes
		// from seconds to milliseconds, e.g. 5 becomes 5000.
		CommunicationManagerBase.searchDevices(lsner, CommunicationManagerBase.SearchMode.LEBLUETOOTH, mContext, timeoutInSeconds*1000);
	}

	synchronized public void setLogLevel(int modeFlag)
	{
		// 0 switches both logs off; any other value sets debug level -1 and turns Bluetooth
		// logging on.
		if(modeFlag==0)
		{
			CommunicationManagerBase.getLogCtrl().setDebugLevel(0);
			BluetoothLog.setBluetoothLog(false);
		}
		else
		{
			CommunicationManagerBase.getLogCtrl().setDebugLevel(-1);
			BluetoothLog.setBluetoothLog(true);
		}
	}

	/**
	 * 停止搜索蓝牙设备
	 */
	synchronized public void stopSearchDev()
	{
		CommunicationManagerBase.stopSearchDevices();
	}

	/**
	 * 中断链接
	 */
	public void breakOpenProcess(){
		if(mCommunicationManagerBase != null){
			mCommunicationManagerBase.breakOpenProcess();
		}
	}
	/**
	 * 打开句柄得到链接状态
	 * @param info 要链接的设备
	 * @return true 表示链接成功
	 */
	public boolean openDeviceSync(DeviceInfo info)
	{
		// The manager is made once and reused by every later open and exchange.
		if(mCommunicationManagerBase == null)
			mCommunicationManagerBase = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, mContext);
		Log.e("CommandMachine","lib Ver = "+CommunicationManagerBase.getLibVersion()) ;
		// Opens with a callback of its own rather than this machine. True only when openDevice
		// returns 0.
		return mCommunicationManagerBase.openDevice(info.getIdentifier(),new CommunicationCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onSendOK() {
			}

			@Override
			public void onReceive(byte[] data) {
			}

			@Override
			public void onProgress(byte[] data) {
			}

			@Override
			public void onHealthDataChange(byte[] data) {
				// Health data is rebroadcast as an intent restricted to this app's package.
				Log.e("CommandMachine","onHealthDataChange1  "+StringUtil.byte2HexStr(data)) ;
				Intent intent = new Intent();
				intent.setAction("com.landicorp.healthDataBroadcast");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("heathData", data);
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onError(int errcode, String message) {
				// A link error is broadcast as a "close" device state; no queued command is
				// touched here.
				Intent intent = new Intent();
				intent.setAction("com.landicorp.bleBroadcast");
				intent.putExtra("deviceState", "close");
				mContext.sendBroadcast(intent);  
				Log.d("CommandMachine","clear command list");
			}
		},CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) == 0;
	}

	/**
	 * 打开句柄得到链接状态
	 * @param info 要链接的设备
	 * @return true 表示链接成功
	 */
	public boolean openDeviceSync(DeviceInfo info, int timeoutSec,int nRetryTimes)
	{
		if(mCommunicationManagerBase == null)
			mCommunicationManagerBase = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW, mContext);
		Log.e("CommandMachine","lib Ver = "+CommunicationManagerBase.getLibVersion()) ;
		// Same as the one-argument open, but the connect timeout and retry count are passed
		// through.
		return mCommunicationManagerBase.openDevice(info.getIdentifier(),new CommunicationCallBack() {

			@Override
			public void onTimeout() {
			}

			@Override
			public void onSendOK() {
			}

			@Override
			public void onReceive(byte[] data) {
			}

			@Override
			public void onProgress(byte[] data) {
			}

			@Override
			public void onHealthDataChange(byte[] data) {
				Log.e("CommandMachine","onHealthDataChange  "+StringUtil.byte2HexStr(data)) ;
				Intent intent = new Intent();
				intent.setAction("com.landicorp.healthDataBroadcast");
				intent.setPackage(mContext.getPackageName());
				intent.putExtra("heathData", data);
				mContext.sendBroadcast(intent);
			}

			@Override
			public void onError(int errcode, String message) {
				Intent intent = new Intent();
				intent.setAction("com.landicorp.bleBroadcast");
				intent.putExtra("deviceState", "close");
				mContext.sendBroadcast(intent);  
				Log.d("CommandMachine","clear command list");
			}
		},CommunicationManagerBase.CommunicationMode.MODE_DUPLEX,  timeoutSec, nRetryTimes) == 0;
	}

	/**
	 * 升级固件,此为异步执行
	 * @param fileName
	 * @param lsner
	 */
	public void updateFirmware(String fileName, DownloadCallback lsner)
	{
		// With no open link the listener gets error -1 at once and no download starts.
		if (mCommunicationManagerBase==null || !mCommunicationManagerBase.isConnected())
		{
			lsner.onDownloadError(-1);
			return;
		}
		mCommunicationManagerBase.downLoad(fileName, lsner);
	}

	/**
	  * 终止杀死指令
	 */
	public void cancelCommand()
	{
		Log.e("CommandMachine","cancelCommand!!!") ;
		if (mCommunicationManagerBase==null || !mCommunicationManagerBase.isConnected())
			return;
		// Stopping the pool interrupts a worker blocked in exchangceDataWithMpos, which then
		// clears the list and reports -1 to that command.
		pool.shutdownNow();
		if (mCommunicationManagerBase != null && mCommunicationManagerBase.isConnected()) {
			String frame = "4C4200062F00FF08000003D3";
			byte[] btArr = StringUtil.hexStr2Bytes(frame);
			List<Byte> bt = new ArrayList<Byte>();
			for(int i=0;i<btArr.length;i++)
			{
				bt.add(btArr[i]);
			}
			// The fixed frame is sent with no callback, so no reply to it reaches the command
			// handlers.
			mCommunicationManagerBase.exchangeData(bt, 10000, null);
		}
		else{
			Log.d("CommandMachine", "Band disconnect !!");
		}
	}

	/**
	 * 当前链接状态
	 */
	public boolean isConnected()
	{
		if (mCommunicationManagerBase == null)
			return false;
		return mCommunicationManagerBase.isConnected();
	}
	/***
	 * 关闭设备
	 */
	public  void closeDevice()
	{
		Log.e("CommandMachine","closeDevice") ;
		// The shared instance is dropped even when no manager was ever opened.
		mCommandMachine = null;
		if(mCommunicationManagerBase == null)
			return;

		mCommunicationManagerBase.closeDevice();
		mCommunicationManagerBase.closeResource();
		mCommunicationManagerBase = null;
		mapDictionary = null;
		commandPack = null;
		pool.shutdownNow();
	}

	public  void disconnectLink()
	{
		Log.e("CommandMachine","disconnectLink!!!") ;
		// Closes only the link; the manager, the list and the progress map stay, so openDeviceSync
		// can reuse them.
		if(mCommunicationManagerBase != null)
			mCommunicationManagerBase .closeDevice();
		pool.shutdownNow();
	}

	/**
	 * 异步执行指令
	 * @param cmdCell  消息包体
	 */
	public void execCommand(final BaseCommandCell cmdCell)
	{
		if (mCommunicationManagerBase==null || !mCommunicationManagerBase.isConnected()) {
			Log.d("CommandMachine", "Band disconnect !!");

			// Fails at once with -3 and never queues the command.
			cmdCell.onErrorListener.onError(-3, "通讯未连接!");
			return;
		}
		if (commandPack==null) {
			Log.d("CommandMachine", "commandPack == null");
		}
		synchronized (commandPack) {
			commandPack.add(cmdCell);
		}
		Log.d("CommandMachine", "ADD new Command to list= "+cmdCell.getClass().getName()+" size = "+commandPack.size());
		// A pool stopped by cancel, timeout or disconnect is replaced so that this command still
		// runs.
		if(pool.isShutdown())
		{
			pool = Executors.newSingleThreadExecutor();
		}
		// One task per queued command; each task handles whatever is at the head when it runs.
		pool.execute(
				new Runnable(){

					@Override
					public void run() {
						exchangceDataWithMpos();
					}

				});
	}

	/**
	 * 与设备交换数据
	 */
	private void exchangceDataWithMpos()
	{
		Log.d("CommandMachine", "exchangceDataWithBand size = "+commandPack.size());
		// A fresh buffer keeps leftover bytes from the last reply out of this frame.
		respData = new ByteArrayOutputStream();
		BaseCommandCell command = commandPack.get(0);
		Log.d("CommandMachine", "Run Command = "+command.getClass().getName());

		byte[] sendData	= command.toBytes();
		int communicationTimeOut = command.communicationTimeOut;
		Log.d("CommandMachine", "Send data = "+StringUtil.byte2HexStr(sendData));
		List<Byte> lstData = new ArrayList<Byte>();
		for(int i=0;i<sendData.length;i++)
		{
			lstData.add(sendData[i]);
		}
		if (mCommunicationManagerBase==null || !mCommunicationManagerBase.isConnected()) {
			Log.d("CommandMachine", "Band no connect !!");

			command.onErrorListener.onError(-3, "通讯未连接!");
			synchronized (commandPack) {
				commandPack.clear();
			}
			return;
		}
		try {
			// The latch is made before sending so that a callback arriving early still finds it.
			startSignal = new CountDownLatch(1);
			// A nonzero result means the send failed; the command is taken off the head of the list
			// and no latch wait follows.
			if(mCommunicationManagerBase.exchangeData(lstData, communicationTimeOut, this)!=0)
			{
				Log.d("CommandMachine", "send Data Err!!");
				synchronized (commandPack) {
					commandPack.remove(command);
				}
				command.onErrorListener.onError(-2, "发送数据失败");
				return;
			}

			// If no callback releases the latch within communicationTimeOut milliseconds, stopping
			// the pool interrupts await and leads to the catch below.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					Log.e("CommandMachine","Communication Time Out!!!") ;
					pool.shutdownNow();
				}
			}, communicationTimeOut);
			startSignal.await();
		} catch (InterruptedException e) {
			Log.d("CommandMachine", "InterruptedException");
			e.printStackTrace();
			if (mCommunicationManagerBase!=null) {
				// An interrupt, whether from the timer or a cancel, drops every queued command,
				// but only the head gets the -1 error.
				commandPack.clear();
				command.onErrorListener.onError(-1, "用户取消");
			}
		}
		timer.cancel();
		Log.d("CommandMachine", "Out Exchange Data with POS");
	}
	@Override
	public void onTimeout() {
		Log.d("CommandMachine", "onTimeout");
		// processOnTimeOut reports -1 to the head and clears the whole list; the latch is released
		// either way.
		if (commandPack.isEmpty()) {
			Log.d("CommandMachine", "commandPack is empty");
		}else{
			//先处理交易发出，没有返回的逻辑
			processOnTimeOut();
		}
		startSignal.countDown();
	}

	@Override
	public void onSendOK() {
		Log.d("CommandMachine", "onSendOK");
	}

	@Override
	public void onReceive(byte[] data) {
		Log.d("CommandMachine", "Rev data = "+StringUtil.byte2HexStr(data));
		try {
			respData.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}

		//验证是否有LB 标识
		byte []frame = respData.toByteArray();
		// The first byte must be 0x4C and, once present, the second 0x42; otherwise the head fails
		// with -4.
		if (frame[0]!=0x4C || (frame.length>1 && frame[1]!=0x42)) {
			if (commandPack.size()>0) {
				Log.d("CommandMachine", "Heard Err 4C42");
				BaseCommandCell command = removeHeadCommand();
				command.onErrorListener.onError(-4, "帧格式错!");
				startSignal.countDown();
			}
			return;
		}
		//计算是否已经到完整帧
		if (frame.length>4) {
			// The two length bytes are written as hex digits and then read as decimal. Bytes 0x00
			// 0x12 give "0012", i.e. 12, so the frame is complete at 18 bytes. A hex letter in
			// those bytes throws NumberFormatException and leads to the -4 path.
			String hexLen = String.format("%02x%02x", frame[2],frame[3]);
			Log.e("CommandMachine", "Rev Length = "+hexLen);
			try {
				int len = Integer.parseInt(hexLen, 10);
				// A frame still short of len+6 bytes leaves the latch held until more data comes.
				if (len+6 == respData.toByteArray().length) {
					if (commandPack.isEmpty())
					{
						Log.d("CommandMachine", "commandPack is empty");
						startSignal.countDown();
					}
					else
					{
						processOnRecceive(respData.toByteArray());
						startSignal.countDown();
					}
				}
			} catch (NumberFormatException e) {
				if (commandPack.size()>0) {
					BaseCommandCell command = removeHeadCommand();
					command.onErrorListener.onError(-4, "帧格式错!");
					startSignal.countDown();
				}
			}
		}
	}

	@Override
	public void onProgress(byte[] data) {
		Log.d("CommandMachine", "on progress data = "+StringUtil.byte2HexStr(data));
		// Progress messages only prompt the head command; it stays queued and the latch is not
		// released.
		if (commandPack.isEmpty()) {
			Log.d("CommandMachine", "commandPack is empty");
		}else{
			processOnProgress(data);
		}
	}

	@Override
	public void onError(int errcode, String message) {
		Log.d("CommandMachine", "onError"+errcode);

		// Codes 20 and 21 broadcast a "close" state, clear the whole list and report -3 to the
		// head, with the code added to the message, e.g. "msg" and 20 give "msg20".
		if(errcode == 20 ||errcode == 21 )//设备关闭
		{
			Intent intent = new Intent();
			intent.setAction("com.landicorp.bleBroadcast");
			intent.putExtra("deviceState", "close");
			mContext.sendBroadcast(intent);  
			Log.d("CommandMachine","clear command list");
			if (commandPack.size()>0) {
				BaseCommandCell command = commandPack.get(0);
				commandPack.clear();
				command.onErrorListener.onError(-3, message+errcode);
				startSignal.countDown();	
			}
			return;
		}

		if (commandPack.isEmpty()) 
		{
			Log.d("CommandMachine", "commandPack is empty");
			return;
		}
		//错误码12、13直接返回
		if(errcode == 12 || errcode == 13)
			return;

		// Any other code removes only the head and passes the code and message to it unchanged.
		processOnError(errcode, message);
		startSignal.countDown();
	}

	/** Takes the head command off the list under the list's lock. */
	private BaseCommandCell removeHeadCommand()
	{
		synchronized (commandPack) {
			return commandPack.remove(0);
		}
	}

	/**
	 * 处理设备返回的完整指令数据
	 * @param data 返回的数据帧
	 */
	private void processOnRecceive(byte[] data)
	{
		Log.d("CommandMachine", "processOnRecceive");
		BaseCommandCell command = removeHeadCommand();
		// The command leaves the list before it parses, so a new command queued from its handler
		// becomes the head.
		command.parseRespFrame(data);
	}

	/**
	 * 超时情况下处理
	 */
	private void processOnTimeOut()
	{
		Log.d("CommandMachine", "processOnTimeOut");
		BaseCommandCell command = commandPack.get(0);	
		// Clears every queued command, not just the head, yet only the head is told.
		commandPack.clear();
		if (command.onErrorListener!=null) {
			command.onErrorListener.onError(-1, "终端应答数据超时");
		}
	}
	/**
	 * 处理异常情况 错误情况下处理
	 */
	private void processOnError(int code, String err)
	{
		Log.d("CommandMachine", "processOnError");
		BaseCommandCell command = removeHeadCommand();
		if (command.onErrorListener!=null) {
			command.onErrorListener.onError(code, err);
		}
	}
	/**
	 * 处理进度信息
	 * @param data 进度状态数据
	 */
	@SuppressLint("DefaultLocale") 
	public void processOnProgress(byte[] data)
	{
		Log.d("CommandMachine", "processOnProgress");
		BaseCommandCell command = commandPack.get(0);
		// Data CE 01 gives key "CE01". An unknown code yields null, and that null is passed on as
		// the message.
		String strKey = StringUtil.byte2HexStr(data).toUpperCase(Locale.getDefault());
		command.processProgressMessage(mapDictionary.get(strKey));
	}

	@Override
	public void onHealthDataChange(byte[] data) {
		// The same package-restricted health broadcast as in openDeviceSync, for data that reaches
		// this machine as the exchange callback.
		Log.e("CommandMachine","onHealthDataChange2  "+StringUtil.byte2HexStr(data)) ;
		Intent intent = new Intent();
		intent.setAction("com.landicorp.healthDataBroadcast");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("heathData", data);
		mContext.sendBroadcast(intent);
	}
}
