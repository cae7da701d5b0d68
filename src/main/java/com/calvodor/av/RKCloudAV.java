/*
 * Static entry point of the audio/video call module. init runs only after the base SDK reports a
 * successful init; it then stores the CallManager2 singleton as the public manager, registers the
 * new-call listener on it and initializes it. unInit and the state-callback setter do nothing
 * until that manager is set.
 */
package com.calvodor.av;

import com.calvodor.av.core.CallManager2;
import com.calvodor.av.interfaces.RKCloudAVNewCallCallBack;
import com.calvodor.av.interfaces.RKCloudAVStateCallBack;
import com.calvodor.sdkbase.RKCloud;
import com.calvodor.sdkbase.RKCloudLog;

/**
 * 
 * 类介绍：音视频外呼模块静态类
 */
public class RKCloudAV {
	private static final String TAG = RKCloudAV.class.getSimpleName();

	/**
	 * 音视频外呼模块的管理入口类
	 */
	public static RKCloudAVManager rkCloudAVManager = null;
	
	private RKCloudAV() {
	}

	/**
	 * 初始化
	 * @param listener 新的呼叫事件的监听
	 */
	public static void init(RKCloudAVNewCallCallBack listener) {
		// If the base SDK is not ready, init only logs and returns, leaving rkCloudAVManager null
		// if it was never set, so later setRKCloudAVStateCallBack calls are ignored.
		if(!RKCloud.isSDKInitSuccess()) {
			RKCloudLog.w(TAG, "RKCloudAV init was called, but not Initialization.");
			return;
		}
		
		rkCloudAVManager = CallManager2.getInstance(); 
		rkCloudAVManager.setNewCallCallBack(listener);
		CallManager2.getInstance().init();
	}
	
	/**
	 * 反初始化
	 */
	public static void unInit() {
		if(rkCloudAVManager != null) {
			CallManager2.getInstance().unInit();
			// Clearing the field makes setRKCloudAVStateCallBack a no-op and lets a later init set
			// everything up again.
			rkCloudAVManager = null;
		}
		
	}
	
	/**
	 * 设置音视频模块主动触发回调
	 * @param callBack 音视频模块主动触发回调事件
	 */
	public static void setRKCloudAVStateCallBack(RKCloudAVStateCallBack callBack) {
		if (rkCloudAVManager != null) {
			rkCloudAVManager.setRKCloudAVStateCallBack(callBack);
		}
	}
	
	
}
