/*
 * Turns a byte count reported by ProgressTracker into a percentage of the NoticeSender's
 * totalSize; 512 of 2048 publishes 25.
 */
package com.elnoren.mobile.notify;

import com.elnoren.mobile.util.ProgressTracker;

class ProgressRelayC implements ProgressTracker.ProgressListener {
	final NoticeSender outer;

	ProgressRelayC(NoticeSender sender) {
		outer = sender;
	}

	@Override
	public void onProgress(long l) {
		// The float division keeps the fraction before scaling, and the cast to int truncates.
		int percent = (int)( ((float)l / outer.totalSize) * 100);
		 outer.publishProgress(new Integer[]{percent});
	}    	
		 
}
