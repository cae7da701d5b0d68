/*
 * Completed and total counts, implemented by the single-download FreshIndex.
 */
package com.elnoren.download.index;

public interface ProgressInfo extends IndexInfo {

	public int getCompleted();
	
	public int getTotal();
	
}
