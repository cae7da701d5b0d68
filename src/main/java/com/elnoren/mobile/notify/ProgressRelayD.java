/*
 * Turns a byte count reported by ProgressTracker into a percentage of the ForwardSender's
 * totalSize and publishes it; 300 of 1200 gives 25.
 */
package com.elnoren.mobile.notify;

import com.elnoren.mobile.util.ProgressTracker;

class ProgressRelayD implements ProgressTracker.ProgressListener {
	final ForwardSender outer;

	ProgressRelayD(ForwardSender sender) {
		outer = sender;
	}

	@Override
	public void onProgress(long l) {
		// The float division avoids integer truncation to 0, and the cast to int drops the
		// fraction.
		int percent = (int)( ((float)l / outer.totalSize) * 100);
		 outer.publishProgress(new Integer[]{percent});
	}    	
		 
}
