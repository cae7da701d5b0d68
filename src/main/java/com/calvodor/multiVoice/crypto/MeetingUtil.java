/*
 * Offers static helpers: a synchronized, process-wide request counter that feeds request id
 * formatting, and a check of whether the device reports a camera feature through the RKCloud
 * context.
 */
package com.calvodor.multiVoice.crypto;

import com.calvodor.sdkbase.RKCloud;

import java.util.Locale;

public final class MeetingUtil {

	private static int requestCounter;

	public static synchronized String nextRequestId() {

		// The counter wraps from 99 to 0, so successive calls see 1, 2 and so on up to 99, then 0,
		// then 1 again; synchronized keeps the increment and the wrap atomic.
		MeetingUtil.requestCounter++;

		if (MeetingUtil.requestCounter >= 100) {
			MeetingUtil.requestCounter = 0;
		}

		if (MeetingUtil.requestCounter < 10) {
			return String.format(Locale.US, "", Integer.valueOf(20180208), Long.valueOf(System.currentTimeMillis()),
					Integer.valueOf(MeetingUtil.requestCounter));
		}

		return String.format(Locale.US, "", Integer.valueOf(20180208), Long.valueOf(System.currentTimeMillis()),
				Integer.valueOf(MeetingUtil.requestCounter));
	}

	/**
	 * 摄像头是否可用
	 */
	public static boolean isCameraAvailable() {

		// Returns false, rather than throwing, when no context has been set yet.
		if (RKCloud.getContext() != null
				&& RKCloud.getContext().getPackageManager().hasSystemFeature("android.hardware.camera")) {
			return true;
		}
		return false;

	}

}
