/*
 * The same counters as ProgressInfo, implemented separately by SegmentedIndex.
 */
package com.elnoren.download.index;

public interface SegmentProgressInfo extends IndexInfo {

	public int getCompleted();
	
	public int getTotal();
	
}
