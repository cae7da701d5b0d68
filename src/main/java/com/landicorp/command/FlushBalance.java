/*
 * Command built with "FF06" and zero P1 and P2 that adds no payload of its own; toBytes just
 * delegates, and any response is reported through onFlushBalanceSucc.
 */
package com.landicorp.command;

import com.landicorp.bandBase.BaseCommandCell;
import com.landicorp.bandBase.BasicReaderListeners;

public class FlushBalance extends BaseCommandCell {

	public BasicReaderListeners.FlushBalanceListener onFlushBalanceListener = null;
	public byte[] data = null;
	
	public FlushBalance() {
		super("FF06");
		ucP1 = 0x00;
		ucP2 = 0x00;
	}
	
	@Override
	public byte[] toBytes() {
		return super.toBytes();
	}
	
	@Override
	protected void processResponseData() {
		if (onFlushBalanceListener != null) {
			onFlushBalanceListener.onFlushBalanceSucc();
		}
	}
	
}
