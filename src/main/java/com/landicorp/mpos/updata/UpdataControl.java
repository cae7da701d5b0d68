/*
 * Runs a firmware update against a device on a background thread and reports back through an
 * IUpdataCallback. LaunchUpdataFirmware checks m_isRunning under m_launchLock so only one run
 * starts at a time. It then starts a thread that loads the file, opens the device, runs a launch
 * exchange and one exchange per frame through UpdataCommand, and closes the device. Each exchange
 * calls writeTo, which blocks on m_waitCondition until onSendOK, onError or the timeout, then
 * recvFrom, which takes the reply that onReceive queued. Each failure sets m_lastError as a
 * library or device code before the error callback fires.
 */
package com.landicorp.mpos.updata;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.link.SyncQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 固件升级控制
 * 
 * 
 */
public class UpdataControl implements CommunicationCallBack {
	private static final String LOG_TAG = "UpdataControl_0";
	/**
	 * buffer大小(8K = 8192)
	 */
	protected static final int BUFFER_SIZE_MAX = 8192;
	/**
	 * 缓存大小(4K = 4096)
	 */
	protected static final int FRAME_SIZE_MAX = 4096;

	/**
	 * 接收数据队列
	 */
	protected SyncQueue<byte[]> m_recvDataQueue;
	/**
	 * 等待条件
	 */
	protected Object m_waitCondition;
	/**
	 * Serializes LaunchUpdataFirmware so the running check and the start of a new run cannot
	 * interleave between callers.
	 */
	protected Object m_launchLock;
	/**
	 * 等待标识
	 */
	protected boolean m_waitFlag;
	/**
	 * 固件文件路径
	 */
	protected String m_filePath;
	/**
	 * 固件数据
	 */
	protected byte[] m_firmwareBuffer;
	/**
	 * 最后一次错误码
	 */
	protected volatile int m_lastError;
	/**
	 * 进度
	 */
	protected volatile float m_progress;

	/**
	 * Set at each launch; getWaitTimeoutMax reads it, so timeouts are only available once a launch
	 * has stored it.
	 */
	protected DeviceInfo m_devInfo;

	/**
	 * 管理类
	 */
	protected CommunicationManagerBase m_manager = null;
	/**
	 * Android上下文
	 */
	protected WeakReference<Context> m_ctx = null;
	/**
	 * 业务调用类接口
	 */
	protected WeakReference<IUpdataCallback> m_callback;
	
	/**
	 * 是否正在运行
	 */
	protected volatile boolean m_isRunning = false;

	/**
	 * 下载线程
	 */
	protected Thread m_downloadThread = null;

	/**
	 * 构造函数
	 */
	protected UpdataControl() {
		m_recvDataQueue = new SyncQueue<byte[]>();
		m_waitCondition = new Object();
		m_launchLock = new Object();
		m_waitFlag = false;

		m_manager = null;
		m_ctx = null;

		m_isRunning = false;
		m_downloadThread = null;

		Log.i(LOG_TAG, "This is UpdataControl Constructor");
		initUpdataParams();
	}
	
	//	*************************************************************
	/**
	 * 获取超时时间
	 * 
	 * @return
	 */
	protected int getWaitTimeoutMax() {
		// Every channel gets 20000 ms; the audio-jack branch leaves the value unchanged.
		int iTimeout;
		iTimeout = 20000;
		if (m_devInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {

		}

		return iTimeout;
	}

	/**
	 * (发送数据)写数据
	 * 
	 * @param sfData
	 * @return
	 */
	protected boolean writeTo(byte[] sfData) {
		// Unread replies are dropped before sending so the next recvFrom sees only the reply to
		// this command.
		m_recvDataQueue.clear();
		List<Byte> datas = new ArrayList<Byte>(sfData.length);
		for (int i = 0; i < sfData.length; i++) {
			datas.add(sfData[i]);
		}

		// Holding the lock across exchangeData means an onSendOK on another thread blocks until
		// wait releases the lock, so its notification cannot arrive before the wait begins.
		synchronized (m_waitCondition) {
			int ret = m_manager.exchangeData(datas, 0);
			if (ret != 0) {
				return false;
			}
			try {
				m_waitFlag = false;
				m_waitCondition.wait(getWaitTimeoutMax());
				Log.i(LOG_TAG, "write to wait timeout.");
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// Only onSendOK sets the flag, so a timeout or onError leaves it false and the write
			// counts as failed.
			if (m_waitFlag) {
				return true;
			}
		}

		Log.e(LOG_TAG, "UpdataControl writeTo failure...");
		return false;
	}

	/**
	 * （接收数据）读取数据
	 * 
	 * @param iTimeoutMS
	 * @return
	 */
	protected byte[] recvFrom(int iTimeoutMS) {
		return m_recvDataQueue.decrease(iTimeoutMS);
	}

	protected byte[] recvFrom() {
		return recvFrom(getWaitTimeoutMax());
	}

	// *************************************************************
	/**
	 * 启动固件更新
	 * 
	 * @param ctx
	 * @param sPathName
	 * @param di
	 * @param callback
	 * @return
	 */
	public boolean LaunchUpdataFirmware(Context ctx, String sPathName, DeviceInfo di, IUpdataCallback callback) {
		// Returns false with no changes while a run is active; otherwise resets progress and
		// error, stores the inputs and starts the worker, returning true before any work is done.
		synchronized (m_launchLock) {
			if (m_isRunning) {
				return false;
			}

			initUpdataParams();
			m_isRunning = true;

			m_devInfo = di;

			// Callback and context are held weakly, so if either has been collected the
			// notifications or broadcasts that need it are skipped.
			m_callback = new WeakReference<IUpdataCallback>(callback);

			m_ctx = new WeakReference<Context>(ctx);

			// A null path keeps whatever path the previous run stored.
			if (sPathName != null) {
				m_filePath = new String(sPathName);
			}

			m_downloadThread = new Thread(new Runnable() {
				@Override
				public void run() {
					launchDownloadProgress();
				}
			});
			m_downloadThread.start();

			return true;
		}
	}

	/**
	 * 调用完成
	 */
	protected void callComplete() {
		IUpdataCallback callback = m_callback.get();
		if (callback != null) {
			callback.updataComplete();
		}
	}

	/**
	 * 调用错误
	 */
	protected void callError() {
		IUpdataCallback callback = m_callback.get();
		if (callback != null) {
			callback.updataError(m_lastError);
		}
	}

	/**
	 * 调用进度
	 */
	protected void callProgress() {
		IUpdataCallback callback = m_callback.get();
		if (callback != null) {
			callback.updateProgress(m_progress);
		}
	}

	/**
	 * 下载启动进度
	 */
	protected void launchDownloadProgress() {
		// Starts from the unknown-error code so an exit without a more specific code still reports
		// one.
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_UNKNOWN);
		boolean bOpened = false;
		try {
			// 1.加载固件并打开设备
			if (LoadFirmware(m_filePath) && OpenDevice(m_devInfo)) {
				bOpened = true;
				if (UpdataFirmware()) {
					bOpened = false;
					CloseDevice();
					// The running flag is cleared before the callback, so the callback can start a
					// new run.
					m_isRunning = false;
					callComplete();
					return;
				}
				bOpened = false;
				CloseDevice();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// bOpened is true only between a successful open and the normal close, so an exception
			// closes the device once and never twice.
			if (bOpened) {
				CloseDevice();
			}
		}
		// Every path except success ends here and reports m_lastError.
		m_isRunning = false;
		// 调回错误回调
		callError();
	}

	/**
	 * 加载固件
	 * 
	 * @param sPathName
	 * @return
	 */
	protected boolean LoadFirmware(String sPathName) {
		// A missing file or an open or read error sets the load-failure code; a null path makes
		// File throw NullPointerException, which launchDownloadProgress catches, leaving the
		// unknown-error code. The buffer is sized from the file length and filled by one read
		// call.
		File file = new File(sPathName);
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				try {
					m_firmwareBuffer = new byte[(int) file.length()];
					fis.read(m_firmwareBuffer);
				} finally {
					fis.close();
				}
				return true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_FILE_LOAD_FAILURE);
		return false;
	}

	/**
	 * 打开设备
	 * 
	 * @param di
	 * @return
	 */
	protected boolean OpenDevice(DeviceInfo di) {
		// Passes this object as the callback, so onSendOK, onReceive and onError below receive
		// this device's events; the context comes from the weak reference and may be null.
		m_manager = CommunicationManagerBase.getInstance(di.getDevChannel(), m_ctx.get());
		int iRet = m_manager.openDevice(di.getIdentifier(), this, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
		if (iRet == 0) {
			Log.i(LOG_TAG, ">>> openDevice true...");
			return true;
		}

		Log.e(LOG_TAG, "XXX openDevice failure...");
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_OPEN_FAILURE);
		return false;
	}

	/**
	 * 关闭设备
	 */
	protected void CloseDevice() {
		if (m_manager != null) {
			m_manager.closeDevice();
		}
	}

	/**
	 * 固件更新
	 * 
	 * @return
	 */
	protected boolean UpdataFirmware() {
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_UNKNOWN);
		// A new command object per run starts at image offset 0; CMD_Reset sets that explicitly.
		UpdataCommand cmd = new UpdataCommand(m_firmwareBuffer);
		cmd.CMD_Reset();
		// 1.发送启动命令
		if (writeTo(cmd.CMD_LaunchUpdata())) {
			byte[] resData = null;
			resData = recvFrom();
			// The reply must be longer than the status word; no reply or a bare status word falls
			// through to the read-failure code at the end.
			if (resData != null && resData.length > 2) {
				// 1.1解析返回数据
				if (cmd.RES_Parse(resData, 0, resData.length) == false) {
					m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_RES_FORMAT_WRONG);
					return false;
				}
				// 1.2除错
				if (cmd.RES_IsSuccess() == false) {
					m_lastError = MAKE_ERROR_RES(cmd.RES_ErrorCode());
					return false;
				}
				// 更新块大小
				TLV tlv = cmd.RES_GetTLV((short) 0xDF42);
				// The device answers the launch with its block size under tag 0xDF42; a missing
				// tag or a value length other than 4 ends the run.
				if (tlv == null) {
					// 1.3找不到TLV错误
					m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_RES_TLV_MISS);
					return false;
				}
				if (tlv.len != 4) {
					// 1.4TLV内容错误
					m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_RES_TLV_CONTENT_ERROR);
					return false;
				}
				// The block size comes from a 4-byte big-endian value.
				int sBlockSize = TLV.MAKELONG(TLV.MAKEWORD(tlv.value[3], tlv.value[2]),
						TLV.MAKEWORD(tlv.value[1], tlv.value[0]));
				// 1.5执行命令成功
				if (sBlockSize <= 0) {
					// 报块太小
					m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_FRAME_SIZE_INVALID);
					return false;
				} else {
					// Frames are capped at FRAME_SIZE_MAX: a block size of 1024 gives 1024-byte
					// frames, while 8192 keeps 4096.
					short sCurBufSize = FRAME_SIZE_MAX;
					if (FRAME_SIZE_MAX > sBlockSize && sCurBufSize > sBlockSize) {
						sCurBufSize = (short) sBlockSize;
					}
					// Each acknowledged frame adds frame size over image size: a 10000-byte image
					// in 4096-byte frames adds 0.4096 three times, and the third sum of 1.2288 is
					// clamped to 1.0 below.
					float fTemp = sCurBufSize;
					float progress = fTemp / m_firmwareBuffer.length;
					// 处理数据
					int iTotalNum = (m_firmwareBuffer.length + sCurBufSize - 1) / sCurBufSize;
					for (int i = 0; i < iTotalNum; ++i) {
						if (writeTo(cmd.CMD_TransferData(sCurBufSize)) == false) {
							m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_WRITE_FAILURE);
							return false;
						}

						resData = recvFrom();
						// Any non-empty reply goes on to RES_Parse, which itself rejects replies
						// shorter than the status word.
						if (resData == null || resData.length <= 0) {
							m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_READ_FAILURE);
							return false;
						}
						if (cmd.RES_Parse(resData, 0, resData.length) == false) {
							m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_RES_FORMAT_WRONG);
							return false;
						}
						if (cmd.RES_IsSuccess() == false) {
							m_lastError = MAKE_ERROR_RES(cmd.RES_ErrorCode());
							return false;
						}
						m_progress += progress;
						if (m_progress > 1.0f) {
							m_progress = 1.0f;
						}
						callProgress();
					}
					// Set to exactly 1.0 at the end, whatever the float sum reached.
					m_progress = 1.0f;
					callProgress();
					return true;
				}
			}
		} else {
			m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_WRITE_FAILURE);
			return false;
		}
		// Reached when the launch reply is missing or no longer than the status word.
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_READ_FAILURE);
		return false;
	}

	// *************************************************************
	/**
	 * 单例实例化对象
	 */
	private static final UpdataControl m_singleton = new UpdataControl();

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static UpdataControl getInstance() {
		// The single instance is built eagerly when the class loads; all launches share its state,
		// queue and locks.
		return m_singleton;
	}

	/**
	 * 初始化参数
	 */
	protected void initUpdataParams() {
		// Called from the constructor and at each launch so a new run never sees the previous
		// run's image, progress or error.
		m_firmwareBuffer = null;
		m_progress = 0.0f;
		m_lastError = 0;
	}

	// *****************************************************************************
	@Override
	public void onSendOK() {
		synchronized (m_waitCondition) {
			Log.i(LOG_TAG, "UpdataControl onSendOK...");
			m_waitFlag = true;
			m_waitCondition.notify();
		}
	}

	@Override
	public void onReceive(byte[] receivedata) {
		// Queues each reply for recvFrom; a reply not yet taken when the next command is written
		// is discarded by writeTo.
		m_recvDataQueue.increase(receivedata);
	}

	@Override
	public void onError(int errorCode, final String errorMsg) {
		Log.e(LOG_TAG,"onError :" + errorCode + " | " +errorMsg);
		// Codes 20 and 21 broadcast a device-closed event; it is skipped if the context is gone.
		if(errorCode == 20 || errorCode == 21){
			Intent intentBrodcast = new Intent();
			intentBrodcast.setAction("com.landicorp.bleBroadcast");
			intentBrodcast.putExtra("deviceState","close");
			Context ctx = (m_ctx != null) ? m_ctx.get() : null;
			if (ctx != null) {
				ctx.sendBroadcast(intentBrodcast);
			}
			Log.e(LOG_TAG,"sendBroadcast");
		}
		// Wakes a waiting writeTo with the flag false so it fails now rather than after the
		// timeout, then interrupts the worker thread.
		synchronized (m_waitCondition) {
			m_waitFlag = false;
			m_waitCondition.notify();
		}
		try{
			if(m_downloadThread != null)
			m_downloadThread.interrupt();
		}catch(Exception exp){
			exp.printStackTrace();
		}
	}

	public static String LibVersion() {
		return "1.0.9.0417";
	}

	/**
	 * The negative codes are passed through MAKE_ERROR_LIB before they reach m_lastError or the
	 * callback.
	 */
	public static final int ERROR_UPDATA_UNKNOWN = -100; // 未知
	public static final int ERROR_UPDATA_OPEN_FAILURE = -1; // 打开设备失败
	public static final int ERROR_UPDATA_WRITE_FAILURE = -2; // 写数据失败
	public static final int ERROR_UPDATA_READ_FAILURE = -3; // 读数据失败
	public static final int ERROR_UPDATA_RES_FORMAT_WRONG = -4; // 返回的数据格式不正确
	public static final int ERROR_UPDATA_RES_TLV_MISS = -5; // 缺少标签
	public static final int ERROR_UPDATA_RES_TLV_CONTENT_ERROR = -6; // 标签内容错误
	public static final int ERROR_UPDATA_FILE_LOAD_FAILURE = -7; // 固件加载失败
    public static final int ERROR_UPDATA_FRAME_SIZE_INVALID = -8;	//报块太小
	public static final int ERROR_UPDATA_NONE = 0; // 正常

	/**
	 * 构造库错误码
	 * 
	 * @param error
	 * @return
	 */
	protected int MAKE_ERROR_LIB(int error) {
		// Sets the high 16 bits: -2 is already 0xFFFFFFFE, so the OR leaves small negative codes
		// unchanged.
		return (0xFFFF0000 | error);
	}

	/**
	 * 构造响应错误码
	 * 
	 * @param error
	 * @return
	 */
	protected int MAKE_ERROR_RES(int error) {
		// Keeps only the low 16 bits of a device status word, so a short 0x8001, sign-extended to
		// 0xFFFF8001, becomes 0x00008001 and stays apart from library codes.
		return (0x0000FFFF & error);
	}

	@Override
	public void onTimeout() {

	}

	@Override
	public void onProgress(byte[] receivedata) {

	}

	@Override
	public void onHealthDataChange(byte[] bytes) {

	}
}
