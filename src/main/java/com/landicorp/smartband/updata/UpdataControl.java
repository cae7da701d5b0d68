/*
 * Runs a firmware update over a Bluetooth LE vendor-raw link as a single shared subclass of the
 * base updater, whose open, load, update and close hooks it overrides. A launch call stores the
 * reboot and breakpoint options and the caller's communication callback and mode under the base
 * launch lock, then hands off to the base launch. UpdataFirmware sends a launch command and reads
 * the resume frame and the device's maximum block size from the reply. It then streams the rest of
 * the firmware in blocks and sends a completion command, checking every reply. onReceive rebuilds
 * incoming bytes into frames that start with 'L','B' and a two-byte length, and queues each
 * complete frame for recvFrom.
 */
package com.landicorp.smartband.updata;

import android.content.Context;
import android.util.Log;

import com.landicorp.mpos.updata.IUpdataCallback;
import com.landicorp.mpos.updata.TLV;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.CommunicationManagerBase.CommunicationMode;
import com.landicorp.robert.comm.api.CommunicationManagerBase.DeviceCommunicationChannel;
import com.landicorp.robert.comm.api.DeviceInfo;

public class UpdataControl extends com.landicorp.mpos.updata.UpdataControl{

	private static final String LOG_TAG = "UpdataControl_1";

	/**
	 * Created eagerly; both getInstance and getInstance_2 return this one object, the first typed
	 * as the base class.
	 */
	private static final UpdataControl m_singleton = new UpdataControl();
	
	/**
	 * When true, LoadFirmware skips reading a file because a byte-array launch has already filled
	 * m_firmwareBuffer; the path-based launch clears it.
	 */
	private boolean m_isAlreadyLoadData = false;
	private boolean m_isNeedReboot = false;
	private boolean m_isSupportBreakPointTransmission = false;
	
	// by default, we use vendor raw to do updata. if you want to use other
	// channel, you could use this member to record the callback and mode.
	private CommunicationCallBack mCommCallback = null;
	/**
	 * Used together with mCommCallback only when CloseDevice reopens the device; OpenDevice always
	 * uses duplex.
	 */
	private CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;

	public static com.landicorp.mpos.updata.UpdataControl getInstance(){
		return getInstance_2();
	}
	
	protected UpdataControl() {}
	
	public static UpdataControl getInstance_2(){
		return m_singleton;
	}
	
	public boolean LaunchUpdataFirmware(Context ctx, String filePath, DeviceInfo devInfo, IUpdataCallback aCallback,
                                        boolean isNeedReboot, boolean isSupportBreakPointTransmission, CommunicationCallBack cb, CommunicationMode mode) {
        // m_isRunning is checked under m_launchLock, so a launch made while another runs returns
        // false before any stored option is overwritten.
        synchronized (m_launchLock) {
            if (m_isRunning) return false;
            m_isAlreadyLoadData = false;
            m_isNeedReboot = isNeedReboot;
            m_isSupportBreakPointTransmission = isSupportBreakPointTransmission;
            mCommCallback = cb;
            mCommMode = mode;
            return super.LaunchUpdataFirmware(ctx, filePath, devInfo, aCallback);
        }
    } 
	
	@Override
	protected void initUpdataParams() {
		m_progress = 0f;
		m_lastError = 0;
	}
	
	@Override
	protected boolean OpenDevice(DeviceInfo dev) {
		// Always opens the vendor-raw channel with this object as callback, so the device's bytes
		// arrive in onReceive during the update.
		m_manager = CommunicationManagerBase.getInstance(DeviceCommunicationChannel.BLUETOOTH_LOW_ENERGY_VENDOR_RAW,
				m_ctx.get());
		// A return of 0 from openDevice is treated as success; anything else sets a library error
		// of -1.
		if(m_manager.openDevice(dev.getIdentifier(), (CommunicationCallBack)this, CommunicationMode.MODE_DUPLEX) == 0){
			Log.i(LOG_TAG, ">>> openDevice true...");
			return true;
		} else {
			Log.e(LOG_TAG, "XXX openDevice failure...");
			m_lastError = MAKE_ERROR_LIB(-1);
			return false;
		}
	}
	
	@Override
	protected void CloseDevice() {
        // Nothing is closed here: the same device is reopened with the caller's callback and mode
        // to hand the link back. With no callback, the link stays as the updater opened it.
        if (null != m_manager) {
        	if (null != mCommCallback) {
        		if(m_manager.openDevice(m_devInfo.getIdentifier(), mCommCallback, mCommMode) != 0) {
        			Log.e(LOG_TAG, "!!! CloseDevice reset openDevice failure...");
        		}
        	}else{
        		Log.e(LOG_TAG, "!!! CloseDevice callback is null, so do nothing...");
        	}
        }else{
        	Log.e(LOG_TAG, "!!! CloseDevice mananger is null, so do nothing...");
        }
	}
	
	public boolean LaunchUpdataFirmware(Context ctx, byte[] firmware, int pos,
			int firmwareLen, DeviceInfo devInfo, IUpdataCallback aCallback,
            boolean isNeedReboot, boolean isSupportBreakPointTransmission, CommunicationCallBack cb, CommunicationMode mode) {
		synchronized (m_launchLock) {
			if (m_isRunning) return false;
			
			m_isNeedReboot = isNeedReboot;
			m_isSupportBreakPointTransmission = isSupportBreakPointTransmission;
			mCommCallback = cb;
			mCommMode = mode;
			
			// Copies firmwareLen bytes starting at pos; arraycopy throws if pos or firmwareLen is
			// negative or runs past the end of firmware. The base launch gets a null path because
			// LoadFirmware then returns early.
			m_firmwareBuffer = new byte[firmwareLen];
			System.arraycopy(firmware, pos, m_firmwareBuffer, 0, m_firmwareBuffer.length);
			m_isAlreadyLoadData = true;
			return super.LaunchUpdataFirmware(ctx, null, devInfo, aCallback);
		}
	}
	
	@Override
	public boolean LoadFirmware(String path) {
		// Data preloaded by the byte-array launch makes the path irrelevant.
		if (m_isAlreadyLoadData) return true;
		return super.LoadFirmware(path);
	}
	
	@Override
	public boolean UpdataFirmware() {
		Log.i(LOG_TAG, ">>> UpdataFirmware ready.");
		int totalSize;
		int firmwarePos;
		short pos = 0;
		short blockSize = 0;
		long maxBlockSize;
		float progressRate = 0f;
		TLV tlv;
		TLV blockTlv;

		
		// Drops any partial frame or old length left from earlier traffic, so the first reply is
		// parsed from its header.
		resetRecvBufParams();
		// Default error, replaced by a specific code on each failure path below.
		m_lastError = MAKE_ERROR_LIB(ERROR_UPDATA_UNKNOWN);
		UpdataCommand cmd = new UpdataCommand(m_firmwareBuffer);
		// send launch data
		Log.i(LOG_TAG, ">>> ready CMD_LaunchUpdata");
		byte[] data = cmd.CMD_LaunchUpdata(m_isNeedReboot, m_isSupportBreakPointTransmission);
		if(!writeTo(cmd.CMD_CreatePack(data, 0, data.length))){
			Log.e(LOG_TAG, "XXX CMD_LaunchUpdata failure.");
			m_lastError = MAKE_ERROR_LIB(-2);
			return false;
		}
		
		data = recvFrom();
		// A reply must be longer than the 6 bytes of framing that onReceive adds to the length
		// field; anything shorter is treated as a timeout.
		if(data != null && data.length > 6){
			if(!cmd.RES_ParseResult(data, 0, data.length)){
				Log.e(LOG_TAG, "XXX CMD_LaunchUpdata parse result error.");
				m_lastError = MAKE_ERROR_LIB(-4);
				return false;
			}
			if(!cmd.RES_IsSuccess()){
				Log.e(LOG_TAG, "XXX CMD_LaunchUpdata response error.");
				m_lastError = MAKE_ERROR_RES(cmd.RES_ErrorCode());
				return false;
			}
			
			// record the Frame position.
			tlv = cmd.RES_GetTLV((short) -8378);
			if(tlv == null) {
				m_lastError = MAKE_ERROR_LIB(-5);
				return false;
			}
			if(tlv.len != 4){
				m_lastError  = MAKE_ERROR_LIB(-6);
				return false;
			}
			// try to get buffer size which need One Package.
			blockTlv = cmd.RES_GetTLV((short) -8382);
			if(blockTlv == null) {
				m_lastError = MAKE_ERROR_LIB(-5);
				return false;
			}
			if(blockTlv.len != 4){
				m_lastError  = MAKE_ERROR_LIB(-6);
				return false;
			}
			// translate the buffer size
			maxBlockSize = TLV.MAKELONG(TLV.MAKEWORD(blockTlv.value[3], blockTlv.value[2]),
					TLV.MAKEWORD(blockTlv.value[1], blockTlv.value[0]));
			if(maxBlockSize <= 0){
				m_lastError = MAKE_ERROR_LIB(-8);
				return false;
			}
			// adjust the buffer size to proper value.
			blockSize = 8192;
			if (8192 > maxBlockSize) {
				blockSize = 4096;
				if (4096 > maxBlockSize) {
					blockSize = (short) maxBlockSize;
				}
			}
			
			// translate the frame position.
			pos = (short) TLV.MAKELONG(TLV.MAKEWORD(tlv.value[3], tlv.value[2]),
					TLV.MAKEWORD(tlv.value[1], tlv.value[0]));
			// record the currently file position.
			firmwarePos = pos * blockSize;
			// calculate the progress one step
			progressRate = (float)blockSize / (m_firmwareBuffer.length - firmwarePos);
			totalSize = m_firmwareBuffer.length - firmwarePos;
			// Ceiling division so a partial last block is still sent; 10000 bytes in 4096-byte
			// blocks gives 3 packs.
			int packCount = (totalSize + blockSize - 1) / blockSize;
			// record the currently FramePOS
			Log.i(LOG_TAG, ">>> CMD_LaunchUpdata handle result FramePOS = " + (int) pos + "| firmwarePos = " + firmwarePos);
			// Hands the resume byte offset and frame index to the command builder before any block
			// is built.
			cmd.CMD_Reset(firmwarePos, pos);
			
			// loop process the firmware updata
			for (int i = 0; i < packCount; i++) {
				Log.i(LOG_TAG, ">>> CMD_TransferData ready No." + i);
				data = cmd.CMD_TransferData(blockSize);
				if(!writeTo(cmd.CMD_CreatePack(data, 0, data.length))){
					Log.e(LOG_TAG, "XXX CMD_TransferData writeot error.");
					m_lastError = MAKE_ERROR_LIB(-2);
					return false;
				}
				data = recvFrom();
				if(data == null || data.length <= 6){
					Log.e(LOG_TAG, "XXX CMD_TransferData recv timeout." + i);
					m_lastError = MAKE_ERROR_LIB(-3);
					return false;
				} else if(!cmd.RES_ParseResult(data, 0, data.length)){
					Log.e(LOG_TAG, "XXX CMD_TransferData parse result error.");
					m_lastError = MAKE_ERROR_LIB(-4);
					return false;
				} else if(!cmd.RES_IsSuccess()){
					Log.e(LOG_TAG, "XXX CMD_TransferData response failure.");
					m_lastError = MAKE_ERROR_RES(cmd.RES_ErrorCode());
					return false;
				}
				Log.i(LOG_TAG, ">>> CMD_TransferData one package success.");
				m_progress += progressRate;
				if(m_progress > 1f) m_progress = 1f;
				callProgress();// update progress
			}

			Log.i(LOG_TAG, ">>> CMD_CompleteUpdate ready.");
			// send completed command to POS
			data = cmd.CMD_CompleteUpdate();
			if(!writeTo(cmd.CMD_CreatePack(data, 0, data.length))){
				Log.e(LOG_TAG, "XXX CMD_CompleteUpdate response failure.");
				m_lastError = MAKE_ERROR_LIB(-2);
				return false;
			}
			
			data = recvFrom();
			if(data == null || data.length <= 6){
				Log.e(LOG_TAG, "XXX CMD_CompleteUpdate recv timeout or error.");
				m_lastError = MAKE_ERROR_LIB(-3);
				return false;
			} else if(!cmd.RES_ParseResult(data, 0, data.length)){
				Log.e(LOG_TAG, "XXX CMD_CompleteUpdate parse result error.");
				m_lastError = MAKE_ERROR_LIB(-4);
				return false;
			} else if(!cmd.RES_IsSuccess()){
				Log.e(LOG_TAG, "XXX CMD_CompleteUpdate response failure.");
				m_lastError = MAKE_ERROR_RES(cmd.RES_ErrorCode());
				return false;
			} else {
				// Progress is forced to exactly 1 once the completion reply succeeds, whatever the
				// summed block shares reached.
				m_progress = 1f;
				callProgress();// update progress
				Log.i(LOG_TAG, ">>> UpdataFirmware complete.");
				return true;
			}
		} else {
			Log.e(LOG_TAG, "XXX CMD_LaunchUpdata recv timeout or error..");
			m_lastError = MAKE_ERROR_LIB(-3);
			return false;
		}
	}
	
	
	/**
	 * Lengths of 8192 or more are rejected in onReceive, so a full frame (at most 8191 + 6 bytes)
	 * always fits in 10240.
	 */
	protected byte []m_recvBuffer = new byte[10240];
	protected int m_currentRecvBufPos = 0;
	protected int m_recvDataSize = 0;
	/**
	 * Arrival time of the last received chunk, used to detect gaps between chunks.
	 */
	protected long m_lastTimeStamp = System.currentTimeMillis();
	
	protected void resetRecvBufParams(){
		m_currentRecvBufPos = 0;
		// reset the last time stamp
		m_lastTimeStamp = System.currentTimeMillis();
		// reset the received data size
		m_recvDataSize = 0;
	}
	
	/**
	 * A gap of more than 1000 ms since the previous chunk means a new frame. The stamp is
	 * refreshed on every call, so only the gap between consecutive chunks counts.
	 */
	protected boolean checkIsContinuousPack(){
		long offset = System.currentTimeMillis() - m_lastTimeStamp;
		m_lastTimeStamp = System.currentTimeMillis();
		if(offset > 1000){
			// record log message
			android.util.Log.w(LOG_TAG, "time out:" + offset);
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public void onReceive(byte[] recv) {
		Log.i(LOG_TAG, "onReceive = " + recv.length);
		if(!checkIsContinuousPack()){
			Log.w(LOG_TAG, "onReceive resetRecvBufParams...");
			// check current received data interval.
			// if this interval is too long, we think it's not continuous with previous packet. 
			resetRecvBufParams();
		}
		
		// A state machine keyed by m_currentRecvBufPos. At 0, bytes other than 'L' are dropped. At
		// 1, only 'B' is accepted. At 2 and 3, the length bytes are stored. After that, bytes are
		// stored until the frame is complete.
		for (int i = 0, size = recv.length; i < size; ++i) {
        	if(m_currentRecvBufPos == 0){
        		// verify L
        		if(recv[i] == (byte)('L')){
        			m_recvBuffer[m_currentRecvBufPos ++] = recv[i]; 
        		}
        	} else if(m_currentRecvBufPos == 1){
        		// verify B
        		if(recv[i] == (byte)('B')){
        			m_recvBuffer[m_currentRecvBufPos ++] = recv[i]; 
        		} else {
        			// The mismatched byte is discarded, not checked again as a possible 'L'.
        			resetRecvBufParams();
        		}
        	} else if(m_currentRecvBufPos == 2){
        		// if verified L & B flags, then continue store other data.
    			m_recvBuffer[m_currentRecvBufPos ++] = recv[i]; 
        	} else if(m_currentRecvBufPos == 3){
        		// get data length
        		m_recvBuffer[m_currentRecvBufPos] = recv[i]; 
        		// validate data length
        		m_recvDataSize = UpdataCommand.byte2len(m_recvBuffer, 2, 2);
        		if(m_recvDataSize < 8192){
        			// move to next potision,
        			m_currentRecvBufPos ++;
        		} else {
        			resetRecvBufParams();
					Log.e(LOG_TAG, "onReceive resetRecvBufParams...");
        		}
        	} else {
        		// copy to the receiving buffer
        		m_recvBuffer[m_currentRecvBufPos ++] = recv[i]; 
    			// A frame is complete at length + 6 bytes; for example, a length of 10 completes
    			// at 16 bytes.
    			if(m_currentRecvBufPos >= m_recvDataSize + 6){
    				// some data has been complete, copy to the new buffer and increase to queue.
    				Log.e(LOG_TAG, "increase data..." + recv.length);
    				byte[] tmp = new byte[m_currentRecvBufPos];
    				System.arraycopy(m_recvBuffer, 0, tmp, 0, tmp.length);
    				// Each completed frame is copied out so the buffer can be reused at once.
    				// Bytes after it in the same chunk start the next frame.
    				m_recvDataQueue.increase(tmp);
    				// reset the receiving parameters as soon as possible to avoid the large data 
					// which cast packages to be lost.
    				resetRecvBufParams();
    			}
        	}
		}
	}

}
